package com.cysanix.pai.saitu.network;

public class HttpHead {
	/****************************  Server   *************************************/	
	// server
	public static final String MIMU_URL = "http://portal.example";
	public static final String SERVER_DOMAIN = "board-api.example";
	public static final String SERVER_DOMAIN_TEST = "race-api.example/Inc";
	
	// pic server
	public static final String PIC_SERVER_DOMAIN = "board-api.example";
	public static final String PIC_SERVER_DOMAIN_TEST = "race-api.example/Inc";
	
	/**
	 * Placed right after "?" on every API URL, so it is always the first query parameter and
	 * anything appended to one of these URLs must start with "&".
	 */
	public static final String COMMON_PARAM = "devicetype=1";
	
	// URL path
	public static final String HOME_PAGE = "http://" + SERVER_DOMAIN + "/mm/interface/search/homepage.php?" + COMMON_PARAM;
	public static final String HOME_COUNT = "http://" + SERVER_DOMAIN + "/mm/interface/search/count.php?" + COMMON_PARAM;
	
	/**
	 * Both upload paths sit under the SERVER_DOMAIN_TEST prefix and differ only in the last path
	 * segment.
	 */
	public static final String UPLOAD = "http://" + SERVER_DOMAIN_TEST + "/file/upload?" + COMMON_PARAM;
	public static final String UPLOAD_ORIGINAL = "http://" + SERVER_DOMAIN_TEST + "/file/original?" + COMMON_PARAM;

	/**
	 * The user group mixes hosts: auth login, validate, sendcode and logout go to the PHP host and
	 * the rest go to SERVER_DOMAIN_TEST, so swapping one host moves only part of this group.
	 */
	public static final String USER_AUTH_LOGIN = "http://" + SERVER_DOMAIN + "/mm/interface/user/authlogin.php?" + COMMON_PARAM;
	public static final String USER_LOGIN = "http://" + SERVER_DOMAIN_TEST + "/user/login?" + COMMON_PARAM;
	public static final String USER_EXISTS = "http://" + SERVER_DOMAIN_TEST + "/user/exists?" + COMMON_PARAM;
	public static final String USER_VALIDATE = "http://" + SERVER_DOMAIN + "/mm/interface/user/validate.php?" + COMMON_PARAM;
	public static final String USER_SENDCODE = "http://" + SERVER_DOMAIN + "/mm/interface/user/sendcode.php?" + COMMON_PARAM;
	public static final String USER_REGISTER = "http://" + SERVER_DOMAIN_TEST + "/user/register?" + COMMON_PARAM;
	public static final String USER_UPDATE = "http://" + SERVER_DOMAIN_TEST + "/user/update?" + COMMON_PARAM;
	public static final String USER_UPDATE_PASSWORD = "http://" + SERVER_DOMAIN_TEST + "/user/updatePassword?" + COMMON_PARAM;
	public static final String USER_INFO = "http://" + SERVER_DOMAIN_TEST + "/user/info?" + COMMON_PARAM;
	public static final String USER_LOGOUT = "http://" + SERVER_DOMAIN + "/mm/interface/user/logout.php?" + COMMON_PARAM;
	public static final String FRIEND_JOIN_MSG = "http://" + SERVER_DOMAIN_TEST + "/message/info?" + COMMON_PARAM;
	public static final String SMS_VERIFICATIONCODE = "http://" + SERVER_DOMAIN_TEST + "/Sms/getverificationcode?" + COMMON_PARAM;

	public static final String SEARCH_HOT_WORDS = "http://" + SERVER_DOMAIN + "/mm/interface/search/hotword.php?" + COMMON_PARAM;
	public static final String SEARCH_USER = "http://" + SERVER_DOMAIN_TEST + "/search/user?" + COMMON_PARAM;
	public static final String EXACT_SEARCH = "http://" +SERVER_DOMAIN_TEST + "/search/userbymobileorstnum?" + COMMON_PARAM;
	public static final String CONDITION_SEARCH = "http://" +SERVER_DOMAIN_TEST + "/search/userbycondition?" + COMMON_PARAM;
	
	public static final String BOARD_INFO = "http://" + SERVER_DOMAIN_TEST + "/album/info?" + COMMON_PARAM;	
	public static final String BOARD_UPDATE = "http://" +SERVER_DOMAIN_TEST + "/album/update?" + COMMON_PARAM;
	public static final String BOARD_DELETE = "http://" +SERVER_DOMAIN_TEST + "/album/delete?" + COMMON_PARAM;
	public static final String BOARD_UNFOLLOW = "http://" + SERVER_DOMAIN_TEST + "/album/unfollow?" + COMMON_PARAM;
	public static final String BOARD_FOLLOW = "http://" + SERVER_DOMAIN_TEST + "/album/follow?" + COMMON_PARAM;
	/**
	 * SET_BOARD_COVER and SET_COVER are different endpoints on different hosts, not aliases of
	 * each other.
	 */
	public static final String SET_BOARD_COVER = "http://" + SERVER_DOMAIN + "/mm/interface/pin/setascover.php?" + COMMON_PARAM;
	public static final String SET_COVER = "http://" + SERVER_DOMAIN_TEST + "/album/setalbumcover?" + COMMON_PARAM;
	
	/**
	 * ParserActivityProperty posts a single boardid field to this address.
	 */
	public static final String ACTIVITY_PROPERTIES = "http://" + SERVER_DOMAIN + "/mm/interface/board/activityproperties.php?" + COMMON_PARAM;
	public static final String UPDATE_ACTIVITY_PROPERTIES = "http://" + SERVER_DOMAIN + "/mm/interface/board/updatectivitypropertyvalue.php?" + COMMON_PARAM;
	public static final String BOARD_ACTIVITYCATEGORIES = "http://" + SERVER_DOMAIN + "/mm/interface/board/activitycategories.php?" + COMMON_PARAM;
	public static final String BOARD_GROUPCATEGORIES = "http://" + SERVER_DOMAIN + "/mm/interface/board/groupcategories.php?" + COMMON_PARAM;
	public static final String BOARD_JOINT = "http://" +SERVER_DOMAIN_TEST + "/albumuser/applyfor?" + COMMON_PARAM;
	public static final String BOARD_REPLYAPPLY = "http://" +SERVER_DOMAIN_TEST + "/albumuser/agreeto?" + COMMON_PARAM;
	public static final String BOARD_REFUSE = "http://" +SERVER_DOMAIN_TEST + "/albumuser/refuse?" + COMMON_PARAM;
	/**
	 * Resolves to the same URL as GET_GROUP_DETAIL; the two are separate literals, so editing one
	 * leaves the other pointing at the old path.
	 */
	public static final String BOARD_JOINTLIST = "http://" +SERVER_DOMAIN_TEST + "/albumuser/userlist?" + COMMON_PARAM;
	public static final String BOARD_INVITE = "http://" + SERVER_DOMAIN_TEST + "/albumuser/multipull?" + COMMON_PARAM;
	public static final String BOARD_QUIT = "http://" + SERVER_DOMAIN_TEST + "/albumuser/quit?" + COMMON_PARAM;
	public static final String BOARD_DELETEJOINT = "http://" + SERVER_DOMAIN_TEST + "/albumuser/multidismiss?" + COMMON_PARAM;

	public static final String GET_MYALBUMS = "http://" + SERVER_DOMAIN_TEST + "/albumuser/myalbums?" + COMMON_PARAM;
	
	public static final String GET_EFFECT_AD = "http://" + SERVER_DOMAIN_TEST + "/startupad/geteffectad?" + COMMON_PARAM;
	public static final String GET_CAMERATYPE= "http://" + SERVER_DOMAIN_TEST + "/user/cameratype?" + COMMON_PARAM;
	
	/**
	 * Same URL as GET_RACE_PHOTOS; each is built on its own, so a change to one is not reflected
	 * in the other.
	 */
	public static final String MINE_SCOREPHOTOS = "http://" + SERVER_DOMAIN_TEST + "/album/userphotos?" + COMMON_PARAM;
	public static final String GET_MY_JOINED_ALBUMS = "http://" + SERVER_DOMAIN_TEST + "/albumuser/myalbumswithjoined?" + COMMON_PARAM;
//	获取用户的相片赛动态
	public static final String GET_RACE_PHOTOS = "http://" + SERVER_DOMAIN_TEST + "/album/userphotos?" + COMMON_PARAM;
//	获取用户我的相片赛
	public static final String MINE_RACE = "http://" + SERVER_DOMAIN_TEST + "/albumuser/myracealbums?" + COMMON_PARAM;
//	获取相片赛投票数排行榜
	public static final String USER_SCOREBOARD = "http://" + SERVER_DOMAIN_TEST + "/album/userranklist?" + COMMON_PARAM;
//	获取相片赛点赞数排行榜
	public static final String USER_SCOREPHOTOS= "http://" + SERVER_DOMAIN_TEST + "/album/photoranklist?" + COMMON_PARAM;
//	获取用户加入的某一个相片赛的群组
	public static final String GET_MINE_GROUP = "http://"+ SERVER_DOMAIN_TEST +"/albumuser/myrcgroup?" + COMMON_PARAM;
	public static final String ALBUMS_SERIES_LIST = "http://"+ SERVER_DOMAIN_TEST +"/Albumseries/info?" + COMMON_PARAM;
	public static final String ALBUM_CREATE = "http://"+ SERVER_DOMAIN_TEST +"/album/generate?" + COMMON_PARAM;
//	获取相片赛的群组联系人
	public static final String GET_GROUP_DETAIL = "http://"+ SERVER_DOMAIN_TEST +"/albumuser/userlist?" + COMMON_PARAM;
//	im使用他相片赛列表
	public static final String GET_HIS_ALBUM_LIST = "http://"+ SERVER_DOMAIN_TEST +"/albumuser/useralbums?" + COMMON_PARAM;
	
	public static final String ALBUMS_CATEGORY = "http://"+ SERVER_DOMAIN_TEST +"/Albumseries/getseries?" + COMMON_PARAM;
	public static final String RACE_LIST = "http://" +SERVER_DOMAIN_TEST + "/Albumseries/getslidealbum?" + COMMON_PARAM;
	public static final String RACE_JOIN = "http://" +SERVER_DOMAIN_TEST + "/albumuser/join?" + COMMON_PARAM;
	
	public static final String MSG_GET = "http://" + SERVER_DOMAIN + "/mm/interface/msg/get.php?" + COMMON_PARAM;
	public static final String MSG_UPDATE = "http://" + SERVER_DOMAIN + "/mm/interface/msg/update.php?" + COMMON_PARAM;
	
	public static final String FOOTPRINT_WHOIWATCHED = "http://" + SERVER_DOMAIN + "/mm/interface/footprint/whoiwatched.php?" + COMMON_PARAM;
	public static final String FOOTPRINT_WHOWATCHEDME = "http://" + SERVER_DOMAIN + "/mm/interface/footprint/whowatchedme.php?" + COMMON_PARAM;
	
	/**
	 * The address lookups chain through these: ParserAddressCountries posts no fields,
	 * ParserAddressCity sends provinceid to ADDRESS_CITIES and ParserAddressDistrict sends cityid
	 * to ADDRESS_DISTRICTS.
	 */
	public static final String ADDRESS_COUNTRIES = "http://" + SERVER_DOMAIN + "/mm/interface/address/countries.php?" + COMMON_PARAM;
	public static final String ADDRESS_PROVINCES = "http://" + SERVER_DOMAIN + "/mm/interface/address/provinces.php?" + COMMON_PARAM;
	public static final String ADDRESS_CITIES = "http://" + SERVER_DOMAIN + "/mm/interface/address/cities.php?" + COMMON_PARAM;
	public static final String ADDRESS_DISTRICTS = "http://" + SERVER_DOMAIN + "/mm/interface/address/districts.php?" + COMMON_PARAM;
	
	public static final String ALL_MESSAGE = "http://" + SERVER_DOMAIN_TEST + "/message/messages?" + COMMON_PARAM;
	public static final String PIN_CREATE = "http://" + SERVER_DOMAIN_TEST + "/photo/generate?" + COMMON_PARAM;
	
	public static final String MULTI_PHOTO_CREATE = "http://" + SERVER_DOMAIN_TEST + "/photo/multigenerate?" + COMMON_PARAM;
	
	/**
	 * Moving a pin goes to the PHP host, while delete, update, like, collect and comment calls go
	 * to SERVER_DOMAIN_TEST.
	 */
	public static final String PIN_MOVE = "http://" + SERVER_DOMAIN + "/mm/interface/pin/move.php?" + COMMON_PARAM;
	public static final String PIN_DELETE = "http://" + SERVER_DOMAIN_TEST + "/photo/delete?" + COMMON_PARAM;
	public static final String PIN_UPDATE = "http://" + SERVER_DOMAIN_TEST + "/photo/update?" + COMMON_PARAM;
	public static final String PIN_UNLIKE = "http://" + SERVER_DOMAIN_TEST + "/photo/unlike?" + COMMON_PARAM;
	public static final String PIN_LIKE = "http://" + SERVER_DOMAIN_TEST + "/photo/like?" + COMMON_PARAM;
	public static final String PIN_COLLECT = "http://" + SERVER_DOMAIN_TEST + "/photo/collect?" + COMMON_PARAM;
	public static final String PIN_UNCOLLECT = "http://" + SERVER_DOMAIN_TEST + "/photo/uncollect?" + COMMON_PARAM;
	public static final String COMMENT_CREATE = "http://" + SERVER_DOMAIN_TEST + "/photocomment/generate?" + COMMON_PARAM;
	public static final String COMMENT_LIST = "http://" + SERVER_DOMAIN_TEST + "/photo/commentlist?" + COMMON_PARAM;
	public static final String COMMENT_DELETE = "http://" + SERVER_DOMAIN_TEST + "/photocomment/delete?" + COMMON_PARAM;
	/**
	 * The two share links use neither host constant nor COMMON_PARAM and end in "boardid=" and
	 * "pinid=", so the caller appends the id directly, e.g. WEB_BOARD_URL + "42".
	 */
	public static final String WEB_BOARD_URL = "http://share.example/webboard.php?boardid=";
	public static final String WEB_PINDETAIL_URL = "http://share.example/webpin.php?pinid=";
	public static final String PIN_STATE= "http://" + SERVER_DOMAIN + "/mm/interface/pin/state.php?" + COMMON_PARAM;
//	收藏页面相关接口
	public static final String PHOTO_INFO = "http://" + SERVER_DOMAIN_TEST + "/photo/info?" + COMMON_PARAM;
	public static final String PHOTO_COLLECTS = "http://" + SERVER_DOMAIN_TEST + "/photo/collectlist?" + COMMON_PARAM;
//	信息接口
	public static final String GET_MINE_FOLLOWS = "http://" + SERVER_DOMAIN_TEST + "/contact/idols?" + COMMON_PARAM;
	public static final String GET_MINE_FANS = "http://" + SERVER_DOMAIN_TEST + "/contact/fans?" + COMMON_PARAM;
	public static final String GET_MINE_FRIENDS = "http://" + SERVER_DOMAIN_TEST + "/contact/friends?" + COMMON_PARAM;
	public static final String FOLLOW_SOMEONE ="http://" + SERVER_DOMAIN_TEST + "/contact/follow?" + COMMON_PARAM;
	public static final String UNFOLLOW_SOMEONE ="http://" + SERVER_DOMAIN_TEST + "/contact/unfollow?" + COMMON_PARAM;
	/**
	 * APPLY_FOR_CONTACT and APPLY_TO_ADD_BUDDY hold identical URLs.
	 */
	public static final String APPLY_FOR_CONTACT = "http://" + SERVER_DOMAIN_TEST + "/contact/applyforcontact?" + COMMON_PARAM;
	public static final String APPLY_TO_ADD_BUDDY = "http://" + SERVER_DOMAIN_TEST + "/contact/applyforcontact?" + COMMON_PARAM;
	public static final String BREAK_UP_FRIEND = "http://" + SERVER_DOMAIN_TEST + "/contact/breakup?" + COMMON_PARAM;
	/**
	 * ParserAddFriendRefused posts fromuserid, password, touserid and reason here.
	 */
	public static final String REFUSE_CONTACAT_APPLY = "http://" + SERVER_DOMAIN_TEST + "/contact/refuseapply?" + COMMON_PARAM;
	public static final String GET_RONGCLOUD_TOKEN = "http://" + SERVER_DOMAIN_TEST + "/user/newrctoken?" + COMMON_PARAM;
	/**
	 * ParserAddFriendAgree posts fromuserid, password and touserid here.
	 */
	public static final String AGREEN_TO_CONTACT = "http://" + SERVER_DOMAIN_TEST + "/contact/agreetocontact?" + COMMON_PARAM;
	public static final String GET_FRIENDS_NEWSFEED = "http://" + SERVER_DOMAIN_TEST + "/contact/newsfeed?" + COMMON_PARAM;
//	拍客年龄接口字段
	public static final String GET_AGE_FEILD = "http://" + SERVER_DOMAIN_TEST + "/user/agefield?" + COMMON_PARAM;
//	获得app的oem资源接口
	public static final String APP_OEM_HOME ="http://" + SERVER_DOMAIN_TEST + "/appoem/hometable?" + COMMON_PARAM;
}
