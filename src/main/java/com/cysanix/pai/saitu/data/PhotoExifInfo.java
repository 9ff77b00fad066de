package com.cysanix.pai.saitu.data;

import java.io.Serializable;

/**
 * 照片的EXIF信息。
 */
public class PhotoExifInfo implements Serializable {
	/**
	 * Strings start empty and orientation at 0, so unset values read as blank, not null.
	 */
	public String camera = "";
	public String make = "";
	public String model = "";
	public String cameraModel = "";
	public String aperture = "";
	public String shutter = "";
	public String exposureTime = "";
	public String iso = "";
	public String focalLength = "";
	public String flash = "";
	public String shootTime = "";
	public int orientation = 0;
}
