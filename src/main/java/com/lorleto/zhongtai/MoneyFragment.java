/*
 * Collects an amount, an optional card number, a trade type and a remark, checks them and asks the
 * server to create a bill. Text watchers keep the amount to two decimals, with no leading zero and
 * an upper cap, and show a remark character count. On a successful reply, the bill code is saved
 * through AccountUtil and MneyReceivables is opened with the bill details. When that screen
 * returns, onActivityResult clears the form and selects consumption. Account type "0" hides the
 * card field and submits an empty card number.
 */
package com.lorleto.zhongtai;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorleto.zhongtai.base.BaseFragment;
import com.lorleto.zhongtai.http.HttpRequest;
import com.lorleto.zhongtai.tools.AccountUtil;
import com.lorleto.zhongtai.tools.BaseTools;
import com.lorleto.zhongtai.tools.HttpUtils;
import com.lorleto.zhongtai.tools.LoadingDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值页面
 */
public class MoneyFragment extends BaseFragment implements View.OnClickListener,HttpRequest.OnHttpResponseListener {
	/**
	 * Inflated once and reused across onCreateView calls.
	 */
	private View mRootView;
	private Context mContext;
   	private RelativeLayout submit_button;         //提交
   	private EditText main_edit_number,           //交易金额
					 main_mon_cardnumber,       //卡号
					 main_edit_beizhu;         //备注
	private LinearLayout screen;                   //屏幕
	private LinearLayout lin_card_consumption = null;
	private TextView main_mon_beizhu;             //字的个数
	private LoadingDialog mLoadingDialog;
	private HttpRequest http;

	/**
	 * Trade type sent with the bill, "1" for consumption and "2" for recharge; it is refreshed
	 * from the radio buttons on every click.
	 */
	private String type = "1";
	RadioButton rb_consumption = null;            //消费          
	RadioButton rb_recharge = null;               //充值

	/**
	 * Request code for bill creation; resolveJson handles only replies tagged with it.
	 */
	private final int WHAT_BILL=2;
	
	/**
	 * Remark limit, used both by the counter text and by the submit check.
	 */
	final int MAX_LENGTH = 35;// 最多输入35字  
	/**
	 * Remark length as last measured by the watcher; it holds MAX_LENGTH until the first edit.
	 */
	int inputLength = MAX_LENGTH;  
	/**
	 * Account type read in initView; "0" means no card field is shown and an empty card number is
	 * sent.
	 */
	String types= null;
	String decimal = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		if(mRootView==null){
				mRootView = inflater.inflate(R.layout.main_money, null);
		}
		// A view can have only one parent, so a reused root is detached from its previous
		// container before being returned.
		ViewGroup parent = (ViewGroup) mRootView.getParent();
		 if (parent != null) {
			parent.removeView(mRootView);
		 }
		return mRootView;
	}

	/**
	 * Accepts a whole part that is either a lone 0 or starts with 1-9, plus an optional point with
	 * up to two digits: "12.5", "0.05" and "3." match, while "012", "1.234" and the empty string
	 * do not.
	 */
	public static boolean isNumber(String str){         
        Pattern pattern = Pattern.compile("^(([1-9]{1}\\d*)|([0]{1}))(\\.(\\d){0,2})?$");    //判断小数点后2位的数字的正则表达式  
        Matcher match=pattern.matcher(str);  
        return match.matches();  
    }
	
     @Override
	protected void initView() {     
    	 screen = (LinearLayout) mRootView.findViewById(R.id.screen); //屏幕
         rb_consumption=(RadioButton) mRootView.findViewById(R.id.rb_consumption);
		 rb_recharge=(RadioButton) mRootView.findViewById(R.id.rb_recharge);
   		 lin_card_consumption = (LinearLayout) mRootView.findViewById(R.id.lin_card_consumption);
		 main_edit_number = (EditText) mRootView.findViewById(R.id.main_edit_number);
		 main_mon_cardnumber = (EditText) mRootView.findViewById(R.id.main_money_edit);
		 main_edit_beizhu = (EditText) mRootView.findViewById(R.id.main_edit_beizhu);
		 submit_button = (RelativeLayout) mRootView.findViewById(R.id.submit_button);
		 main_mon_beizhu=(TextView) mRootView.findViewById(R.id.main_mon_beizhu);
		 // Remark counter: onTextChanged records the new length, beforeTextChanged shows the
		 // length before the edit and afterTextChanged shows it after, for example "(4/35)".
		 main_edit_beizhu.addTextChangedListener(new TextWatcher() {  
		  @Override  
		  public void onTextChanged(CharSequence s, int start, int before, //s:变化后的所有字符
		    int count) {
		   if (inputLength >= 0) {  
		     inputLength = main_edit_beizhu.getText().length(); //重新计算已输入长度  
		  }  
		 }  
		  @Override  
		 public void beforeTextChanged(CharSequence s, int start, int count,  
		   int after) {
			  main_mon_beizhu.setText("("+inputLength + "/" + MAX_LENGTH+")");  
		 }  
		 @Override  
		 public void afterTextChanged(Editable s) {
		   main_mon_beizhu.setText("("+inputLength + "/" + MAX_LENGTH+")");  
		 }  
		});  
		 
		// Corrects the amount as it is typed. Each setText below fires this watcher again, but the
		// corrected text passes the checks, so the re-entry changes nothing.
		main_edit_number.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String transactionamount=main_edit_number.getText().toString().trim();    //交易金额
		     	// An empty field or a lone point is left alone, which also keeps parseDouble from
		     	// failing on them.
		     	if(!"".equals(transactionamount)&&!".".equals(transactionamount)){         //判断交易金额不为空
				  // A value above 999999.99 in valid form is replaced by 999999, so "1000000"
				  // becomes "999999" with the cursor at the end.
				  if (Double.parseDouble(transactionamount) > 999999.99&&isNumber(transactionamount)) {      //判断数值是否超出范围
			   		main_edit_number.setText("999999");
				    main_edit_number.setSelection(main_edit_number.length());
			    	}else {     //判断数值小数点后是否超过2位
				  
				  // More than two digits after the point are cut: for "12.345" the point sits at
				  // index 2, so the first five characters, "12.34", are kept.
				  if(s.toString().contains(".") 
			     		&& (s.length() - 1 - s.toString().indexOf(".") > 2)){
			     	           s = s.toString().subSequence(0,
 					   			                        s.toString().indexOf(".") + 3);
 					           main_edit_number.setText(s);
     					       main_edit_number.setSelection(s.length());
			       	}
			     
				   // A leading point gets a zero in front, so ".5" becomes "0.5", with the cursor
				   // placed after the point.
				   if(s.toString().trim()
 						                .substring(0, 1).equals(".")){         //判断第一位是否为小数点
 					s = "0" + s;
 		            main_edit_number.setText(s);
 		            main_edit_number.setSelection(2);
 				}

				// A leading zero may only be followed by a point, so typing "05" leaves "0".
				if(s.toString().startsWith("0")
						&&s.toString().trim().length()>1 
					&& !s.toString().substring(1, 2).equals(".")){      //如果第一位为0,则不能再输入
					 main_edit_number.setText(s.subSequence(0, 1));
	                 main_edit_number.setSelection(1);
				 }	
				}	
		   }
	 }

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {      
	}
	
	@Override
	public void afterTextChanged(Editable s) {
	}
	});
		types=AccountUtil.getType(getActivity());
		if("0".equals(types)){
			lin_card_consumption.setVisibility(View.GONE);
		}
		// Tapping empty screen area hides the soft keyboard.
		screen.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					InputMethodManager imm=(InputMethodManager) mContext.getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(),0);
				 }
		    	 });
	}
   @Override
	protected void initData() {
	   mLoadingDialog = new LoadingDialog(mContext);
	   http=new HttpRequest();
	   http.setHttpResponseListener(this);
	}

   @Override
	protected void setListener() {
		submit_button.setOnClickListener(this);
		rb_consumption.setOnClickListener(this);
		rb_recharge.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The type is refreshed on every click, so a radio click updates it and a submit sends the
		// current choice.
		if(rb_consumption.isChecked()){
			type="1";
		}
		if(rb_recharge.isChecked()){
			type="2";
		}
      switch (v.getId()) {
		case R.id.submit_button:                 //提交按钮
			String transactionamount=main_edit_number.getText().toString().trim();    //交易金额
			String cardNumber = main_mon_cardnumber.getText().toString().trim();      //卡号
			String remarks =main_edit_beizhu.getText().toString().trim();             //备注
			// Checks run in the order card, remark, amount; the first failure shows a toast and
			// stops with break.
			if("0".equals(types)){
				cardNumber="";                 
			}else{
				// The card must be exactly 16 letters or digits.
				if(!iscardNumber(cardNumber)){                       //判断卡号
				Toast.makeText(mContext, "卡号为16位的数字", Toast.LENGTH_LONG).show();
				 break;
				}  
				if("".equals(cardNumber)){
				Toast.makeText(mContext, "输入卡号", Toast.LENGTH_LONG).show();
				 break;
				}
		    }
			if("".equals(remarks)||remarks==null){             
				remarks="";
			}else if(remarks.length() > MAX_LENGTH){
				Toast.makeText(mContext, "备注信息最多输入35字", Toast.LENGTH_LONG).show();
				break;
			 }
			// The amount must match isNumber, so an empty field or a lone "." is rejected here.
			if(!isNumber(transactionamount)){                    //判断交易金额
				Toast.makeText(mContext, "请输入正确的金额", Toast.LENGTH_LONG).show();
				break;
			}
		if(HttpUtils.isNetworkReachable(getActivity())){                      //判断网络是否连接
							mLoadingDialog.show();
						    // The last argument is the account type read again from AccountUtil;
						    // the reply comes back to response tagged with WHAT_BILL.
						    http.getBill(mContext, WHAT_BILL, transactionamount,
									cardNumber, type,remarks,AccountUtil.getType(getActivity()));
		          }else{
     	             Toast.makeText(getActivity(),"网络未连接，请连接后重试", Toast.LENGTH_SHORT).show();
		       } 				 

		default:
			
			break;
		}
	}
/**
 * Requires exactly sixteen ASCII letters or digits; empty input fails.
 */
public boolean iscardNumber(String cardNumber) {
	   String regEx = "[0-9a-zA-Z]{16}";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(cardNumber);
        return m.matches();
	}
/**
 * Matches up to six digits from 1-9, then up to five zeros, then an optional point with exactly
 * two digits: "1200.50" matches, "105" does not, and the empty string does.
 */
public boolean istransactionamount(String transactionamount) {              //判断是否为数字
	  String regEx = "^([1-9]{1,6})?([0]{1,5})?(\\.\\d{2})?$";
       Pattern p = Pattern.compile(regEx);
       Matcher m = p.matcher(transactionamount);
       return m.matches();
	}

	@Override
	public void response(int responseCode, int what, String value, Object object) {
		// Dismissed for every reply before parsing.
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
				if (what == WHAT_BILL) {
		       	status = String.valueOf(json.get("status"));
		       	 // Status "1": the bill code is saved through AccountUtil, where MneyReceivables
		       	 // reads it for polling, and the details are passed as extras with request code
		       	 // 100.
		       	 if ("1".equals(status)) {
		       		String qrcode=String.valueOf(json.get("qrcodeImage"));
		       		String billCode=String.valueOf(json.get("billCode"));
		       		String tradeCode=String.valueOf(json.get("tradeCode"));
		       		String cardCode=String.valueOf(json.get("cardCode"));
		       		String type=String.valueOf(json.get("type"));
		       		String amount=String.valueOf(json.get("amount"));
		       		String remark=String.valueOf(json.get("remark"));
		       		String rebatePoints=String.valueOf(json.get("rebatePoints"));
		       		AccountUtil.saveBillCode(getActivity(), billCode);
		       	 	Intent intent=new Intent(getActivity(),MneyReceivables.class);
		       	 	intent.putExtra("qrcode", qrcode);
		       	 	intent.putExtra("billCode", billCode);
		       	 	intent.putExtra("tradeCode", tradeCode);
		       	 	intent.putExtra("cardCode", cardCode);
		       	 	intent.putExtra("type", type);
		       	 	intent.putExtra("amount", amount);
		       	 	intent.putExtra("remark", remark);
		       	 	intent.putExtra("rebatePoints", rebatePoints);
		       	 	startActivityForResult(intent, 100);
		       	 	getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		       }  else if(status !=null&&status.equals("-2")){
				   message=json.getString("message");
			       BaseTools.showLoginDialog(mContext, getActivity(), message);
				} else  {
					message=json.getString("message");
					 Toast.makeText(mContext, message+"", Toast.LENGTH_LONG).show();
				}
		       }
			} catch (JSONException e) {
				Toast.makeText(mContext, "数据解析失败", Toast.LENGTH_SHORT).show();
			}
		}
		
	}

	/**
	 * Runs for any request and result code, so every return from the receivables screen empties
	 * the fields and selects consumption again.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		main_edit_number.setText("");                    //交易金额
		main_mon_cardnumber.setText("");                 //卡号
		main_edit_beizhu.setText("");                    //备注
		rb_consumption.setChecked(true);
	}
}
