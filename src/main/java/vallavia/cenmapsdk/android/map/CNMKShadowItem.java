package vallavia.cenmapsdk.android.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

class CNMKShadowItem implements ICNMKShadowRender {

	/**
	 * The bitmap holder is reused, so each call recycles the bitmap behind the drawable returned
	 * by the previous call.
	 */
	public final Drawable buildShadowDrawable(Drawable localDrawable) {
		mDrawable = localDrawable;
		w = mDrawable.getIntrinsicWidth();
		h = mDrawable.getIntrinsicHeight();
		mShadowCanvasBmp.create(w, h);
		mShadowCanvasBmp.draw(this);
		mDrawable = null;
		return(new BitmapDrawable(mShadowCanvasBmp.getBmp()));
	}

	@Override
	public final void draw(Canvas localCanvas) {
		// Canvas operations apply to points in reverse order: halve the height, slant by -0.9 per
		// y unit, then shift down by h / 2.
		localCanvas.translate(0.0F, h / 2);
		mDrawable.setColorFilter(2130706432, PorterDuff.Mode.SRC_IN);
		localCanvas.skew(-0.9F, 0.0F);
		localCanvas.scale(1.0F, 0.5F);
		mDrawable.draw(localCanvas);
		// Clearing the filter leaves the passed drawable with its own colours.
		mDrawable.clearColorFilter();
	}

	public static void buildShadowBounds(Drawable shadowDrawable, Drawable sourceDrawable) {
		Rect localRect = sourceDrawable.getBounds();
		int yOffset = (int) (0.5f * localRect.height());
		// A 40 x 60 source gives xOffset 18 and yOffset 30. The shadow keeps the source size.
		int xOffset = (int) (0.9F * localRect.width() * 0.5D);
		int left   = localRect.left + xOffset;
		int top    = localRect.top + yOffset;
		int right  = localRect.right + xOffset;
		int bottom = localRect.bottom + yOffset;
		shadowDrawable.setBounds(left,top,right,bottom);
	}

	private CNMKShadowCanvasBmp mShadowCanvasBmp = new CNMKShadowCanvasBmp(Bitmap.Config.ARGB_4444); 

	private Drawable mDrawable = null;
	private int w = 0;
	private int h = 0;
	
}
