/*
 * A LinearLayout that passes every size change on to one resize listener, so callers can react
 * when the window grows or shrinks, as it does when the soft keyboard opens.
 */
package com.common.ntesfeedback.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 输入法监听
 * 
 */
public class KeyboardListenLayout extends LinearLayout {

	/**
	 * 对当前窗口大小变化的监听
	 */
	private OnResizeListener2 resizeListener;

	public KeyboardListenLayout(Context context) {
		super(context);
	}

	public KeyboardListenLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// The listener is optional; without one, size changes only reach the superclass.
		if (resizeListener != null) {
			resizeListener.onResize(w, h, oldw, oldh);
		}
	}

	/**
	 * 设置窗口大小改变监听
	 * 
	 */
	public void setOnResizeListener(OnResizeListener2 resizeListener) {
		this.resizeListener = resizeListener;
	}
}
