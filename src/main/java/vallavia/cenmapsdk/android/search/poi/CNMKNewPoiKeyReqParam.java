package vallavia.cenmapsdk.android.search.poi;

/**
 * Parameters of the new POI search: keyword, page size and page number (the first page is 0).
 */
public class CNMKNewPoiKeyReqParam {
	private String mKey = "";
	private int mPage_size = 10;
	private int mPage_num = 0;

	public String getKey() {
		return mKey;
	}

	public void setKey(String key) {
		mKey = key;
	}

	public int getPage_size() {
		return mPage_size;
	}

	public void setPage_size(int page_size) {
		mPage_size = page_size;
	}

	public int getPage_num() {
		return mPage_num;
	}

	public void setPage_num(int page_num) {
		mPage_num = page_num;
	}
}
