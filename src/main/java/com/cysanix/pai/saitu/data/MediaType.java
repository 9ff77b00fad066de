/*
 * Defines the integer codes for pin media type: 0 for picture, 1 for video, 2 for sound.
 */
package com.cysanix.pai.saitu.data;

public class MediaType {
	static public final int PICTURE = 0;
	static public final int VIDEO = 1;
	static public final int SOUND = 2;
}
