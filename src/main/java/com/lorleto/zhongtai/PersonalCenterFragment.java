/*
 * Drives a personal-center screen. When the screen resumes or becomes visible, it shows a loading
 * dialog and sends two requests through one HttpRequest. Their text replies reach response and
 * resolveJson, which use the what code to fill in shop statistics or user details; the user reply
 * may start a bitmap request, answered by the second response overload. Tapping the avatar opens a
 * popup for camera, gallery or cancel; the picked image goes through onActivityResult to a crop
 * activity, and saveImage writes and uploads the cropped bitmap on a worker thread, reporting back
 * through mUIHandler. Logout asks for confirmation, and on status 1 it clears the account and
 * restarts login.
 */
package com.lorleto.zhongtai;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lorleto.zhongtai.base.BaseFragment;
import com.lorleto.zhongtai.http.HttpRequest;
import com.lorleto.zhongtai.tools.AccountUtil;
import com.lorleto.zhongtai.tools.AppConstants;
import com.lorleto.zhongtai.tools.BaseTools;
import com.lorleto.zhongtai.tools.CustomDialog;
import com.lorleto.zhongtai.tools.FileUtils;
import com.lorleto.zhongtai.tools.HttpUtils;
import com.lorleto.zhongtai.tools.LoadingDialog;
import com.lorleto.zhongtai.view.CustomDialog_Tradingcode;

import java.io.File;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalCenterFragment extends BaseFragment implements
		View.OnClickListener, HttpRequest.OnHttpResponseListener,
		HttpRequest.OnBitmapHttpResponseListener {

	private View mRootView;

	private Context mContext;

	/**
	 * Row that initView hides when the account type is "0".
	 */
	LinearLayout layout_cz_heng = null;

	TextView tv_merchantName = null;

	ImageView percen_user_iv = null;

	TextView tv_employee_name = null;

	TextView tv_employee_telephone = null;

	TextView tv_rechargecounts = null;

	TextView tv_rechargeaount = null;

	TextView tv_consumecounts = null;

	TextView tv_consumeamount = null;

	private HttpRequest http;

	private LoadingDialog mLoadingDialog;

	private View mainView;

	private Button camera;

	private Button album;

	private Button cancel;

	private PopupWindow listpop;

	/**
	 * Request codes that resolveJson uses to tell replies apart; they are a separate channel from
	 * the mUIHandler message codes, so WHAT_EXITSIGN sharing the value 3 with
	 * MSG_SHOW_LOGIN_DIALOG does not collide.
	 */
	private final int WHAT_PERSONALCENTERDATA = 2;

	private final int WHAT_EXITSIGN = 3;

	private final int WHAT_USEHEADIMAGE = 7;

	private final int WHAT_USERINFORMATION = 6;

	String types = null;

	/**
	 * Set in onActivityResult, which runs before onResume when a picker or crop screen returns, so
	 * onResume can skip a reload for that one return and then clear it.
	 */
	boolean isonActivityResult = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		// The root view is kept across view re-creation, so the layout is inflated only once.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.main_percen, null);
		}
		// A view can have only one parent, so a reused root still attached to an old container is
		// detached before it is returned; otherwise adding it again would throw.
		ViewGroup parent = (ViewGroup) mRootView.getParent();
		if (parent != null) {
			parent.removeView(mRootView);
		}
		return mRootView;
	}

	@Override
	protected void initView() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		mainView = mRootView.findViewById(R.id.personalcenter_root_view);
		// The popup content is inflated apart from mRootView, so its three buttons are looked up
		// on checklist, not on the root.
		View checklist = inflater.inflate(R.layout.layout_pop_get_photo, null);
		listpop = new PopupWindow(checklist, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		camera = (Button) checklist.findViewById(R.id.paizhao);
		album = (Button) checklist.findViewById(R.id.bendifenjian);
		cancel = (Button) checklist.findViewById(R.id.quxiao);

		layout_cz_heng = (LinearLayout) mRootView
				.findViewById(R.id.layout_cz_heng);

		tv_merchantName = (TextView) mRootView
				.findViewById(R.id.percen_station_name_text);

		percen_user_iv = (ImageView) mRootView.findViewById(R.id.percen_user_iv);

		tv_employee_name = (TextView) mRootView
				.findViewById(R.id.percen_name_text);

		tv_employee_telephone = (TextView) mRootView
				.findViewById(R.id.percen_phone_text);

		tv_rechargecounts = (TextView) mRootView
				.findViewById(R.id.percen_czds_number);

		tv_rechargeaount = (TextView) mRootView
				.findViewById(R.id.percen_czje_number);

		tv_consumecounts = (TextView) mRootView
				.findViewById(R.id.percen_xfds_number);

		tv_consumeamount = (TextView) mRootView
				.findViewById(R.id.percen_xfje_number);
		types = AccountUtil.getType(getActivity());

		if ("0".equals(types)) {
			layout_cz_heng.setVisibility(View.GONE);
		}
	}

	@Override
	protected void initData() {
		// onResume and setUserVisibleHint use mLoadingDialog and http, so they depend on this
		// having run first; the same http object reports both text and bitmap replies to this
		// fragment.
		mLoadingDialog = new LoadingDialog(mContext);
		http = new HttpRequest();
		http.setHttpResponseListener(this);
		http.setbitmapHttpResponseListener(this);
	}

	@Override
	protected void setListener() {

		camera.setOnClickListener(this);
		album.setOnClickListener(this);
		cancel.setOnClickListener(this);
		percen_user_iv.setOnClickListener(this);
		mRootView.findViewById(R.id.bus_relayout).setOnClickListener(this);
		mRootView.findViewById(R.id.update_relayout).setOnClickListener(this);
		mRootView.findViewById(R.id.percen_login_button).setOnClickListener(
				this);

	}

	@Override
	public void onClick(View v) {
		Intent mainIntent;
		switch (v.getId()) {
		case R.id.bendifenjian:
			listpop.dismiss();
			// Both picker paths check storage before starting, because the camera writes to
			// external storage and the gallery path reads a file path.
			if (!FileUtils.getScdExit()) {
				Toast.makeText(mContext, getString(R.string.chatting_sd_uninstall),
						Toast.LENGTH_SHORT).show();
				return;
			}
			Intent in = new Intent();
			in.setAction(Intent.ACTION_GET_CONTENT);
			in.setType("image/*");
			startActivityForResult(in, PHOTOZOOM);
			break;
		case R.id.paizhao:
			listpop.dismiss();
			if (!FileUtils.getScdExit()) {
				Toast.makeText(mContext, getString(R.string.chatting_sd_uninstall),
						Toast.LENGTH_SHORT).show();
				return;
			}
			// A random name gives each capture its own file; it is kept in potoName because
			// onActivityResult rebuilds the same File from it to find the photo.
			potoName = String.valueOf(UUID.randomUUID()) + ".jpg";
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
					Environment.getExternalStorageDirectory(), potoName)));
			startActivityForResult(intent, PHOTOHRAPH);
			break;
		case R.id.quxiao:
			listpop.dismiss();
			break;
		case R.id.percen_user_iv:
			// Shows the camera, album and cancel popup anchored on the page root.
			BaseTools.setPopeWindow(mContext, mainView, listpop);
			break;
		case R.id.bus_relayout:
			mainIntent = new Intent(mContext, RecommendedTeam.class);
			mContext.startActivity(mainIntent);

			break;
		case R.id.percen_login_button:
			CustomDialog_Tradingcode.Builder builder = new CustomDialog_Tradingcode.Builder(
					mContext);
			builder.setTitle("您是否要退出登录？");
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Network is checked only after confirmation; the loading dialog shown
							// here is dismissed by response when the logout reply arrives.
							if (HttpUtils.isNetworkReachable(getActivity())) {
								mLoadingDialog.show();
								http.getExitsign(mContext, WHAT_EXITSIGN);
							} else {
								Toast.makeText(getActivity(),
										"网络未连接，请连接后重试",
										Toast.LENGTH_SHORT).show();
							}
						}
					});

			builder.create().show();
			break;
		}
	}

	@Override
	public void response(int responseCode, int what, String value, Object object) {
		// One loading dialog covers both page requests, so the first reply to arrive dismisses it.
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
		}
		resolveJson(value, what);
	}

	/**
	 * A null value is ignored without feedback. For each code, status is read with get and
	 * String.valueOf, so a numeric 1 and a string "1" both match: {"status":1} gives "1". Status
	 * -2 opens the re-login dialog, and any other status shows the server message. A missing key
	 * throws JSONException and shows a parse-failure toast.
	 */
	public void resolveJson(String value, int what) {
		if (value != null) {
			try {
				JSONObject json = new JSONObject(value);
				String status = null;
				if (what == WHAT_PERSONALCENTERDATA) {
					status = String.valueOf(json.get("status"));
					if ("1".equals(status)) {
						tv_rechargecounts.setText(String.valueOf(json
								.get("rechargeCounts")) + "单");
						tv_rechargeaount.setText(String.valueOf(json
								.get("rechargeAmount")) + "元");
						tv_consumecounts.setText(String.valueOf(json
								.get("consumeCounts")) + "单");
						tv_consumeamount.setText(String.valueOf(json
								.get("consumeAmount")) + "元");

					} else if (status.equals("-2")) {
						String message = json.getString("message");
						BaseTools.showLoginDialog(mContext, getActivity(),
								message);
					} else {
						String message = json.getString("message");
						Toast.makeText(mContext, "" + message, Toast.LENGTH_LONG).show();
					}
				}
				if (what == WHAT_EXITSIGN) {
					status = String.valueOf(json.get("status"));
					if ("1".equals(status)) {
						// Account data is cleared before the activity finishes and login is
						// started, so the login screen finds no stored session.
						AccountUtil.clearAccountInfo(mContext);
						getActivity().finish();
						BaseTools.startLoginActivity(getActivity(), AppConstants.ACCOUNT_LOGIN);

					} else if (status.equals("-2")) {
						String message = json.getString("message");
						BaseTools.showLoginDialog(mContext, getActivity(),
								message);
					} else {
						String message = json.getString("message");
						Toast.makeText(mContext, "" + message, Toast.LENGTH_LONG).show();
					}
				}
				if (what == WHAT_USERINFORMATION) {
					status = String.valueOf(json.get("status"));
					if ("1".equals(status)) {
						tv_merchantName.setText(String.valueOf(json
								.get("shopName")));
						tv_employee_name.setText(String.valueOf(json
								.get("userName")));
						tv_employee_telephone.setText(String.valueOf(json
								.get("mobile")));
						String headImage = String.valueOf(json
								.get("headImage"));
						// An empty file name skips the avatar request; otherwise the name is
						// appended to a fixed base path, and the image comes back through
						// response(int, int, Bitmap).
						if (!"".equals(headImage)) {
							String imageUrl = null;
							if (!TextUtils.isEmpty(headImage)) {
								imageUrl = "https://www.cardshop.example/atlas/statics/headImg/"
										+ headImage;
							}

							http.searchPersonheadImage(mContext, imageUrl,
									WHAT_USEHEADIMAGE);
						}

					} else if (status.equals("-2")) {
						String message = json.getString("message");
						BaseTools.showLoginDialog(mContext, getActivity(),
								message);
					} else {
						String message = json.getString("message");
						Toast.makeText(mContext, "" + message, Toast.LENGTH_LONG).show();
					}
				}
			} catch (JSONException e) {
				Toast.makeText(mContext, "数据解析失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private final int MSG_REFRESH_HEADER_IMAGE = 1;

	private final int MSG_SHOW_LOGIN_DIALOG = 3;

	/**
	 * Created on the main thread, so messages sent from the upload thread in saveImage are handled
	 * on the UI thread, where views may be touched.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mUIHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REFRESH_HEADER_IMAGE:
				// Decodes the file that saveImage wrote, shows it rounded, then deletes the local
				// file once it is displayed.
				Bitmap bm = BitmapFactory.decodeFile("" + imageFile);
				percen_user_iv.setImageBitmap(BaseTools
						.getRoundedCornerBitmap(bm));
				percen_user_iv.invalidate();
				imageFile.delete();
				break;
			case MSG_SHOW_LOGIN_DIALOG:
				// The upload may finish after the fragment is detached; showLoginDialog needs
				// getString and getActivity, which require it to be attached.
				if (isAdded()) {
					showLoginDialog();
				}
				break;
			}
		}
	};

	/**
	 * Used when an upload returns status -1: confirming clears the account, closes the activity
	 * and opens the login screen.
	 */
	private void showLoginDialog() {
		final CustomDialog.Builder customBuilder = new CustomDialog.Builder(
				mContext);
		customBuilder
				.setTitle(getString(R.string.str_login_again_hint))
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								AccountUtil.clearAccountInfo(mContext);
								getActivity().finish();
								BaseTools.startLoginActivity(getActivity(),
										AppConstants.ACCOUNT_LOGIN);
							}
						});

		customBuilder.create().show();
	}

	@Override
	public void response(int responseCode, int what, Bitmap bm) {
		// A null bitmap leaves the current avatar in place.
		if (bm != null) {
			percen_user_iv.setImageBitmap(BaseTools.getRoundedCornerBitmap(bm));
			percen_user_iv.invalidate();
		}
	}

	/**
	 * Request codes for the camera, gallery and crop results. resultCode is never checked, so a
	 * cancelled step is caught only by the file-exists and null-data checks below.
	 */
	final private int PHOTOHRAPH = 1001;

	final private int PHOTOZOOM = 1002;

	final private int PHOTORESOULT = 1003;

	private String potoName = "";

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		isonActivityResult = true;
		switch (requestCode) {
		// 从摄像头获取图片
		case PHOTOHRAPH:
			File picture = new File(Environment.getExternalStorageDirectory(),
					potoName);
			// If the camera was cancelled, no file exists under potoName and nothing more happens.
			if (picture.exists()) {
				startActivityForResult(FileUtils.getPhotoPickIntent(
						"com.android.camera.action.CROP",
						Uri.fromFile(picture)), PHOTORESOULT);
			}
			break;
		// 从相册获取图片
		case PHOTOZOOM:
			if (data != null) {
				Uri uri = data.getData();

				// Only URIs with an authority are handled; the DATA column is queried to get a
				// file path, because the crop intent is built from a file URI. A URI without an
				// authority is dropped without any message.
				if (!TextUtils.isEmpty(uri.getAuthority())) {

					Cursor cursor = mContext.getContentResolver().query(uri,
							new String[] { MediaStore.Images.Media.DATA }, null,
							null, null);
					if (null == cursor) {
						Toast.makeText(mContext, "图片没找到", Toast.LENGTH_SHORT).show();
						return;
					}

					String path = null;
					int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					// An empty cursor or a missing DATA column (index -1) leaves path null and
					// shows the not-found toast.
					if (cursor.moveToFirst() && column >= 0) {
						path = cursor.getString(column);
					}
					cursor.close();
					if (path == null) {
						Toast.makeText(mContext, "图片没找到", Toast.LENGTH_SHORT).show();
						return;
					}
					File galleryPicture = new File(path);
					if (galleryPicture.exists()) {
						startActivityForResult(FileUtils.getPhotoPickIntent(
								"com.android.camera.action.CROP",
								Uri.fromFile(galleryPicture)), PHOTORESOULT);
					}
				}
			}
			break;
		case PHOTORESOULT:
			if (data != null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					// The crop activity returns the cropped bitmap in the "data" extra, which
					// saveImage stores and uploads.
					Bitmap bitmap = extras.getParcelable("data");
					saveImage(bitmap);
				}
			}
			break;
		}
	}

	private File imageFile = null;

	/**
	 * Subdirectory passed to FileUtils.FileSaveImage for the saved avatar.
	 */
	private final String content = "myImage/";

	/**
	 * The saved file goes into the imageFile field, which the handler later reads and deletes. The
	 * worker thread posts it with the token and userId. Status "1" refreshes the avatar, and "-1"
	 * clears the token and asks for a new login; any other status does nothing. Any exception
	 * deletes the file and posts a failure toast to the main thread.
	 */
	public void saveImage(Bitmap bm) {
		// 保存文件
		imageFile = FileUtils.FileSaveImage(bm, content);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String token = AccountUtil
						.getToken(mContext);
				String accouont_id = AccountUtil
						.getAccountId(mContext);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("token", token);
				map.put("userId", accouont_id);
				try {
					String httpResult = http.postUP(imageFile,
							"https://www.cardshop.example/shops/editHeadImage", map);

					if (httpResult != null) {
						JSONObject json = new JSONObject(httpResult);
						String status = json.getString("status");
						if ("1".equals(status)) {
							mUIHandler.sendEmptyMessage(MSG_REFRESH_HEADER_IMAGE);
						} else if ("-1".equals(status)) {
							AccountUtil.clearAccountToken(mContext);
							mUIHandler.sendEmptyMessage(MSG_SHOW_LOGIN_DIALOG);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					imageFile.delete();
					mUIHandler.post(new Runnable() {
						public void run() {
							Toast.makeText(mContext, "头像上传失败", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}

	@Override
	public void onResume() {
		super.onResume();
		// getUserVisibleHint limits loading to the page the user is on; the flag skips the reload
		// when returning from a picker or crop screen, so the new avatar is not replaced by a
		// refetch.
		if (getUserVisibleHint() && !isonActivityResult) {
			if (HttpUtils.isNetworkReachable(getActivity())) {
				mLoadingDialog.show();
				http.getPersonalCenterData(getActivity(),
						WHAT_PERSONALCENTERDATA,
						AccountUtil.getShopId(getActivity()));
				http.getUserInformation(getActivity(), WHAT_USERINFORMATION);
			} else {
				Toast.makeText(getActivity(),
						"网络未连接，请连接后重试",
						Toast.LENGTH_SHORT).show();
			}
		}
		// Reset on every resume, so only the one return right after onActivityResult is skipped.
		isonActivityResult = false;
	}

	/**
	 * 为了切换到本页面时候进行刷新
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// isVisible is false until the view exists and is shown, so a hint that arrives before
		// creation is ignored here and onResume does the first load instead.
		if (isVisibleToUser && isVisible()) {
			if (HttpUtils.isNetworkReachable(getActivity())) {
				mLoadingDialog.show();
				http.getPersonalCenterData(getActivity(),
						WHAT_PERSONALCENTERDATA,
						AccountUtil.getShopId(getActivity()));
				http.getUserInformation(getActivity(), WHAT_USERINFORMATION);
			} else {
				Toast.makeText(getActivity(),
						"网络未连接，请连接后重试",
						Toast.LENGTH_SHORT).show();
			}
		}
		super.setUserVisibleHint(isVisibleToUser);
	}
}
