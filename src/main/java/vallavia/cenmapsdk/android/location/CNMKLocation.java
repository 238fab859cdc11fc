package vallavia.cenmapsdk.android.location;

import android.location.Location;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * A position fix handed to ICNMKLocationListener; distanceTo gives metres.
 */
public class CNMKLocation extends Location {
	private int mLocType = 0;

	public CNMKLocation() {
		super("cnmk");
	}

	/**
	 * Takes the fix time as the location service writes it, "yyyy-MM-dd HH:mm:ss"; a missing
	 * time or one in another form leaves the time unchanged.
	 */
	public void setTime(String time) {
		try {
			setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time).getTime());
		} catch (Exception e) {
		}
	}

	/** The location service's result type of this fix. */
	public int getLocType() {
		return mLocType;
	}

	public void setLocType(int locType) {
		mLocType = locType;
	}
}
