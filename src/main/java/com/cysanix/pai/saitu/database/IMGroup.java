/*
 * Plain entity for a chat group, with a nullable Long id and every other attribute, counts and
 * limits included, held as text. The full constructor sets all nine fields in declaration order,
 * and DaoSession maps this class to IMGroupDao.
 */
package com.cysanix.pai.saitu.database;

public class IMGroup {

    /**
     * Boxed Long, so the id can be null.
     */
    private Long id;
    private String groupId;
    private String createTime;
    private String name;
    /**
     * memberCount and peopleLimit are strings, so parse them before comparing: as text, "10" sorts
     * before "9".
     */
    private String memberCount;
    private String peopleLimit;
    private String coverUrlThumbnail;
    /**
     * A String, not a boolean; compare its text rather than testing it as a flag.
     */
    private String isRace;
    private String ownerId;

    public IMGroup() {
    }

    /**
     * All arguments except id are Strings and positional, so swapping two of them still compiles.
     */
    public IMGroup(Long id, String groupId, String createTime, String name, String memberCount, String peopleLimit, String coverUrlThumbnail, String isRace, String ownerId) {
        this.id = id;
        this.groupId = groupId;
        this.createTime = createTime;
        this.name = name;
        this.memberCount = memberCount;
        this.peopleLimit = peopleLimit;
        this.coverUrlThumbnail = coverUrlThumbnail;
        this.isRace = isRace;
        this.ownerId = ownerId;
    }
    

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setMemberCount(String memberCount) {
        this.memberCount = memberCount;
    }

    public String getMemberCount() {
        return memberCount;
    }

    public void setPeopleLimit(String peopleLimit) {
        this.peopleLimit = peopleLimit;
    }

    public String getPeopleLimit() {
        return peopleLimit;
    }

    public void setCoverUrlThumbnail(String coverUrlThumbnail) {
        this.coverUrlThumbnail = coverUrlThumbnail;
    }

    public String getCoverUrlThumbnail() {
        return coverUrlThumbnail;
    }

    public void setIsRace(String isRace) {
        this.isRace = isRace;
    }

    public String getIsRace() {
        return isRace;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getOwnerId() {
        return ownerId;
    }

}
