/*
 * File and image helpers around external storage: a mounted-state check, a crop request intent,
 * and a JPEG save into a folder there.
 */
package com.lorleto.zhongtai.tools;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

	/**
	 * SD卡是否可用
	 */
	public static boolean getScdExit() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 裁剪图片的Intent，裁剪后的图片以"data"返回
	 */
	public static Intent getPhotoPickIntent(String action, Uri uri) {
		Intent intent = new Intent(action);
		intent.setDataAndType(uri, "image/*");
		// Asks the cropper for a 1:1 selection scaled to 200×200 px, returned as a bitmap inside
		// the result intent rather than as a file.
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		return intent;
	}

	/**
	 * 把图片存为SD卡上folder目录下的JPEG文件
	 */
	public static File FileSaveImage(Bitmap bitmap, String folder) {
		File dir = new File(Environment.getExternalStorageDirectory(), folder);
		dir.mkdirs();
		// The file is named by the current time in milliseconds, and quality 100 is JPEG's
		// highest.
		File file = new File(dir, System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}
}
