/*
 * Defines the integer codes for gender: 0 for unknown, 1 for male, 2 for female.
 */
package com.cysanix.pai.saitu.data;

public class GenderType {
	static public final int GENDER_UNKOWN = 0;
	static public final int GENDER_MALE = 1;
	static public final int GENDER_FAMALE = 2;
}
