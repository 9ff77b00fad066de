/*
 * Plain data holder for one picture entry: a rank, an id, and two image URLs (a thumbnail and a
 * full-size one), each reached through a getter and setter pair.
 */
package com.cysanix.pai.saitu;

public class Picinfos {
    /**
     * Every field starts as an empty string, so a getter returns "" rather than null until its
     * setter is called.
     */
    private String rank                     ="";
    private String id                       ="";
    private String pictureurlThumbnail      ="";
    private String pictureurl               ="";

    

    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getPictureurlThumbnail() {
        return pictureurlThumbnail;
    }
    public void setPictureurlThumbnail(String pictureurlThumbnail) {
        this.pictureurlThumbnail = pictureurlThumbnail;
    }
    public String getPictureurl() {
        return pictureurl;
    }
    public void setPictureurl(String pictureurl) {
        this.pictureurl = pictureurl;
    }
    public String getRank() {
        return rank;
    }
    public void setRank(String rank) {
        this.rank = rank;
    }
    
    
}
