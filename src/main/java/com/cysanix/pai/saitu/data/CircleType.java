/*
 * Defines the integer codes for the home page circles; 0 selects all circles.
 */
package com.cysanix.pai.saitu.data;

public class CircleType {
	static public final int ALL = 0;
	static public final int FIND = 1;
	static public final int WE = 2;
}
