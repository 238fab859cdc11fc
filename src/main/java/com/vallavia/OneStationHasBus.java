/*
 * Holds, for a station identified by index, two lists of fastjson JSONObject bus records: buses
 * arriving and buses that have just left. The lists are stored and returned by reference and stay
 * null until set.
 */
package com.vallavia;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class OneStationHasBus {
	private int 				index;
	private List<JSONObject> 	arrivalBuses;
	private List<JSONObject> 	justLeaveBuses;
	
	public int getIndex() {
        return index;
    }
	public void setIndex(int index) {
        this.index = index;
    }
    public List<JSONObject> getArrivalBuses() {
        return arrivalBuses;
    }
    public void setArrivalBuses(List<JSONObject> arrivalBuses) {
        this.arrivalBuses = arrivalBuses;
    }
    public List<JSONObject> getJustLeaveBuses() {
        return justLeaveBuses;
    }
    public void setJustLeaveBuses(List<JSONObject> justLeaveBuses) {
        this.justLeaveBuses = justLeaveBuses;
    }
}
