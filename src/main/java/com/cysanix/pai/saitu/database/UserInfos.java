/*
 * Holds one user's profile record as a mutable, serializable bean with eighteen fields. The
 * no-argument constructor plus setters, or the all-field constructor, fill the fields, and the
 * getters read them back. No method validates, converts or copies anything, so each value is
 * stored exactly as passed, including null.
 */
package com.cysanix.pai.saitu.database;

import java.io.Serializable;

public class UserInfos implements Serializable{
    /**
     * Boxed Long, so it stays null until set, for example after the no-argument constructor.
     */
    private Long id;
    private String mobile;
    private String avatarurlthumbnail;
    private String avatarurl;
    /**
     * Boxed Integer defaults to null rather than 0, so unboxing an unset value, as in int id =
     * getAvatarurlid(), throws NullPointerException.
     */
    private Integer avatarurlid;
    private String stnum;
    private String hobbies;
    private String realname;
    private String nickname;
    private Integer gender;
    private String agefield;
    private String starclass;
    private String desc;
    /**
     * Kept as text even if it holds a number, and nothing here parses it.
     */
    private String scorepoint;
    private String username;
    private String userid;
    /**
     * Stored independently of userid, and no code here relates the two values.
     */
    private String owneruserid;
    private Integer relationtype;

    /**
     * Leaves every field null, so callers must set what they need before reading.
     */
    public UserInfos() {
    }

    /**
     * Sets only id, and the other seventeen fields stay null.
     */
    public UserInfos(Long id) {
        this.id = id;
    }

    /**
     * Arguments are assigned by position, and most are String, so swapping two of them, such as
     * realname and nickname, still compiles and silently stores each value in the other's field.
     */
    public UserInfos(Long id, String mobile, String avatarurlthumbnail, String avatarurl, Integer avatarurlid, String stnum, String hobbies, String realname, String nickname, Integer gender, String agefield, String starclass, String desc, String scorepoint, String username, String userid, String owneruserid, Integer relationtype) {
        this.id = id;
        this.mobile = mobile;
        this.avatarurlthumbnail = avatarurlthumbnail;
        this.avatarurl = avatarurl;
        this.avatarurlid = avatarurlid;
        this.stnum = stnum;
        this.hobbies = hobbies;
        this.realname = realname;
        this.nickname = nickname;
        this.gender = gender;
        this.agefield = agefield;
        this.starclass = starclass;
        this.desc = desc;
        this.scorepoint = scorepoint;
        this.username = username;
        this.userid = userid;
        this.owneruserid = owneruserid;
        this.relationtype = relationtype;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAvatarurlthumbnail() {
        return avatarurlthumbnail;
    }

    public void setAvatarurlthumbnail(String avatarurlthumbnail) {
        this.avatarurlthumbnail = avatarurlthumbnail;
    }

    public String getAvatarurl() {
        return avatarurl;
    }

    public void setAvatarurl(String avatarurl) {
        this.avatarurl = avatarurl;
    }

    public Integer getAvatarurlid() {
        return avatarurlid;
    }

    public void setAvatarurlid(Integer avatarurlid) {
        this.avatarurlid = avatarurlid;
    }

    public String getStnum() {
        return stnum;
    }

    public void setStnum(String stnum) {
        this.stnum = stnum;
    }

    public String getHobbies() {
        return hobbies;
    }

    public void setHobbies(String hobbies) {
        this.hobbies = hobbies;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public Integer getGender() {
        return gender;
    }

    /**
     * Accepts any Integer, including null, with no range check on gender codes.
     */
    public void setGender(Integer gender) {
        this.gender = gender;
    }

    public String getAgefield() {
        return agefield;
    }

    public void setAgefield(String agefield) {
        this.agefield = agefield;
    }

    public String getStarclass() {
        return starclass;
    }

    public void setStarclass(String starclass) {
        this.starclass = starclass;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getScorepoint() {
        return scorepoint;
    }

    public void setScorepoint(String scorepoint) {
        this.scorepoint = scorepoint;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getOwneruserid() {
        return owneruserid;
    }

    public void setOwneruserid(String owneruserid) {
        this.owneruserid = owneruserid;
    }

    public Integer getRelationtype() {
        return relationtype;
    }

    /**
     * Like the other setters, stores the value unchanged, and no code here limits which relation
     * types are allowed.
     */
    public void setRelationtype(Integer relationtype) {
        this.relationtype = relationtype;
    }
}
