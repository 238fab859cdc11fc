/*
 * Carries one page of reverse-geocoding matches together with paging counters. Each getter returns
 * exactly what the matching setter last stored.
 */
package vallavia.cenmapsdk.android.search;

import java.util.ArrayList;

public class CNMKReverseGeocodingResult {

	/**
	 * Has no initializer, so getReverseGeoCodeinfos returns null until setReverseGeoCodeinfos is
	 * called; the list is stored by reference, not copied.
	 */
	private ArrayList<CNMKReverseGeocodingInfo> mReverseGeoCodeinfos;
	private int mPageCount;
	private int mPageNumber;
	private int mTotalCount;
	
	public ArrayList<CNMKReverseGeocodingInfo> getReverseGeoCodeinfos() {
		return mReverseGeoCodeinfos;
	}
	
	public void setReverseGeoCodeinfos(
			ArrayList<CNMKReverseGeocodingInfo> mReverseGeoCodeinfos) {
		this.mReverseGeoCodeinfos = mReverseGeoCodeinfos;
	}
	
	public int  getPageCount() {
		return mPageCount;
	}
	
	/**
	 * The setters keep the "setm" prefix, unlike the getters, so a call to setPageCount will not
	 * compile.
	 */
	public void setmPageCount(int mPageCount) {
		this.mPageCount = mPageCount;
	}
	
	public int  getPageNumber() {
		return mPageNumber;
	}
	
	public void setmPageNumber(int mPageNumber) {
		this.mPageNumber = mPageNumber;
	}
	
	public int  getTotalCount() {
		return mTotalCount;
	}
	
	public void setmTotalCount(int mTotalCount) {
		this.mTotalCount = mTotalCount;
	} 
}
