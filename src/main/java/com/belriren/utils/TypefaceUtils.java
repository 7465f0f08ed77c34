/*
 * Loads three font files from the app's assets once and keeps them in one shared instance. Style
 * numbers map to a font, which is either set on a TextView or returned. Only the first getInstance
 * call builds the instance; any style outside the three constants falls back to the light font.
 */
package com.belriren.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * The TypefaceUtils is for global text style setting
 *
 */
public class TypefaceUtils {
	/**
	 * The style numbers pick a font; LIGHT and REGULAR show in Typeface.NORMAL, BOLD in
	 * Typeface.BOLD.
	 */
	public static final int LIGHT = 0;
	public static final int BOLD = 1;
	public static final int REGULAR = 2;
	
	private static TypefaceUtils mInstance = null;	
	private Typeface mLightTypeface;
	private Typeface mRegularTypeface;
	private Typeface mBoldTypeface;
	
	/**
	 * The context is read only when no instance exists yet; later calls return the cached instance
	 * and ignore c.
	 */
	public static TypefaceUtils getInstance(Context c) {
		if(mInstance == null) {
			mInstance = new TypefaceUtils(c);
		}
				
		return mInstance;
	}
	
	private TypefaceUtils(Context c) {
		mLightTypeface = Typeface.createFromAsset(c.getAssets(), "font/OpenSans-Light.ttf");
		mBoldTypeface = Typeface.createFromAsset(c.getAssets(), "font/OpenSans-Bold.ttf");		
		mRegularTypeface = Typeface.createFromAsset(c.getAssets(), "font/OpenSans-Regular.ttf");		
	}
	
	private TypefaceUtils() {
		
	}

	/**
	 * A null TextView is skipped without error.
	 */
	public void applyTypeface(TextView mTextView, int style) {
		if(mTextView!=null){			
			switch (style) {
				case BOLD:
					mTextView.setTypeface(mBoldTypeface, Typeface.BOLD);
					break;
				case LIGHT:
					mTextView.setTypeface(mLightTypeface, Typeface.NORMAL);
					break;
				case REGULAR:
					mTextView.setTypeface(mRegularTypeface, Typeface.NORMAL);
					break;
				// An unmatched style, for example 5, gets the light font, matching getTypeface.
				default:
					mTextView.setTypeface(mLightTypeface, Typeface.NORMAL);
					break;
			}
		}
	}
	
	public void applyTypeface(TextView mTextView) {
		applyTypeface(mTextView, LIGHT);
	}
	
	public Typeface getTypeface(int style){
		// Starting from the light font lets the empty default branch return it, so getTypeface(-1)
		// yields the light font.
		Typeface mTypeface = mLightTypeface;		
		
		switch (style) {
			case BOLD:
				mTypeface = mBoldTypeface;
				break;
			case LIGHT:
				mTypeface = mLightTypeface;
				break;
			case REGULAR:
				mTypeface = mRegularTypeface;
				break;
			default:
				break;
		}
		
		return mTypeface;
	}	
}
