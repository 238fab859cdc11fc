package vallavia.cenmapsdk.android;

/**
 * Scale applied on top of the 1e6 factor in every degree-to-E6 conversion shown here; with 1.0,
 * 116.5 degrees maps to 116500000.
 */
public class MapConfig {
	public static double LV = 1.0;
	public static boolean LV_flag = false;
	/** The same setting as LV, under the name the searches and tile engines read; set both together. */
	public static double coordScale = LV;
}
