/*
 * Builds a shadow image for a drawable. buildShadowDrawable renders the drawable through draw into
 * a bitmap of its intrinsic size, tinted one colour, skewed and squashed to half height, then
 * wraps that bitmap in a new drawable. buildShadowBounds places the shadow shifted right and down
 * from the source's bounds.
 */
package vallavia.cenmapsdk.android.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

class CNMKShadowItem implements ICNMKShadowRender {

	public final Drawable buildShadowDrawable(Drawable drawable) {
		mDrawable = drawable;
		w = mDrawable.getIntrinsicWidth();
		h = mDrawable.getIntrinsicHeight();
		mShadowCanvasBmp.create(w, h);
		mShadowCanvasBmp.draw(this);
		// Cleared so the instance holds no reference to the source drawable between calls.
		mDrawable = null;
		return(new BitmapDrawable(mShadowCanvasBmp.getBmp()));
	}

	@Override
	public final void draw(Canvas canvas) {
		canvas.translate(0.0F, h / 2);
		// SRC_IN keeps only the drawable's alpha shape and fills it with the filter colour. The
		// filter is removed afterwards so the caller's drawable is left unchanged.
		mDrawable.setColorFilter(2130706432, PorterDuff.Mode.SRC_IN);
		canvas.skew(-0.9F, 0.0F);
		canvas.scale(1.0F, 0.5F);
		mDrawable.draw(canvas);
		mDrawable.clearColorFilter();
	}

	public static void buildShadowBounds(Drawable shadowDrawable, Drawable sourceDrawable) {
		Rect bounds = sourceDrawable.getBounds();
		int yOffset = (int) (0.5f * bounds.height());
		// Example: 40×60 source bounds give xOffset 18 and yOffset 30.
		int xOffset = (int) (0.9F * bounds.width() * 0.5D);
		int left   = bounds.left + xOffset;
		int top    = bounds.top + yOffset;
		int right  = bounds.right + xOffset;
		int bottom = bounds.bottom + yOffset;
		shadowDrawable.setBounds(left,top,right,bottom);
	}

	private CNMKShadowCanvasBmp mShadowCanvasBmp = new CNMKShadowCanvasBmp(Bitmap.Config.ARGB_4444); 

	private Drawable mDrawable = null;
	private int w = 0;
	private int h = 0;
	
}
