/*
 * Caches per-city traffic text in static maps keyed by the city id as a string, and loads images
 * and coordinate text from SD storage, falling back to GetXMLByHTTP downloads. One static
 * lastRefreshTime is shared by all cities, so fetching any city restarts the three-minute window
 * for every cached city.
 */
package com.vallavia;

import android.graphics.Bitmap;

import com.vallavia.prase.InitialCityAndRoute;

import java.util.HashMap;
import java.util.Map;

public class TransformBuffer {
		
	/**
	 * Starts at 0, so the first getTransformString call is always past the three-minute limit.
	 */
	static public long lastRefreshTime = 0;
	/**
	 * Set by ParseXML.praseState as HH:mm.
	 */
	static public String RefreshTime = "";
	
	/**
	 * getWeatherByID reads this map but does not store what it downloads.
	 */
	static public Map<String, String> cityWeather = new HashMap<String, String>();
	static public Map<String, String> cityTransform = new HashMap<String, String>();
	FileIOUtils   fio = new FileIOUtils();
	GetXMLByHTTP  gxbh = new GetXMLByHTTP();
	
	/**
	 * With lastRefreshTime at 1,000,000 ms, a call at 1,179,999 returns the cache, while a call at
	 * 1,180,000 (180,000 ms later) downloads. A null download is cached as null, so the next call
	 * downloads again.
	 */
	public String getTransformString(int cityid)
	{
		
    	long currentTime = System.currentTimeMillis();
    	String transformString = cityTransform.get(String.valueOf(cityid));
    	// reload when older than 3 minutes or not cached yet
    	if(currentTime - lastRefreshTime >= 3 *60 * 1000 || null == transformString)
    	{
    		GetXMLByHTTP gxbh = new GetXMLByHTTP();
    		String downloadTransform = gxbh.getTransformByCity(cityid);
            cityTransform.put(String.valueOf(cityid), downloadTransform);
            lastRefreshTime = System.currentTimeMillis();
            transformString = downloadTransform;
    	}

    	return transformString;
	}
	
	/**
	 * The SD copy is tried first. A downloaded bitmap is returned but not saved here.
	 */
	public Bitmap getPic(String picname)
	{
		Bitmap bmp = null;
    	try {
            bmp = fio.getPicFromSD(picname);
            if(bmp == null) 
            	bmp = gxbh.GetNetBitmap(picname);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();        
            System.gc();            
            if(bmp != null){
                bmp.recycle();
                bmp = null;
            }
        }
    	return bmp;
	}
	
	public String getXYString(String filename)
	{
		String XYString = fio.readFromSD(filename);
    	if(XYString == null)
    		XYString = gxbh.getXYByPicname(filename);
    	return XYString;
	}
	
	
	/**
	 * Linear search for the first route whose imgid equals roadid, returning -1 when none matches.
	 * A null roadid throws.
	 */
	public static int getRoadPos(String roadid){
		int index=-1;
		for(int i=0;i<InitialCityAndRoute.routesArray.length;i++){
			if(roadid.equals(InitialCityAndRoute.routesArray[i].getImgid())){
				index=i;
				break;
			}
		}
		return index;
	}
	
    public static String getWeatherByID(int cityID)
    {
    	String weather = cityWeather.get(String.valueOf(cityID));
    	if(weather == null)
    	{
    		GetXMLByHTTP gxbh = new GetXMLByHTTP();
    		weather = gxbh.getWeatherByCity(cityID);
    	}
    	return weather;
    }
}
