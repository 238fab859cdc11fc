/*
 * Records page visits in a shared buffer. onResume builds the page key and stamps the entry time.
 * onPause appends one "time,key,lat lon;" record to uploadStr. onResume must run first, otherwise
 * the record contains null fields.
 */
package rocket.travel.hmi.util;

import android.util.Log;

import java.util.Date;

import rocket.travel.hmi.GreenTravelOlApp;

public class StatisticsTool {
	private static String activityName ;
	private static String coding = "A306";
	private static String entryTime ;
	public  static StringBuffer uploadStr = new StringBuffer();
	
	/**
	 * @param classNum 页面编号
	 * @param extra 区分同一界面点击的不同地点， null ——>为该界面无参数
	 */
	public static void onResume(String classNum , String extra){
		Log.v("upload","activity onresume");
		if(extra!=null && !"".equals(extra)){
			// For example, classNum "01" with extra "map" gives "A30601[map]".
			activityName = coding+classNum+"["+extra+"]";
			Log.v("Statistics","有参数StatisticsTool activityName="+activityName);
		}else{
			activityName = coding+classNum;
			Log.v("Statistics","无参数StatisticsTool activityName="+activityName);
		}
		Log.v("upload",activityName+" onResume");
		Date time = new Date();
		// The entry time is milliseconds since the epoch, written as a decimal string.
		entryTime = time.getTime()+"";
		Log.v("upload","activity entryTime ="+entryTime);
	}
	
	public static void onPause(){
		uploadStr.append(entryTime).append(",").append(activityName) .append(",").append(GreenTravelOlApp.mylatitude).append(" ")
				.append(GreenTravelOlApp.mylongitude).append(";");
		Log.v("Statistics", "---------activity onPause---------"+"uploadStr="+uploadStr);
		
	}
}
