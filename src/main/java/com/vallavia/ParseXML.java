/*
 * Builds road section states from two texts. A coordinate string becomes SectionInfo entries in
 * secList, and a traffic string becomes a section-id-to-state map in secMap. initList runs the
 * steps in dependency order: coordinates, then states, then giveState copies each mapped state
 * onto matching sections. praseState also sets TransformBuffer.RefreshTime. Nothing here clears
 * secList or secMap, so repeated calls on one instance add to them.
 */
package com.vallavia;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParseXML {
  
	List<SectionInfo> 	secList;
	Map<String, String> secMap;
	
	public ParseXML()
	{
		secList = new ArrayList<SectionInfo>();
		secMap  = new HashMap<String, String>();
	}
	public String getWeather(String weatherXML){
		String ret="";
		return ret;
	}
	
	/**
	 * Splits on R, so a chunk such as "12,100,200,101,201" (18 characters, kept because it is over
	 * 10) yields (5-1)/2 = 2 entries: R12 with 100,200 and R12 with 101,201. An unpaired trailing
	 * value is dropped.
	 */
	public void praseCoor(String XYString)
	{
		String[] temp = XYString.split("R");
		for(int i = 0; i < temp.length; i++)
		{
			if(temp[i].length() > 10)
			{
				// Whitespace is stripped before the comma split so Integer.parseInt sees bare
				// digits.
				temp[i] = temp[i].replaceAll("\n", "");
				temp[i] = temp[i].replaceAll("\r", "");
				temp[i] = temp[i].replaceAll(" ", "");
				String[] temp2 = temp[i].split(",");
				// section id followed by x,y coordinate pairs
				for(int j = 0; j<(temp2.length-1)/2; j ++)
				{
					SectionInfo sec = new SectionInfo("R"+temp2[0], Integer.parseInt(temp2[j*2+1]), Integer.parseInt(temp2[j*2+2]), 0);
					secList.add(sec);
				}
			}
		}
	}
	
	/**
	 * Takes the text between the tags (9 is the length of "<traffic>") and splits on R. A later
	 * part "12   3x" maps R12 to "3", the character after the three-space separator. A missing tag
	 * makes indexOf return -1 and substring throw.
	 */
	public void praseState(String transform)
	{
		
		int start = transform.indexOf("<traffic>");
		int end   = transform.indexOf("</traffic>");
		
		String[] temp = transform.substring(start+9, end).split("R");
		if(temp.length > 1)
			for(int i = 1; i<temp.length; i ++)
			{
				String[] temp2 = ("R"+temp[i]).split("   ");
				secMap.put(temp2[0], temp2[1].substring(0, 1));
			}
		
		// leading 8 hex digits are the refresh time in seconds
        long time =  Long.parseLong(temp[0].substring(0,8),16);
        TransformBuffer.RefreshTime = toTimeFullString(time);
	}
	
	/**
	 * Formats epoch seconds as HH:mm in the default time zone, so 3600 gives 01:00 under UTC. Any
	 * exception gives an empty string.
	 */
	public static String toTimeFullString(long second) {
        String sbRet = "";
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(1000 * second);
            sbRet = String.format("%02d:%02d",calendar.get(Calendar.HOUR_OF_DAY),calendar.get(Calendar.MINUTE));
        } catch (Exception e) {

        }
        return sbRet;
    }
	
	/**
	 * Sections whose id has no entry in secMap keep their existing state.
	 */
	public void giveState()
	{
		for(int i = 0; i < secList.size(); i++)
		{
			SectionInfo si = secList.get(i);
			if(secMap.get(si.getSecId()) != null && secMap.get(si.getSecId()) != "")
				si.setState(Integer.parseInt(secMap.get(si.getSecId())));
		}
	}
	
	public void initList(String XYString, String transform)
	{
		praseCoor(XYString);
		praseState(transform);
		giveState();
	}
}
