package com.lorleto.zhongtai.view;

import android.content.Context;

import com.lorleto.zhongtai.tools.CustomDialog;

/**
 * The same dialog as CustomDialog, under the name some screens use.
 */
public class CustomDialog_Tradingcode {

	public static class Builder extends CustomDialog.Builder {
		public Builder(Context context) {
			super(context);
		}
	}
}
