package vallavia.cenmapsdk.android.search.driver;

import android.graphics.Color;

/**
 * Line style of a drawn route; a new style gives the default 10 px blue line.
 */
public class CNMKPaintStyle {
	private float mStrokeWidth = 10f;
	private int mColor = Color.BLUE;

	public float getStrokeWidth() {
		return mStrokeWidth;
	}

	public int getColor() {
		return mColor;
	}
}
