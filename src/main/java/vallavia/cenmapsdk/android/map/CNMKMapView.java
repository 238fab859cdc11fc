/*
 * Hosts the map as a child view together with zoom buttons, an optional logo image and a scale
 * bar, and places any other child either at a geographic point projected to screen pixels or at
 * fixed screen coordinates. Each constructor creates a CNMKManager, calls its init() and start(),
 * and takes its map manager; the protected init() of this class must then run before the
 * controller, zoom buttons, logo and update listener exist. Zoom is tracked in two fields: a
 * committed level and a target level that zoomIn and zoomOut step ahead, both clamped to the
 * manager's min and max. Map updates arrive through MyMapListener, which fires the callback stored
 * by animateTo while the manager animates and makes the map child redraw.
 */
package vallavia.cenmapsdk.android.map;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ZoomControls;

import vallavia.cenmapsdk.android.MapConfig;
import vallavia.cenmapsdk.android.GeoPoint;
import vallavia.cenmapsdk.android.control.CNMKManager;
import vallavia.cenmapsdk.android.control.CNMKMapMgr;
import vallavia.cenmapsdk.android.control.ICNMapUpdateListener;

import java.io.InputStream;
import java.util.List;

public class CNMKMapView extends ViewGroup
{
	/**
	 * Values for LayoutParams.mode: 0 places a child at its projected GeoPoint plus the x,y
	 * offset, 1 places it at x,y in view pixels.
	 */
	public static int LayoutParams_MODE_MAP = 0;
    public static int LayoutParams_MODE_VIEW = 1;

    /**
     * Alignment values equal the bit values of android.view.Gravity; the combined ones are OR-ed,
     * so TOP_LEFT is 48|3 = 51 and BOTTOM_CENTER is 80|1 = 81.
     */
    public static int LayoutParams_LEFT = 3;
    public static int LayoutParams_RIGHT = 5;
    public static int LayoutParams_TOP = 48;
    public static int LayoutParams_BOTTOM = 80;
    public static int LayoutParams_CENTER_HORIZONTAL = 1;
    public static int LayoutParams_CENTER_VERTICAL = 16;
    public static int LayoutParams_CENTER = 17;

    public static int LayoutParams_TOP_LEFT = 51;
    public static int LayoutParams_BOTTOM_CENTER = 81;

    public static float density = 0; //display_desnsity;显示密度
    public static int densityDpi = 0; //显示密度
   
    // 缩放级别默认
    static int mScale = 50;
    
    public static View mPopView = null;
    public static Context mContext = null;
    
    /**
     * Static, so one listener is shared by every map view in the process; this class only stores
     * and returns it.
     */
    private static onTrafficUpdateListener mOnTrafficUpdateListerner = null;
   
    public static interface onTrafficUpdateListener
    {
    	void onUpdate(int arg0, int arg1, int arg2);
    }
    
    enum ReticleDrawMode
    {
        ReticleDrawMode0, ReticleDrawMode1, ReticleDrawMode2
    };

    private CNMKMapControl mController;
    MyMapListener mMapListener;

    /**
     * mScaleLevel is the committed zoom set by init, setZoomLevel and updateZoom; mWillScaleLevel
     * is moved by each zoomIn or zoomOut step and drives the enabled state of the zoom buttons.
     */
    private int mScaleLevel = 12;//当前缩放级别
    private int mWillScaleLevel = mScaleLevel;
    
    /**
     * Start out as the manager's screen size and are then overwritten with this view's own bounds
     * by onSizeChanged and onLayout; the corner projections and child layout read them.
     */
    public int mScreenWidth = 0;//显示宽度
    public int mScreenHeight = 0;//显示高度
    
    private boolean mIsTraffic = false; // 实时路况开关
    private boolean mIsHotPoint = false; // 热点开关
    private boolean mIsSatellite = false; // 卫星地图开关
    private boolean mIsPASS = false; // 通行信息开关

    /**
     * Set by animateTo and read by MyMapListener on each map update.
     */
    private Message mMseeage = null;
    private Runnable mRunnable = null;
    
    CNMKMap mMap;
    private CNMKScale mCNMKScale;
    CNMKProjection mProjection;
    
    private Activity mMapActivity = null;
    public  boolean scaleflag = false;//这个是控制比例尺的.
    private View.OnTouchListener mOnTouchListener = null;

    private ZoomControls mZoomControls;
    private ImageView mImageView;

    public CNMKMapMgr mMapMgr = null;
    public CNMKManager mMgr = null;

    /**
     * All three constructors run the same steps; construct casts the context to Activity, so a
     * context that is not an Activity throws ClassCastException. None of them calls init().
     */
    public CNMKMapView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        
        mMgr = new CNMKManager(this);
       
	    mMgr.init();
        mMgr.start();
	    
        mMapMgr = mMgr.getMapMgr();  

        mMap = new CNMKMap(context, this);
        mProjection = new CNMKProjection(this);
        
        mZoomControls = new ZoomControls(context);
       
        mImageView = new ImageView(context);
        
        mMapListener = new MyMapListener();
        
        construct(context);
        
        // Static, so the context of the most recently constructed map view replaces any earlier
        // one.
        mContext = context;
        
    }

    public CNMKMapView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        
        mMgr = new CNMKManager(this);
       
	    mMgr.init();
        mMgr.start();
	    
        mMapMgr = mMgr.getMapMgr();

        mMap = new CNMKMap(context, this);
        mProjection = new CNMKProjection(this);
        
        mZoomControls = new ZoomControls(context);
        
        mImageView = new ImageView(context);
        
        mMapListener = new MyMapListener();
        
        construct(context);
        
        mContext = context;
   
    }
    
    public CNMKMapView(Context context) {
        super(context);
        
        mMgr = new CNMKManager(this);
       
	    mMgr.init();
        mMgr.start();
	    
        mMapMgr = mMgr.getMapMgr();

        mMap = new CNMKMap(context, this);
        mProjection = new CNMKProjection(this);
        
        mZoomControls = new ZoomControls(context);
        
        mImageView = new ImageView(context);
        
        mMapListener = new MyMapListener();
        
        construct(context);
        
        mContext = context;
   }

   public CNMKMap getMap()
   {
     return mMap;
   }
    
   public static onTrafficUpdateListener getTrafficUpdateListener() {
   	return mOnTrafficUpdateListerner;
   }
   
   public static void setTrafficUpdateListener(onTrafficUpdateListener listerner) {
   	mOnTrafficUpdateListerner = listerner;
   }   
   
   /**
    * The stored listener receives the events passed to onTouch(View, MotionEvent), always with
    * this map view as the source; passing null clears it and prints a notice.
    */
   public void regCNMKMapTouchListener(android.view.View.OnTouchListener listener)
   {
	   /**设置监听器，监听键盘触屏事件*/
	   mOnTouchListener = listener;
	   if (mOnTouchListener == null) {
		   System.out.println("listener为空！");
	   }
   }
   
    /**
     * Keeps the Activity because init() reads the logo from its assets and generateLayoutParams
     * inflates with it; always returns true.
     */
    private boolean construct(Context context){
    	
        Activity activity = (Activity)context;
        
        //获取屏幕信息
        mScreenWidth = mMgr.getScreenWidth();
        mScreenHeight = mMgr.getScreenHeight();
         
        this.mMapActivity = activity;// 保存该Activity
        mContext = context;
        
        return true;
    }

    /**
     * Must follow construction: it adds the map as the first child, wires the buttons to zoomOut
     * and zoomIn, and adds the logo only when the asset decodes, logging and skipping it on any
     * exception. It then registers the update listener and copies the traffic, hot point and pass
     * flags and the zoom from the manager, so both zoom fields start equal. The zoom buttons are
     * not added here; displayZoomControls or setBuiltInZoomControls adds them.
     */
    protected boolean init()
    {
    	mMapMgr = mMgr.getMapMgr();
        mController = new CNMKMapControl(this);
     
        addView(mMap);
        
        mZoomControls.setOnZoomOutClickListener(new OnClickListener(){
            public void onClick(View view)
            {
                CNMKMapView.this.zoomOut();
             }
        });
        mZoomControls.setOnZoomInClickListener(new OnClickListener()
        {
           public void onClick(View view)
           {
              CNMKMapView.this.zoomIn();
           }
        });
        mZoomControls.setFocusable(true); 
        mZoomControls.setVisibility(View.VISIBLE);
        // A measure spec of 0 is UNSPECIFIED with size 0, so the buttons measure to their natural
        // size.
        mZoomControls.measure(0, 0);
      

		try 
		{
			AssetManager am = this.mMapActivity.getAssets();
		    InputStream in = am.open("vallavia_logo.png");
			Bitmap bmp = BitmapFactory.decodeStream(in);
			in.close();
			if (bmp != null)
			{
			    mImageView.setImageBitmap(bmp);
			    mImageView.setVisibility(View.VISIBLE);
			    mImageView.measure(0, 0);
				mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			    addView(mImageView);
			}
		} 
		catch (Exception e) 
		{
			Log.d("CNMapView()", "initMapView() error!");
			Log.d("CNMapView()", e.getMessage());
		}

        mMap.setFocusable(true);
        mMap.setFocusableInTouchMode(true);
        // From here on each manager update goes through MyMapListener.onMapUpdated.
        mMapMgr.setMapUpdateListener(mMapListener);

        mIsTraffic = mMapMgr.hasTraffic();
        mIsHotPoint = mMapMgr.hasHotPoint();
        mIsPASS = mMapMgr.hasPASS();
        
        mScaleLevel = mMapMgr.getZoom();
        mWillScaleLevel = mScaleLevel;

        return true;
    }

    /**
     * Turns off every my-location overlay before the list is cleared, then destroys the manager
     * and the map child; the view should not be used afterwards.
     */
    public void destory()
    {
         for (int i = getOverlays().size() - 1;i >= 0; i--)
         {
            CNMKOverlay overlay = (CNMKOverlay)getOverlays().get(i);
            if ( overlay instanceof CNMKOverlayMyLocation)
            {
            	((CNMKOverlayMyLocation)overlay).disableMyLocation();
            }
         }
         this.getOverlays().clear();
         
          mMgr.destroy();
          this.mMap.destroyDrawingCache();

         this.getMap().destory();
	    
    }

    /**
     * Uses the target level, not the committed one: with min 3, max 18 and a target of 18, zoom in
     * is disabled and zoom out enabled.
     */
    private void adjustZoomControlsState()
    {
      this.mZoomControls.setIsZoomOutEnabled(this.mWillScaleLevel > this.mMapMgr.mMinScale);
      this.mZoomControls.setIsZoomInEnabled(this.mWillScaleLevel < this.mMapMgr.mMaxScale);
    }

    /**
     * The view argument is ignored; the listener always sees this map view.
     */
    protected void onTouch(View view, MotionEvent event)
    {
    	if (mOnTouchListener != null) {
    		mOnTouchListener.onTouch(this, event);
    	}
    	else {
    		System.out.println("mMapView mOnTouchListener 为空");
    	}
    }

    /**
     * Only this class's LayoutParams get anchor and alignment handling in subViewLayout; any other
     * params are laid out from (0,0).
     */
    protected boolean checkLayoutParams(ViewGroup.LayoutParams params)
    {
        return params instanceof CNMKMapView.LayoutParams;
    }
    
    public void computeScroll()
    {
      super.computeScroll();
    }
    
	/**
	 * Removing first keeps addView from throwing IllegalStateException when the buttons already
	 * have a parent, and makes them the last, topmost child.
	 */
	public void displayZoomControls(boolean requestFocus)
	{
        removeView(this.mZoomControls);
        addView(this.mZoomControls);
        if (requestFocus)
        requestChildFocus(this.mZoomControls, this.mZoomControls);
	}
	
	  protected ViewGroup.LayoutParams generateDefaultLayoutParams()
	  {
	    return super.generateDefaultLayoutParams();
	  }

	  /**
	   * Inflated children get this class's defaults: mode 1, x and y 0, alignment 51.
	   */
	  public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attributeSet)
	  {
	    return new LayoutParams(this.mMapActivity, attributeSet);
	  }

	  protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams layoutParams)
	  {
	    return new LayoutParams(layoutParams);
	  }
	  
	  public CNMKMapControl getController()
	  {
	      return this.mController;
	  }
	  
	  /**
	   * The scale view is created once, on the first true, sized to the view size known at that
	   * moment and placed at (0,0) with alignment 0, which no case in subViewLayout shifts; later
	   * calls only toggle its visibility.
	   */
	  public void setScale(boolean falg)
	  {
		  if(falg){
			  
			  this.scaleflag = true;
			  
			  if(this.mCNMKScale == null)
			  {
				  this.mCNMKScale = new CNMKScale(mContext,this);
				  LayoutParams scalselp = new LayoutParams(mScreenWidth, mScreenHeight, 0, 0, 0);
				  addView(this.mCNMKScale, scalselp);
			  }
			  this.mCNMKScale.setVisibility(View.VISIBLE);
			  
		  }else{
			  this.scaleflag = false;
			  if (this.mCNMKScale != null)
			  {
				  this.mCNMKScale.setVisibility(View.GONE);
			  }
		  }
	  }
	  
	  /**
	   * 得到左上角的投影坐标
	   * @return 经度纬度坐标
	   */
	  public GeoPoint getTLDegree()
	  {
	    CNMKProjection projection = (CNMKProjection)getProjection();
	    GeoPoint geoPoint1 = projection.fromPixels(0, 0);
	    return geoPoint1;
	  }
	  
	  /**
	   * 得到右下角的投影坐标
	   * @return 经度纬度坐标
	   */
	  public GeoPoint getBRDegree()
	  {
	    CNMKProjection projection = (CNMKProjection)getProjection();
	    // The bottom-right pixel is width-1, height-1, because pixel coordinates start at 0.
	    GeoPoint geoPoint2 = projection.fromPixels(mScreenWidth - 1, mScreenHeight - 1);
	    return geoPoint2;
	  }
	  
	  /**
	   * Absolute difference of the corner latitudes in E6: a top at 39,950,000 and a bottom at
	   * 39,900,000 give 50,000, that is 0.05 degrees.
	   */
	  public int getLatitudeSpan()
	  {
	    CNMKProjection projection = (CNMKProjection)getProjection();
	    GeoPoint geoPoint1 = projection.fromPixels(0, 0);
	    GeoPoint geoPoint2 = projection.fromPixels(mScreenWidth - 1, mScreenHeight - 1);
	    return Math.abs(geoPoint1.getLatitudeE6() - geoPoint2.getLatitudeE6());
	  }
	  
	  /** 
	   * 得到经度差
	   */
	  public int getLongitudeSpan()
	  {
	    CNMKProjection projection = (CNMKProjection)getProjection();
	    GeoPoint geoPoint1 = projection.fromPixels(0, 0);
	    GeoPoint geoPoint2 = projection.fromPixels(mScreenWidth - 1, mScreenHeight - 1);
	    return Math.abs(geoPoint2.getLongitudeE6() - geoPoint1.getLongitudeE6());
	  }
	  
	  /**
	   * 获取地图中心点。
	   * @return 经纬度坐标。
	   */
	  public GeoPoint getCenter()
	  {
	    // Taken from the manager rather than from the projection.
	    return this.mMapMgr.getMapCenter();
	  }
	  

	  public int getMaxZoomLevel()
	  {
		  return this.mMapMgr.mMaxScale;
	  }
	  
	  /**
	   * The map child's own list, so changes made through it reach the map, and destory clears it.
	   */
	  public final List<CNMKOverlay> getOverlays()
	  {
	    return this.mMap.getOverlays();
	  }
	  
	  public ICNMKProjection getProjection()
	  {
	    return this.mProjection;
	  }
	  
	  @Deprecated
	  public View getZoomControls()
	  {
	    return this.mZoomControls;
	  }
	  
	  /**
	   * zoomIn and zoomOut change only the target level, so this value follows them only after
	   * updateZoom or setZoomLevel.
	   */
	  public int getZoomLevel()
	  {
	    return this.mScaleLevel;
	  }
	  
	  public boolean isSatellite()
	  {
	    return false;
	  }
	  
	  public boolean isStreetView()
	  {
	    return false;
	  }
	  
	  public boolean isTraffic()
	  {
		return this.mIsTraffic;
	  }
	  
	  public boolean isHotPoint()
	  {
		return mIsHotPoint;
	  }
	  
	  public boolean isPass()
	  {
		return mIsPASS;
	  }
	  
	  /**
	   * Removes only the map, the buttons and the logo; the scale bar and user children stay
	   * attached.
	   */
	  protected void onDetachedFromWindow()
	  {
	    removeView(this.mZoomControls);
	    removeView(this.mMap);
	    removeView(this.mImageView);
	  }
	  
	  
	  /**
	   * The map child sees the focus change before the default ViewGroup handling.
	   */
	  public void onFocusChanged(boolean hasFocus, int direction, Rect previouslyFocusedRect)
	  {
	    this.mMap.onFocusChanged(hasFocus, direction, previouslyFocusedRect);
	    super.onFocusChanged(hasFocus, direction, previouslyFocusedRect);
	  }
	  
	  /**
	   * As in the next three handlers, the map child gets the event first and the ViewGroup
	   * default runs only when the map does not consume it.
	   */
	  public boolean onKeyDown(int keyCode, KeyEvent event)
	  {
	    return (this.mMap.onKeyDown(keyCode, event)) || (super.onKeyDown(keyCode, event));
	  }
	  
	  public boolean onKeyUp(int keyCode, KeyEvent event)
	  {
	    return (this.mMap.onKeyUp(keyCode, event)) || (super.onKeyUp(keyCode, event));
	  }
	  
	  public boolean onTouchEvent(MotionEvent event)
	  {
	    return (this.mMap.onTouchEvent(event)) || (super.onTouchEvent(event));
	  }
	  
	  public boolean onTrackballEvent(MotionEvent event)
	  {
	    return (this.mMap.onTrackballEvent(event)) || (super.onTrackballEvent(event));
	  }
	  
	  /**
	   * Ignores measured sizes: the map fills the view, the buttons sit 10 px from the right and 5
	   * px above the bottom, and the logo sits 10 px from the left on the same bottom line. For a
	   * 480x800 view with top 0, buttons measuring 150x50 and a logo measuring 100x40, the buttons
	   * get (320,745,470,795), and the logo takes the taller height of 50 and gets
	   * (10,745,110,795).
	   */
	  public void onLayout(boolean flag, int left, int top, int right, int bottom)
	  {
		mScreenWidth = right - left;
        mScreenHeight = bottom - top;
	    
	    //layout主地图
	    this.mMap.setLayoutParams(new ViewGroup.LayoutParams(mScreenWidth, mScreenHeight));
	    this.mMap.setVisibility(View.VISIBLE);
	    this.mMap.layout(0, 0, mScreenWidth , mScreenHeight);

	    
	    //layout右下方的放大缩小按钮
	    this.mZoomControls.setLayoutParams(new ViewGroup.LayoutParams(mScreenWidth, mScreenHeight));
	    this.mZoomControls.setVisibility(View.VISIBLE);
	    // A plain pixel count passed as a measure spec has mode bits 0, that is UNSPECIFIED, so
	    // the buttons are not limited to the view size.
	    this.mZoomControls.measure(right - left, bottom - top);
	    int measure_width = this.mZoomControls.getMeasuredWidth();
	    int measure_height = this.mZoomControls.getMeasuredHeight();
	    this.mZoomControls.layout(mScreenWidth - 10 - measure_width, bottom -5 -measure_height -top, mScreenWidth -10, bottom -5 -top);
	    
	    //layout左下方的logo
	    this.mImageView.setLayoutParams(new ViewGroup.LayoutParams(mScreenWidth, mScreenHeight));
	    this.mImageView.setVisibility(View.VISIBLE);
	    this.mImageView.measure(right - left, bottom - top);
	    measure_width = this.mImageView.getMeasuredWidth();
	    int iv_measure_height = this.mImageView.getMeasuredHeight();
	    if(measure_height <= iv_measure_height)
	    {
	    	measure_height = iv_measure_height;
	    }
	    this.mImageView.layout(10, bottom - 5 -measure_height -top, measure_width + 10, bottom -5 -top);

	    //layout其他子视图
	    int i = getChildCount();
	    for (int j = 0; j < i; j++)
	    {
	      View child = super.getChildAt(j);
	      if ((child == mImageView) || (child == mZoomControls) || (child == this.mMap))
	      {
	          continue;
	      }
	      else
	      {
	        ViewGroup.LayoutParams params = child.getLayoutParams();
	        subViewLayout(child, params);
	      }
	    }    
	  }
	  
	  /**
	   * 只重新布局按经纬度定位(MODE_MAP)的子视图，zoomcontrol、imageview和地图本身不动
	   */
	  void subViewLayout()
	  {
		    //layout其他子视图
		    int i = getChildCount();
		    for (int j = 0; j < i; j++)
		    {
		      View child = super.getChildAt(j);
		      if ((child == mImageView) || (child == mZoomControls) || (child == this.mMap))
		      {
		          continue;
		      }
		      else
		      {
		        ViewGroup.LayoutParams params = child.getLayoutParams();
		        // Children without this class's LayoutParams are skipped here, while onLayout
		        // still places them at the origin.
		        if((params instanceof LayoutParams) && (((LayoutParams)params).mode == 0))
		        {
		        	subViewLayout(child, params);
		        }
		      }
		    }    
	  }

	  // 让添加到mapview上的overlay刷新
	  private void subViewLayout(View child, ViewGroup.LayoutParams params) {
		
	    child.measure(mScreenWidth, mScreenHeight);
	    
	    int width = params.width;
	    int height = params.height;
	    if (width == ViewGroup.LayoutParams.MATCH_PARENT)
	    	width = mScreenWidth;
	    else if (width == ViewGroup.LayoutParams.WRAP_CONTENT)
	    	width = child.getMeasuredWidth();
	    if (height == ViewGroup.LayoutParams.MATCH_PARENT)
	    	height = mScreenHeight;
	    else if (height == ViewGroup.LayoutParams.WRAP_CONTENT)
	    	height = child.getMeasuredHeight();

	    // Mode 1 uses x,y as the anchor; mode 0 adds x,y to the projected point, and mode 0 with a
	    // null point falls back to x,y as view pixels.
	    if (checkLayoutParams(params))
	    {
	      LayoutParams mapParams = (LayoutParams)params;
	      int x = mapParams.x;
	      int y = mapParams.y;
	      // mode 0: 按经纬度定位
	      if ((mapParams.mode == 0) && (mapParams.point != null))
	      {
	        Point point = getProjection().toPixels(mapParams.point, null);
	        x = point.x + mapParams.x;
	        y = point.y + mapParams.y;
	      }
	      // Shifts the box so that the named part lands on the anchor. For a point projecting to
	      // (200,300), offset (0,-10), a 40x60 child and alignment 81, x becomes 180 and y becomes
	      // 230, giving (180,230,220,290) with the bottom centre on the point. 51, 0 and any other
	      // value not listed leave the top-left corner on the anchor.
	      switch (mapParams.alignment)
	      {
	      default:
	    	  break;
	      case 1:
	      	x -= width / 2;
	      	break;
	      case 16:
	      	y -= height / 2;
	      	break;
	      case 17:
	         	x -= width / 2;
	    		y -= height / 2;
	    		break;
	      case 80:
	    	  	y -= height;
	      	break;
	      case 5:
	    		x -= width;
	    		break;
	      case 81:
	    	  	x -= width / 2;
	    		y -= height;
	    		break;
	      }
	        child.layout(x, y, x + width, y + height);
	    }
	    else
	    {
	      // Foreign params keep only their resolved size, with the child anchored at the origin.
	      child.layout(0, 0, width, height);
	    }
      
	  }
	  
	  /**
	   * Re-adds the scale bar when it has lost its parent, with the same full-view params setScale
	   * uses.
	   */
	  protected void onDraw(Canvas canvas)
	    {
		  	if (this.mCNMKScale != null && this.mCNMKScale.getParent() == null)
		  	{
		  	LayoutParams scalselp = new LayoutParams(mScreenWidth, mScreenHeight, 0, 0, 0);
		    addView(this.mCNMKScale, scalselp);
		  	}
		    
	    	super.onDraw(canvas);
	    }
		  
	  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	  {
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	  }
	  
	  /**
	   * Takes a Bundle rather than the View Parcelable state, so the caller must pass the bundle
	   * filled by onSaveInstanceState. A lat or lon of 0 skips recentering, a zoom of 0 skips
	   * setZoomLevel, and a missing traffic key reads as false, which turns traffic off.
	   */
	  public void onRestoreInstanceState(Bundle state)
	  {
	    int lat = state.getInt("lat");
	    int lon = state.getInt("lon");
	    if ((lat != 0) && (lon != 0))
	      setCenter(new GeoPoint(lat, lon));
	    int zoom = state.getInt("zoom");
	    if (zoom != 0)
	      setZoomLevel(zoom);
	    boolean traffic = state.getBoolean("traffic");
	    setTraffic(traffic);
	  }

	  /**
	   * Stores the centre in E6 units, the committed zoom and the traffic flag under the keys read
	   * back above.
	   */
	  public void onSaveInstanceState(Bundle outState)
	  {
	    GeoPoint center = getCenter();
	    outState.putInt("lat", center.getLatitudeE6());
	    outState.putInt("lon", center.getLongitudeE6());
	    outState.putInt("zoom", getZoomLevel());
	    outState.putBoolean("traffic", isTraffic());
	  }

	  
	  /**
	   * Keeps the size fields current before the next layout pass.
	   */
	  protected void onSizeChanged(int w, int h, int oldw, int oldh)
	  {
		super.onSizeChanged(w, h, oldw, oldh);
		mScreenWidth = w;
        mScreenHeight = h;
	  }
	  
	  public void onWindowFocusChanged(boolean hasWindowFocus)
	  {
	    super.onWindowFocusChanged(hasWindowFocus);
	  }
	  
	  public void preLoad()
	  {
	  }
	  
	  public void setDrawOverlayWhenZooming(boolean isDraw)
	  {
	    this.mMap.setDrawOverlayWhenZooming(isDraw);
	  }
	  
	  /**
	   * 设置显示放大缩小控件
	   */
	  public void setBuiltInZoomControls(boolean on)
	  {
	    if (on)
	    {
	      removeView(this.mZoomControls);
	      addView(this.mZoomControls);
	    }
	    else
	    {
	      removeView(this.mZoomControls);
	    }
	  }
	  
	  public void setReticleDrawMode(ReticleDrawMode mode)
	  {
	    throw new RuntimeException("this feature is not implemented!!");
	  }
	  
	  public void setSatellite(boolean on)
	  {
	  }
	  
	  public void setStreetView(boolean on)
	  {
	    throw new RuntimeException("this feature is not implemented!!");
	  }
	  
	  /**
	   * 设置实时路况显示。
	   * 
	   * @param on 设true 显示，false则不显示。
	   */
	  public void setTraffic(boolean on)
	  {
		 mMapMgr.setTraffic(on);
		 this.mIsTraffic = on;
	  }
	  
	  public void setShowActivity(boolean flag)
	  {
		 mMapMgr.setShowActivity(flag);
	  }
	  
	  /**
	   * 设置实时路况的详细开关
	   */
	  public void setTrafficJamState(byte state)
	  {
		  mMapMgr.setTrafficJamState(state);
	  }
	  
	  /**
	   * 设置是否显示热点
	   */
	  public void setHotPoint(boolean on)
	  {
		 mMapMgr.setHotPoint(on);
		 this.mIsHotPoint = on;
		 //当打开或关闭热点信息时，立刻刷新
		 mMgr.getMapMgr().flashMap();
	  }
	  
	  public void setPassableRoadInfo(boolean on)
	  {
	     mMapMgr.setPass(on);     
	     this.mIsPASS = on;
	     //当打开或关闭通行信息时，立刻刷新
	   	 mMgr.getMapMgr().flashMap();
	  }
	  
	  public int getWillScaleLevel()
	  {
	     return mWillScaleLevel;
	  }
	  
	  /**
	   * 放大
	   */
	  boolean zoomIn()
	  {
	    boolean zoomed = true;
	    if (this.mWillScaleLevel < this.mMapMgr.mMaxScale)
	    {
	      this.mWillScaleLevel = (1 + this.mWillScaleLevel);
	      this.mMap.zoom(1, 0, 0);
	      adjustZoomControlsState();
	    }
	    else
	    {
	      zoomed = false;
	    }
	    return zoomed;
	  }
	  
	  /**
	   * 缩回
	   */
	  boolean zoomOut()
	  {
	    boolean zoomed = true;
	    if (this.mWillScaleLevel > this.mMapMgr.mMinScale)
	    {
	      this.mWillScaleLevel = (-1 + this.mWillScaleLevel);
	      this.mMap.zoom(-1, 0, 0);
	      adjustZoomControlsState();
	    }
	    else
	    {
	      zoomed = false;
	    }
	    return zoomed;
	  }
	  
	  /**
	   * Clamps into the manager's range (with min 3 and max 18, 25 becomes 18) and acts only when
	   * the result differs from the committed level, updating both fields, the manager and the
	   * buttons. It returns true even when nothing changed, and a target moved ahead by zoomIn
	   * stays put if the clamped level equals the committed one.
	   */
	  public boolean setZoomLevel(int level)
	  {
		int i = level;
	    if (i < this.mMapMgr.mMinScale)
	      i = this.mMapMgr.mMinScale;
	    else if (i > this.mMapMgr.mMaxScale)
	      i = this.mMapMgr.mMaxScale;
	    
	    if (this.mScaleLevel != i)
	    {
	      mScaleLevel = i;
	      mWillScaleLevel = i;
	      this.mMapMgr.setZoom(i);
	      adjustZoomControlsState();
	    }
	    return true;
	  }
	  
	  /**
	   * The manager picks the level, then its mCurScale is read back so both zoom fields and the
	   * buttons agree with it; autoZoomLevel does the same.
	   */
	  void zoomToSpan(int latSpanE6, int lonSpanE6)
	  {
	    this.mMapMgr.zoomToSpan(latSpanE6, lonSpanE6);
	    updateZoom(this.mMapMgr.mCurScale);
	  }
	  
	  void autoZoomLevel(int lat1, int lon1, int lat2, int lon2)
	  {
	    this.mMapMgr.autoZoomLevel(lat1, lon1, lat2, lon2);
	    updateZoom(this.mMapMgr.mCurScale);
	  }
	  
	  void setCenter(GeoPoint geoPoint)
	  {
	    this.mMapMgr.setMapCenter(geoPoint);
	  }
	  
	  /**
	   * Reads the map child's mScaleRatio: any value other than 1 counts as zooming.
	   */
	  boolean isZooming()
	  {
		return this.mMap.mScaleRatio != 1;
	  }
	  
	  /**
	   * Stores the callback for MyMapListener; when both are given the message wins and the
	   * runnable is never run.
	   */
	  public void animateTo(GeoPoint geoPoint, Message message, Runnable runable)
	  {
		this.mMapMgr.animateTo(geoPoint);
		this.mMseeage = message;
		this.mRunnable = runable;
		invalidate();
	  }

	  /**
	   * Every invalidate also sends the manager its own current centre back, so animateTo and
	   * changeLanguage trigger this as well.
	   */
	  public void invalidate()
	  {
	    super.invalidate();

	    GeoPoint gp = getCenter();
	    setCenter(gp);
	  }
	  
	  /**
	   * The order is language change, map re-initialisation, refresh, then view invalidation.
	   */
	  public void changeLanguage(String a_sLanguage)
	  {
		 mMgr.changeLanguage(a_sLanguage);
		 mMgr.getMapMgr().reInitMap();
		 
		 //重新初始化地图后，刷新一下地图
		 mMapMgr.flashMap();
		 invalidate();
	  }
	  
	  /**
	   * true hands over to finishAnimate, false to stopAnimate.
	   */
	  public void stopAnimation(boolean jumpToFinish)
	  {
		if (jumpToFinish)
			this.mMapMgr.finishAnimate();
		else
			this.mMapMgr.stopAnimate();
	  }
	  
	  /**
	   * Pixel deltas go to the manager's moveMapCenter; scrollBy routes here, so it moves the map
	   * rather than the view's content and skips a (0,0) move.
	   */
	  void scrollMapByScrSpan(int x, int y)
	  {
		mMapMgr.moveMapCenter (x,y); //屏幕坐标源是地图tl坐标 => scrspan(pixel)
	  }
	  
	  public void scrollBy(int x, int y)
	  {
	   if ((x != 0) || (y != 0))
		   scrollMapByScrSpan(x, y);
	  }
	  
	  /**
	   * Sets the committed and target levels together, then refreshes the buttons.
	   */
	  void updateZoom(int level)
	  {
	    this.mScaleLevel = level;
	    this.mWillScaleLevel = level;
	    adjustZoomControlsState();
	  }
	   
	  void setRotate(boolean on)
	  {
		  
	  }
	  
	  
	  /**
	   * Factories with a GeoPoint create mode 0 params; the x,y factory creates mode 1; the copy
	   * and attribute factories keep the defaults.
	   */
	  public static ViewGroup.LayoutParams newLayoutParams(int width, int height, GeoPoint point, int alignment){
		    return new LayoutParams(width, height, point, alignment);
		 }

	  public static ViewGroup.LayoutParams newLayoutParams(int width, int height, GeoPoint point, int x, int y, int alignment)
	  {
		  return new LayoutParams(width, height, point, x, y, alignment);
	  }

	  public static ViewGroup.LayoutParams newLayoutParams(int width, int height, int x, int y, int alignment)
	  {
		return new LayoutParams(width, height, x, y, alignment);
	  }
	  
	  public static ViewGroup.LayoutParams newLayoutParams(ViewGroup.LayoutParams source)
	  {
	    return new LayoutParams(source);
	  }
	  
	  public static ViewGroup.LayoutParams newLayoutParams(Context context, AttributeSet attrs)
	  {
	    return new LayoutParams(context, attrs);
	  }
	  
	  /**
	   * Computes 2 raised to the gap between the maximum and the committed level: max 18 and level
	   * 12 give 64.0.
	   */
	  double oneMeterToPixels()
	  {
	    return Math.pow(2.0D, this.mMapMgr.mMaxScale - this.mScaleLevel);
	  }
	  
	  
	  /**
	   * 子视图在地图上的布局参数。
	   * MODE_MAP(0)==按经纬度坐标point加x,y偏移定位
	   * MODE_VIEW(1)==直接按屏幕坐标x,y定位
	   * alignment决定子视图的哪一部分对齐到该位置
	   */ 
	  public static class LayoutParams extends ViewGroup.LayoutParams {
		/**
		 * Defaults: alignment 51 (no shift, top-left on the anchor), no point, mode 1, offset
		 * (0,0).
		 */
		public int alignment = 51;
	    /** The location of the child within the map view. */
	    public GeoPoint point = null;
	    public int mode = 1;
	    public int x = 0;
	    public int y = 0;
	    
	      public LayoutParams(int width, int height, GeoPoint point, int alignment)
	      {
		    this(width, height, point, 0, 0, alignment);
		  }
		  
		  public LayoutParams(int width, int height, GeoPoint point, int x, int y, int alignment)
		  {
			    super(width, height);
			    this.mode = 0;
			    this.point = point;
			    this.x = x;
			    this.y = y;
			    this.alignment = alignment;
		  }
		  
		  public LayoutParams(int width, int height, int x, int y, int alignment)
		  {
			    super(width, height);
			    this.mode = 1;
			    this.x = x;
			    this.y = y;
			    this.alignment = alignment;
		  }

		  public LayoutParams(Context context, AttributeSet attrs)
		  {
			    super(context, attrs);
		  }
	     
		  /**
		   * Copies only width and height, so mode, point, offset and alignment reset to the
		   * defaults even when the source is of this class.
		   */
		  public LayoutParams(ViewGroup.LayoutParams source)
		  {
			    super(source);
		  }
	  }
	 
	  /**
	   * Screen x and y are scaled by MapConfig.coordScale and truncated to int before conversion;
	   * convertMap2Scr passes longitude before latitude and does not scale.
	   */
	  public GeoPoint convertScr2Map(int x, int y) 
	  {
		  return mMgr.getMapMgr().convertScr2Map((int)(x*MapConfig.coordScale), (int)(y*MapConfig.coordScale));
	  }
    
	  public Point convertMap2Scr(GeoPoint point) 
	  {
		  return mMgr.getMapMgr().convertMap2Scr(point.getLongitudeE6(), point.getLatitudeE6());
	  }
	  
	/**
	 * Runs on every manager update: while the manager animates, the stored callback fires on each
	 * update, not once, and every update then forces the map child to redraw.
	 */
	class MyMapListener implements ICNMapUpdateListener
	  {
	    MyMapListener()
	    {
	    }

	    public void onMapUpdated()
	    {
	        if (CNMKMapView.this.mMapMgr.isAnimate())
	        {
	           if (CNMKMapView.this.mMseeage != null)
	           {	        	   
	        	  // Message.obtain(Message) sends a copy, so the stored message can be reused on
	        	  // the next update; a message with no target is skipped.
	        	  if(CNMKMapView.this.mMseeage.getTarget()!=null)
	        	  {
	        		  CNMKMapView.this.mMseeage.getTarget().sendMessage(Message.obtain(CNMKMapView.this.mMseeage));
	        	  }
	           }
	           else if (CNMKMapView.this.mRunnable != null)
	           {
	        	   CNMKMapView.this.mRunnable.run();
	           }
		    }
	        // Set before invalidate so the flag is already true when the map child draws.
	        CNMKMapView.this.mMap.mMapRawBufferUpdate = true;
	        CNMKMapView.this.mMap.invalidate();
	       
	    }
	         
	  }

}
