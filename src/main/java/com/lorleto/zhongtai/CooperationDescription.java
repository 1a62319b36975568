/*
 * Shows a fixed partner-introduction screen: it inflates its layout, puts its title into the
 * shared header, and closes when the header's back view is tapped.
 */
package com.lorleto.zhongtai;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * 合作伙伴介绍
 */
public class CooperationDescription extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cooperation_description);
		((TextView) findViewById(R.id.tv_header_title)).setText("合作伙伴介绍");
		findViewById(R.id.top_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the back view has this listener, so every click here ends the screen.
		finish();
	}
}
