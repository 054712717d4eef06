package net.norlatec.trans_022_ar_ru;

public final class BuildConfig {
	public static final boolean DEBUG = Boolean.parseBoolean("false");
}
