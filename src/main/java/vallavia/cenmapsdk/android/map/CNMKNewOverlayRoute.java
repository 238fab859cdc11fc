/*
 * Overlay that shows one driving route on a CNMKMapView. setData takes a route, collects its
 * start, end and via positions as guide points (these set size and tap targets), and joins each
 * step's semicolon-separated guide fields into one sentence in Chinese or English. draw paints
 * every jam segment of every step as straight lines in a color chosen by jam level, then reloads
 * the route marker points. The marker object and screen size are static, so all instances share
 * them, and setRouteIcon and setPaintStyle only take effect for later setData or draw calls.
 */
package vallavia.cenmapsdk.android.map;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.widget.AbsoluteLayout;

import vallavia.cenmapsdk.android.CommonUtils;
import vallavia.cenmapsdk.android.GeoPoint;
import vallavia.cenmapsdk.android.search.driver.CNMKNewDriveRouteInfo;
import vallavia.cenmapsdk.android.search.driver.CNMKNewJamInfo;
import vallavia.cenmapsdk.android.search.driver.CNMKNewPaintStyle;
import vallavia.cenmapsdk.android.search.driver.CNMKNewRoute;
import vallavia.cenmapsdk.android.search.driver.CNMKNewRouteMarkerPoint;
import vallavia.cenmapsdk.android.search.driver.CNMKPlanNode;

import java.util.ArrayList;
import java.util.HashMap;

public class CNMKNewOverlayRoute extends CNMKItemizedOverlay<CNMKOverlayItem>
{
	/**
	 * Shared by all instances: replaced by setData when route icons are on, reloaded on each draw
	 * and removed by deleteRouteIcon.
	 */
	static protected CNMKNewRouteMarkerPoint mMarkerPoint;
	/**
	 * Set by each constructor from the map manager, so the instance built last decides the values.
	 */
	static public int mScreenWidth = 0;
	static public int mScreenHeight = 0;

	// Types of guide points
    private static final int GUIDE_POINT_TYPE_START = 0;
    private static final int GUIDE_POINT_TYPE_END = 1;
    private static final int GUIDE_POINT_TYPE_FOOT = 2;
    private static final int GUIDE_POINT_TYPE_CAR = 3;
    private static final int GUIDE_POINT_TYPE_VIA = 4;
    
    /**
     * Stays 1 until a constructor derives it from the screen dpi.
     */
    private static int mDispSizeType = 1;
	
    /**
     * get type of current display size
     * 
     * @return  0 :  small display; 1:  normal display(default); 2 : large display
     */
    public static int getDispSizeType() {
		return mDispSizeType;
	}


	//the route data
	public CNMKNewRoute mRoute = null;
	//store all guide point information
	private ArrayList<GuidePointInfo> mGuidePointInfos = null;
	private CNMKMapView				mMapView = null;
	private Context					mActivityContext = null;
	private DisplayMetrics			mDispMetrics = null; 
	private HashMap<Integer, RouteShapeInfo>			mRouteShapes = null;
    private ArrayList<String> mMyChGuideContent;
    private ArrayList<String> mMyEnGuideContent;
	
	/**
	 * Read only inside setData, so setRouteIcon must come before setData to change whether markers
	 * are built.
	 */
	private boolean bRouteIcon = true;

	/**
	 * A null route is ignored and leaves the previous route, guide points and guide text in place.
	 */
	public void setData(CNMKNewRoute route)
	{
		//nothing to do without route data
		if (route == null)
		{
			return;
		}
		
		mRoute = route;
		
        //Calculate the point of endpoints and via points
		mGuidePointInfos = new ArrayList<GuidePointInfo>();		
		GuidePointInfo infoTemp = null;
		GeoPoint geoPointTemp = null;
		String strTmpCh = "" ;
		String strTmpEn = "" ;
		
		mMyChGuideContent = new ArrayList<String>();
		mMyEnGuideContent = new ArrayList<String>();
   
		// Guide points are stored in the order start, end, then vias, and any node without a
		// position is skipped, so index 0 is the start only when the start has a position.
		geoPointTemp = mRoute.getStartNode().getPos();
		if (geoPointTemp != null)
		{
			infoTemp = new GuidePointInfo();
			infoTemp.setGeoPoint(geoPointTemp);
			infoTemp.setGuidePointType(GUIDE_POINT_TYPE_START);
			mGuidePointInfos.add(infoTemp);
		}
		
		//EndPoint
		geoPointTemp = mRoute.getEndNode().getPos();
		if (geoPointTemp != null)
		{
			infoTemp = new GuidePointInfo();
			infoTemp.setGeoPoint(geoPointTemp);
			infoTemp.setGuidePointType(GUIDE_POINT_TYPE_END);
			mGuidePointInfos.add(infoTemp);
		}
		
		//Set the Via point information
		ArrayList<CNMKPlanNode> throughlist = mRoute.getViaNodeList();	
	    for (int nCount = 0; nCount < throughlist.size(); nCount++)
	    {
	    	geoPointTemp = throughlist.get(nCount).getPos();
			if (geoPointTemp != null)
			{
				infoTemp = new GuidePointInfo();
				infoTemp.setGeoPoint(geoPointTemp);
				infoTemp.setGuidePointType(GUIDE_POINT_TYPE_VIA);				
				mGuidePointInfos.add(infoTemp);
			}
	    }		

		// Each step's guide content is split on ';' with limit -1 so trailing empty fields are
		// kept. Fields 0 and 1 are road names for the Chinese and English text, 2 is a direction,
		// 3 a number parsed as a float, 4 is appended as is, and 5 is optional, which is why it is
		// read inside a try. Example: "A;B;east;1.50;km;" gives the English text "From the
		// starting point of departure，Along B to east running  about 1.5 km".
		int step_count = route.getmStepList().size();
		if (step_count != 0)	//Deal with step list
		{	
			CNMKNewDriveRouteInfo stepinfo = null;
			for (int i = 0; i < step_count; i ++)
			{
				GuidePointInfo tmpinfo = new GuidePointInfo();
				stepinfo =  route.getmStepList().get(i);//get information from step
				stepinfo.getClist();
				String[] strArray = null;	
				try{
					strArray = stepinfo.getGuideContent().split(";", -1);

				}catch(Exception e)
				{
					e.printStackTrace();
				}
                if (i == 0) {
                    strTmpCh = strTmpCh + "从起点出发，";//"From the starting point of departure";
                    strTmpEn = strTmpEn + "From the starting point of departure，";
                }
                
                if (!CommonUtils.convertString(strArray[0]).equals(""))
				{
					strTmpCh = strTmpCh +"沿"+strArray[0];
				}
				
				if (!CommonUtils.convertString(strArray[1]).equals(""))
				{
					strTmpEn = strTmpEn +"Along "+strArray[1];
				}
				
				if (!CommonUtils.convertString(strArray[2]).equals(""))
				{
					strTmpCh = strTmpCh + "向" + strArray[2];
					
					strTmpEn = strTmpEn +" to "+strArray[2];
				}
				
				if (!CommonUtils.convertString(strArray[3]).equals(""))
				{
					strTmpCh = strTmpCh + "行驶";
					strTmpEn = strTmpEn + " running ";	
					
					float dist = Float.parseFloat(strArray[3]);
					strTmpCh = strTmpCh + "约" + dist;
					strTmpEn = strTmpEn + " about " + dist +" ";
				}
				
				if (!CommonUtils.convertString(strArray[4]).equals(""))
				{
					strTmpCh += strArray[4] + "后";	
					strTmpEn += strArray[4];	
				}
				
				try {
					if (!CommonUtils.convertString(strArray[5]).equals("")) {
						strTmpCh += strArray[5];
						strTmpEn += strArray[5];	
					}
				} catch (Exception e) {
				}
				
				// Steps other than the last also name the next step's road and end with ';'.
				if (i != step_count - 1)//not the last step 
				{
					String sName = "";
					String eName ="";

					sName = route.getmStepList().get(i + 1).getGuideContent().split(";")[0];
					eName = route.getmStepList().get(i + 1).getGuideContent().split(";", -1)[1];

					
					if (!CommonUtils.convertString(sName).equals(""))
					{
						strTmpCh = strTmpCh + "进入" + sName +";";
					}
					else
					{
						strTmpCh = strTmpCh +";";
					}
					if (!CommonUtils.convertString(eName).equals(""))
					{
						strTmpEn = strTmpEn + " enter " +eName+";";		
					}
					else
					{
						strTmpEn = strTmpEn +";";				
					}
				}
				
				// Code 1 keeps only the Chinese list and sets the English one to null, code 2 does
				// the reverse, and any other code adds to neither. Both buffers are reset after
				// each step, so each entry holds exactly one step.
				if (route.getLangCode() == 1)//Chinese
				{
					mMyChGuideContent.add(strTmpCh);
					mMyEnGuideContent = null;	
				}
				else if (route.getLangCode() == 2)//English
				{
					mMyEnGuideContent.add(strTmpEn);
					mMyChGuideContent = null;					
				}
				strTmpCh = "";//recover
				strTmpEn = "";//recover				
			}
		}
		
		// Walks the children backwards so that removeViewAt does not shift the indices still to be
		// visited; every AbsoluteLayout child is removed before new markers are built.
		for (int i = mMapView.getChildCount() - 1; i >= 0; --i) 
		{
			if (! (mMapView.getChildAt(i) instanceof AbsoluteLayout) )
				continue;
			mMapView.removeViewAt(i);
		}
		if (bRouteIcon)
		{
			mMarkerPoint = new CNMKNewRouteMarkerPoint ();
			mMarkerPoint.initViaPoint (mRoute.getViaNodeList(), mMapView);
		}
		mMapView.mMap.mInitRouteLine = true;

		// Fresh cache for each route; onLayout clears it, so onLayout needs a prior setData.
		mRouteShapes = new HashMap<Integer, RouteShapeInfo>();
		
		//Recalculate the whole overlays!
		super.populate();
	}

	/**
	 * Derives milliseconds from the nanosecond clock: 2,000,000,000 ns * 1000 / 1,000,000,000 =
	 * 2000 ms.
	 */
	public void flushLine() {
		long now = System.nanoTime();
		long gpsMilis = (now * 1000) / 1000000000;

		Canvas canvas = new Canvas();
		draw(canvas, mMapView, false, gpsMilis);
	}
	
	public ArrayList<String> getChGuideFragmentInfo() {
		return mMyChGuideContent;
	}
	
	public ArrayList<String> getEnGuideFragmentInfo() {
		return mMyEnGuideContent;
	}

	/**
	 * Constructor Create a new overlay for show route.
	 */
	public CNMKNewOverlayRoute(Activity activityContext, CNMKMapView mapView) {
		super(null);

		mActivityContext = activityContext;
		mMapView = mapView;
		mDispMetrics = new DisplayMetrics();
		activityContext.getWindowManager().getDefaultDisplay().getMetrics(mDispMetrics);
		mScreenWidth = mMapView.mMgr.getScreenWidth();
		mScreenHeight = mMapView.mMgr.getScreenHeight();
		int dpi = mMapView.mMgr.getScreenDesityDpi();
		if(dpi <= 120)
			mDispSizeType = 0;
		else if(dpi <= 180)
			mDispSizeType = 1;
		else
			mDispSizeType = 2;
	}
	/**
	 * Centers the map on the first guide point; nothing happens when there are none.
	 */
	public void animateTo()
	{
		if (size() > 0)
			onTap(0);
	}
	
	@Override
	protected boolean onTap(int i) {
		CNMKOverlayItem item = getItem(i);
		mMapView.getController().animateTo(item.getPoint());	
		super.onTap(i);
		return true;
	}
	
	@Override
	protected CNMKOverlayItem createItem(int i) {
		return null;
	}
 
	@Override
	public int size() {
		return (mGuidePointInfos == null) ? 0 : mGuidePointInfos.size();
	}

	void onLayout(int left, int top, int width, int height) {
		mRouteShapes.clear();
	}

	/**
	 * draw route line and end point
	 */
	 @Override
	 public boolean draw (Canvas canvas, CNMKMapView mapView, boolean shadow, long when)
	 {
		CNMKProjection projection = (CNMKProjection)mapView.getProjection();
		Activity myContext = (Activity)mActivityContext;
		myContext.getWindowManager().getDefaultDisplay().getMetrics(mDispMetrics);
		int curZoomLevel = mapView.getZoomLevel();
		
		Paint mLinePaint;
		// Without a paint style, each call builds a new red paint of width 10; after
		// setPaintStyle, the stored paint and the style's colors are used.
		if (nps == null)
		{		
			mLinePaint = new Paint();
			mLinePaint.setStrokeWidth(10);
			mLinePaint.setColor(Color.RED);	
			mLinePaint.setStrokeCap(Paint.Cap.ROUND);
			mLinePaint.setAlpha(220);
			mLinePaint.setAntiAlias(true);
		}else
			mLinePaint = this.mLinePaint;
		if (mRoute != null)
		{
			ArrayList<CNMKNewDriveRouteInfo> mStepList = mRoute.getmStepList();
			if (mStepList != null && mStepList.size() > 0)
				for(int i=0;i<mStepList.size();i++)
				{
					CNMKNewDriveRouteInfo nrouteinfo=mStepList.get(i);
					//JAM information: 1 smooth, 2 slow, 3 jammed
					for(int j=0;j<nrouteinfo.getRjam().size();j++){
						CNMKNewJamInfo cjaminfo=nrouteinfo.getRjam().get(j);
						// Levels 1, 2 and 3 take colors 0, 1 and 2 of the style; any other level
						// keeps the color set last.
						if(cjaminfo.getJam()==1){
							if (nps== null)
								mLinePaint.setColor(Color.GREEN);
							else
								mLinePaint.setColor(nps.getColor()[0]);
						}
						if(cjaminfo.getJam()==2){
							if (nps== null)
								mLinePaint.setColor(Color.YELLOW);
							else
								mLinePaint.setColor(nps.getColor()[1]);
						}
						if(cjaminfo.getJam()==3){
							if (nps== null)
								mLinePaint.setColor(Color.RED);
							else
								mLinePaint.setColor(nps.getColor()[2]);
						}
						// Joins consecutive points, so n points give n - 1 segments, and a list of
						// one or zero points draws nothing.
						for(int k=0;k<cjaminfo.getList().size()-1;k++){
							Point pos1 = new Point();
							GeoPoint pt1 = cjaminfo.getList().get(k);
							pos1 = mapView.getProjection().toPixels(pt1, pos1);
							Point pos2 = new Point();
							GeoPoint pt2 = cjaminfo.getList().get(k+1);
							pos2 = mapView.getProjection().toPixels(pt2, pos2);
							canvas.drawLine(pos1.x, pos1.y, pos2.x, pos2.y, mLinePaint);
						}
					}
				}
		}
		if (mMarkerPoint != null)
			mMarkerPoint.reloadRouteMarkerPoint (mMapView);
		// Base items are drawn only at zoom level 3 or above; below that the call returns true
		// without drawing them.
		return (curZoomLevel >= 3) ? super.draw(canvas, mapView, shadow,when) : true;
	 } 
	 
	 /**
	  * Used by draw only once a paint style has been set.
	  */
	 Paint mLinePaint;
	 private CNMKNewPaintStyle nps;
	 /**
	  * No color is set here; draw picks one from the style for each jam segment.
	  */
	 public void setPaintStyle(CNMKNewPaintStyle ps)
	 {
		 mLinePaint = new Paint();
		 mLinePaint.setStrokeWidth(ps.getStrokeWidth());
		 mLinePaint.setStrokeCap(Paint.Cap.ROUND);
		 mLinePaint.setAlpha(220);
		 mLinePaint.setAntiAlias(true);
		 nps=ps;
	 }
	 /**
	  * Static, so the icons apply to markers of every route overlay.
	  */
	 public void setRouteMarkerIcon(Drawable[] ds)
	 {
		 CNMKNewRouteMarkerPoint.setDrawables(ds);
	 }

	 public void setRouteIcon (boolean bflag)
	 {
		 bRouteIcon = bflag;
	 }

	 /**
	  * Removes the shared via-point markers from this overlay's map view, if any exist.
	  */
	 public void deleteRouteIcon ()
	 {
		 if (mMarkerPoint != null)
		 	mMarkerPoint.deleteViaPoint (mMapView);
	 }
	
	
	/**
	 * setData fills only the position and type; the other fields keep their defaults unless their
	 * setters are called.
	 */
	class GuidePointInfo
	{
		public GuidePointInfo()
		{
		}
		//the content of guide
		public String 		     mGuideContent;
		public GeoPoint 		 mGeoPoint;
		public int   			 mGuidePointType;
		public int               mDirectionFlag;
		public int               mLastAngle;
		public String getGuideContent() {
			return mGuideContent;
		}
		public void setGuideContent(String guideContent) {
			this.mGuideContent = guideContent;
		}
		public GeoPoint getGeoPoint() {
			return mGeoPoint;
		}
		public void setGeoPoint(GeoPoint geoPoint) {
			this.mGeoPoint = geoPoint;
		}
		public int getGuidePointType() {
			return mGuidePointType;
		}
		public void setGuidePointType(int guidePointType) {
			this.mGuidePointType = guidePointType;
		}
		public int getDirectionFlag() {
			return mDirectionFlag;
		}
		public void setDirectionFlag(int directionFlag) {
			this.mDirectionFlag = directionFlag;
		}
		public int getLastAngle() {
			return mLastAngle;
		}
		public void setLastAngle(int lastAngle) {
			this.mLastAngle = lastAngle;
		}                
	}

	/**
	 * Screen points paired with the map center they were computed for; the center starts at (0,
	 * 0).
	 */
	private class RouteShapeInfo
	{
		public RouteShapeInfo()
		{
			mScrPoints     = new ArrayList<Point>();
			mMapCenterPT = new GeoPoint (0, 0);
		}

		public GeoPoint		        mMapCenterPT;
		public ArrayList<Point>		mScrPoints;
	}
}
