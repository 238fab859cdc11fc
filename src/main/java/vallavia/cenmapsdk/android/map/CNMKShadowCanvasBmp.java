/*
 * Owns one off-screen bitmap and the canvas that draws into it. create recycles any earlier bitmap
 * before allocating, and draw needs create to have run first. draw saves and restores the matrix
 * so a renderer's transforms don't persist between draws.
 */
package vallavia.cenmapsdk.android.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;

class CNMKShadowCanvasBmp {

	public CNMKShadowCanvasBmp(Bitmap.Config bmpConfig) {
		mBmpConfig = bmpConfig;
	}

	public final void create(int widthPixels, int heightPixels) {
		destory();
		mBmp = Bitmap.createBitmap(widthPixels, heightPixels, mBmpConfig);
		mCanvas = new Canvas(mBmp);
	}

	public final void destory() {
		if (mBmp != null)
			mBmp.recycle();

		mBmp = null;
		mCanvas = null;
		System.gc();
	}

	public final void draw(ICNMKShadowRender renderer) {
		mCanvas.save(Canvas.MATRIX_SAVE_FLAG);
		renderer.draw(mCanvas);
		mCanvas.restore();
	}

	public final Bitmap getBmp() {
		return mBmp;
	}

	private Bitmap.Config mBmpConfig = null;

	private Bitmap mBmp = null;
	private Canvas mCanvas = null;
}
