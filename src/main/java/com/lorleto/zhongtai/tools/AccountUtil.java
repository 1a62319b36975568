/*
 * Static helpers that keep account and session values as strings in one private SharedPreferences
 * file. Every getter reads the same file and returns null when its key was never saved. Every
 * setter opens a new editor, writes one key and commits at once. The two clear methods either wipe
 * the whole file or blank only the token.
 */
package com.lorleto.zhongtai.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * 获得账号信息的工具
 */
public class AccountUtil {
	public final static int STATUS_LOGIN_FAILURE = -1; 
	public final static int STATUS_LOGIN_OVERDUE = 0; 
	public final static int STATUS_LOGIN_SUCCESS = 1;
	/**
	 * Every key below lives in this single file, so clearing it removes the bill code along with
	 * the account fields.
	 */
	private final static String SYSTEM_SETTING_PREFER = "system_account_prefer";
	private static final String TOKEN = "token_index";
	private static final String ACCOUNT_ID = "account_id_index";
	private static final String MOBILE = "mobile_index";
	private static final String TYPE = "type_index";
	private static final String SHOPNAME = "shopName_index";
	private static final String HEADIMAGE = "headImage_index";
	private static final String USERNAME = "userName_index";
	private static final String SHOPID = "shopId_index";
	/**
	 * The bill code that PollingService reads in onCreate and again for each request.
	 */
	private static final String BILLCODE = "billCode_index";
	
	@SuppressLint("CommitPrefEdits")
	private static Editor createEditor(Context context,String name){
		SharedPreferences prefs = context.getSharedPreferences(name,
				Activity.MODE_PRIVATE);
		Editor editor = prefs.edit();
		return editor;
	}
	
	private static SharedPreferences getSettingSharedPreferences(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(SYSTEM_SETTING_PREFER,
				Activity.MODE_PRIVATE);
		return prefs;
	}
	
	/**
	 * Returns null until saveToken has run, and an empty string after clearAccountToken.
	 */
	public static String getToken(Context context){
		return getSettingSharedPreferences(context).getString(TOKEN, null);
	}
	
	public static void saveToken(Context context ,String value){
		Editor editor = createEditor(context, SYSTEM_SETTING_PREFER);
		editor.putString(TOKEN, value);
		// commit writes to disk on the calling thread and returns a success flag, which is not
		// checked here.
		editor.commit();
	}

	public static String getAccountId(Context context){
		return getSettingSharedPreferences(context).getString(ACCOUNT_ID, null);
	}
	
	public static void saveAccountId(Context context ,String value){
		Editor editor = createEditor(context, SYSTEM_SETTING_PREFER);
		editor.putString(ACCOUNT_ID, value);
		editor.commit();
	}
	
	public static String getShopName(Context context){
		return getSettingSharedPreferences(context).getString(SHOPNAME, null);
	}
	
	public static void saveShopName(Context context ,String value){
		Editor editor = createEditor(context, SYSTEM_SETTING_PREFER);
		editor.putString(SHOPNAME, value);
		editor.commit();
	}
	
	public static String getMobile(Context context){
		return getSettingSharedPreferences(context).getString(MOBILE, null);
	}
	
	public static void saveMobile(Context context ,String value){
		Editor editor = createEditor(context, SYSTEM_SETTING_PREFER);
		editor.putString(MOBILE, value);
		editor.commit();
	}
	
	public static String getType(Context context){
		return getSettingSharedPreferences(context).getString(TYPE, null);
	}
	
	public static void saveType(Context context ,String value){
		Editor editor = createEditor(context, SYSTEM_SETTING_PREFER);
		editor.putString(TYPE, value);
		editor.commit();
	}
	
	public static String getHeadImage(Context context){
		return getSettingSharedPreferences(context).getString(HEADIMAGE, null);
	}
	
	public static void saveHeadImage(Context context ,String value){
		Editor editor = createEditor(context, SYSTEM_SETTING_PREFER);
		editor.putString(HEADIMAGE, value);
		editor.commit();
	}
	
	public static String getUserName(Context context){
		return getSettingSharedPreferences(context).getString(USERNAME, null);
	}
	
	public static void saveUserName(Context context ,String value){
		Editor editor = createEditor(context, SYSTEM_SETTING_PREFER);
		editor.putString(USERNAME, value);
		editor.commit();
	}
	
	public static String getShopId(Context context){
		return getSettingSharedPreferences(context).getString(SHOPID, null);
	}
	
	public static void saveShopId(Context context ,String value){
		Editor editor = createEditor(context, SYSTEM_SETTING_PREFER);
		editor.putString(SHOPID, value);
		editor.commit();
	}
	
	public static String getBillCode(Context context){
		// Null when no bill code was saved; PollingService then skips the request but still counts
		// the poll.
		return getSettingSharedPreferences(context).getString(BILLCODE, null);
	}
	
	public static void saveBillCode(Context context ,String value){
		Editor editor = createEditor(context, SYSTEM_SETTING_PREFER);
		editor.putString(BILLCODE, value);
		editor.commit();
	}
	
	//清空账号信息
	public static void clearAccountInfo(Context context){
		Editor editor = createEditor(context,SYSTEM_SETTING_PREFER);
		// clear drops every key in the file, including the token, the ids, the shop data and the
		// bill code.
		editor.clear();
		editor.commit();
	}
	//清空账号token
	public static void clearAccountToken(Context context){
		Editor editor = createEditor(context, SYSTEM_SETTING_PREFER);
		// The token is set to an empty string rather than removed, so getToken then returns "" and
		// not null.
		editor.putString(TOKEN, "");
		editor.commit();
	}
}
