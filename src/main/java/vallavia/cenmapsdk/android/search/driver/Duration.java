package vallavia.cenmapsdk.android.search.driver;

/**
 * Travel time of a route: a value and the unit string the server gave with it.
 */
public class Duration {
	private String mUnit = "";
	private float mValue = 0;

	public String getUnit() {
		return mUnit;
	}

	public void setUnit(String unit) {
		mUnit = unit;
	}

	public float getValue() {
		return mValue;
	}

	public void setValue(float value) {
		mValue = value;
	}
}
