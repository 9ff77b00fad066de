/*
 * Holds one age range with an id and a description; both bounds start at -1 until they are set.
 */
package com.cysanix.pai.saitu.data;

public class AgeField {
	public String id = "";
	public int minAge = -1;
	public int maxAge = -1;
	public String description = "";	
	public String fieldString = "";
	
	public AgeField() {
		
	}
}
