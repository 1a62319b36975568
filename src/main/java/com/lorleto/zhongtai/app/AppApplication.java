/*
 * Holds static handles to the running Application and its application context, both set in
 * onCreate, plus one shared MneyReceivables reference.
 */
package com.lorleto.zhongtai.app;

import android.app.Application;
import android.content.Context;

import com.lorleto.zhongtai.MneyReceivables;

public class AppApplication extends Application{
	public static final String TAG=AppApplication.class.getSimpleName();
	
	public static AppApplication cubAPP;
	private static Context mContext;
	/**
	 * Before onCreate runs, this creates a plain instance. onCreate then replaces cubAPP with the
	 * instance the system created.
	 */
	public static AppApplication getInstance(){
		if(cubAPP==null){
			cubAPP=new AppApplication();
		}
		return cubAPP;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		cubAPP=this;
		mContext=this.getApplicationContext();
	}
	/**
	 * Returns null until onCreate has run.
	 */
	public static Context getContext(){
		return mContext;
	}
	
	private MneyReceivables mneyReceivables;
	public MneyReceivables getMneyReceivables() {
		return mneyReceivables;
	}
	public void setMneyReceivables(MneyReceivables mneyReceivables) {
		this.mneyReceivables = mneyReceivables;
	}
	
	
}
