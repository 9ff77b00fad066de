/*
 * Carries one page of boards plus the query and paging values around it, such as keyword,
 * sortType, pageNo, offset, limit and cursor, in public fields with set defaults.
 */
package com.cysanix.pai.saitu.data;

import java.io.Serializable;
import java.util.List;

public class BoardListData implements Serializable {

    /**
     * Stays null after the no-argument constructor, so readers must check it before iterating.
     */
    public List<BoardDetail> boards = null;

    public String coverUrl=null;
    public int pageNo=0;
    public String keyword="";
	public int sortType=3;
	public String name="";
	public String region="";

	public int status=-1;
	public String uid="";

    public String avatarUrl="";

    public String pinId="";
	public int pageSize=3;
	public String sourceUrl="";
	public String sourceName="";

	public int totalCount=0;
	public int offset=0;
	public int limit= 0;
	public int hasMore=0;
	public int isOwner=0;

	public String title="";
	public String summary="";
	public String createdAt="";
	public String phone="";
	public String address="";
    public String tagLine="";
	public String extra="";
	public String extra2="";
	
	public int timeout=30;
	public int maxCount=100;
	public int flags=0;
	
	public String sortKey="";
	public String  sortOrder="";
	public int limitBytes=10000;
	public String cursor="";
    public int boardId=-1;
	public String signature="";
	public String secret="";
	public String lang="";
	public String channel="";
	public String device="";

	
	public BoardListData(List<BoardDetail> boards) {
		// Keeps the caller's list itself, so later changes to that list show up here.
		this.boards = boards;
	}
	
	public BoardListData() {
	}

	/**
	 * Builds a new UserData by copying fields across names: uid to uid, phone to phone, address
	 * into gender, name into email and signature into avatar. Every other UserData field keeps its
	 * default.
	 */
	public UserData toUserData() {
		UserData ud = new UserData();
		ud.uid = String.valueOf(this.uid);
		ud.phone = this.phone;
		ud.gender = this.address;
		ud.email=this.name;
		ud.avatar = this.signature;
		return ud;
	}
}
