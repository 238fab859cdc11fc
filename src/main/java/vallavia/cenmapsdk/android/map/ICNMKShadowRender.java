/*
 * Callback that draws onto the canvas passed by CNMKShadowCanvasBmp.draw.
 */
package vallavia.cenmapsdk.android.map;

import android.graphics.Canvas;

interface ICNMKShadowRender
{
	void draw(Canvas canvas);
}
