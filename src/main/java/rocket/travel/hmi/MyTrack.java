/*
 * Draws a travelled route as a map overlay: a wide white underline, a narrower line coloured by
 * mSpeed, rotated arrow bitmaps along the path every 30 pixels, and a speech-bubble bitmap with
 * the speed at the last point. draw uses only the points before the first null in mGeoPoints, so
 * setPoints must supply a non-null first point. Each point is projected to pixels once, and three
 * passes reuse those pixels. context must be set before draw, because getBitmapAsset opens the
 * arrow image from the app assets through it.
 */
package rocket.travel.hmi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;

import vallavia.cenmapsdk.android.GeoPoint;
import vallavia.cenmapsdk.android.map.CNMKMapView;
import vallavia.cenmapsdk.android.map.CNMKOverlay;

import java.io.InputStream;

public class MyTrack extends CNMKOverlay
{
	/**
	 * Source of the asset manager used by getBitmapAsset.
	 */
	public Context context;
	/**
	 * Route points in drawing order; entries from the first null onward are ignored by draw.
	 */
	public GeoPoint[] mGeoPoints;
	/**
	 * Speed shown in the bubble with a "kmh" label; it also picks the line colour.
	 */
	public int mSpeed =0;

	/**
	 * Pixels walked along the route since the last arrow drawn at a segment start; draw resets it
	 * to 0 on every call.
	 */
	public int distance = 0;

	Bitmap bmppop = null;
	//对外接口，获取路线点
	public void setPoints(GeoPoint[] aryPoints)
	{
		this.mGeoPoints = aryPoints;
	}

	@Override
	public void draw(Canvas canvas, CNMKMapView mapView, boolean shadow)
	{
		Point pt = mapView.getProjection().toPixels(this.mGeoPoints[0], null);
		int size = mGeoPoints.length;

		//有效点截止到第一个空点
		int i = 0;
		for (; i < size; i++) {

			if ( this.mGeoPoints[i] == null )
			{
				break;
			}

		}

		// Example: points [A, B, null, C] give size 2, so only the segment A to B is drawn.
		size = i;

		distance=0;

		Paint bottomPaint = new Paint();
		//画轨迹，底部背景
		bottomPaint.setColor(0xffffffff);
		// A 25px white stroke under a 17px coloured stroke leaves a 4px white edge on each side.
		bottomPaint.setStrokeWidth(25);
		bottomPaint.setStrokeCap(Paint.Cap.ROUND);
		bottomPaint.setAntiAlias(true);

		//画轨迹，顶部颜色
		Paint mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStrokeWidth(17);
		mPaint.setStrokeCap(Paint.Cap.ROUND);

		Paint dashedPaint = new Paint();
		dashedPaint.setStrokeWidth(2);
		dashedPaint.setColor(0xffffffff);

		// Below 20 red, 20 to 40 inclusive orange, above 40 green.
		if(mSpeed<20)
			mPaint.setARGB(250, 255, 0, 0);

		if(mSpeed>=20 && mSpeed<=40)
			mPaint.setARGB(250, 255, 126, 0);

		if(mSpeed>40)
			mPaint.setARGB(250, 50,178,0);

		int nPreX = pt.x;
		int nPreY = pt.y;
		int x,y;

		// Slot 0 stays empty; every pass starts from pt for the first point and reads slots 1 to
		// size-1.
		Point[] points_px = new Point[size];

		Point posx= new Point();

		for ( i = 1; i < size; i++ )
		{
			posx = mapView.getProjection().toPixels(this.mGeoPoints[i],null);

			points_px[i] = posx;

			x = posx.x;
			y = posx.y;

			canvas.drawLine(nPreX, nPreY, x, y, bottomPaint);
			nPreX = x;
			nPreY = y;
		}

		nPreX = pt.x;
		nPreY = pt.y;

		for ( i = 1; i < size; i++ )
		{
			posx = points_px[i];

			x = posx.x;
			y = posx.y;

			canvas.drawLine(nPreX, nPreY, x, y, mPaint);
			nPreX = x;
			nPreY = y;
		}

		nPreX = pt.x;
		nPreY = pt.y;
		double degrees;

		Bitmap   bmp1  =  null;

		Bitmap  bmp  = getBitmapAsset("sanjiao.png");

		//沿轨迹每隔30像素画一个方向箭头
		for ( i = 1; i < size; i++ )
		{
			posx = points_px[i];

			x = posx.x;
			y = posx.y;


			// Segment length in pixels, truncated to an int.
			int this_dis= (int)(Math.sqrt((x-nPreX)*(x-nPreX)+(y-nPreY)*(y-nPreY)));

			// Example: a 100px segment gives 100/30 = 3, so arrows go at 30px and 60px; a 59px
			// segment gives 1 and gets none here.
			if(this_dis/30>=2)
			{
				for(int k=1;k<(this_dis/30);k++)
				{
					Point  point_end = drawALine(nPreX,nPreY,x,y,30*k);
					 degrees = calAngle(nPreX, nPreY, x, y);
					bmp1   =  rotate(bmp,(float)degrees);
					canvas.drawBitmap(bmp1, point_end.x-5, point_end.y-5, null);
					// rotate recycles the bitmap it was given when it makes a new one, so the
					// arrow image is reloaded before the next use.
					bmp1.recycle();
					System.gc();
					bmp = getBitmapAsset("sanjiao.png");
				}
			}

			distance+=this_dis;

			// Once at least 30px have built up over short segments, one arrow is placed at the
			// start of the current segment and the count starts again.
			if(distance>=30)
			{
				degrees = calAngle(nPreX, nPreY, x, y);
				bmp1   =  rotate(bmp,(float)degrees);

				canvas.drawBitmap(bmp1, nPreX-5, nPreY-5, null);
				distance=0;
			}

			nPreX = x;
			nPreY = y;
			bmp = getBitmapAsset("sanjiao.png");
		}

		// After the loop nPreX and nPreY hold the last point, so the bubble is centred over it
		// with its bottom 2px below.
		Bitmap bmppop1 = drawTextAtBitmap(bmppop, mSpeed+"");
		canvas.drawBitmap(bmppop1, nPreX - bmppop.getWidth() / 2+6, nPreY - bmppop.getHeight() +2, null);
		
		bmppop1.recycle();
		bmppop.recycle();
		System.gc();
	}
	
	/**
	 * Heading in degrees, clockwise from screen up: 0 up, 90 right, 180 down, 270 left. Example:
	 * (0,0) to (10,10) runs down-right, so 90 + atan(1) = 135.
	 */
	public double calAngle(int x1,int y1,int x2,int y2)
	{
		double angle=0.0;
		if(x1==x2)
		{
			if(y2>y1)
				angle=180;
			else
				angle=0;
		}	
		else
		{
			if(y1<y2)
			{
				if(x1<x2)
				{
					angle=90+(Math.atan(((double)(y2-y1)/(double)(x2-x1)))*180)/Math.PI;
				}
				else{
					angle=270-(Math.atan(((double)(y2-y1)/(double)(x1-x2)))*180)/Math.PI;
				}
			}
			else
			{
				if(x1<x2)
				{
					angle=90-(Math.atan(((double)(y1-y2)/(double)(x2-x1)))*180)/Math.PI;
				}
				else
				{
					angle=270+(Math.atan(((double)(y1-y2)/(double)(x1-x2)))*180)/Math.PI;
				}
			}
		}
		return angle;
	}

	/**
	 * Returns a copy turned about its centre and recycles the input. If degrees is 0 or b is null,
	 * it returns b unchanged. If memory runs out, it returns the input unrotated.
	 */
	public Bitmap  rotate(Bitmap  b, float degrees)
	{

		if (degrees != 0 && b != null) {
			Matrix m = new Matrix();
			m.setRotate(degrees, (float) b.getWidth()/2, (float) b.getHeight()/2);
			try {
				Bitmap b2 = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
				if (b != b2) {
					b.recycle();
					b = b2;
				}
			} catch (OutOfMemoryError ex) {
				// 内存不足时返回原始的bitmap对象
			}

		}

		return  b;

	}

	//在气泡图片上画速度文字
	private Bitmap drawTextAtBitmap(Bitmap bitmap, String text) {
		// The new bitmap has the bubble's size; the bubble is drawn first and the text on top.
		int x = bitmap.getWidth();
		int y = bitmap.getHeight();
		Bitmap newbit = Bitmap.createBitmap(x, y, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(newbit);
		Paint paint = new Paint();//创建画笔
		canvas.drawBitmap(bitmap, 0, 0, paint);//在 0，0坐标开始画入原始图片bitmap
		//画入文本
		paint.setColor(Color.WHITE);
		paint.setTextSize(28.0F);
		// The text start moves left as the speed gains digits: 1, 2, or 3 or more.
		if(mSpeed<10)
			canvas.drawText(text,x/2-8,y/3,paint);
		if(mSpeed>=10&&mSpeed<100)
			canvas.drawText(text,x/3-5,y/3,paint);
		if(mSpeed>=100)
			canvas.drawText(text,x/4-5,y/3,paint);

		paint.setTextSize(20.0F);
		canvas.drawText("kmh",x/4,y/2+5,paint);


		canvas.save(Canvas.ALL_SAVE_FLAG);//保存位图
		canvas.restore();
		return newbit;

	}

	/**
	 * Opens the named asset and decodes it, then closes the stream; open failures are only
	 * printed.
	 */
	public Bitmap getBitmapAsset(String picname)
	{
		InputStream is = null;
		try {
			is= context.getResources().getAssets().open(picname);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Bitmap  bmp = BitmapFactory.decodeStream(is);
		if (is != null) {
			try {
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bmp;
	}

	//返回 从(x1,y1)向(x2,y2)方向距离为value的点的坐标
	public Point drawALine(int x1,int y1,int x2,int y2,int value){

		// Point at distance value from (x1,y1) toward (x2,y2). Example: (0,0) to (30,40) has dis
		// 50, so value 30 gives (18,24).
		double dis = Math.sqrt((x1-x2)*(x1-x2)+(y1-y2)*(y1-y2));

		int end_x = (int)(x1+(value/dis)*(x2-x1));
		int end_y = (int)(y1+(value/dis)*(y2-y1));
		Point  point_end  = new Point(end_x,end_y);
		return point_end;
	}

}
