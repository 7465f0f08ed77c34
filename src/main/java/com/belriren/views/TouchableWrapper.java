package com.belriren.views;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * FrameLayout that reports press and release to a listener before normal touch dispatch.
 */
public class TouchableWrapper extends FrameLayout {
	private OnTouchListener onTouchListener;

	public TouchableWrapper(Context context) {
		super(context);
	}

	public void setTouchListener(OnTouchListener onTouchListener) {
		this.onTouchListener = onTouchListener;
	}	

	
	/**
	 * All touch event processing are in this method. 
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		// Only DOWN, and UP or CANCEL as the release, are reported; MOVE is not.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// There is no null check, so a touch before setTouchListener throws
			// NullPointerException.
			onTouchListener.onTouch();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			onTouchListener.onRelease();
			break;
		}

		
		// Children still receive every event, because the listener cannot consume them.
		return super.dispatchTouchEvent(event);
	}

	
	public interface OnTouchListener {
		public void onTouch();
		public void onRelease();	
	}

}
