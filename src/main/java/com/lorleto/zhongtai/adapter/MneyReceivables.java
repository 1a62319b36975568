/*
 * Shows a payment QR code screen built from string extras on the launching Intent. initData copies
 * those extras into fields and initView writes the fields into text views, so initData has to run
 * first. initData also starts the polling service and, when the network is reachable, shows a
 * loading dialog and asks HttpRequest for the QR image. The bitmap comes back through response,
 * which closes the dialog and shows the image with rounded corners. onDestroy stops the polling
 * service that initData started.
 */
package com.lorleto.zhongtai.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorleto.zhongtai.R;
import com.lorleto.zhongtai.http.HttpRequest;
import com.lorleto.zhongtai.service.PollingService;
import com.lorleto.zhongtai.tools.AccountUtil;
import com.lorleto.zhongtai.tools.BaseTools;
import com.lorleto.zhongtai.tools.HttpUtils;
import com.lorleto.zhongtai.tools.LoadingDialog;
import com.lorleto.zhongtai.tools.PollingUtils;

public class MneyReceivables extends Activity implements View.OnClickListener, HttpRequest.OnBitmapHttpResponseListener{
	String qrcode = null;
	String billCode = null;
	String tradeCode = null;
	String cardCode = null;
	String type = null;
	String amount = null;
	String remark = null;
	String rebatePoints = null;
	
	ImageView img_qrcode = null;
	
	ImageView top_back = null;
	TextView tv_header_title = null;
	private HttpRequest http;
	private LoadingDialog mLoadingDialog;
	/**
	 * Request code passed to getqrcodeImage and handed back as what in response, which does not
	 * check it.
	 */
	private final int WHAT_QRCODE = 2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.money_receivables);
		initData();
		initView();
		setListener();
	}
	protected void initView(){
		top_back = (ImageView) findViewById(R.id.top_back);
		tv_header_title = (TextView) findViewById(R.id.tv_header_title);
		img_qrcode = (ImageView) findViewById(R.id.img_qrcode);
		TextView rec_bh_number = (TextView) findViewById(R.id.rec_bh_number);
		TextView rec_jym_number = (TextView) findViewById(R.id.rec_jym_number);
		TextView rec_kh_number = (TextView) findViewById(R.id.rec_kh_number);
		TextView rec_lx_number = (TextView) findViewById(R.id.rec_lx_number);
		TextView rec_je_number = (TextView) findViewById(R.id.rec_je_number);
		TextView rec_bz_number = (TextView) findViewById(R.id.rec_bz_number);
		
		top_back.setImageResource(R.drawable.close);
		tv_header_title.setText("收款码");
		
		String shType = AccountUtil.getType(this);
		// When AccountUtil reports type "0", the card and type rows are hidden, though their texts
		// are still set below.
		if("0".equals(shType)){
			rec_kh_number.setVisibility(View.GONE);
			rec_lx_number.setVisibility(View.GONE);
		}
				
		rec_bh_number.setText(billCode);
		rec_jym_number.setText(tradeCode);
		rec_kh_number.setText(cardCode);
		// Any type other than "1", including a missing extra (null), gets the else label.
		if("1".equals(type)){
			rec_lx_number.setText("消费");
		}else{
			rec_lx_number.setText("充值");
		}
		
		rec_je_number.setText(amount);
		rec_bz_number.setText(remark);
	}
	protected void initData(){
		Intent intent = getIntent();
		qrcode = intent.getStringExtra("qrcode");
		billCode = intent.getStringExtra("billCode");
		tradeCode = intent.getStringExtra("tradeCode");
		cardCode = intent.getStringExtra("cardCode");
		type = intent.getStringExtra("type");
		amount = intent.getStringExtra("amount");
		remark = intent.getStringExtra("remark");
		rebatePoints = intent.getStringExtra("rebatePoints");
		
		mLoadingDialog = new LoadingDialog(this);
		http = new HttpRequest();
		http.setbitmapHttpResponseListener(this);
		
		System.out.println("Start polling service...");
		// stopPollingService in onDestroy must get the same class and action string to cancel what
		// is started here.
		PollingUtils.startPollingService(this, 3, PollingService.class, "com.lorleto.zhongtai.service.PollingService");
		
		// The qrcode extra is appended as the last path segment. A missing extra puts the literal
		// text null into the URL.
		String url = "https://192.168.1.187:8080/atlas/statics/qrcodeImg/"+qrcode;
		if(HttpUtils.isNetworkReachable(this)){
			mLoadingDialog.show();
			http.getqrcodeImage(this,WHAT_QRCODE ,url);
		}else{
			Toast.makeText(getApplicationContext(), "网络未连接，请连接后重试", Toast.LENGTH_SHORT).show();
		}
	}
	protected void setListener(){
		findViewById(R.id.top_back).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// Only the back button is registered in setListener, so it is the only id handled.
		case R.id.top_back:
			finish();
			break;
		}
	}
	@Override
	public void response(int responseCode, int what, Bitmap bm) {
		// The dialog is dismissed whatever the outcome. A null bitmap leaves the image view
		// unchanged.
		if(mLoadingDialog!=null){
			mLoadingDialog.dismiss();
		}
		if(bm!=null){
			img_qrcode.setImageBitmap(BaseTools.getRoundedCornerBitmap(bm));
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out.println("Stop polling service...");
		PollingUtils.stopPollingService(this, PollingService.class, "com.lorleto.zhongtai.service.PollingService");
	}
}
