/*
 * Shows a payment QR code for a bill created elsewhere and polls the server until that bill's
 * trade settles. initData copies the bill details from the intent, starts the QR image download
 * and starts a Timer whose ClockTasks post to clockHandler on the UI thread; each post asks for
 * the pay result. resolveJson then either opens the receipt screen or closes this screen when the
 * trade is cancelled, completed or closed. After twenty polls the timer stops and pollingDialog
 * asks whether to keep waiting, restarting with a fresh Timer and a zero count. onDestroy cancels
 * the timer so no polls outlive the screen.
 */
package com.lorleto.zhongtai;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorleto.zhongtai.http.HttpRequest;
import com.lorleto.zhongtai.tools.AccountUtil;
import com.lorleto.zhongtai.tools.BaseTools;
import com.lorleto.zhongtai.tools.CustomDialog;
import com.lorleto.zhongtai.tools.HttpUtils;
import com.lorleto.zhongtai.tools.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收款码
 * 
 */
public class MneyReceivables extends Activity implements View.OnClickListener,
		HttpRequest.OnHttpResponseListener,HttpRequest.OnBitmapHttpResponseListener {
	/**
	 * Shown while the QR image downloads; both response callbacks dismiss it.
	 */
	private LoadingDialog mLoadingDialog;
	
	/**
	 * Bill details copied from the launching intent in initData; initView displays them, and a
	 * non-empty billCode is also required before each poll.
	 */
	String qrcode = null;
	String billCode = null;
	String tradeCode = null;
	String cardCode = null;
	String type = null;
	String amount = null;
	String remark = null;
	String rebatePoints = null;

	ImageView img_qrcode=null;
	ImageView top_back = null;
	TextView tv_header_title = null;
	/**
	 * Request code passed with the QR image download; that reply arrives through the bitmap
	 * callback, not through resolveJson.
	 */
	private final int WHAT_QRCODE=2; 
	/**
	 * Request code for pay-result polls; resolveJson parses a reply only when its code equals this
	 * value.
	 */
	private final int WHAT_PAYRESULT = 2;
	private HttpRequest http;
	/**
	 * Polls sent since the current timer started; ClockTasks raises the continue prompt when it
	 * reaches 20, and the prompt's confirm button resets it.
	 */
	int pollCount=0;
	/**
	 * Replaced by a new Timer when polling resumes, because a cancelled Timer cannot schedule
	 * again.
	 */
	Timer clockTimer = new Timer();
	/**
	 * Both handlers are created in initData on the UI thread, so messages posted from the timer
	 * thread are handled there and may touch views and start requests.
	 */
	Handler clockHandler=null;
	Handler pollHandler =null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.money_receivables);
		// initData must run before initView, since initView displays the fields that initData
		// reads from the intent.
		initData();
		initView();
		setListener();

	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	protected void initView() {
		top_back =(ImageView) findViewById(R.id.top_back);
		tv_header_title = (TextView)findViewById(R.id.tv_header_title);
		img_qrcode=(ImageView)findViewById(R.id.img_qrcode);           //二维码
		
		TextView rec_bh_number=(TextView) findViewById(R.id.rec_bh_number);      //编号

		TextView rec_jym_number=(TextView) findViewById(R.id.rec_jym_number);      //交易码

		TextView rec_kh_number=(TextView) findViewById(R.id.rec_kh_number);      //卡号

		TextView rec_lx_number=(TextView) findViewById(R.id.rec_lx_number);      //类型

		TextView rec_je_number=(TextView) findViewById(R.id.rec_je_number);      //金额

		TextView rec_bz_number=(TextView) findViewById(R.id.rec_bz_number);      //备注

		TextView rec_bill_kh_number=(TextView) findViewById(R.id.rec_bill_kh_number);      //"卡号："

		TextView rec_bill_lx_number=(TextView) findViewById(R.id.rec_bill_lx_number);      //"类型："

		top_back.setImageResource(R.drawable.close);                                     //收款码
		tv_header_title.setText("收款码");
		
		// Account type "0" has no card, so the card number and type rows and their labels are
		// hidden.
		String shType=AccountUtil.getType(this);
		if("0".equals(shType)){
			//隐藏"卡号："、"类型："
			rec_bill_kh_number.setVisibility(View.GONE);                      //"卡号："
			rec_bill_lx_number.setVisibility(View.GONE);                      //"类型："
			//隐藏卡号、类型
			rec_kh_number.setVisibility(View.GONE);                           //卡号
			rec_lx_number.setVisibility(View.GONE);                           //类型
		}
		
		
		rec_bh_number.setText(billCode);
		rec_jym_number.setText(tradeCode);
		rec_kh_number.setText(cardCode);
		// Type "1" is shown as consumption; any other value, including null, is shown as recharge.
		if("1".equals(type)){
			rec_lx_number.setText("消费");
		}else{
			rec_lx_number.setText("充值");
		}
		// The amount is shown as given with the yuan suffix, so "12.50" becomes "12.50元".
		rec_je_number.setText(amount+"元");
		rec_bz_number.setText(remark);
	}

	protected void initData() {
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
		http.setHttpResponseListener(this);
		http.setbitmapHttpResponseListener(this);
		// Runs on the UI thread for each ClockTasks tick. With the network up and a non-empty
		// billCode, it asks for the pay result, sending the bill code saved through AccountUtil
		// rather than the field.
		clockHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					 if(HttpUtils.isNetworkReachable(MneyReceivables.this)){
					   	   if(billCode!=null&&!"".equals(billCode)){
					   	 http.getPayResult(MneyReceivables.this, WHAT_PAYRESULT,  AccountUtil.getBillCode(MneyReceivables.this));
					  }
			       			}else {
				     		// An offline tick only shows a toast, but it still counts toward the
				     		// twenty-poll limit.
				     		Toast.makeText(getApplicationContext(),"网络未连接，请连接后重试", Toast.LENGTH_SHORT).show();
			       			 }
				}
			}
		 };
		
		 // Receives the single message ClockTasks posts once polls run out and shows the continue
		 // prompt.
		 pollHandler=new Handler(){
		    @Override
		    public void handleMessage(Message msg) {
		    	super.handleMessage(msg);
		    	if(msg.what ==1){
		      	       pollingDialog();
		            }
		    }
		 };
  
		 // The first tick comes after one second, then one every three seconds.
		 clockTimer.schedule(new ClockTasks(),1000, 3000);
		// The image address is the fixed path followed by the qrcode extra.
		String url = "https://www.payhost.example/atlas/statics/qrcodeImg/" + qrcode;
		if(HttpUtils.isNetworkReachable(MneyReceivables.this)){
       		mLoadingDialog.show();
		    http.getqrcodeImage(this, WHAT_QRCODE, url);
	    }else{
	    	Toast.makeText(getApplicationContext(),"网络未连接，请连接后重试", Toast.LENGTH_SHORT).show();
		 }
	}

	protected void setListener() {
		findViewById(R.id.top_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;

		}
	}
	@Override
	public void response(int responseCode, int what, String value, Object object) {
		// The dialog is dismissed for any reply, including a null value, which resolveJson then
		// ignores.
		if(mLoadingDialog!=null){
    		mLoadingDialog.dismiss();
    		}
		resolveJson(value, what);
		
	}
	public void resolveJson(String value, int what) {
		if(value!=null){
			try {
				JSONObject json = new JSONObject(value);
				String status,message;
				// Status "1" means the query succeeded; tradeStatus then decides whether to leave
				// the screen.
				if (what == WHAT_PAYRESULT) {
				 status = String.valueOf(json.get("status"));
				 if ("1".equals(status)) {
					String tradeStatus = String.valueOf(json.get("tradeStatus"));         //状态
			        // Trade done: the returned payment breakdown goes to ConfirmationReceipt and
			        // this screen finishes, which stops polling through onDestroy.
			        if("1".equals(tradeStatus)){    //交易完成
			       	// These locals shadow the same-named fields, so the receipt gets the reply's
			       	// values, not the intent's.
			       	String payBy = String.valueOf(json.get("payBy"));                 //支付方式
			       	String amount = String.valueOf(json.get("amount"));               //实收金额
			       	String balancePay = String.valueOf(json.get("balancePay"));      //余额支付
			       	String offlinePay = String.valueOf(json.get("offlinePay"));      //线下支付
			       	String restorePay = String.valueOf(json.get("restorePay"));      //复原支付
			       	String cardCode = String.valueOf(json.get("cardCode"));          //卡号
			       	String type = String.valueOf(json.get("type"));                  //交易类型
			       	String mobile = String.valueOf(json.get("mobile"));              //手机号
			       	String billCode = String.valueOf(json.get("billCode"));          //编号
			       	Intent intent=new Intent(MneyReceivables.this, ConfirmationReceipt.class);
			       	intent.putExtra("pageType", "0");
			       	intent.putExtra("payBy", payBy);
			       	intent.putExtra("amount", amount);
			       	intent.putExtra("balancePay", balancePay);
			       	intent.putExtra("offlinePay", offlinePay);
			       	intent.putExtra("restorePay", restorePay);
			       	intent.putExtra("cardCode", cardCode);
			       	intent.putExtra("type", type);
			       	intent.putExtra("mobile", mobile);
			       	intent.putExtra("billCode", billCode);
			       	 startActivity(intent);
		             finish();
		             overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			       }else if("2".equals(tradeStatus)){
			    	   Toast.makeText(MneyReceivables.this, "交易已取消", Toast.LENGTH_LONG).show();
			    	   finish();
				       overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			       }  else if("3".equals(tradeStatus)){
			    	   Toast.makeText(MneyReceivables.this, "交易已完成", Toast.LENGTH_LONG).show();
			    	   finish();
				       overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			       }else if("4".equals(tradeStatus)){
			    	   Toast.makeText(MneyReceivables.this, "交易已关闭", Toast.LENGTH_LONG).show();
			    	   finish();
				       overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			       } 
				}else if(status !=null&&status.equals("-2")){
				   message=json.getString("message");
			       BaseTools.showLoginDialog(MneyReceivables.this, MneyReceivables.this, message);
				} else{
					message=json.getString("message");
					Toast.makeText(MneyReceivables.this, message+"", Toast.LENGTH_LONG).show();
				}
				}
			} catch (JSONException e) {
				Toast.makeText(MneyReceivables.this, "数据解析失败", Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	/**
	 * Runs on the Timer's background thread, so it only posts messages to the UI-thread handlers.
	 * Trace: ticks 1 to 20 each raise pollCount and request a poll; tick 21 sees 20, posts the
	 * prompt and cancels the timer, so the twenty polls span about 58 seconds.
	 */
	class ClockTasks extends TimerTask {
		@Override
		public void run() {
			if(pollCount==20){
				pollHandler.sendEmptyMessage(1);
				clockTimer.cancel();
			}else{
			pollCount++;
			clockHandler.sendEmptyMessage(1);
			}
		}
	 }
	
	/**
	 * Cancel closes the screen; confirm resets the count and schedules a new Timer with the same
	 * one-second delay and three-second period.
	 */
	private void pollingDialog() {
		  new CustomDialog.Builder(MneyReceivables.this)
		  .setTitle("等待时间较长，需要继续吗")
		  .setNegativeButton("取消",
		    new android.content.DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog, int which) {
				 dialog.dismiss();
		         finish();
			  }
		  })
		  .setPositiveButton("确定",
		     new android.content.DialogInterface.OnClickListener() {
			   public void onClick(DialogInterface dialog, int which) {
			   dialog.dismiss();
			    pollCount=0;
			    // A fresh Timer is needed because ClockTasks cancelled the previous one.
			    clockTimer=new Timer();
			    clockTimer.schedule(new ClockTasks(),1000, 3000);
			   }
		   }).create().show();
	 }
	@Override
	public void response(int responseCode, int what, Bitmap bm) {
		if(mLoadingDialog!=null){
    		mLoadingDialog.dismiss();
    		}
	 // A null bitmap leaves the image view unchanged; otherwise the corners are rounded before
	 // display.
	 if (bm!=null) {
	  img_qrcode.setImageBitmap(BaseTools.getRoundedCornerBitmap(bm));
	  }
	}
	@Override
	public void onDestroy() {
		Intent intent=new Intent();
        // Result code 101 reaches the launching fragment's onActivityResult, which clears its
        // form.
        setResult(101, intent);  
		super.onDestroy();
		// Cancelling stops further ticks once the screen is gone, and the field is nulled
		// afterwards.
		if(clockTimer!=null){
			clockTimer.cancel();
			clockTimer=null;
		     }
	     }
	 }
