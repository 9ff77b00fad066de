/*
 * Holds one link's title, url, position and type behind plain getters and setters. Title and url
 * start null, so readers must allow for null until they are set.
 */
package com.cysanix.pai.saitu.data;

public class LinkItem {
   public String title=null;
   public String url=null;
   public int position=0;
   public int type=0;

  public String getTitle() {
		return title;

   }


public void setType(int type) {
this.type = type;
}

   
  public void setTitle(String title) {
           this.title=title;     	   
       } 
   
       public String getUrl() {
    	   return url;
    	
    }
       public void setPosition(int position) {
    	   this.position=position;
    	   
       }
       
       public void setUrl(String url) {
    		this.url = url;
    		   	
    	}
    	
    	
       public int getPosition() {
      	     return position;
      	   
         }


	public int getType() {
		return type;
	}
      
   }
