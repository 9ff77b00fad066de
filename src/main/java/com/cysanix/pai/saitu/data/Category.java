/*
 * Holds one category's id and display name; both fields start as empty strings.
 */
package com.cysanix.pai.saitu.data;

public class Category {
	public String categoryId = "";
	public String categoryName = "";
	
	public Category() {
		
	}
}
