/*
 * Integer codes shared across the app. They fall into groups: request codes in the 10000s,
 * operation tags from 100 up, home-screen table ids, and slot indexes 0 to 4 for home functions.
 * Values repeat across groups, so a code is only meaningful within its own group.
 */
package com.lorleto.zhongtai.tools;

public class AppConstants {
	/**
	 * ACCOUNT_LOGIN from this group is the request code PollingService passes when it opens the
	 * login screen.
	 */
	public static final int ACCOUNT_RESET = 10001;

	public static final int RESULT_HOME_RESET = 10002;
	
	public static final int ACCOUNT_LOGIN = 10003;
	
	public static final int REQUEST_GREENHAND_TASK = 10004;

	/**
	 * 修改手机号
	 */
	public static final int CODE_ALTER_PHONE = 0;
	
	public static final int CODE_ALTER_USERINFO = 100;

    public static final int CODE_GET_HOME_INFO = 101;

    public static final int CODE_GET_VIP_PREFECTURE = 102;

    public static final int CODE_IS_COLLECTION = 103;//判断是否被收藏过

    public static final int CODE_ADD_TO_COLLECTION = 104;//加入收藏

    public static final int CODE_SIGN_IN = 105;

    /**
     * 10000 sits just below the 10001 to 10004 codes above, so it does not collide with them.
     */
    public final static int REQUEST_FOR_CITY_NAME = 10000;

    /**
     * 首页GeoTabel功能的ID(加油)
     */
    public final static int ID_GEOTABLE_GAS = 86591; // 加油
    public final static int ID_GEOTABLE_AUTO_REPAIR = 103083; // 汽车保养
	
	/**
	 * 首页功能地区id
	 */
	public final static int ID_FUNC_SHOP_ORDER = 0;//商家订单   
	/**
	 * The home function indexes run without gaps from 0 to 4.
	 */
	public final static int ID_FUNC_LORLETO_COINS = 1;
	public final static int ID_FUNC_FAVOURITE = 2;//收藏商家  
	public final static int ID_FUNC_ACCOUNT_MANAGER = 3;
	public final static int ID_FUNC_GIFT = 4;
	
}
