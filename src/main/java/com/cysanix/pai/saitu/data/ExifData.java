/*
 * Holds a picture's camera EXIF values as strings; rotation is an int that starts at -1 until it
 * is set.
 */
package com.cysanix.pai.saitu.data;

import java.io.Serializable;

public class ExifData implements Serializable{
   public String  mAperture="";
   public String  mModel="";
   public String  mFocalLength="";
   public String  mMaker="";
   public String  mISO="";
   public String  mExposureTime="";
   public String  mShutter="";
   public int     mRotate=-1;
   public ExifData() {
	  
   }
}
