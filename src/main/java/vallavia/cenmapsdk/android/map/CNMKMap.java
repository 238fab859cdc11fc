/*
 * A map view that shows a pre-rendered map bitmap (the stage) and turns touch input into panning,
 * pinch zoom, double-tap zoom, long presses and overlay taps. onTouchEvent and onDraw share state:
 * drag offsets, a scale ratio with its centre, and the mDrawAction state. Touch handlers update
 * that state and call invalidate, and onDraw reads it to draw the stage shifted or scaled. When a
 * gesture or zoom animation ends, the new centre and zoom are handed to CNMKMapMgr. When
 * mMapRawBufferUpdate is set, the manager re-renders into the stage and the overlays are painted
 * over it. Key and trackball events, and taps, are offered to overlays from the last in the list
 * to the first.
 */
package vallavia.cenmapsdk.android.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import vallavia.cenmapsdk.android.GeoPoint;
import vallavia.cenmapsdk.android.control.CNMKMapMgr;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

public class CNMKMap extends View{
	/**
	 * Its ordinal picks the order in which the overlay layer and the other layer are painted onto
	 * a freshly rendered stage in onDraw.
	 */
	private CNMKMapView.ReticleDrawMode mReticleDrawMode = CNMKMapView.ReticleDrawMode.ReticleDrawMode1;
	private Paint mPaint = null;
	private CNMKMapMgr mMapMgr = null;
	protected boolean mInitRouteLine = false;
	/**
	 * Set during ACTION_MOVE by isLongPressed. It is cleared once the event has been handed to the
	 * map view, and again on ACTION_UP.
	 */
	private boolean mIsLongPressed=false;
	/**
	 * Limits the long-press test to moves made before a long press is found in the current
	 * gesture. ACTION_UP resets it.
	 */
	private boolean isfirstMove=true;
	private long eventTime;
	private long lastDownTime;
	/**
	 * mapView must not be null, because its manager is read before any check. Before layout the
	 * view's size is 0, so adjustBoundary returns at once and onLayout allocates the stage later.
	 */
	public CNMKMap(Context context, CNMKMapView mapView) {
        super(context);
        mMapView = mapView;
        mPaint = new Paint();
        mPaint.setColor(Color.GRAY);
        mPaint.setStyle(Paint.Style.STROKE);
        mMapMgr = mMapView.mMgr.getMapMgr();
        mOverlays = new CNMKArrayList<CNMKOverlay>(mMapView);
        if(mMapView != null && mStageBmp == null){
        	adjustBoundary(mMapView.getLeft(),mMapView.getTop(), mMapView.getWidth(),mMapView.getHeight());
        }
	}

	/**
	 * Rounds the size and tells the map manager the stage size. It then allocates two RGB_565
	 * buffers of that size: the stage and a spare swapped in during direct zoom. Non-positive
	 * sizes are ignored.
	 */
	void adjustBoundary(int left, int top, int width, int height){
		if(height <= 0 || width <= 0) return;
		// round the stage size up to a multiple of 4
		int stageWidth = (width + 3)/4*4, stageHeight = (height + 3)/4*4;
        // An unchanged rounded size skips reallocation. For example, 481x799 becomes 484x800, and
        // a later layout of 483x800 also rounds to 484x800 and returns here.
        if(mStageWidth == stageWidth && mStageHeight == stageHeight)
        	return;
        mMapView.mMgr.getMapMgr().setMapStageSize(stageWidth, stageHeight);
        mTmpStageBmp = Bitmap.createBitmap(stageWidth, stageHeight, Bitmap.Config.RGB_565);
        mTmpCanvas =new Canvas(mTmpStageBmp); 
        mStageBmp = Bitmap.createBitmap(stageWidth, stageHeight, Bitmap.Config.RGB_565);
        mStage = new Canvas(mStageBmp);
        mStageWidth = stageWidth;
        mStageHeight = stageHeight;
	}
	
	/**
	 * Fills with gray, then draws the stage moved by the drag offset. When scaled, it scales about
	 * (mCenterScrX, mCenterScrY) first and then translates. With ratio 2 and centre (240,400),
	 * stage pixel (250,400) lands at (260,400) before the offset.
	 */
	protected void drawMapLevel(Canvas canvas){
		canvas.drawRGB(192,192,192);
		Matrix mt = new Matrix();
		if(mStageBmp != null){
			if (mScaleRatio != 1){
	        	double dis = Math.abs(mScaleRatio);
	        	mt.postScale((float)dis,(float) dis,mCenterScrX,mCenterScrY);
	        	mt.postTranslate(mOffsetX, mOffsetY);
	        	canvas.drawBitmap(mStageBmp, mt, null);
	        } else{
	        	canvas.drawBitmap(mStageBmp, mOffsetX, mOffsetY, null);
	        }
		}
		
	}
	private void drawOtherLevel(Canvas canvas){
	}
	private void drawOverlaysLevel(Canvas canvas){
        // nanoTime times 1000 over 1e9 is nanoTime over 1e6, giving milliseconds.
        long curTime = System.nanoTime() * 1000 / 1000000000L;
        // Overlays are drawn in list order, so later entries paint over earlier ones.
        for (Iterator<CNMKOverlay> it = mOverlays.iterator(); it.hasNext();) {
            CNMKOverlay ios = (CNMKOverlay) it.next();
            ios.draw(canvas, this.mMapView, false, curTime);            
        }
	}
	
	/**
	 * Adds the requested level change to any pending change and switches onDraw into its animated
	 * direct-zoom branch. A centre of (0,0) means the stage centre, e.g. (242,400) for a 484x800
	 * stage. It reads mStageBmp, so it needs layout to have happened first.
	 */
	public void zoom(int plusorminus, int center_pos_x, int center_pos_y){
		mNeedZoomSpan += plusorminus;
		mDrawAction = DRAW_ACTION_DIRECT_ZOOM;
		if(center_pos_x == 0 && center_pos_y == 0){
			mCenterScrX = mStageBmp.getWidth()/2;
			mCenterScrY = mStageBmp.getHeight()/2;
		} else{
			mCenterScrX = center_pos_x;
			mCenterScrY = center_pos_y;
		}
		invalidate();
	}
	/**
	 * Used by every onDraw branch, and by the direct zoom to copy the scaled frame into the spare
	 * buffer.
	 */
	protected void drawMap(Canvas canvas){
		canvas.drawRGB(226, 226, 226);
		drawMapLevel(canvas);
		if(!mIsDrawOverlayWhenZooming && mScaleRatio != 1)
			;
		else{
			
		}
	}
	@Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Recomputes the stage from the new bounds on every layout pass. adjustBoundary returns
        // early when the rounded size is the same.
        adjustBoundary(l,t,r-l,b-t);
	}
	/**
	 * States for onDraw. COMMON is normal drawing. TOW_POINT_TOUCHING shows a live pinch.
	 * TWO_POINT_TOUCHED animates to a whole zoom level after a finger lifts. DIRECT_ZOOM animates
	 * a zoom() request.
	 */
	private static final int DRAW_ACTION_COMMON = 0;
	private static final int DRAW_ACTION_TOW_POINT_TOUCHING = 1;
	private static final int DRAW_ACTION_TWO_POINT_TOUCHED = 2;
	private static final int DRAW_ACTION_DIRECT_ZOOM = 3;
	
	//zoom
	private Bitmap mTmpStageBmp = null;
	private Canvas mTmpCanvas = null;
	/**
	 * Holds the rendered map. mStage draws into it; mMapMgr.render fills it, and overlays are
	 * painted onto it.
	 */
	private Bitmap mStageBmp = null;
	private Canvas mStage = null;
	private int mStageWidth = 0, mStageHeight = 0;
	/**
	 * When true and no finger is down, the next onDraw re-renders the stage and resets the offsets
	 * and scale.
	 */
	boolean mMapRawBufferUpdate = false;
	
    private int mTouchActionDownX = 0;
    private int mTouchActionDownY = 0;
    private int mPreTouchActionUpX = 0;
    private int mPreTouchActionUpY = 0;
    private CNMKMapView mMapView = null;
    private List<CNMKOverlay> mOverlays = null;
    /**
     * Drag offset in pixels from the down point, applied when the stage is drawn. It is reset on
     * down, up, re-render and after a zoom is applied.
     */
    int mOffsetX =0;
    int mOffsetY=0;
    private boolean mTouchActionDowned = false;
    /**
     * Counters and times for double-tap detection within a 1000 ms window.
     */
    private long mContinuousClickCount = 0;
    private long mContinuousClickFirstTimeMillis = 0;
    private long mContinuousClickLastTimeMillis = 0;

    /**
     * Scale of the stage relative to the screen, where 1 means unscaled. A pinch sets it to the
     * current finger half-distance over the starting half-distance.
     */
    double mScaleRatio = 1;
    private int mDrawAction = DRAW_ACTION_COMMON;
    int mCenterScrX = 0;
    int mCenterScrY = 0;
    /**
     * Number of zoom levels still pending for direct zoom. It is added to the manager's zoom when
     * the animation finishes.
     */
    private int mNeedZoomSpan = 0;
    private boolean mIsDrawOverlayWhenZooming = false;
    private float mFirstTouchPointX,mFirstTouchPointY;
    private float mSecondTouchPointX,mSecondTouchPointY;
    private float mCurFirstSecondTouchPointLenghHalf, mPreFirstSecondTouchPointLenghHalf;
    
    /**
     * Reflective handles for the multi-touch MotionEvent methods, looked up on the first touch
     * event when SDK is above 4.
     */
    private Method mMethodMotionEvent_getPointerCount = null;
    private Method mMethodMotionEvent_getY = null;
    private Method mMethodMotionEvent_getX = null;
    @Override
    protected void onDraw(Canvas canvas) {
    	mMapView.subViewLayout();
    	boolean zoomComplete = false;
    	int zoom_level,zoom_span;
    	double log = 0;
    	// Every branch sets zoomComplete, so the loop runs once per call. Animation continues
    	// through postInvalidate requesting another frame.
    	while(!zoomComplete){
            switch(mDrawAction){
            case DRAW_ACTION_DIRECT_ZOOM:
            	// The integer part of log2 of the ratio picks the step. Zooming out with span -1
            	// from ratio 1 steps 0.05 per frame, and the exit test waits for the ratio to fall
            	// to 0.5 or below: about ten frames.
            	log = Math.log(mScaleRatio)/Math.log(2);
            	if(mNeedZoomSpan > 0){
            		mScaleRatio += (double)(Math.pow(2, (int)log))/10.0;
            	} else if(mNeedZoomSpan < 0){
            		mScaleRatio -= (double)(Math.pow(2, (int)log))/20.0;
            	}
            	// While the ratio is still short of its target, draw this frame and schedule
            	// another.
            	if((mScaleRatio > 0 && mScaleRatio < mNeedZoomSpan*2)||(mNeedZoomSpan < 0 && mScaleRatio > -1.0f/(mNeedZoomSpan*2))){
                	drawMap(canvas);
                	postInvalidate();
                	zoomComplete = true;
                	break;
                }
                
               	// Final frame: draw it on screen, then draw the same scaled image into the spare
               	// buffer and swap buffers. The stage then holds the zoomed picture unscaled until
               	// the manager renders again.
               	drawMap(canvas);
               	//draw canvas to img, to show final result of zooming
               	mTmpCanvas.drawRGB(255, 255, 255);
            	drawMap(mTmpCanvas);

               	Canvas tmp = mTmpCanvas;
               	mTmpCanvas = mStage;
               	mStage = tmp;
               	
               	Bitmap tmpBmp = mStageBmp;
               	mStageBmp = mTmpStageBmp;
               	mTmpStageBmp = tmpBmp;
                
               	// Passes the zoom centre's displacement from the stage centre plus the new level.
               	// Zooming about (342,400) on a 484x800 stage with no drag gives (100,0).
               	mMapMgr.moveMapCenterAndZoom(mCenterScrX+mOffsetX-mStageWidth/2, mCenterScrY+mOffsetY-mStageHeight/2,
            			mMapMgr.getZoom() + mNeedZoomSpan);
            	zoomComplete = true;
            	// Reset so later frames draw the stage unscaled and unshifted.
            	mDrawAction = DRAW_ACTION_COMMON;
            	mNeedZoomSpan = 0;
            	mScaleRatio = 1;
            	mOffsetX = 0;
            	mOffsetY = 0;
            	mMapView.updateZoom(mMapMgr.getZoom());
            	break;

            case DRAW_ACTION_TOW_POINT_TOUCHING:
            	// mScaleRatio is kept current by onTouchEvent during the pinch.
            	drawMap(canvas);
            	zoomComplete = true;
            	break;
            case DRAW_ACTION_TWO_POINT_TOUCHED:
                // Rounds log2 of the ratio to the nearest whole level, then moves log toward it by
                // 0.1 per frame. For ratio 1.5, log is 0.585, the level is 1 and the span is 4, so
                // log becomes 0.685 and the ratio 1.608. Frames repeat until the span truncates to
                // 0.
                log = Math.log(mScaleRatio)/Math.log(2);
                if(log >= 0)
                	zoom_level = (int)(0.5 + log);
                else
                	zoom_level = (int)(-0.5 + log);
                zoom_span = (int)((zoom_level - log)*10.0);
                if (zoom_span!=0){
                	if(zoom_span > 0){
                		log = log+0.1;
                		--zoom_span;
                	} else{
                		log = log-0.1;
                		++zoom_span;
                	}
                	mScaleRatio = Math.pow(2, log);
                	drawMap(canvas);
                	if(mScaleRatio == 0){
                    	mMapMgr.moveMapCenterAndZoom(mCenterScrX+mOffsetX-mStageWidth/2, mCenterScrY+mOffsetY-mStageHeight/2,
                    			mMapMgr.getZoom() + zoom_level);
                    	mMapView.updateZoom(mMapMgr.getZoom());
                    	mDrawAction = DRAW_ACTION_COMMON;
                	}
                	
                 	postInvalidate();
                 	zoomComplete = true;
                } else{
                	// Snap to the exact power of two and apply the level change. When log is
                	// exactly 0 the manager is not called; a small pinch that rounds to level 0
                	// still recentres on the pinch midpoint.
                	mScaleRatio = Math.pow(2,zoom_level);
                	drawMap(canvas);
                	if(log != 0){
                    	mMapMgr.moveMapCenterAndZoom(mCenterScrX+mOffsetX-mStageWidth/2, mCenterScrY+mOffsetY-mStageHeight/2,
                    			mMapMgr.getZoom() + zoom_level);
                    	mMapView.updateZoom(mMapMgr.getZoom());
                	}
                	mDrawAction = DRAW_ACTION_COMMON;
                }
             	zoomComplete = true;
            	break;
            case DRAW_ACTION_COMMON:
            default:
                // Re-rendering waits until no finger is down, so a drag in progress keeps showing
                // the old stage shifted.
                if(mMapRawBufferUpdate && !mTouchActionDowned){
                	mMapMgr.render(mStage);
                	mOffsetX = 0;
                	mOffsetY = 0;
                	mMapRawBufferUpdate = false;
                	mScaleRatio = 1;
                	
                	// drawOtherLevel has an empty body, so each case paints the overlays once onto
                	// the stage.
                	switch(mReticleDrawMode.ordinal())
                	{
                	case 0:
                		drawOverlaysLevel(mStage);
                		break;
                	case 1:
                		drawOverlaysLevel(mStage);
                		drawOtherLevel(mStage);
                		break;
                	case 2:
                		drawOtherLevel(mStage);
                		drawOverlaysLevel(mStage);
                		break;
                	default:
                		drawOtherLevel(mStage);
                		drawOverlaysLevel(mStage);
                	}
                }
                else if(mInitRouteLine)
                {
                	// Animates to a point one unit of latitude E6 north of the centre. The flag is
                	// then cleared, so this runs once per setting.
                	GeoPoint desGeoPoint=new GeoPoint(mMapView.getCenter().getLatitudeE6()+1, mMapView.getCenter().getLongitudeE6());
                	mMapView.getController().animateTo(desGeoPoint );
                	mInitRouteLine=false;
                }
                drawMap(canvas);
                zoomComplete = true;
             	break;
            }
    	}
    }
    
          
         
	@Override
	public void setLongClickable(boolean longClickable) {

		super.setLongClickable(longClickable);
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {

		return super.onKeyLongPress(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) 
    {
		
		int pointCount = 0; 
		// SDK 4 or lower is treated as single touch. If reflection fails, pointCount stays 0 and
		// the event is handled as single touch.
		int sdkRelease = Integer.parseInt(Build.VERSION.SDK);
		if(sdkRelease <= 4){
			pointCount = 1;
		} else {
			try {
				if (null == mMethodMotionEvent_getPointerCount) {
					Class<?> motionEventClass = Class.forName("android.view.MotionEvent");
					mMethodMotionEvent_getPointerCount = motionEventClass.getMethod("getPointerCount", (Class<?>[])null);
					mMethodMotionEvent_getX = motionEventClass.getMethod("getX", new Class[]{Integer.TYPE});
					mMethodMotionEvent_getY = motionEventClass.getMethod("getY", new Class[]{Integer.TYPE});
				}
				Object result= mMethodMotionEvent_getPointerCount.invoke(event, (Object[])null);
				pointCount = (Integer)result;
			}catch (Exception ex) {
				ex.printStackTrace();
			}						
		}
				
		// Pinch start needs a half-distance above 30 times the screen density. Fingers at
		// (100,400) and (300,400) give 100, which is above the threshold of 60 at density 2. Later
		// events set the ratio: fingers 400 apart give 200/100 = 2.
		if(pointCount == 2) {
			try {
				Object result = mMethodMotionEvent_getX.invoke(event, new Object[]{Integer.valueOf(0)});
				mFirstTouchPointX = (Float)result;
				result = mMethodMotionEvent_getY.invoke(event, new Object[]{Integer.valueOf(0)});
				mFirstTouchPointY = (Float)result;
				result = mMethodMotionEvent_getX.invoke(event, new Object[]{Integer.valueOf(1)});
				mSecondTouchPointX = (Float)result;
				result = mMethodMotionEvent_getY.invoke(event, new Object[]{Integer.valueOf(1)});
				mSecondTouchPointY = (Float)result;
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			int first_second_point_x_span2 = (int)(mFirstTouchPointX-mSecondTouchPointX);
			first_second_point_x_span2*=first_second_point_x_span2;
			int first_second_point_y_span2=(int)(mFirstTouchPointY-mSecondTouchPointY);
			first_second_point_y_span2*=first_second_point_y_span2;
			mCurFirstSecondTouchPointLenghHalf = (float)Math.sqrt(first_second_point_x_span2 + first_second_point_y_span2)/2.f;
			if(mDrawAction == DRAW_ACTION_COMMON){
				if(mCurFirstSecondTouchPointLenghHalf > 30*mMapView.mMgr.getScreenDensity()) {
					// Clearing this makes ACTION_UP skip panning and tap handling for this
					// gesture. The centre is stored in stage coordinates by removing the drag
					// offset.
					mTouchActionDowned = false;
					mCenterScrX = (int)((mFirstTouchPointX + mSecondTouchPointX)/2-mOffsetX);
					mCenterScrY = (int)((mFirstTouchPointY + mSecondTouchPointY)/2-mOffsetY);
					// record previous radius
					mPreFirstSecondTouchPointLenghHalf = mCurFirstSecondTouchPointLenghHalf;
					mDrawAction = DRAW_ACTION_TOW_POINT_TOUCHING;
				}
			} else{
	            mScaleRatio = mCurFirstSecondTouchPointLenghHalf/mPreFirstSecondTouchPointLenghHalf;
				invalidate();
			}
		} else if(mDrawAction == DRAW_ACTION_TOW_POINT_TOUCHING){
			mDrawAction = DRAW_ACTION_TWO_POINT_TOUCHED;
			invalidate();
		} 
		
		// While any zoom state is active, overlays and panning do not see the event.
		if(mDrawAction != DRAW_ACTION_COMMON)
			return false;

		// Overlays get the event first, from the last in the list to the first.
		for (int i = mOverlays.size() - 1; i >= 0; i--) {
			CNMKOverlay overlay = (CNMKOverlay) mOverlays.get(i);
			if (overlay.onTouchEvent(event, mMapView)) {
				return true;
			}
		}
		switch(event.getAction()) {
        case MotionEvent.ACTION_DOWN:
        {
        	 mTouchActionDownX = (int)event.getX();
        	 mTouchActionDownY = (int)event.getY();
        	 mOffsetX = 0;
        	 mOffsetY = 0;
        	 mTouchActionDowned = true;
        	 lastDownTime = System.currentTimeMillis();
        }
        break;
        case MotionEvent.ACTION_MOVE:

		    eventTime = System.currentTimeMillis();
			if(isfirstMove){
				if(!mIsLongPressed){															
						// Long press means staying within 10 pixels for at least 200 ms after the
						// down.
						mIsLongPressed=isLongPressed(mTouchActionDownX,mTouchActionDownY,event.getX(),event.getY(),lastDownTime, eventTime, 200);
					
				}
				if(mIsLongPressed){
					isfirstMove=false;
				}
			}
		    //    退出长按的具体设置
			if(mIsLongPressed){
				if (mMapView != null) {
					// After a long press the event goes to the map view and the loop exits without
					// panning. isfirstMove stays false until up, so later moves in the gesture
					// pan.
					mMapView.onTouch(this, event);
					mIsLongPressed=false;
					break;
				}else {
					System.out.println("mMapView 为空");
				}
			
			}
			//非长按效果
			if(!mIsLongPressed){
	            // The pan offset is the current point minus the down point. Route markers held in
	            // static fields are reloaded so they follow the shifted map.
	            mOffsetX = (int)event.getX()-mTouchActionDownX;
	            mOffsetY = (int)event.getY()-mTouchActionDownY;
	            
	            if(CNMKOverlayRoute.mMarkerPoint != null)
	            	CNMKOverlayRoute.mMarkerPoint.reloadRouteMarkerPoint(mMapView);
	            
	            if(CNMKNewOverlayRoute.mMarkerPoint != null)
	            	CNMKNewOverlayRoute.mMarkerPoint.reloadRouteMarkerPoint(mMapView);
	            
	            if(CNMKOverlayStepWalk.mMarkerPoint != null)
	            	CNMKOverlayStepWalk.mMarkerPoint.reloadRouteMarkerPoint(mMapView);
	            
	            //地图平移时重新加载所有点路线制作标注
	            invalidate();
			}
        break;
        case MotionEvent.ACTION_UP:
        {
        	isfirstMove=true;
        	mIsLongPressed=false;
             // A pinch cleared mTouchActionDowned, so its release is consumed here.
             if(!mTouchActionDowned)
            	 return true;
            mTouchActionDowned = false;
             if(mOffsetX != 0||mOffsetY != 0){
            	mOffsetX = 0;
                mOffsetY = 0;
            }
       
                int point_x = (int)event.getX();
                int point_y = (int)event.getY();
               // Tap tolerance is 20 density-scaled pixels. Both times start at 0, so the first
               // small tap always counts as 1.
               int max_point_pixel_span = 
                	(int)(20*mMapView.mMgr.getScreenDensity());
                if(mContinuousClickLastTimeMillis - mContinuousClickFirstTimeMillis < 1000 &&
                		Math.abs(point_x - mTouchActionDownX) < max_point_pixel_span &&
                		Math.abs(point_y - mTouchActionDownY) < max_point_pixel_span)
                	++mContinuousClickCount;
                
                if(mContinuousClickCount == 1){
                	mContinuousClickFirstTimeMillis = System.currentTimeMillis();
                } else if(mContinuousClickCount >= 2) {
                	mContinuousClickLastTimeMillis = System.currentTimeMillis();
                	if((mContinuousClickLastTimeMillis - mContinuousClickFirstTimeMillis < 1000 &&
                			Math.abs(mPreTouchActionUpX - point_x) < max_point_pixel_span &&
                			Math.abs(mPreTouchActionUpY - point_y) < max_point_pixel_span)){
                		if(mMapView.getZoomLevel() < mMapMgr.mMaxScale){
                			zoom(1, point_x, point_y);
                		}
                		mContinuousClickCount = 0;
                		mContinuousClickFirstTimeMillis = 0;
                		mContinuousClickLastTimeMillis = 0;
                		break;
                	} else{
                		mContinuousClickCount = 1;
                		mContinuousClickFirstTimeMillis = System.currentTimeMillis();
                		mContinuousClickLastTimeMillis = 0;
                	}
                }
           
            // A move under 10 density-scaled pixels is a tap at the down point. A longer move pans
            // the map by down minus up: dragging from (100,100) to (300,100) passes (-200,0).
            int point_pixel_span = 
            	(int)(10*mMapView.mMgr.getScreenDensity());
            if(Math.abs(mTouchActionDownX - point_x) < point_pixel_span &&
            		Math.abs(mTouchActionDownY - point_y) < point_pixel_span){
            	point_x = mTouchActionDownX;
            	point_y = mTouchActionDownY;
            }
            else
            	mMapMgr.moveMapCenter(mTouchActionDownX - point_x, mTouchActionDownY - point_y);
            
            // Kept for the next double-tap comparison.
            mPreTouchActionUpX = point_x; 
            mPreTouchActionUpY = point_y;
            		
            // Tap dispatch uses a fixed 20 raw pixels. The GeoPoint comes from the raw release
            // point, not the snapped one, and the first overlay whose onTap returns true ends the
            // event.
            if(Math.abs(mTouchActionDownX - point_x) < 20 &&
            		Math.abs(mTouchActionDownY - point_y) < 20){
                for (int i = mOverlays.size() - 1; i >= 0; i--) {
                    CNMKOverlay overlay = (CNMKOverlay) mOverlays.get(i);
                    GeoPoint geoPoint=mMapView.getProjection().fromPixels((int)event.getX(), (int)event.getY());
                    boolean ret=false;
                    
                    if(overlay instanceof CNMKItemizedOverlay){
                    	ret = ((CNMKItemizedOverlay) overlay).onTap(geoPoint,mMapView);
						if (ret) {
	                    	 return true;
	                    }
                    }else{
                    	ret = overlay.onTap(geoPoint,mMapView);
                    	if (ret) {
                    		return true;
                    	}
                    }                   
                }
            } 
        }
        break;
        // Other actions, such as cancel, are reported as unhandled.
        default:
        	return false;
        }
        return true;
    }
	 /**
     * 判断是否是长按事件
     */
    private  boolean isLongPressed(float lastX, float lastY, float thisX,
            float thisY, long lastDownTime, long thisEventTime,
            long longPressTime) {
        // For example, a down at (100,100) and a move to (105,108) after 250 ms with a 200 ms
        // limit gives true; the same move after 150 ms gives false.
        float offsetX = Math.abs(thisX - lastX);
        float offsetY = Math.abs(thisY - lastY);
        long intervalTime = thisEventTime - lastDownTime;
        if (offsetX <= 10 && offsetY <= 10 && intervalTime >= longPressTime) {
            return true;
        }
        return false;
    }

	@Override
	public void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Offered to overlays from last to first, stopping at the first one that handles it. With
		// no overlays, or none handling it, the result is false.
		for (int i = mOverlays.size() - 1; i >= 0; i--) {
			CNMKOverlay overlay = (CNMKOverlay) mOverlays.get(i);
			ret = overlay.onKeyDown(keyCode, event, mMapView);
			if(ret) break;
		}
		return ret;
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		boolean ret = false;
		// Trackball events follow the same last-to-first order as key events.
		for (int i = mOverlays.size() - 1; i >= 0; i--) {
			CNMKOverlay overlay = (CNMKOverlay) mOverlays.get(i);
			ret = overlay.onTrackballEvent(event, mMapView);
			if(ret) break;
		}
		return ret;
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret = false;
		for (int i = mOverlays.size() - 1; i >= 0; i--) {
			CNMKOverlay overlay = (CNMKOverlay) mOverlays.get(i);
			ret = overlay.onKeyUp(keyCode, event, mMapView);
			if(ret) break;
		}
		return ret;
	}
	
    /**
     * Returns the list of {@link CNMKOverlay}s to be displayed in the map.
     * 
     * @return the list of {@link CNMKOverlay}s to be displayed in the map
     */
    public final List<CNMKOverlay> getOverlays() {
        // Returns the list itself, so adding or removing entries directly changes drawing and
        // event dispatch.
        return mOverlays;
    }
    /**
     * Set the perference that whether to draw overlay when is in zooming 
     * 
     * @param isDraw whether to draw overlay when is in zooming
     */
    void setDrawOverlayWhenZooming(boolean isDraw){
    	mIsDrawOverlayWhenZooming = isDraw;
    }
    boolean isHasMyLocationOverlay(){
		// True if any overlay is a CNMKOverlayMyLocation, including subclasses.
		for (int i = mOverlays.size() - 1; i >= 0; i--) {
			CNMKOverlay overlay = (CNMKOverlay) mOverlays.get(i);
			if(overlay instanceof CNMKOverlayMyLocation){
				return true;
			}
		}
		return false;
    }
    
 public void destory(){
	 // onDraw must not run after this, because mStage and mTmpCanvas still wrap the recycled
	 // bitmaps.
	 if (mTmpStageBmp != null) {
		 mTmpStageBmp.recycle();
		  mTmpStageBmp = null;
	 }

	 if(mStageBmp != null){
		 mStageBmp.recycle();
		 mStageBmp = null;
	 }
 };
}
