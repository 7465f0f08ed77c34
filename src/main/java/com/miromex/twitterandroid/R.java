package com.miromex.twitterandroid;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
	public static final class drawable {
		public static final int twitter_icon=0x7f02012d;
		public static final int twitter_img_off=0x7f02012e;
		public static final int twitter_img_on=0x7f02012f;
	}
}
