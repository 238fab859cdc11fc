/*
 * Draws a route on the map as a line colored by speed, with direction arrows along it. setData
 * supplies the geo points, and size, speed, context and mv must be set before draw runs. draw
 * projects each point to pixels and draws nothing unless mapContainPoint finds one on screen. It
 * then strokes a wide white line, lays a narrower colored line over it, and places arrow bitmaps
 * from an asset, rotated by calAngle, along each segment. distance carries arrow spacing across
 * segments and is reset at the start of each visible draw.
 */
package com.vallavia;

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

import rocket.travel.hmi.Main;

public class CNOverlayTrack extends CNMKOverlay {
    /**
     * Map view whose bounds and projection mapContainPoint uses.
     */
    public CNMKMapView mv;
    public Context context;
    GeoPoint[] mGeoPoints;
    /**
     * Number of leading points drawn; must not exceed the length of mGeoPoints.
     */
    public int size;
    public int speed;
    /**
     * Pixels covered since the last start-of-segment arrow; reaching 30 draws one.
     */
    public int distance= 0;
    public int id=0;
    public String username="";
    public String avatar="";
    Bitmap bmppop=null;
    public void setData(GeoPoint[] pointList) {
        mGeoPoints = pointList;
    }

    @Override
    public void draw(Canvas canvas, CNMKMapView mapView, boolean shadow) {
        // Read before the visibility check, so mGeoPoints needs at least one point even when size
        // is 0.
        Point pos = mapView.getProjection().toPixels(mGeoPoints[0], null);

            if(mapContainPoint(size)){
            distance = 0;
            Paint bottomPaint = new Paint();
            bottomPaint.setColor(0xffffffff);
            bottomPaint.setStrokeWidth(DensityUtil.dip2px(context, 17));
            bottomPaint.setStrokeCap(Paint.Cap.ROUND);
            bottomPaint.setAntiAlias(true);

            Paint mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setStrokeWidth(DensityUtil.dip2px(context, 11));
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            Paint line = new Paint();
            line.setStrokeWidth(DensityUtil.dip2px(context, 2));
            line.setColor(0xffffffff);
            // Speed 15 gives red, 30 orange (20 and 40 are included), 45 green.
            if(speed<20)
            {
                mPaint.setARGB(250, 255, 0, 0);
            }
            if(speed>=20&&speed<=40)
            {
                mPaint.setARGB(250, 255, 126, 0);
            }
            if(speed>40)
            {
                mPaint.setARGB(250, 50, 178, 0);
            }
            float f= Main.nowWidth/480.0f;

            int nPreX = pos.x;
            int nPreY = pos.y;
            // 连接坐标点的线 加宽颜色
            Point [] points_px=new Point[size];
            Point posx= new Point();
            for (int i = 1; i < size; i++) {
                posx = mapView.getProjection().toPixels(mGeoPoints[i], null);
                points_px[i]=posx;
                int x = posx.x;
                int y = posx.y;
                // The 17dp white pass goes first so the 11dp colored pass over it leaves a 3dp
                // white edge on each side.
                canvas.drawLine(nPreX, nPreY, x, y, bottomPaint);
                nPreX = x;
                nPreY = y;
            }
            nPreX = pos.x;
            nPreY = pos.y;
            // 连接坐标点的线 主色调
            for (int i = 1; i < size; i++) {
                posx = points_px[i];
                int x = posx.x ;
                int y = posx.y;
                canvas.drawLine(nPreX, nPreY, x, y, mPaint);
                nPreX = x;
                nPreY = y;
            }
            nPreX = pos.x ;
            nPreY = pos.y ;

            Bitmap bmp = getBitmapAsset("sanjiao.png");

            int this_dis=0;

            for (int i = 1; i < size; i++) {
                posx = points_px[i];
                int x = posx.x;
                int y = posx.y;
                // Truncated pixel length; from (0,0) to (90,40) gives sqrt(9700), about 98.
                this_dis= (int) Math.sqrt((x - nPreX) * (x - nPreX) + (y - nPreY) * (y - nPreY));
                // Arrows are placed inside a segment only when it is at least 60 px long: for 98
                // px, 98/30=3, so k=1 and 2 put arrows 30 and 60 px along it. A 50 px segment gets
                // none here.
                if(this_dis/30>=2)
                {
                    for (int k = 1; k < (this_dis / 30); k++) {//每30个像素画一个箭头
                        Point point_end = drawALine(nPreX, nPreY, x, y, k * 30);
                        double degrees = calAngle(nPreX, nPreY, x, y);
                        Bitmap bmp1 = rotate(bmp, (float) degrees);

                        // Drawn 5 px up and left of the computed point.
                        canvas.drawBitmap(bmp1, point_end.x - 5, point_end.y - 5, null);
                        bmp1.recycle();
                        System.gc();
                        // rotate recycles its input when it returns a new bitmap, so the asset is
                        // decoded again before the next rotation.
                        bmp=getBitmapAsset("sanjiao.png");
                    }
                }
                //每个点在全局range内进行画上箭头方向
                distance = distance + this_dis;

                // Short segments add up: three 12 px segments reach 36 on the third, which puts an
                // arrow at that segment's start and resets the count.
                if (distance >= 30)
                {

                    double degrees = calAngle(nPreX, nPreY, x, y);
                    Bitmap bmp1 = rotate(bmp, (float) degrees);
                    canvas.drawBitmap(bmp1, nPreX - 5, nPreY - 5, null);
                    distance=0;
                }

                nPreX = x;
                nPreY = y;
                bmp=getBitmapAsset("sanjiao.png");
            }
        }
    }

    /**
     * Returns the screen heading from (x1,y1) to (x2,y2) in degrees clockwise from up, with y
     * growing downward: up 0, right 90, down 180, left 270. For example, (0,0) to (10,10) takes
     * the y1<y2, x1<x2 branch: 90+45=135. Equal points give 0.
     */
    public double calAngle(int x1,int y1,int x2,int y2)
    {
        double angle=0;

        // x1,y1 原点坐标位置 x2,y2 目标坐标位置
        // 如果两点x坐标相同
        if(x1==x2)
        {
            if(y2>y1)
            {
                angle = 180;
            }
            else
            {
                angle = 0;
            }
        }
        else if(y1<y2)
        {
            if(x1<x2)
            {
                angle =  90 + Math.atan((double)(y2-y1)/(x2-x1))*180/Math.PI;
            }
            else
            {
                angle = 270 - Math.atan((double)(y2-y1)/(x1-x2))*180/Math.PI;
            }
        }
        else
        {
            if(x1<x2)
            {
                angle =  90 - Math.atan((double)(y1-y2)/(x2-x1))*180/Math.PI;
            }
            else
            {
                angle = 270 + Math.atan((double)(y1-y2)/(x1-x2))*180/Math.PI;
            }
        }
        return angle;
    }

    /**
     * Rotates about the bitmap center with filtering. When a new bitmap results, the input is
     * recycled and must not be used again. Zero degrees, a null input or an OutOfMemoryError
     * return the input as it is.
     */
    public Bitmap rotate(Bitmap b, float degrees) {
        if (degrees != 0 && b != null) {
            Matrix m = new Matrix();
            m.setRotate(degrees, (float) b.getWidth() / 2, (float) b
                    .getHeight() / 2);
            try {
                Bitmap b2 = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b
                        .getHeight(), m, true);
                if (b != b2) {
                    b.recycle();
                    b = b2;
                }
            } catch (OutOfMemoryError ex) {
                // 内存不足时返回原始Bitmap
                return b;
            }
        }
        return b;
    }
    /**
     * Returns true at the first of the first size points whose pixel lies strictly inside mv's
     * left, right, top and bottom. Points on an edge don't count, and size 0 returns false.
     */
    public boolean mapContainPoint(int size) {
        // mv 为mapview对象
        int l = mv.getLeft();
        int r = mv.getRight();
        int t = mv.getTop();
        int b = mv.getBottom();

        // 判断线路上所有点的坐标是否在mapview上，其中有一个在，就画轨迹
        for (int i = 0; i < size; i++) {
            Point point = mv.getProjection().toPixels(mGeoPoints[i], null);
            if (point.x > l && point.x < r && point.y > t && point.y < b) {
                return true;
            }

        }
        return false;
    }
    /**
     * Copies bitmap into a new 256x256 RGB_565 image at the origin and writes a fixed black label
     * at x 30, y 100 plus 3dp. Source pixels beyond 256 are cut off.
     */
    private Bitmap drawTextAtBitmap(Bitmap bitmap, String content) {

        Bitmap newbit = Bitmap.createBitmap(256,256, Bitmap.Config.RGB_565);   //创建一个空的Bitmap.

        Canvas canvas = new Canvas(newbit);
        Paint paint = new Paint();
        canvas.drawBitmap(bitmap, 0, 0, paint); //在 0，0坐标开始画入src
        paint.setColor(Color.BLACK);          // 设置颜色
        String name = "test" ;
        canvas.drawText(name, 30,DensityUtil.dip2px(context, 3)+100,paint);

        canvas.save(Canvas.ALL_SAVE_FLAG);              //保存全部图层
        canvas.restore();                                        //恢复
        return  newbit;
    }

    /**
     * Decodes an asset image by name. An open failure is printed, not thrown, and the stream is
     * closed after decoding only if it was opened.
     */
    public Bitmap getBitmapAsset(String picname)
    {
        InputStream is=null;
        try
        {
            is = context.getResources().getAssets().open(picname);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        Bitmap bmp = BitmapFactory.decodeStream(is);
        if (is != null)
        {
            try
            {
                is.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return bmp;
    }


    /**
     * Returns the point value pixels from (x1,y1) toward (x2,y2), truncated to ints. From (0,0) to
     * (90,40) with value 30, dis is about 98.5, which gives (27,12). draw calls it only for
     * segments of at least 60 px.
     */
    public Point drawALine(int x1,int y1,int x2,int y2,int value)
    {
        double dis= Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
        int end_x=(int) (x1 + (value/dis) * (x2 - x1));
        int end_y=(int) (y1 + (value/dis) * (y2 - y1));
        Point point_end=new Point(end_x,end_y);
        return point_end;
    }





    /**
     * Scales both axes by scale: 0.5 turns 200x100 into 100x50.
     */
    private static Bitmap resizeBitmap(Bitmap bitmap, float scale) {
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
        return resizeBmp;
    }




}
