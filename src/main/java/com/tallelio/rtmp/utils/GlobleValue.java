/*
 * Static shared values: two float limits named for sound recording, and a mutable int aesKeyNum.
 */
package com.tallelio.rtmp.utils;

public class GlobleValue {
	public static final float MAX_SOUND_RECORD_TIME = 60;
	public static final float WARNING_MAX_SOUND_RECORD_TIME = 50;
	
	
	public static int aesKeyNum = 32;
	
}
