package vallavia.cenmapsdk.android.search.driver;

import android.graphics.Color;

/**
 * Line style of a route coloured by congestion: getColor()[0] smooth, [1] slow, [2] jammed.
 * A new style gives the same 10 px green, yellow and red as no style.
 */
public class CNMKNewPaintStyle {
	private float mStrokeWidth = 10f;
	private int[] mColor = {Color.GREEN, Color.YELLOW, Color.RED};

	public float getStrokeWidth() {
		return mStrokeWidth;
	}

	public int[] getColor() {
		return mColor;
	}
}
