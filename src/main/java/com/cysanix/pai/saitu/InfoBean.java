/*
 * Plain holder for a tag, a title, a subtitle and a content string, each starting as an empty
 * string rather than null; title, subtitle and content have getter and setter pairs, while the tag
 * can only be written.
 */
package com.cysanix.pai.saitu;

public class InfoBean {
	
	private String tag = "";
	/**
	 * 标题
	 */
	private String title = "";
	
	/**
	 * 副标题
	 */
	private String subtitle = "";
	
	/**
	 * 内容
	 */
	private String content = "";

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
	
	public void setTag(String aTag) {
		this.tag = aTag;
	}
}
