/*
 * Saves an image byte array into the device's public DCIM album, in a folder named after the app,
 * once storage permission has been requested. SavePictureToAlbum keeps the bytes in m_aImgData and
 * asks XlPermissionCheck for write access with code 1003. The activity must pass its permission
 * results on through onRequestPermissionsResult. When access is granted, the listener set in the
 * constructor hands the stored bytes to SaveToAlbum, which picks the MediaStore route or a direct
 * file write. Every outcome reports XLSDK_PHOTO_SAVE_STATE with "1" for saved or "0" for denied or
 * failed.
 */
package com.dalrovel.sdk;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class XlPhoto
{
	public interface OnEventListener {
		void onEventCall(String strEventName, String... varvalue);
	}

	private final static String TAG = "XlPhoto";
	final private static String XL_PHOTO_SAVE_STATE = "XLSDK_PHOTO_SAVE_STATE";
	/**
	 * Shared singleton and activity; m_MainAC is set only when the first instance is built.
	 */
	static XlPhoto m_Inst = null;
	static Activity m_MainAC = null;
	OnEventListener m_OnEventListener = null;
	XlPermissionCheck m_kPermission = null;
	/**
	 * Holds the bytes between the permission request and its callback; a second request made
	 * before the callback replaces them.
	 */
	byte[] m_aImgData = null;

	XlPhoto(Activity ac)
	{
		m_MainAC = ac;
		m_kPermission = new XlPermissionCheck(m_MainAC);
		m_kPermission.setOnEventListener(new XlPermissionCheck.OnEventListener() {
			@Override
			public void onEventCall(int nRet, String... strPermission) {
				// Handles only results for the code passed in SavePictureToAlbum.
				if (nRet == 1003) {
					// Each entry reads "permission:flag", so a granted write request splits into
					// the permission name and "1".
					String[] args = strPermission[0].split(":");
					String strPermissionName = args[0];
					switch (strPermissionName) {
					case android.Manifest.permission.WRITE_EXTERNAL_STORAGE:
						if (args[1].contentEquals("1")) {// 用户同意
							SaveToAlbum(m_aImgData);
						} else// 用户拒绝授权
						{
                            Log.i(TAG, "storage permission denied!");
                            notifyOnEventListener(XL_PHOTO_SAVE_STATE, "0");
						}
						break;
					}
				}
			}
		});
	}

	public void setOnEventListener(OnEventListener ol) {
		m_OnEventListener = ol;
	}

	void notifyOnEventListener(final String strEventName, final String... varvalue) {
		if (m_OnEventListener != null) {
			m_OnEventListener.onEventCall(strEventName, varvalue);
		}
	}

	/**
	 * The activity is used only on the first call; later calls return the existing instance
	 * unchanged.
	 */
	public static XlPhoto getInstance(Activity ac)
	{
		if (m_Inst == null) {
			m_Inst = new XlPhoto(ac);
		}

		return m_Inst;
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		m_kPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	// 保存到系统相册
	public void SavePictureToAlbum(byte[] aData) {
		m_aImgData = aData;
		m_kPermission.RequestPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, 1003);
	}

	void SaveToAlbum(byte[] aData) {
		// Android 10 has RELATIVE_PATH, so from there on the image goes in through MediaStore.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			SaveToAlbumQ(aData);
		} else {
			SaveToAlbumP(aData);
		}
	}

	// Android Q（10）以上
	void SaveToAlbumQ(byte[] aData) {
		// The name comes from the current milliseconds, so two saves in the same millisecond get
		// the same name.
		final String imgName = "IMG_" + System.currentTimeMillis() + ".png";
		Log.d(TAG, "imgName: " + imgName + " size: " + aData.length);

		try {
			ContentValues values = new ContentValues();

			values.put(MediaStore.Images.Media.DISPLAY_NAME, imgName);
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
			values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
			// RELATIVE_PATH places the image under DCIM/<application name> without any direct file
			// path.
			values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/" + XlUtil.getApplicationName(m_MainAC));
			Uri external = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			ContentResolver resolver = m_MainAC.getContentResolver();
			Uri insertUri = resolver.insert(external, values);
			try (OutputStream os = resolver.openOutputStream(insertUri)) {
				Log.d(TAG, "insertUri: " + insertUri.toString());
				os.write(aData);
			}
            notifyOnEventListener(XL_PHOTO_SAVE_STATE, "1");
		}
		catch (SecurityException | FileNotFoundException e) {
            Log.i(TAG, "storage permission denied!");
			e.printStackTrace();
            notifyOnEventListener(XL_PHOTO_SAVE_STATE, "0");
		}
		catch (Exception e) {
            e.printStackTrace();
            notifyOnEventListener(XL_PHOTO_SAVE_STATE, "0");
        }
	}

	// Android P（9）以下
	void SaveToAlbumP(byte[] aData)
	{
		final String imgName = "IMG_" + System.currentTimeMillis() + ".png";
		Log.d(TAG, "imgName: " + imgName + " size: " + aData.length);

		try {
			String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString()
					+ File.separator + XlUtil.getApplicationName(m_MainAC);
			File dir = new File(path);

			// mkdir creates only the last level and its result is not checked, so a failure shows
			// up later as FileNotFoundException and reports "0".
			if (!dir.exists())
				dir.mkdir();

			File file = new File(path, imgName);

			Log.d(TAG, "imagesDir: " + file.getAbsolutePath());
			try (OutputStream os = new FileOutputStream(file)) {
				os.write(aData);
			}
            notifyOnEventListener(XL_PHOTO_SAVE_STATE, "1");
		}
		catch (SecurityException | FileNotFoundException e) {
            Log.i(TAG, "storage permission denied!");
			e.printStackTrace();
            notifyOnEventListener(XL_PHOTO_SAVE_STATE, "0");
		}
		catch (Exception e) {
			e.printStackTrace();
            notifyOnEventListener(XL_PHOTO_SAVE_STATE, "0");
		}
	}
}
