/*
 * Holds two text fields named YES and NO; these are per-instance strings, not constants.
 */
package com.cysanix.pai.saitu.data;

public class FeedBackData {
	public String YES = "";
	public String NO = "";
	
	public FeedBackData() {
		
	}
}
