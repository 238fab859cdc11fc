package vallavia.cenmapsdk.android;

public class CommonUtils {
	/**
	 * Never returns null: null becomes "", so callers can compare with "".
	 */
	public static String convertString(String str) {
		return str == null ? "" : str;
	}
}
