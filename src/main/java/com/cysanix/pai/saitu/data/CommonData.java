/*
 * Holds a generic id and name pair; both fields start as empty strings.
 */
package com.cysanix.pai.saitu.data;

public class CommonData {
   public String mId = "";
   public String mName = "";
   
   public CommonData() {
	   
   }
}
