/*
 * Holds one camera device type with its id; both fields start empty.
 */
package com.cysanix.pai.saitu.data;

public class CameraType {
	public String id = "";
	public String deviceType = "";
	
	public CameraType() {
		
	}
}
