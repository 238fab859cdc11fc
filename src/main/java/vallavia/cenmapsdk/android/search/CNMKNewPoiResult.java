package vallavia.cenmapsdk.android.search;

import java.util.ArrayList;

/**
 * One page of the new POI search: the POIs, the page asked for and the total the server found.
 */
public class CNMKNewPoiResult {
	private ArrayList<CNMKNewPoiInfo> mPois;
	private int mPage_num;
	private int mPage_size;
	private int mTotal;

	public ArrayList<CNMKNewPoiInfo> getmPois() {
		return mPois;
	}

	public void setmPois(ArrayList<CNMKNewPoiInfo> pois) {
		mPois = pois;
	}

	public int getPage_num() {
		return mPage_num;
	}

	public void setPage_num(int page_num) {
		mPage_num = page_num;
	}

	public int getPage_size() {
		return mPage_size;
	}

	public void setPage_size(int page_size) {
		mPage_size = page_size;
	}

	public int getTotal() {
		return mTotal;
	}

	public void setTotal(int total) {
		mTotal = total;
	}
}
