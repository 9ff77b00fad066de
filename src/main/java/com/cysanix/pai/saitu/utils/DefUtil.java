/*
 * Shared constants for intent extra keys, broadcast actions, request and result codes, and loading
 * states, plus a few mutable static reload flags. Several int values are reused across unrelated
 * groups; for example, 1 is CREATE_PRIVATE_BOARD, BOARD_MESSAGE_FOLLOW, REQUEST_SINGLE_PICK and
 * LOAD_TYPE_REFRESH. A receiver must therefore know which key or code a number arrived under.
 */
package com.cysanix.pai.saitu.utils;

public class DefUtil {

	/**
	 * Broadcast action strings, matched by exact text. They use a different package prefix than
	 * the ACTION_*_RESULT strings further down, so the sender and the receiver must both use these
	 * constants.
	 */
	public static final String ACTION_CREATE_BOARD_RESULT="com.edu.mimu.ACTION_CREATE_BOARD_RESULT";
	public static final String ACTION_CREATE_PIN_RESULT="com.edu.mimu.ACTION_CREATE_PIN_RESULT";

	/**
	 * Board visibility flag: 1 is private and 0 is public.
	 */
	public static final int CREATE_PRIVATE_BOARD=1;
	public static final int CREATE_PUBLIC_BOARD=0;

	// board type (0-home_board 1-message_follow board)
	public static final int BOARD_HOME=0;
	public static final int BOARD_MESSAGE_FOLLOW=1;
	/**
	 * Has the same value as BOARD_HOME, so a board type of 0 alone cannot tell these two apart.
	 */
	public static final int BOARD_MESSAGE_JOINT_APPLY=0;
	//create board result
	public static final int CREATE_BOARD_RESULT_OK=1;
	/**
	 * Result codes are 1 for success and 2 for failure; 0 matches neither, so a default of 0 reads
	 * as no result.
	 */
	public static final int CREATE_BOARD_RESULT_FAIL=2;
	/**
	 * Key under which the board creation result code travels.
	 */
	public static final String CREATE_BOARD_RESULT_KEY="create_board_result";
	//create pin result
	public static final int CREATE_PIN_RESULT_OK=1;
	public static final int CREATE_PIN_RESULT_FAIL=2;
	/**
	 * Key under which the pin creation result code travels.
	 */
	public static final String CREATE_PIN_RESULT_KEY="create_pin_result";
	//keys

	public static final String BOARD_TYPE = "board_type";
	/**
	 * Extra keys for the board type and the chosen board.
	 */
	public static final String CHOSED_BOARD = "chosed_board";
	//from where
	public static final String IN_FROM_WHERE = "in_from_where";
	/**
	 * Entry-point codes 0 to 8, sent under IN_FROM_WHERE; each value is distinct within this
	 * group.
	 */
	public static final int IN_FROM_OTHERS = 0;
	public static final int IN_FROM_CREATE_BOARD = 1;
	public static final int IN_FROM_CREATE_PIN = 2;
	public static final int IN_FROM_ONLY_ID = 3;
	public static final int IN_FROM_DESTROYER = 4;
	public static final int IN_FROM_RACE_PAGE = 5;
	public static final int IN_FROM_HIS_RACE_PAGE = 6;
	public static final int IN_FROM_MINE_RACE_PAGE = 7;
	public static final int IN_FROM_HIS_INFO_PAGE = 8;


	/**
	 * Separate keys for race, race list and race album entry points, so these do not overwrite
	 * IN_FROM_WHERE.
	 */
	public static final String IN_RACE_FROM_WHERE = "in_race_from_where";
	public static final String IN_RACE_LIST_FROM_WHERE = "in_race_list_from_where";
	public static final String IN_RACE_ALBUM_FROM_WHERE = "in_race_album_from_where";
	//common in & out data
	public static final String IN_FROM_CAMERA = "in_from_camera";
	//相册首次的启动页面
	public static final int MINE_ALBUM_FRAGMENT_PAGE = 1;

	//首页的相册
	public static final String HOME_CATEGORY_ALBUM_DATA = "homecategoryalbumdata";
	/**
	 * Keys for the home page category album data and slide album data.
	 */
	public static final String HOME_SLIDE_ALBUM_DATA = "homeslidealbumdata";

	//个人中心，我的界面，我的图片流，我的点赞 tab
	public static final String MINE_TAB_TYPE = "minetabtype";
	/**
	 * Tab index under MINE_TAB_TYPE: 0 for the gallery and 1 for the collection.
	 */
	public static final int MINE_TAB_TYPE_GALLERY = 0;
	public static final int MINE_TAB_TYPE_COLLECT = 1;

	//mine my board
	public static final int ALBUM_PAGE_SET_COVER = 10;
	/**
	 * Shares nothing with ALBUM_PAGE_SET_COVER (10), which has the same value as RETURN_FLAG.
	 */
	public static final int REMOVED_USERS = 11;
	//board home
	public static final int DEFAULT_PAGE_LOAD_SIZE = 20;
	/**
	 * Loading states run 0 to 3, so a status can be checked against one value at a time.
	 */
	public static final int LOADING_DATA_STATUS_DOING = 0;
	public static final int LOADING_DATA_STATUS_EMPTY = 1;
	public static final int LOADING_DATA_STATUS_ERR = 2;
	public static final int LOADING_DATA_STATUS_DONE = 3;
	/**
	 * Load modes: 1 reloads from the start and 2 appends the next page.
	 */
	public static final int LOAD_TYPE_REFRESH = 1;
	public static final int LOAD_TYPE_MORE = 2;
	//pin home
	public static final int PIN_HOME = 0;
	/**
	 * Pin source codes 0 to 2; 0 has the same value as PIN_HOME, BOARD_HOME and IN_FROM_OTHERS.
	 */
	public static final int PIN_MESSAGE_PRAISE = 1;
	public static final int PIN_MESSAGE_COMMENT = 2;
	//user list
	public static final String IN_USER_LIST_ID = "in_user_list_id";
	//exit board
	public static final int QUIT_SUCCEED = 21;
	/**
	 * Together with UPDATA_PHOTO_SUCCEED (20), JOIN_RACE_FLAG (23) and ADD_PHOTO (24), these use
	 * 20 to 24, which does not overlap the request codes 1 to 4.
	 */
	public static final int DEL_SUCCEED = 22;

	//from camera
	public static final int UPDATA_PHOTO_SUCCEED = 20;


	//from search page
	public static final String INTENT_SEARCH_TYPE = "searchType";
	/**
	 * Extra keys for search filters.
	 */
	public static final String INTENT_SEARCH_GENDER = "intentsearchusergender";
	public static final String INTENT_SEARCH_AGEFIELD = "intentsearchuseragefield";
	public static final String INTENT_SEARCH_MOBILE = "intentsearchusermobile";
	public static final String INTENT_SEARCH_FREQ_LOCATION = "intentsearchuserfrequencelocation";
	public static final String INTENT_SEARCH_FREQ_CAMERA = "intentsearchuserfrequencecamera";
	/**
	 * Search mode codes: 9 for condition search and 8 for exact search.
	 */
	public static final int CONDITION_SEARCH = 9;
	public static final int EXACT_SEARCH = 8;


	/**
	 * Request codes 1 to 4 for activity results.
	 */
	public static final int REQUEST_SINGLE_PICK = 1;
	public static final int REQUEST_MULTI_PICK = 2;
	public static final int REQUEST_ALBUM_EDIT = 3;
	public static final int REQUEST_UPLOAD_PHOTO = 4;

	/**
	 * Result codes that reuse the numbers of the matching request codes, 1 and 2.
	 */
	public static final int RESULT_SINGLE_PICK = 1;
	public static final int RESULT_MULTI_PICK = 2;

	/**
	 * Has the same value as ALBUM_PAGE_SET_COVER.
	 */
	public static final int RETURN_FLAG = 10;	//对用户批量操作后执行返回首页操作
	public static final int ADD_PHOTO = 24;
	public static final int JOIN_RACE_FLAG = 23;

	/**
	 * Keys for race user data and for the race refresh flag.
	 */
	public static final String IN_RACE_USER_DATA = "in_race_user_data";
	public static final String INTENT_RACE_DATA_REFRESH = "intentracedatarefersh";

	public static final String IN_RACE_BOARD_DATA = "in_race_board_data";
	public static final String IN_RACE_BOARD_DATA_JSON = "in_race_board_data_json";
	/**
	 * Keys for race board, board JSON and pin payloads; the plain IN_BOARD_DATA keys below are
	 * separate names.
	 */
	public static final String IN_RACE_PIN_DATA = "in_race_pin_data";

	public static final String IN_BOARD_DATA = "in_board_data";
	public static final String IN_BOARD_DATA_JSON = "in_board_data_json";

	public static final String IN_PIN_DATA = "in_pin_data";

	public static final String IN_ADD_MEMBER = "in_add_member";

	public static final String IN_CHOSED_BOARD = "in_chosed_board";

	//from http callback
	public static final String CREATE_PIN_URLID_KEY = "create_pin_url_id";
	/**
	 * Keys for pin creation results in HTTP callbacks.
	 */
	public static final String CREATE_PIN_DATA_KEY = "create_pin_data";
	public static final String USER_DATA_KEY = "user_data_key";

	public static final String JOIN_RACE_URLID_KEY = "join_race_url_id";
	/**
	 * Keys for race join results in HTTP callbacks.
	 */
	public static final String JOIN_RACE_DATA_KEY = "join_race_data";


	//parameter
	public static final String INTENT_KEY_PHOTO_DATA = "intentkeyphotodata";
	/**
	 * These keys are short generic words such as "index", "list", "class" and "userId", so they
	 * can clash with other extras put in the same Intent.
	 */
	public static final String INTENT_ALBUM_PHOTO_INDEX = "index";
	public static final String INTENT_ALBUM_PHOTO_LIST = "list";
	public static final String INTENT_EXTRA_KEY_FOR_FRIEND = "friendstype";
	public static final String INTENT_HIS_PAGE_USER_CLASS = "class";
	public static final String INTENT_HIS_PAGE_USER_ID = "userId";
	public static final String INTENT_HIS_PAGE_USER_NAME = "userName";
	public static final String INTENT_HIS_PAGE_USER_GENDER = "gender";
	public static final String INTENT_ALBUM_PHOTO_FROM = "intentalbumphotofrom";
	public static final String INTENT_HIS_RACE_USER_DATA = "intenthisraceuserdata";

	//关注的用户发布图片消息
	public static final String FRIEND_JOIN_MSG = "friendJoinMsg";

	//album
	public static final String INTENT_DEL_ALBUM_SUCC_KEY = "intentdelalbumsucckey";
	public static final String INTENT_MODIFY_ALBUM_SUCC_KEY = "intentmodifyalbumsucckey";
	public static final String INTENT_ADD_ALBUM_SUCC_KEY = "intentaddalbumsucckey";
	/**
	 * Keys reporting that an album was deleted, modified or added, plus the album id.
	 */
	public static final String INTENT_ALBUM_ID = "intentalbumid";

	public static final String UPDATA_PHOTO = "updataPhoto";
	public static final String PHOTO_URL_THUMNAIL = "mPhotoUrlThumnail";
	/**
	 * Keys for the photo thumbnail URL and the full photo URL.
	 */
	public static final String PHOTO_URL = "mPhotoUrl";


	public static final String ALBUM_SERIES_NAME = "albumseriesname";
	/**
	 * Keys for the album series name and id.
	 */
	public static final String ALBUM_SERIES_ID = "albumseriesid";

	//欢迎页
	public static final String APP_FIRST_START_UP = "appFirstStartUp";
	/**
	 * Keys for the first-launch flag and the ad data.
	 */
	public static final String APP_AD_DATA = "appAdData";
	//当前所在的
	public static final String CURRENT_PAGE_NAME = "currentPageName";
	//是否是在竞赛中
	public static final String IS_JOIN_RACE = "isJoinRace";
	//首页的，竞赛的标记。是否是大图轮播图片点进主题详情，这个主题是有竞赛phase的
	public static final String ALBUM_IS_RACE = "albumisrace";
	public static final String DEL_MEMBER_INPUT_ALBUMEDIT = "delMemberInputAlbumedit";
	public static final String INPUT_ALBUM_MEMBER_PAGE = "inputAlbumMemberPage";
	/**
	 * Keys for navigation to and from the album member page.
	 */
	public static final String RETURN_ALBUM_MEMBER_PAGE = "returnAlbumMemberPage";

	//我的相册详情已经标记相册
	public static final String SCORE_PAGE_DEVIDE_TAG_MINE = "tagmine";
	/**
	 * Tags that separate one's own score pages from other users' score pages.
	 */
	public static final String SCORE_PAGE_DEVIDE_TAG_OTHERS = "tagothers";

	//boardrelation {0不是本人；1普通；2协作；3公开；4关注}
	public static final String MY_BOARD_RELATION = "boardrelation";

	public static final String USER_INFO_IS_FROM_REGISTER = "userinfofromregister";
	/**
	 * Keys for whether user info comes from registration, and for the editing state.
	 */
	public static final String USER_INFO_EDIT_KEY = "userinfoeditting";

	public static final String INTENT_RACE_VISIBLE = "intentraceisvisible";
	//对方消息盒子显示红点
	public static final String ACTION_DMEO_RECEIVE_MESSAGE = "action_demo_receive_message";
	//对方同意请求消息盒子显示详情
	public static final String ACTION_DMEO_AGREE_REQUEST = "action_demo_agree_request";
	//群组消息来了发广播更新
	public static final String ACTION_DMEO_GROUP_MESSAGE = "action_demo_group_message";
	//跟新消息的个数 小红点
	public static final String ACTION_MESSAGE_NUM = "ACTION_MESSAGE_NUM";
	//物理上重复图片标示录入相册成功
	public static final String PHOTO_COUNT = "photoCount";
	/**
	 * Broadcast action for the race photo creation result, matched by its full text.
	 */
	public static final String ACTION_CREATE_RACE_PHOTO_RESULT="com.cysanix.pai.saitu.ACTION_CREATE_RACE_PHOTO_RESULT";
	
	public static final String HOME_FRAGMENT = "homeFragment";
	/**
	 * Keys naming the home fragment and the pin fragment.
	 */
	public static final String IS_PIN_FRAGMENT = "isPinFragment";
	
	public static final String MSG_TYPE = "msgType";
	public static final String ACTION_ADD_ALBUM_RESULT="com.cysanix.pai.saitu.ACTION_ADD_ALBUM_RESULT";
	public static final String ACTION_DEL_ALBUM_RESULT="com.cysanix.pai.saitu.ACTION_DEL_ALBUM_RESULT";
	/**
	 * Broadcast actions for the album add, delete and modify results.
	 */
	public static final String ACTION_MODFIY_ALBUM_RESULT="com.cysanix.pai.saitu.ACTION_MODFIY_ALBUM_RESULT";
	
	public static final int FRIENDS_TYPE_UNKOWN = 0;
	/**
	 * Friend list types: 0 is unknown and 5 to 7 are the list kinds.
	 */
	public static final int FRIENDS_TYPE_NORMAL = 5;
	public static final int FRIENDS_TYPE_ATTEND = 6;
	public static final int FRIENDS_TYPE_FANS = 7;
	
	//记录如果关注 粉丝等列表发生变化就重新加载数据
	public static boolean RELOAD_DATA_FRIEND_NORMAL = true;
	public static boolean RELOAD_DATA_FRIEND_FOLLOWED = true;
	public static boolean RELOAD_DATA_FRIEND_FANS = true;
	public static boolean RELOAD_DATA_IMGROUP = true;
	public static boolean RELOAD_DATA_MAIN_HOME = true;
	
	//上传图片数量
	public static final String USER_UPLOAD_IMAGE_NUM = "userUploadImage";
	
	//选择的图片的最大数量
	public static final int PHOTO_SELECT_MAX_COUNT = 10;
}
