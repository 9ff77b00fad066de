package com.cysanix.pai.saitu.data;

import java.io.Serializable;

/**
 * 相册中的一张图片；sourceType为0时imageUrl是地址，否则用imageKey。
 */
public class Picture implements Serializable {
	public int sourceType = 0;
	public String imageUrl = "";
	public String imageKey = "";
}
