/*
 * A dialog whose only content is a ProgressBar. The title feature is dropped before the content is
 * set, as Android requires.
 */
package com.lorleto.zhongtai.tools;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * 加载中对话框
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(new ProgressBar(context));
	}
}
