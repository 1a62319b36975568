/*
 * Static helpers shared by screens. They cover a re-login dialog that clears the stored account
 * and opens the login screen for a result, an eleven-digit check, a rounded-corner copy of a
 * bitmap, and a bottom-anchored popup setup.
 */
package com.lorleto.zhongtai.tools;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.lorleto.zhongtai.LogingActivity;

public class BaseTools {

	/**
	 * 登录失效时提示重新登录：确定后清空账号，关闭当前页面，打开登录页
	 */
	public static void showLoginDialog(final Context context, final Activity activity, String message) {
		new CustomDialog.Builder(context)
				.setTitle(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The stored account is cleared first, then this screen closes and the
						// login screen starts with ACCOUNT_LOGIN as request code.
						AccountUtil.clearAccountInfo(context);
						activity.finish();
						startLoginActivity(activity, AppConstants.ACCOUNT_LOGIN);
					}
				}).create().show();
	}

	public static void startLoginActivity(Activity activity, int requestCode) {
		activity.startActivityForResult(new Intent(activity, LogingActivity.class), requestCode);
	}

	/**
	 * 只含数字的11位号码
	 */
	public static boolean isPhoneNumber(String number) {
		// matches needs the whole string to fit, so 13800000001 passes while a 12-digit string or
		// one with a space fails; a null number throws.
		return number.matches("\\d{11}");
	}

	/**
	 * 圆角图片
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// The corner radius is an eighth of the shorter side, so a 200×100 bitmap gets 12.5 px
		// corners.
		float roundPx = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 8f;
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		// SRC_IN keeps the source bitmap only where the rounded rectangle was drawn, so the
		// corners stay transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * 在parent底部弹出popupWindow，点外面关闭
	 */
	public static void setPopeWindow(Context context, View parent, PopupWindow popupWindow) {
		popupWindow.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
		popupWindow.setOutsideTouchable(true);
		// Being focusable and outside-touchable lets a tap outside or the back key close the
		// popup.
		popupWindow.setFocusable(true);
		popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}
}
