/*
 * Turns this view's height changes into keyboard events: each onSizeChanged compares the new
 * height with the old one and calls the listener that matches. Each listener is set on its own,
 * and one left null silences that direction.
 */
package net.norlatec.trans_022_ar_ru;

import android.content.Context;
import android.view.View;

/**
 * Laid over the content under SOFT_INPUT_ADJUST_RESIZE, it shrinks when the soft keyboard shows
 * and grows back when it hides. It takes no touches, so they reach the views under it.
 */
public class SoftKeyboardDectectorView extends View {

	public interface OnShownKeyboardListener {
		/**
		 * keyboardH is this view's new height in pixels, not the keyboard's own height.
		 */
		void onShowSoftKeyboard(int keyboardH);
	}

	public interface OnHiddenKeyboardListener {
		void onHiddenSoftKeyboard();
	}

	private OnShownKeyboardListener onShownKeyboard;
	private OnHiddenKeyboardListener onHiddenKeyboard;

	public SoftKeyboardDectectorView(Context context) {
		super(context);
	}

	public void setOnShownKeyboard(OnShownKeyboardListener listener) {
		onShownKeyboard = listener;
	}

	public void setOnHiddenKeyboard(OnHiddenKeyboardListener listener) {
		onHiddenKeyboard = listener;
	}

	/**
	 * The first layout (oldh 0) reports nothing. A smaller height reports the new one, the
	 * keyboard's top edge; a larger one reports the keyboard hidden.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (oldh == 0) {
			return;
		}
		// An unchanged height, as on a width-only change, calls neither listener.
		if (h < oldh && onShownKeyboard != null) {
			onShownKeyboard.onShowSoftKeyboard(h);
		} else if (h > oldh && onHiddenKeyboard != null) {
			onHiddenKeyboard.onHiddenSoftKeyboard();
		}
	}
}
