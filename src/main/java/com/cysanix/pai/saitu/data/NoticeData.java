/*
 * Holds a notice's name, cover, description and contact details in private fields that start
 * empty, with the level at 0. These are reached through plain getters and setters, alongside a
 * public list of InfoBean replies.
 */
package com.cysanix.pai.saitu.data;

import com.cysanix.pai.saitu.InfoBean;

import java.util.ArrayList;

public class NoticeData {

	private String name="";
	private String cover="";
	private String desc="";
	
	
	private String address="";
	private String phone="";
	private String email="";
	private String website="";
	private int  level=0;
	private String tag="";

	/**
	 * Public and starts empty, so callers add replies straight to this list.
	 */
	public ArrayList<InfoBean>  replies=new ArrayList<InfoBean>();   
	
	 public String getTag(){
		             return tag;           
		 }


		public void setLevel(int level) {
			this.level = level;
		}
		
		public void setCover(String cover) {
			this.cover = cover;
		}


		public String getCover() {
			return cover;
		}


		public void setAddress(String address) {
			this.address = address;
		}


		public String getAddress() {
			return address;
		}


		public void setPhone(String phone) {
			this.phone = phone;
		}


		public String getPhone() {
			return phone;
		}


		public void setEmail(String email) {
			this.email = email;
		}


		public String getEmail() {
			return email;
		}


		public void setWebsite(String website) {
			this.website = website;
		}


		public String getWebsite() {
			return website;
		}


		public int getLevel() {
			return level;
		}
}
