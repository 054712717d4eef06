/*
 * Hosts the app's asset page in a WebView and gives it native features through a JavaScript
 * bridge: speech recognition, text-to-speech, pick-lists, sharing, an exit dialog and interstitial
 * ads. The page calls bridge methods, which either act at once or set fields (touch mode, tap
 * zones, the ad flag) that native code reads later. Native code answers by loading "javascript:"
 * URLs that call page functions such as loaded, setSelected, setMenu, setSpeak and exit. A
 * keyboard detector view records keyboard state and height, which the touch listener uses to turn
 * taps near the keyboard into send codes 1 to 3 that the page polls.
 */
package net.norlatec.trans_022_ar_ru;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Locale;

@SuppressLint("SetJavaScriptEnabled")
public class MainActivity extends Activity implements TextToSpeech.OnInitListener {

	/**
	 * Request code for the TTS data check; onActivityResult tells it apart from GOOGLE_STT by
	 * value.
	 */
	private static final int MY_DATA_CHECK_CODE = 1234;

	/**
	 * Passed to the page's loaded() after every finished page load.
	 */
	private static final String strNation = "ar_ru";
	private static final String interstitial_ID = "ca-app-pub-0000000000000000/2222222222";

	private InterstitialAd interstitial;

	private WebView mv;
	private Handler mHandler;
	private Runnable mRunnable;

	/**
	 * While "0" the touch listener lets the WebView handle every event; any other value from
	 * nativetouch turns the tap zones on.
	 */
	public String touch = "0";
	/**
	 * 0 means no pending tap; 1, 2 or 3 names the zone of the last matching tap until the page
	 * clears it with nIntSent0.
	 */
	public int send = 0;
	/**
	 * "0" until the detector first reports, then "1" after a shown keyboard and "2" after a hidden
	 * one.
	 */
	public String keyboard = "0";
	/**
	 * Keeps the last reported value even after the keyboard hides, because the hidden callback
	 * doesn't reset it.
	 */
	public double keyboardH = 0;

	/**
	 * All three stay 0 until setBox; then zones 1 and 2 need xPercent below 0 and zone 3 needs
	 * xPercent of at least 100.
	 */
	public int intBoxWidth = 0;
	public int intBoxHeight = 0;
	public int intBoxWidthFlag = 0;

	/**
	 * Starts at 1000, not 1, so the poll shows no ad until the page calls ad(); 1 marks a pending
	 * request and 0 a consumed one.
	 */
	private int javascriptInt = 1000;

	private final int GOOGLE_STT = 1000;
	private final int MY_UI = 1001;

	private TextToSpeech mTTS;
	/**
	 * Kept as a field so the dialog's click handler can look up the chosen candidate by its index.
	 */
	private ArrayList<String> mResult;
	public String mSelectedString;

	private String extraLanguage;

	private JavaScriptExtention javaT = new JavaScriptExtention();
	
	int backKeyUse=0;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);

		// The engine starts asynchronously and reports to onInit; the check below asks the
		// platform whether voice data is installed, with the answer arriving in onActivityResult.
		mTTS = new TextToSpeech(this, this);
		startActivityForResult(new Intent(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA), MY_DATA_CHECK_CODE);

		interstitial = new InterstitialAd(MainActivity.this);
		interstitial.setAdUnitId(interstitial_ID);
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest);
		// A shown interstitial can't show again: the next one loads when it closes.
		interstitial.setAdListener(new AdListener() {
			public void onAdClosed() {
				interstitial.loadAd(adRequest);
			}
		});

		// This polls every 300 ms, first 1000 ms after creation, and reschedules itself until
		// onDestroy. Each request is consumed once: it shows at most one ad, and the flag drops to
		// 0 even when no ad has loaded yet. Only a request is reset, so one that the page makes just
		// after the check waits for the next poll.
		mRunnable = new Runnable() {
			@Override
			public void run() {
				if (javascriptInt == 1) {
					displayInterstitial();
					javascriptInt = 0;
				}
				mHandler.postDelayed(mRunnable, 300);
			}
		};

		// Created on the main thread, so the poll and the ad display it triggers run there, while
		// the bridge only sets a flag.
		mHandler = new Handler();
		mHandler.postDelayed(mRunnable, 1000);

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		final SoftKeyboardDectectorView softKeyboardDecector = new SoftKeyboardDectectorView(
				this);

		// The detector view is laid over the whole content at full size so it can report keyboard
		// changes.
		addContentView(softKeyboardDecector, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		softKeyboardDecector.setOnShownKeyboard(new SoftKeyboardDectectorView.OnShownKeyboardListener() {

			@Override
			public void onShowSoftKeyboard(int keyboardH2) {
				keyboard = "1";
				keyboardH = keyboardH2;
			}
		});

		softKeyboardDecector.setOnHiddenKeyboard(new SoftKeyboardDectectorView.OnHiddenKeyboardListener() {

			@Override
			public void onHiddenSoftKeyboard() {
				keyboard = "2";
			}
		});

		setLayout();

		mv.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		mv.getSettings().setDomStorageEnabled(true);
		String appCachePath = getApplicationContext().getCacheDir()
				.getAbsolutePath();
		mv.getSettings().setAppCachePath(appCachePath);
		mv.getSettings().setAllowFileAccess(true);
		mv.getSettings().setAppCacheEnabled(true);

		mv.getSettings().setUseWideViewPort(true);
		mv.getSettings().setLoadWithOverviewMode(true);
		mv.setVerticalScrollBarEnabled(false);
		mv.setHorizontalScrollBarEnabled(false);
		mv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mv.getSettings().setAllowFileAccess(true);
		mv.clearCache(true);
		// LOAD_NO_CACHE replaces the LOAD_DEFAULT set above, because the last call wins.
		mv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		mv.getSettings().setJavaScriptEnabled(true);
		mv.loadUrl("file:///android_asset/www/index.html");
		mv.addJavascriptInterface(new JavaScriptExtention(), "android");

		// Returning true consumes an event so the WebView never sees it.
		mv.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (touch.equals("0")) {
					return false;
				} else {

					// Display size is read on every event, so rotation changes the percentages at
					// once.
					WindowManager display = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
					@SuppressWarnings("deprecation")
					int width = display.getDefaultDisplay().getWidth();
					@SuppressWarnings("deprecation")
					int height = display.getDefaultDisplay().getHeight();

					switch (event.getAction()) {
					case MotionEvent.ACTION_UP:

						// Touch position in percent of the screen; the vertical one is measured from the keyboard top
						float xPercent = event.getX() / width * 100;
						// Example: width 1080, height 1920, keyboardH 800, tap at (108, 700). That
						// gives xPercent = 10 and yAboveKeyboard = 41.67 - 36.46 = 5.21. With
						// intBoxWidthFlag 20 and intBoxHeight 10, send becomes 1.
						double yAboveKeyboard = (keyboardH / height * 100) - (event.getY()/height*100);

						// The height test passes for any tap at or below a line intBoxHeight
						// percent of the screen above the keyboardH mark. An xPercent exactly equal
						// to intBoxWidthFlag matches neither of the first two zones.
						if (xPercent < intBoxWidthFlag && yAboveKeyboard <= intBoxHeight) {
							send = 1;	
							return true;					

						} else if (xPercent > intBoxWidthFlag	&& xPercent < (intBoxWidthFlag*2) && yAboveKeyboard <= intBoxHeight) {
							send = 2;
							return true;						


						} else if (xPercent >= 100 - intBoxWidth && yAboveKeyboard <= intBoxHeight) {
							send = 3;	
							return true;					
						}

						// A lift outside every zone falls through to return false, so the WebView
						// still gets the ACTION_UP.
						break;
					// While zones are on, every touch start is consumed, whatever zone it lands
					// in.
					case MotionEvent.ACTION_DOWN:
						return true;
					case MotionEvent.ACTION_MOVE:
						break;
					}
				}
				return false;
			}
		});

		mv.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {

				// Runs after each finished load, including pages reached inside the WebView, so
				// loaded() may be called more than once.
				mv.loadUrl("javascript:loaded('" + strNation + "');");

			}

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean returnBool = false;
				// http: and https: links leave the app for a viewer, so no remote page gets the
				// bridge. Other schemes stay in the WebView.
				if (url.startsWith("http:") || url.startsWith("https:")) {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(i);
					returnBool = true;
				}
				return returnBool;
			}

		});

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back is consumed and handed to the page's exit function; the default handling, which
			// would finish the activity, never runs.
			mv.loadUrl("javascript:exit();");
			return true;

		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Initialised with this at construction and used as the dialog context in nSelect2.
	 */
	final Context context = this;

	/**
	 * Shows a single-choice language list with the first entry preselected; a tap sends value and
	 * the chosen index to setSelected, so "English(English)" sends '7'. Always returns null; the
	 * choice reaches the page only through setSelected.
	 */
	public String nSelect2(final String value) {

		String[] items = { "Arabic(العربية)",
				"Bulgarian(български)", "Catalan(català)",
				"Chinese(中国的)", "Czech(čeština)",
				"Danish(Dansk)", "Dutch(Nederlands)", "English(English)",
				"Estonian(eesti)", "Persian(فارسی)", "Finnish(suomalainen)",
				"French(français)", "German(Deutsch)",
				"Greek(ελληνικά)", "Haitian(ayisyen)",
				"Hebrew(עברית)", "Hindi(िंदी)",
				"Hungarian(magyar)", "Indonesian(Indonesian)",
				"Italian(italiano)", "Japanese(日本)", "Korean(한국)",
				"Latvian(Latvijas)", "Lithuanian(Lietuvos)", "Malay(Melayu)",
				"Hmong(hmong)", "Norwegian(Norsk)", "Polish(polski)",
				"Portuguese(português)", "Romanian(român)",
				"Russian(русский)", "Slovak(Slovenský)",
				"Slovenian(slovenščina)", "Spanish(español)", "Swedish(svensk)",
				"Thai(ภาษาไทย)", "Turkish(Türk)", "Ukrainian(Український)",
				"Urdu(اردو)", "Vietnamese(Việt)" };

		AlertDialog.Builder ab = new AlertDialog.Builder(context);

		ab.setTitle("select");
		ab.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {

				mv.loadUrl("javascript:setSelected('" + value + "', '"
						+ whichButton + "')");
				dialog.cancel();
			}
		});

		ab.show();
		return null;
	}

	/**
	 * OK finishes the activity, Share opens the share chooser and Cancel just dismisses.
	 */
	public void exit() {

		AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
		alert.setTitle(getText(R.string.app_name));
		alert.setMessage("Exit?");
		alert.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}
				});
		alert.setNeutralButton("Share",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						nshare();
					}
				});

		alert.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});

		alert.show();
	}

	public void nshare() {
		// The text is the app name in single quotes followed by a store link built from this
		// package's name.
		String strShare = "'"
				+ getText(R.string.app_name)
				+ "' PlayStore Download\nhttps://play.google.com/store/apps/details?id="
				+ getPackageName();

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/html");
		intent.putExtra(Intent.EXTRA_EMAIL, "");
		intent.putExtra(Intent.EXTRA_SUBJECT, getText(R.string.app_name));
		intent.putExtra(Intent.EXTRA_TEXT, strShare);
		startActivity(Intent.createChooser(intent,
				"Share " + getText(R.string.app_name)));
	}

	/**
	 * Nothing is preselected; a tap sends 0 for "Memo Share" or 1 for "Memo Del" to setMenu.
	 */
	public void menu() {

		CharSequence[] menuItems = { "Memo Share", "Memo Del" };
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		alt_bld.setTitle("Select");
		alt_bld.setSingleChoiceItems(menuItems, -1,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						mv.loadUrl("javascript:setMenu('" + which + "')");
						dialog.cancel();

					}

				});

		AlertDialog alert = alt_bld.create();
		alert.show();

	}

	/**
	 * The recognizer's candidates come back to onActivityResult under GOOGLE_STT.
	 */
	private void startVoiceRecognitionActivity(String num) {
		extraLanguage = getLocale(num);
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, extraLanguage);
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speak");
		startActivityForResult(intent, GOOGLE_STT);
	}

	/**
	 * Matches the page's code exactly: "ja" gives "ja_JP", "es" gives "spa_ESP", "ru" gives
	 * "ru_RUS", and any unknown code gives "other", since Locale lowercases the language.
	 */
	private String getLocale(String num) {
		String locale;

		
		if (num.equals("en")) {
			locale = Locale.ENGLISH.toString();
		} else if (num.equals("ja")) {
			locale = Locale.JAPAN.toString();
		} else if (num.equals("zh-CN")) {
			locale = Locale.CHINA.toString();
		} else if (num.equals("it")) {
			locale = Locale.ITALY.toString();
		} else if (num.equals("es")) {
			locale = new Locale("spa", "ESP").toString();
		} else if (num.equals("fr")) {
			locale = Locale.FRANCE.toString();
		} else if (num.equals("de")) {
			locale = Locale.GERMAN.toString();
		} else if (num.equals("ko")) {
			locale = Locale.KOREA.toString();
		} else if (num.equals("ru")) {
			locale = new Locale("ru", "RUS").toString();
		} else {
			 locale = new Locale("OTHER").toString();
		}

		return locale;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled recognition does nothing; a failed TTS data check opens the platform's
		// voice-data installer.
		if (requestCode == GOOGLE_STT) {

			if (resultCode == RESULT_OK) {
				showSelectDialog(requestCode, data);
			}
		} else if (requestCode == MY_DATA_CHECK_CODE) {
			if (resultCode != TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
				Intent installIntent = new Intent();
				installIntent
						.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
				startActivity(installIntent);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The extras key depends on the request code; onActivityResult calls this only with
	 * GOOGLE_STT, which reads EXTRA_RESULTS.
	 */
	private void showSelectDialog(int requestCode, Intent data) {
		String key = "";
		if (requestCode == GOOGLE_STT) {

			key = RecognizerIntent.EXTRA_RESULTS;
		} else if (requestCode == MY_UI) {
			key = SpeechRecognizer.RESULTS_RECOGNITION;
		}

		mResult = data.getStringArrayListExtra(key);
		String[] result = new String[mResult.size()];
		mResult.toArray(result);
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		alt_bld.setTitle("Select");
		alt_bld.setSingleChoiceItems(result, -1,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// which is the list position, and mResult holds the candidates in that
						// same order.
						mSelectedString = mResult.get(which);

						// Escape the text so it stays a single JavaScript string literal
						String escaped = mSelectedString.replace("\\", "\\\\").replace("'", "\\'");
						mv.loadUrl("javascript:setSpeak('" + escaped
								+ "')");

						dialog.cancel();
					}
				});

		AlertDialog alert = alt_bld.create();
		alert.show();
	}

	/**
	 * Nothing happens on init; the language is set on each ttsStart call instead.
	 */
	@Override
	public void onInit(int status) {

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The poll reschedules itself, so without removing it the Handler would keep running it
		// after the activity is gone.
		mHandler.removeCallbacks(mRunnable);
		mv.destroy();

		if (mTTS != null) {
			mTTS.stop();
			mTTS.shutdown();
		}
	}

	private void setLayout() {
		mv = findViewById(R.id.webview);
	}

	/**
	 * Does nothing while no ad is loaded; the poll still clears its request.
	 */
	public void displayInterstitial() {
		if (interstitial.isLoaded()) {
			interstitial.show();
		}
	}

	// Exposed to the page's JavaScript as "android"
	public final class JavaScriptExtention {

		JavaScriptExtention() {
		}

		@JavascriptInterface
		public void ad() {
			// Only sets the flag; the poll shows the ad within about 300 ms if one is loaded.
			javascriptInt = 1;
		}

		@JavascriptInterface
		public void menuSend() {
			menu();

		}

		@JavascriptInterface
		public void nSend(String value) {

			// Shares the page's text through a chooser with an empty title.
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/html");
			intent.putExtra(Intent.EXTRA_EMAIL, "");
			intent.putExtra(Intent.EXTRA_SUBJECT, "");
			intent.putExtra(Intent.EXTRA_TEXT, value);
			startActivity(Intent.createChooser(intent, ""));
		}

		@JavascriptInterface
		public void backout() {

			exit();

		}

		@JavascriptInterface
		public void ttsStart(String lang, String value) {
			// Matched by suffix and in this order, so "ar_ru" speaks as Russian and a code without
			// a listed ending, such as "ar", says nothing. QUEUE_FLUSH drops any speech still
			// playing.
			if (lang.endsWith("en")) {
				Locale locale = Locale.ENGLISH;
				mTTS.setLanguage(locale);
				mTTS.speak(value, TextToSpeech.QUEUE_FLUSH, null);
			} else if (lang.endsWith("ja")) {
				Locale locale = Locale.JAPAN;
				mTTS.setLanguage(locale);
				mTTS.speak(value, TextToSpeech.QUEUE_FLUSH, null);
			} else if (lang.endsWith("zh-CHS")) {
				Locale locale = Locale.SIMPLIFIED_CHINESE;
				mTTS.setLanguage(locale);
				mTTS.speak(value, TextToSpeech.QUEUE_FLUSH, null);
			} else if (lang.endsWith("zh-CHT")) {
				Locale locale = Locale.TRADITIONAL_CHINESE;
				mTTS.setLanguage(locale);
				mTTS.speak(value, TextToSpeech.QUEUE_FLUSH, null);
			} else if (lang.endsWith("it")) {
				Locale locale = Locale.ITALY;
				mTTS.setLanguage(locale);
				mTTS.speak(value, TextToSpeech.QUEUE_FLUSH, null);
			} else if (lang.endsWith("es")) {
				Locale locale = new Locale("spa", "ESP");
				mTTS.setLanguage(locale);
				mTTS.speak(value, TextToSpeech.QUEUE_FLUSH, null);
			} else if (lang.endsWith("fr")) {
				Locale locale = Locale.FRANCE;
				mTTS.setLanguage(locale);
				mTTS.speak(value, TextToSpeech.QUEUE_FLUSH, null);
			} else if (lang.endsWith("de")) {
				Locale locale = Locale.GERMAN;
				mTTS.setLanguage(locale);
				mTTS.speak(value, TextToSpeech.QUEUE_FLUSH, null);
			} else if (lang.endsWith("ko")) {
				Locale locale = Locale.KOREA;
				mTTS.setLanguage(locale);
				mTTS.speak(value, TextToSpeech.QUEUE_FLUSH, null);
			} else if (lang.endsWith("ru")) {
				Locale locale = new Locale("ru", "RUS");
				mTTS.setLanguage(locale);
				mTTS.speak(value, TextToSpeech.QUEUE_FLUSH, null);
			}

		}

		@JavascriptInterface
		public void voiceIntend(String num) {
			startVoiceRecognitionActivity(num);
		}

		@JavascriptInterface
		public void nSelect(String value) {
			nSelect2(value);
		}

		/**
		 * boxWidth is the right zone width, boxHeight the height limit and boxWidthFlag the left and
		 * middle zone width, all in percent of the screen.
		 */
		@JavascriptInterface
		public void setBox(int boxWidth, int boxHeight, int boxWidthFlag) {
			// The values last until the next call and are read by the touch listener on every
			// lift.
			intBoxWidth = boxWidth;
			intBoxHeight = boxHeight;
			intBoxWidthFlag = boxWidthFlag;
		}

		@JavascriptInterface
		public void nativetouch(String value) {
			// "0" turns the tap zones off; any other string turns them on.
			touch = value;
		}

		@JavascriptInterface
		public String nativekey() {

			return keyboard;
		}

		@JavascriptInterface
		public String nativeH() {
			
			WindowManager display = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			@SuppressWarnings("deprecation")
			int height = display.getDefaultDisplay().getHeight();			

			// keyboardH is a double, so height 1920 and keyboard 800 give "1920//800.0".
			return height + "//" +keyboardH;
		}
		
		@JavascriptInterface
		public String nativekeyboardH() {
			WindowManager display = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			@SuppressWarnings("deprecation")
			int height = display.getDefaultDisplay().getHeight();
			// Keyboard height in percent of the screen: 800 of 1920 gives "41.66666666666667".
			return (keyboardH / height * 100)+"";
		}
		
		@JavascriptInterface
		public String nativesend() {

			// Returns "0" to "3"; the page should clear it with nIntSent0 after reading.
			return send+"";
		}
		
		@JavascriptInterface
		public void nIntSent0() {
			 // Clearing lets the next read tell a new tap from one already handled.
			 send = 0;
		}

	}

}
