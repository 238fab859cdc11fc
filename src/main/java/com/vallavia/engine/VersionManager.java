/*
 * Decides whether the app or its dtm data has changed since the last run. It compares the
 * installed versionCode and a freshly fetched dtm code with the values stored in a JSON version
 * file on the SD card. isNewData reads or creates that file and sets the flags and old codes;
 * deleteOldDate then clears cache directories based on those results; copyVersionCode writes the
 * current codes back. isNewData must run before the other two, which otherwise see an old code of
 * 0 and an empty dtm code.
 */
package com.vallavia.engine;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.vallavia.GetXMLByHTTP;

import java.io.File;

import org.json.JSONObject;

import rocket.travel.hmi.GreenTravelOlApp;
import rocket.travel.hmi.Main;

/**
 * 版本管理类
 *
 */
public class VersionManager {
	/**
	 * Built when the class loads, so GreenTravelOlApp.context must already be set by then;
	 * getInstance only returns this instance.
	 */
	private static VersionManager versionManager = new VersionManager();
	private Context context;
	private boolean isCurrentNewVersion;
	//dtm版本是否有更新
	private boolean isNewDtmVersion;
	//之前的版本号
	private int iOldVersionCode;
	// dtm新版本
	private String dtmVersionCode;

	private VersionManager() {
		context = GreenTravelOlApp.context;
		isCurrentNewVersion = false;
		isNewDtmVersion = false;
		iOldVersionCode = 0;
		dtmVersionCode = "";
	}

	public static synchronized VersionManager getInstance() {
		return versionManager;
	}

	public boolean isNewData() {
		boolean newData = isInitData(context);
		return newData;
	}

	public boolean isCurrentNewVersion() {
		return isCurrentNewVersion;
	}

	public void setCurrentNewVersion(boolean b) {
		isCurrentNewVersion = b;
	}
	
	public void copyVersionCode() {
		copyVersionCode(context);
	}

	/**
	 * 读取版本文件中保存的版本号和dtm版本号;
	 * 功能介绍 <br>
	 * 1、判断是否有版本文件，如果没有则创建；<br>
	 * 2、判断应用版本或dtm版本是否有更新；<br>
	 * <br>
	 * @return true:需要进行初始化或者更新版本false:版本没有更新
	 */
	private boolean isInitData(Context context) {
		File file = null;
		boolean isInit = false;
		try {
			String path = Main.SDCARD_PATH + "/green_travel/data/green_travel_version";
			file = new File(path);
			if (file.exists()) {
				String strBuffered = CopyFile.readFile(file);
				JSONObject dataCodeObject = new JSONObject(strBuffered);
				JSONObject dataCodeAndroid = dataCodeObject.getJSONObject(SDFileConfig.ANDROID_JSON);
				// A file without these keys throws here and lands in the catch below, which
				// reports true.
				iOldVersionCode = dataCodeAndroid.getInt(SDFileConfig.APK_VERSION_CODE_NAME);
				dtmVersionCode = dataCodeAndroid.getString(SDFileConfig.DTM_VERSION_CODE_NAME);
			} else {
				JSONObject jsonObject = new JSONObject(SDFileConfig.JSON_HEADER);
				JSONObject jsonAndroid = jsonObject.getJSONObject(SDFileConfig.ANDROID_JSON);
				// iOldVersionCode stays 0 for a new file, so any non-zero installed versionCode
				// counts as a new version.
				jsonAndroid.put(SDFileConfig.VERSION_CODE, 1);
				CopyFile.writeStringToFile(file, jsonObject.toString());
			}
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			int currVersionCode = packageInfo.versionCode;
			//获取dtm是否需要更新
			GetXMLByHTTP http = new GetXMLByHTTP();
			String code = http.getDtmVersionCode();
			// A null or empty fetched code never marks a change; e.g. stored "" and fetched "3"
			// sets the dtm flag and keeps "3" for copyVersionCode to save.
			if (code != null && !code.equals("") && dtmVersionCode != null && !code.equals(dtmVersionCode)) {
				dtmVersionCode = code;
				isNewDtmVersion = true;
				isInit = true;
			}
			// E.g. stored 74 and installed 75: the app counts as a new version.
			if (currVersionCode != iOldVersionCode) {
				isCurrentNewVersion = true;
				isInit = true;
			}
		} catch (Exception e) {
			// Any failure, such as bad JSON or a missing key, rewrites the file as a bare skeleton
			// and reports true. That skeleton lacks the code keys, so every later call also
			// reports true until copyVersionCode writes them.
			try {
				JSONObject jsonObject = new JSONObject(SDFileConfig.JSON_HEADER);
				JSONObject jsonAndroid = jsonObject.getJSONObject(SDFileConfig.ANDROID_JSON);
				jsonAndroid.put(SDFileConfig.VERSION_CODE, 1);
				CopyFile.writeStringToFile(file, jsonObject.toString());
				isInit = true;
			} catch (Exception err) {
				CopyFile.writeStringToFile(file, SDFileConfig.JSON_HEADER);
				isInit = true;
			}
		}
		return isInit;
	}

	private void copyVersionCode(Context context) {
		File file = null;
		try {
			String path = Main.SDCARD_PATH + "/green_travel/data/green_travel_version";
			file = new File(path);
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			int currVersionCode = packageInfo.versionCode;
			if (file.exists()) {
				String strBuffered = CopyFile.readFile(file);
				JSONObject dataCodeObject = new JSONObject(strBuffered);
				JSONObject dataCodeAndroid = dataCodeObject.getJSONObject(SDFileConfig.ANDROID_JSON);
				// Updates keys in place, keeping any other keys the file already holds.
				dataCodeAndroid.put(SDFileConfig.APK_VERSION_CODE_NAME, currVersionCode);
				dataCodeAndroid.put(SDFileConfig.DTM_VERSION_CODE_NAME, dtmVersionCode);
				dataCodeAndroid.put(SDFileConfig.VERSION_CODE, 1);
				CopyFile.writeStringToFile(file, dataCodeObject.toString());
			} else {
				String strJsonHeader = SDFileConfig.JSON_HEADER;
				JSONObject jsonObjectHeader = new JSONObject(strJsonHeader);
				JSONObject jsonObject = (JSONObject) jsonObjectHeader.get(SDFileConfig.ANDROID_JSON);
				jsonObject.put(SDFileConfig.VERSION_CODE, 1);
				jsonObject.put(SDFileConfig.APK_VERSION_CODE_NAME, currVersionCode);
				jsonObject.put(SDFileConfig.DTM_VERSION_CODE_NAME, dtmVersionCode);
				CopyFile.writeStringToFile(file, jsonObjectHeader.toString());
			}
		} catch (Exception e) {
			try {
				String strJsonHeader = SDFileConfig.JSON_HEADER;
				JSONObject jsonObjectHeader = new JSONObject(strJsonHeader);
				JSONObject jsonObject = (JSONObject) jsonObjectHeader.get(SDFileConfig.ANDROID_JSON);
				jsonObject.put(SDFileConfig.VERSION_CODE, 1);
				PackageManager packageManager = context.getPackageManager();
				PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
				int currVersionCode = packageInfo.versionCode;
				jsonObject.put(SDFileConfig.APK_VERSION_CODE_NAME, currVersionCode);
				jsonObject.put(SDFileConfig.DTM_VERSION_CODE_NAME, dtmVersionCode);
				CopyFile.writeStringToFile(file, jsonObjectHeader.toString());
			} catch (Exception ex) {
				e.printStackTrace();
			}
		}
	}
	
	//删除旧版本信息
	public void deleteOldDate() {
		try {
			// An old code of 0, from a missing or unreadable version file, also counts as below 75
			// and clears this cache.
			if (iOldVersionCode < 75) {
				String map = Main.SDCARD_PATH + "/cenmapapi/zhmapcache/";
				File dirMap = new File(map);
				delete(dirMap);
			}
			// Set only by isInitData, when the fetched dtm code differed from the stored one.
			if (isNewDtmVersion) {
				String dtm = Main.SDCARD_PATH + "/cenmapapi/dtmelaboratecache/";
				File dirDtm = new File(dtm);
				delete(dirDtm);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void delete(File file) {
		// Deletes depth-first, children before their directory, because File.delete fails on a
		// non-empty directory. A path that does not exist is neither a file nor a directory and is
		// left alone. listFiles returns null on an I/O error, and then only a direct delete of the
		// directory is tried.
		if (file.isFile()) {
			file.delete();
		} else if (file.isDirectory()) {
			File[] childFiles = file.listFiles();
			if (childFiles == null || childFiles.length == 0) {
				file.delete();
				return;
			}
			for (int i = 0; i < childFiles.length; i++) {
				delete(childFiles[i]);
			}
			file.delete();
		}
	}
}
