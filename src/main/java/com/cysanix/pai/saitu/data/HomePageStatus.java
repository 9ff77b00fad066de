/*
 * Holds the home page's selected circle and its loading state. Loading starts idle and switches to
 * refresh or more. The two string constants equal their own names, so they can serve as stable
 * keys for saving the state.
 */
package com.cysanix.pai.saitu.data;

public class HomePageStatus {
   public static final int LOAD_DATA_TYPE_IDLE = 0;
   public static final int LOAD_DATA_TYPE_REFRESH = 1;
   public static final int LOAD_DATA_TYPE_MORE = 2;
   
   public static final String HOME_PAGE_CUR_CIRCLE = "HOME_PAGE_CUR_CIRCLE";
   public static final String HOME_PAGE_CUR_OBJ = "HOME_PAGE_CUR_OBJ";
   
   public int mCicleType = CircleType.FIND;
   public int mLoadDataType = LOAD_DATA_TYPE_IDLE;
   
   public HomePageStatus() {
	   
   }
}
