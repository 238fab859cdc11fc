/*
 * Static helpers for the map SDK. They cover integer coordinate conversions scaled by
 * MapConfig.LV, planar distance and bearing between points, and Douglas–Peucker style thinning of
 * a shape's points by zoom level. They also do little-endian byte packing, load asset images into
 * Drawables and append text to a file on external storage. Thinning runs
 * compressShapePointsByScale, then getScaleCompressWeight for the threshold, then
 * compressShapePoints, then the recursive calcGeoPointsCompressWeightFlag, which asks
 * calcWeightToLine for each point's distance to a chord. Both Drawable loaders share the cached
 * reflective constructor in mConstructor and the SDK level read once when the class loads.
 */
package vallavia.cenmapsdk.android;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;

import vallavia.cenmapsdk.android.control.CNMKMapMgr;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;

public class CNMKCommon {
	public static final int RET_FAILED = -1;
	public static final int RET_OK = 0;
	public static final int RET_ITER_FINISH = 1; //搜索完成
	public static final int RET_NO_PROC = 2;		//无进展
	public static final int RET_NO_NETWORK = 3; //无网络连接
	/**
	 * Tolerance used by is_zero, gt_zero and lt_zero: values within ±0.01 count as zero, so in
	 * calcWeightToLine a projection within 0.01 of a segment end snaps to that end.
	 */
	private static double REAL_EPSILON = 0.01;
	public static double DEGREE2UNIT = 460800.0;
	public static double DENISTY = 1.5;
	
	//获取当前缩放级压缩权重
	private static long getScaleCompressWeight( int scale )
	{
		// Thinning threshold: the fact scale reported for the level, divided by 100 and truncated,
		// so a fact scale of 5000 gives 50 and points nearer than 50 to their chord are dropped.
		return (long)(CNMKMapMgr.getFactScale(scale)/100);
	}
	
	//判断一个变量是否是 ZERO
	private static boolean is_zero(double f ){
		return f<REAL_EPSILON && f>-REAL_EPSILON;
	}
	
	//判断一个变量是否大于 ZERO
	public static boolean gt_zero(double f )
	{
		return f > REAL_EPSILON;
	}
	
	//判断一个变量是否小于 ZERO
	public static boolean lt_zero(double f )
	{
		return f < -REAL_EPSILON;
	}
	
	//WGS84转经纬度
	public static int wgs84ToE6( int value )
	{
		// Divides by DEGREE2UNIT, then scales by 1e6·LV and truncates toward zero; with LV 1,
		// 460800 becomes 1,000,000.
		int ret = (int)( value/CNMKCommon.DEGREE2UNIT*1000000*MapConfig.LV );
		return ret;
	}
	
	//经纬度转WGS84
	public static int E6Towgs84( int value )
	{
		// Inverse of wgs84ToE6: with LV 1, 1,000,000 becomes 460800.
		int ret = (int)(value/(1000000*MapConfig.LV)*CNMKCommon.DEGREE2UNIT);
		return ret;
	}
	
	//计算点到线段的距离 ( 1/10米 )
	private static long calcWeightToLine( GeoPoint geoPT, GeoPoint geoPT0, GeoPoint geoPT1 )
	{
		// Coordinates are integer-divided by 10 before widening to double, so the distance is in
		// E6/10 units.
		double x0 = geoPT0.getLongitudeE6()/(10);
		double y0 = geoPT0.getLatitudeE6()/(10);
		double x1 = geoPT1.getLongitudeE6()/(10);
		double y1 = geoPT1.getLatitudeE6()/(10);
		double x = geoPT.getLongitudeE6()/(10);
		double y = geoPT.getLatitudeE6()/(10);
		double dxPT0ToPT1 = x1 - x0;
		double dyPT0ToPT1 = y1 - y0;
		double lengthLine = Math.sqrt( dxPT0ToPT1*dxPT0ToPT1+dyPT0ToPT1*dyPT0ToPT1 );
		double dxPTToPT0 = x - x0;
		double dyPTToPT1 = y - y0;
		double lengthTPToPT0 = Math.sqrt( dxPTToPT0*dxPTToPT0 + dyPTToPT1*dyPTToPT1 );
		long l;
		// A zero-length segment degenerates to the plain distance from geoPT to geoPT0.
		if( is_zero( lengthLine ) )
		{
			if( is_zero( lengthTPToPT0 ) ){
				l = 0;
			}else{
				l = (long)lengthTPToPT0;
			}
		}else{
			double nv1x = dxPT0ToPT1 / lengthLine;
			double nv1y = dyPT0ToPT1 / lengthLine;
			// Projection length of geoPT onto the segment direction decides the nearest point. At
			// or below epsilon it is the start, at or beyond the length it is the end, otherwise
			// it is the foot of the perpendicular. Example: segment (0,0)-(100,0) and point
			// (50,30) give dot 50, foot (50,0) and distance 30.
			double dotv1v2 = nv1x*dxPTToPT0 + nv1y*dyPTToPT1;
			if( !gt_zero(dotv1v2) ){
				l = (long)lengthTPToPT0;
			}else if( !lt_zero(dotv1v2-lengthLine) ) {
				double v3x = x - x1;
				double v3y = y - y1;
				double lv3 = Math.sqrt( v3x*v3x + v3y*v3y );
				l = (long)lv3;
			}else{
				double p1x = x0 + dotv1v2 * nv1x;
				double p1y = y0 + dotv1v2 * nv1y;
				double vx = x - p1x;
				double vy = y - p1y;
				double d = Math.sqrt( vx*vx + vy*vy );
				l = (long)d;
			}
		}
		return l;
	}
	
	/**
	 * Splits the range at the interior point farthest from the startIdx–stopIdx chord. If that
	 * distance reaches weightCompareValue, both halves recurse; otherwise every interior flag is
	 * set to 0. Endpoints are never cleared, a range with no interior point does nothing, and the
	 * return is always 0.
	 */
	private static int	calcGeoPointsCompressWeightFlag( ArrayList<GeoPoint> geoPoints, //对象点序列
													int[] weightFlags,  //点标记序列
													int startIdx,  //计算起点
													int stopIdx,   //计算终点
													long weightCompareValue    //权重比较值
													)
	{
		if( stopIdx > startIdx+1 )
		{
			long max = -1;
			int max_index = 0;
			int i;
			for( i=startIdx+1; i<stopIdx; i++ )
			{
				long weigth = calcWeightToLine( geoPoints.get(i),geoPoints.get(startIdx),geoPoints.get(stopIdx) );
				if( weigth > max )
				{
					max = weigth;
					max_index = i;
				}
			}
			// Example: with threshold 50, a farthest distance of 50 keeps that point and recurses,
			// while 49 clears all interior points of this range.
			if( max >= weightCompareValue )
			{
				calcGeoPointsCompressWeightFlag( geoPoints, weightFlags, startIdx, max_index, weightCompareValue );
				calcGeoPointsCompressWeightFlag( geoPoints, weightFlags, max_index, stopIdx, weightCompareValue );
			}else{
				for( i=startIdx+1; i<stopIdx; i++ )
				{
					weightFlags[i] = 0;
				}
			}
		}
		return 0;
	}
	
	//压缩形状点
	private static int compressShapePoints( ArrayList<GeoPoint> shapePoints,
			ArrayList<GeoPoint> retPoints,
			long weight
			)
	{
		int point_count = shapePoints.size();
		if ( 2 <= point_count )
		{
			// Every flag starts at 1, so any point that no clearing step reaches survives. Kept
			// points are appended to retPoints in their original order, without clearing it first.
			int[] weightFlag = new int[ point_count ];
			int i;
			for( i=0; i<point_count; i++ )
			{
				weightFlag[i] = 1;
			}
			calcGeoPointsCompressWeightFlag( shapePoints, weightFlag, 0, point_count-1, weight );
			int count = 0;
			for( i=0; i<point_count; i++ )
			{
				if( weightFlag[i] > 0 )
				{
					retPoints.add( shapePoints.get(i) );
					count++;
				}
			}
			return count;
		}else{
			// Fewer than two points leaves retPoints untouched.
			return -1;
		}
	}
	
	//判断一条线段是否和矩形框有相交或在矩形框内
	static public boolean isLineCrossingRect( 
			Point point0, 
			Point point1, 
			int width, 
			int height )
	{
		// Compares bounding boxes only. It is true when the segment's x range overlaps the open
		// interval (0, width) and its y range overlaps (0, height), so a diagonal passing outside
		// a corner can still return true.
		return ((point0.x > 0 ||
				 point1.x > 0) && 
				(point0.x < width ||
				 point1.x < width)) &&
				((point0.y > 0 ||
				  point1.y > 0) &&
				 (point0.y < height ||
				  point1.y < height));	
	}
	
	static public int compressShapePointsByScale( 
			ArrayList<GeoPoint> shapePoints,
			int zoomLevel,
			ArrayList<GeoPoint> retPoints )
	{
		// Returns -1 only for a null list. A shape of fewer than two points still returns 0, with
		// retPoints left empty after the clear.
		if( shapePoints != null && retPoints != null )
		{
			retPoints.clear();
			long weight = getScaleCompressWeight(zoomLevel);
			compressShapePoints( shapePoints, retPoints, weight );
			return 0;
		}else{
			return -1;
		}
	}

	/**
	 * Returns null when the asset cannot be opened or decoded; the exception is only printed.
	 */
	static public Bitmap loadBmpFromAsset( Context context, String srcName ){
		Bitmap bitmap = null;
		try {
			InputStream is;
			AssetManager assetManager = context.getAssets();
			is = assetManager.open(srcName);
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	/**
	 * Reflective BitmapDrawable(Resources, Bitmap) constructor, looked up on first use and then
	 * reused by loadBmp and loadBmpRotate.
	 */
	private static Constructor<?> mConstructor = null;
	/**
	 * SDK level, parsed once from Build.VERSION.SDK when the class loads.
	 */
	private static final int mVersionSdk = Integer.parseInt(Build.VERSION.SDK);
	public static Drawable loadBmp( Context ctx, String sFileName )
	{
		Object oret = null;
		Drawable drabmp = null;
		try {
			InputStream is;
			AssetManager assetManager = ctx.getAssets();
			is = assetManager.open(sFileName);
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			// Below level 4 the one-argument constructor is used; otherwise the Resources-taking
			// one, so the drawable takes its density from ctx's resources. Any failure yields
			// null.
			if( mVersionSdk < 4 )
			{
				drabmp = new BitmapDrawable( bitmap );
			}else{
				Resources resources = ctx.getResources();
				if( mConstructor == null )
				{
					Class<?> bitmapDraw_class = Class.forName( "android.graphics.drawable.BitmapDrawable" );
					mConstructor = bitmapDraw_class.getConstructor( Resources.class, Bitmap.class );
				}
				oret = mConstructor.newInstance( resources, bitmap );
				drabmp = (Drawable)oret;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return drabmp;
	}
	
	public static Drawable loadBmpRotate( Context ctx, String sFileName, float rotateAngle )
	{
		Object oret = null;
		Drawable drabmp = null;
		try {
			InputStream is;
			AssetManager assetManager = ctx.getAssets();
			is = assetManager.open(sFileName);
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			Matrix mt = new Matrix();
			mt.reset();
			// setRotate turns the image by rotateAngle degrees; createBitmap sizes the output to
			// the rotated bounds, with filtering on.
			mt.setRotate( rotateAngle );
			Bitmap bitmapout = Bitmap.createBitmap( bitmap, 0, 0, 
					bitmap.getWidth(), bitmap.getHeight(), mt, true );
			if( mVersionSdk < 4 )
			{
				drabmp = new BitmapDrawable( bitmapout );
			}else{
				Resources resources = ctx.getResources();
				if( mConstructor == null )
				{
					Class<?> bitmapDraw_class = Class.forName( "android.graphics.drawable.BitmapDrawable" );
					mConstructor = bitmapDraw_class.getConstructor( Resources.class, Bitmap.class );
				}
				oret = mConstructor.newInstance( resources, bitmapout );
				drabmp = (Drawable)oret;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return drabmp;
	}
	
	public static int calcFastDistance( GeoPoint stStart, GeoPoint stEnd )
	{
		// Null endpoints count as zero distance, so calcPolylineDistance adds nothing for such
		// pairs.
		if(stStart==null || stEnd==null)
			return 0;
		
		// Planar distance in E6/10 units with no latitude correction; the int spans are
		// integer-divided before becoming doubles. Example: spans 300 and 400 become 30 and 40,
		// giving 50.
		double dLatSpan = (stStart.getLatitudeE6() - stEnd.getLatitudeE6())/(10);
		double dLonSpan = (stStart.getLongitudeE6() - stEnd.getLongitudeE6())/(10);

		return (int)Math.sqrt(dLatSpan*dLatSpan + dLonSpan*dLonSpan);
	}
	
	public static int calcPolylineDistance( ArrayList<GeoPoint> stPointList )
	{
		int nOffset = 0;
		
		// Sums consecutive segment lengths; a list of zero or one point gives 0.
		for( int i = 0; i < stPointList.size()-1; i++ )
		{
			nOffset += calcFastDistance( stPointList.get(i), stPointList.get(i+1) );
		}
		
		return nOffset;
	}
	
	/**
	 * Little-endian, with b0 as the lowest byte: b0=0x01, b1=0x02 and the rest 0 give 0x0201 =
	 * 513.
	 */
	public static long byteTolong( byte b0, byte b1, byte b2, byte b3 )
	{
		long ret = (b0 & 0xff) | (b1 & 0xff) << 8 | (b2 & 0xff) << 16 | b3 << 24;
		return ret;
	}
	
	public static int byteToint( byte b0, byte b1, byte b2, byte b3 )
	{
		// b3 is not masked, so its sign carries into the result, making it a signed 32-bit value.
		int ret = (b0 & 0xff) | (b1 & 0xff) << 8 | (b2 & 0xff) << 16 | b3 << 24;
		return ret;
	}
	
	public static short byteToshort( byte b0, byte b1 )
	{
		// Little-endian, with b1 as the high byte; the cast back to short keeps the sign.
		short ret = (short)((b0 & 0xff) | (b1 & 0xff) << 8 );
		return ret;
	}
	
	public static void intTobyte( int value, byte[] aryBuf, int index )
	{
		// Writes the four bytes lowest first at index through index+3, so aryBuf needs room for
		// all four.
		aryBuf[index] = (byte)(value & 0xff);
		aryBuf[index+1] = (byte)(value >> 8 & 0xff);
		aryBuf[index+2] = (byte)(value >> 16 & 0xff);
		aryBuf[index+3] = (byte)(value >> 24 & 0xff);
	}
	
	public static void shortTobyte( short value, byte[] aryBuf, int index )
	{
		// Writes the two bytes lowest first at index and index+1.
		aryBuf[index] = (byte)(value & 0xff);
		aryBuf[index+1] = (byte)(value >> 8 & 0xff);
	}
	
	public static String getSDPath(){ 
        File sdDir = null; 
        // The external storage root is returned only while it is mounted, otherwise null; the path
        // is also printed to standard output.
        boolean sdCardExist = Environment.getExternalStorageState()   
                            .equals(Environment.MEDIA_MOUNTED);   //判断sd卡是否存在 
        if(sdCardExist)   
        {                               
          sdDir = Environment.getExternalStorageDirectory();//获取跟目录 
          System.out.println( sdDir.toString() );
          return sdDir.toString();
        }else{
        	return null; 
        }
    } 
	
	public static void printToFile( String fileName, String content )
	{
		// Appends content, in the platform default charset, to cenmapapi/fileName under the
		// storage root, creating the folder and file when absent. Without storage it does nothing,
		// and errors are only printed.
		String path = getSDPath();
		if( path != null )
		{
			FileOutputStream fout;
			try {
				File dirFile = new File( path + "/cenmapapi" );
		        if( !dirFile.exists() ){
		        	dirFile.mkdir();
		        }
				path = path + "/cenmapapi/" + fileName;
				File file = new File(path);
				if( !file.exists() )
				{
					file.createNewFile();
				}
				fout = new FileOutputStream(file,true);
				byte bytes[] = content.getBytes();
				fout.write( bytes, 0, bytes.length );
				fout.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static double calcAngleBy2Point( int nStartPosX, int nStartPosY, int nEndPosX, int nEndPosY )
	{
		// Bearing in degrees from +Y toward +X via atan2(dx, dy). From (0,0), (1,1) gives 45,
		// straight +X gives 90, straight −X gives −90, straight −Y gives 180, and equal points
		// give 0.
		double dRet = 0;
		
		long nLatitude = nEndPosY - nStartPosY;
		long nLongitude = nEndPosX - nStartPosX;
		if( 0 == nLatitude )
		{
			if( nLongitude > 0 )
			{
				dRet = 90;
			}
			else if( nLongitude < 0 )
			{
				dRet = -90;
			}
			else
			{
				dRet = 0;
			}
		}
		else if( 0 == nLongitude )
		{
			if( nLatitude <= 0 )
			{
				dRet = 180;
			}
			else
			{
				dRet = 0;
			}
		}
		else
		{
			dRet = Math.atan2(nLongitude, nLatitude)*180.0/3.1415926;
		}

		return dRet;
	}
	
	public static double convertE62LonLat( int value ){
		// Divides by 1e6·LV; with LV 1, 1500000 gives 1.5.
		double ret = value/(1000000*MapConfig.LV);
		return ret;
	}
	
	public static int convertLonLat2E6( double fValue ){
		// Multiplies by 1e6·LV and truncates toward zero; with LV 1, 1.5 gives 1500000.
		int nRet = (int)(fValue * 1000000 * MapConfig.LV);
		return nRet;
	}
}
