/*
 * Holds a state code, -1 until set, with info and detail text.
 */
package com.cysanix.pai.saitu.data;

public class StatusData {
	
	public int state = -1;
	public String info = "";
	public String detail = "";
}
