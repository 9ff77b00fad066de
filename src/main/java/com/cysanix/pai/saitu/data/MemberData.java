/*
 * Holds a member's profile as private strings that start empty and are reached through plain
 * getters and setters. Alongside them sit a public list of users and a token.
 */
package com.cysanix.pai.saitu.data;

import java.io.Serializable;
import java.util.ArrayList;

public class MemberData implements Serializable{
	
	private String name="";
	private String avatar="";
	private String city="";
	private String province="";
	private String country="";
	private String nickname="";
	private String gender="";
	private String signature="";
    private String phone = "";
	private String email="";
	private String birthday="";
	/**
	 * Public, so callers add to or read this list directly, with no accessor between.
	 */
	public ArrayList<UserData>  users=new ArrayList<UserData>();
    /**
     * Starts empty rather than null, so getToken returns the empty string until setToken runs.
     */
    private String token = "";
	


    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

	public String getNickname() {
		return nickname;
	}


	public void setGender(String gender) {
		this.gender=gender;
	}
	public String getGender(){
		return gender;		
	}
	
	public void setSignature(String signature) {
		this.signature = signature;
	}
	
	public String getSignature(){
		return signature;
		
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getEmail(){
	       
		return email;	
	}


	public void setCountry(String country) {
		this.country = country;
	}

	public String getCountry(){
    
	return country;		
	}


	public void setName(String name) {
		this.name = name;
	}
	
	public String getName(){
		
		return name;
		
	}



	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getBirthday(){
		return birthday;		
	}

}
