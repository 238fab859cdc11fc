/*
 * Draws a set of map markers that a subclass supplies, and handles taps and focus on them.
 * populate() must run before drawing, tapping or most getters. It asks the subclass for size()
 * items through createItem, drops nulls, and sorts their indexes north to south, then west to
 * east, which sets the draw order. draw() paints each item whose anchor lies inside the view, then
 * paints the focused item on top with state 4. A tap goes through checkHit, which either focuses
 * the hit item via onTap or clears focus. Focus is kept as an index into the item list and
 * reported to an optional listener.
 */
package vallavia.cenmapsdk.android.map;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.MotionEvent;

import vallavia.cenmapsdk.android.GeoPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

/**
 * 功能：
 * 1.图层显示在地图上
 * 2.图层事件监听
 * 3.item的个数
 * 4.item的设置和获取
 */

public abstract class CNMKItemizedOverlay<Item extends CNMKOverlayItem> extends
		CNMKOverlay implements CNMKOverlay.Snappable {
	
	
	/**
	 * Default marker for items without their own. Its bounds, set relative to the item's anchor,
	 * also define the tap area.
	 */
	private Drawable mDrawable;//图标
	private Drawable mShadowDrawable;
	private boolean mIsDrawFocusedItem = true;

	/**
	 * Stays null until populate() runs, so every method that reads it needs populate() first.
	 */
	private ItemComparator mItemComparator = null;
	private OnFocusChangeListener mFocusChangeListener = null;
	/**
	 * Both focus indexes point into the comparator's item list, not into draw order, and use -1
	 * for none.
	 */
	private int mLastFocusedIndex = -1;
	private int mFocusItemIndex = -1;
	

	/**
	 * Static, so it is shared by every overlay. It is 0 until boundCenterBottom (1) or boundCenter
	 * (2) is called; after that, constructors stop applying default bounds to their marker.
	 */
	private static int mBoundPos =  0;
	
	enum BoundPos {
		NULL,
		CENTER,
		CENTER_BOTTOM
	}
	
	/*
	 * 支持图标圆心在Marker的底部和中心位置
	 */
	protected static Drawable boundCenterBottom(Drawable marker) {
		mBoundPos = 1;
	    return boundPos(marker,BoundPos.CENTER_BOTTOM);
	}

	protected static Drawable boundCenter(Drawable marker) {
		mBoundPos = 2;
	    return boundPos(marker, BoundPos.CENTER);
	}
	
	
	/**
	 * 边界处理
	 */
	
	private static Drawable boundPos(Drawable marker,BoundPos pos) {
		
		Drawable retDrawable = null;
		
		// A null marker or a NULL position returns null and leaves the marker untouched.
		if (marker != null && BoundPos.NULL != pos) {
			Rect oldBounds = marker.getBounds();
			// Zero-sized bounds are first replaced by the intrinsic size, so the anchor maths
			// below has real dimensions.
			if(oldBounds.height() == 0 || oldBounds.width() == 0)
			{
				marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());
			}
			
			Rect bounds = marker.getBounds();
			int center = bounds.width()/2;//求取圆心点
	        // Example: a 40x60 marker gets bounds (-20,-60,20,0) for CENTER_BOTTOM, placing the
	        // anchor at its bottom middle, or (-20,-30,20,30) for CENTER. An odd width such as 41
	        // gives center 20, so the width drops to 40.
	        int centorBottom = -bounds.height();	
	        int centorTop = 0;
	        	
	        if(pos == BoundPos.CENTER)
	        {
	        	centorBottom = centorBottom/2;
	        	centorTop = -centorBottom;		
	        }
	        
	        marker.setBounds(-center, centorBottom, center, centorTop);
	        
	        retDrawable = marker;
	        
		}
		
		return retDrawable;
	}
	
	public CNMKItemizedOverlay(Drawable drawable) {

		mDrawable = drawable;
		if (mDrawable != null) {
			CNMKShadowItem shadow_item = new CNMKShadowItem();
			mShadowDrawable = shadow_item.buildShadowDrawable(mDrawable);
			
			// The shadow above is built before these bounds are set; drawItem copies mDrawable's
			// bounds into it at draw time anyway.
			if(mBoundPos == 0)//当mBoundPos为0时，对mDrawable图标bounds设置。
			{
				boundPos(mDrawable,BoundPos.CENTER_BOTTOM);//对设置默认bounds
			}
		}
	}

	/**
	 * Latitude span from getBoundSpan: the largest minus the smallest item latitude, or 0 when
	 * there are no items.
	 */
	public int getLatSpanE6() {
		return mItemComparator.getBoundSpan(true);
	}

	public int getLonSpanE6() {
		return mItemComparator.getBoundSpan(false);
	}
	
	/**
	 * Returns the point of the first item in draw order, the northernmost one, not a midpoint.
	 * With no items, mSortedIdx.get(0) throws IndexOutOfBoundsException.
	 */
	public GeoPoint getCenter() {
		int i = getIndexToDraw(0);
		return getItem(i).getPoint();
	}
	
	/**
	 * Rebuilds the item snapshot from createItem and resets both focus indexes without notifying
	 * the listener. Call it again whenever the item set changes.
	 */
	protected final void populate() {
		mItemComparator = new ItemComparator();
		mLastFocusedIndex = -1;
		mFocusItemIndex = -1;
	}
	
	
	protected int getIndexToDraw(int drawOrder){
		return mItemComparator.getSortedItemIndex(drawOrder);	
	}
	
	
	//绘图函数
	@Override
	public void draw(Canvas canvas, CNMKMapView mapView, boolean shadow) {
		
		// The count comes from the comparator rather than size(), because items that createItem
		// returned as null are not stored.
		int i = mItemComparator.getItemSize();		
		
		
		// The focused item is drawn last with state bitset 4, after the normal pass.
		
		
		for(int j = 0;j<i;j++)
		{
			int index = getIndexToDraw(j);
			
			Item item = getItem(index);

			
			//置换屏幕坐标点
			Point screenPt = mapView.getProjection().toPixels(item.getPoint(), null);
			
			int left = mapView.getLeft();
			int right = mapView.getRight();
			int top = mapView.getTop();
			int bottom = mapView.getBottom();
			
			// The pixel is shifted by the view's left/top and then compared with the view's edges.
			// Example: with top=100 and bottom=900, a pixel y of 50 becomes 150 and is kept.
			screenPt.x += left;	
			screenPt.y += top;
			
			
			// Only the anchor point is tested, so a marker whose anchor lies outside the view is
			// skipped even if part of it would show.
			if(screenPt.x < left || screenPt.y < top)
			{
				continue;
			}
			
		    if (screenPt.x > right || screenPt.y > bottom) {
		    	continue;
		    }
			
		    //绘制正常的相对item位置
			drawItem(canvas, mapView, shadow, item, 0);
		}
		
		// The focused item is drawn again after the pass, without the on-screen check, so it ends
		// up on top.
		if(mIsDrawFocusedItem){ //绘制焦点item
			Item item = getFocus();
			if(item != null){
				drawItem(canvas, mapView, shadow, item, 4);//绘制焦点位置
			}
		}
	}
	
	
	private void drawItem(Canvas canvas, CNMKMapView mapView, boolean shadow,
			CNMKOverlayItem item, int bitset) {
		// If neither the item's marker for this state nor the default marker exists, nothing is
		// drawn.
		Drawable marker = item.getMarker(bitset);
		if ((marker != null) || (mDrawable != null)) 
			{
			boolean setShadown = true; //是否需要设置阴影
			Drawable toDraw;
			if (marker != null) {
				toDraw = mDrawable;
				// An item marker that equals the default takes the default path, which may draw
				// the shadow; any other marker is drawn through the drawAt overload that takes the
				// shadow flag.
				setShadown = marker.equals(toDraw);
			}
	
			if (!setShadown) { //无需设置阴影
				toDraw = marker;
			} 
			else if (shadow) { //设置阴影效果
				toDraw = mShadowDrawable;
				// Shadow bounds are recopied from mDrawable on each call, so they follow any
				// change to the default marker's bounds.
				mShadowDrawable.setBounds(mDrawable.copyBounds());
				CNMKShadowItem.buildShadowBounds(mShadowDrawable, mDrawable);
			} 
			else {
				toDraw = mDrawable;
			}
	
			//设置固定点坐标,预制的点
			Point srceenPT = mapView.getProjection().toPixels(item.getPoint(), null);
			if (setShadown) {
				drawAt(canvas, toDraw, srceenPT.x, srceenPT.y);
			} else
				drawAt(canvas, toDraw, srceenPT.x, srceenPT.y,
						shadow);
		}
	}
	
	
	
	
	static Drawable getDrawable(
			CNMKItemizedOverlay<?> itemizedOverlay) {
		return itemizedOverlay.mDrawable;
	}
	

	/**
	 * hitX/hitY are relative to the item's anchor pixel. Drawable.getBounds hands back the
	 * drawable's own Rect, so the 10-pixel padding is undone before returning. Example: bounds
	 * (-20,-60,20,0) are tested as (-30,-70,30,10), so a tap 5 pixels below the anchor hits.
	 */
	protected boolean hitTest(CNMKOverlayItem overlayItem,
			Drawable drawable, int hitX, int hitY) {
		Rect bounds = drawable.getBounds();
		int padding = 10;
		bounds.left -= padding;
		bounds.right += padding;
		bounds.bottom += padding;
		bounds.top -= padding;
		boolean ret = bounds.contains(hitX, hitY);
		bounds.left += padding;
		bounds.right -= padding;
		bounds.bottom -= padding;
		bounds.top += padding;
		return ret;
	}


	/**
	 * 设置焦点变化监听器
	 * 
	 * @param onFocusChangeListener
	 *            焦点变化监听器
	 */
	public void setOnFocusChangeListener(
			OnFocusChangeListener onFocusChangeListener) {
		mFocusChangeListener = onFocusChangeListener;
	}
	
	/**
	 * 设置焦点是否为true，以绘制高亮图标
	 * @param drawFocused
	 */
	public void setDrawFocusedItem(boolean drawFocused) {
		mIsDrawFocusedItem = drawFocused;
	}
	
	
	
	//继承类需要编写的
	protected boolean onTap(int index) {
		if(index != mFocusItemIndex)
		{
			setFocus(getItem(index));
		}
		return false;
	}

	@Override
	public boolean onTap(GeoPoint geoPoint, CNMKMapView mapView) {
		
		return mItemComparator.checkHit(geoPoint,mapView);
		
	}
	
	/**
	 * Only the first stored item (index 0 in createItem order) is tested. When its marker area
	 * contains (x,y), snapPoint receives that item's pixel.
	 */
	@Override
	public boolean onSnapToItem(int x, int y, Point snapPoint, CNMKMapView mapView){
		
		boolean snapped = false;
		
		Point local = new Point();
		if (mItemComparator.getItemSize() > 0) {
			
			
			CNMKOverlayItem overlayItem = mItemComparator.getItem(0);

			mapView.getProjection().toPixels(overlayItem.getPoint(), local);

			Drawable marker = overlayItem.mMarker;
			if (marker == null) {
				marker = getDrawable(this);
			}

			if (hitTest(overlayItem, marker, x - local.x, y
					- local.y)) {
				snapPoint.x = local.x;
				snapPoint.y = local.y;
				snapped = true;
			}
		}
		
		return snapped;
	}

	

	/**
	 * Called during populate() for each index from 0 to size()-1; a null result leaves that index
	 * out.
	 */
	protected abstract Item createItem(int index);

	public abstract int size();


	
	/**
	 * Holds the snapshot of items taken by populate() and an index list sorted by the items'
	 * points through compare().
	 */
	class ItemComparator implements Comparator<Integer> {
			private ArrayList<Item> mItems;
			private ArrayList<Integer> mSortedIdx;
			private CNMKItemizedOverlay<Item> mItemizedOverlay;
	
			public ItemComparator(){

				mItemizedOverlay = CNMKItemizedOverlay.this;
				int size = mItemizedOverlay.size();
				mItems = new ArrayList<Item>(size);
				mSortedIdx = new ArrayList<Integer>(size);
				// Items for which createItem returns null are dropped, so mItems can hold fewer
				// entries than size(). mSortedIdx holds positions in mItems.
				for(int j=0;j<size;j++)
				{
					Item item = mItemizedOverlay.createItem(j);
					if(item != null )
					{
						// The index is added before the item, so each entry equals the position
						// that item gets in mItems.
						mSortedIdx.add(mItems.size());
						mItems.add(item);
					}
				}

				Collections.sort(mSortedIdx, this);
			}
			
			public final int getItemSize() {
				return mItems.size();
			}

			public final int getItemIndex(Item item) {
				int i = -1;
				if (item != null) {
					for (int j = 0; j < mItems.size(); j++) {
						if (item.equals(mItems.get(j))) {
							return j;
						}
					}
				}
				return i;
			}
			
			public final Item getItem(int index) {
				return mItems.get(index);
			}

			
			public final int getSortedItemIndex(int index) {
				return mSortedIdx.get(index);
			}
			
			public final int getBoundSpan(boolean flag) {
				int i=0;
				if(mItems.size() != 0)
				{
					int j = Integer.MIN_VALUE;
					int k = Integer.MAX_VALUE;					
					Iterator<Item> iterator = mItems.iterator();
					
					while(true)
					{
						// j tracks the running maximum and k the running minimum. Example:
						// latitudes 30,000,000 and 31,500,000 give a span of 1,500,000.
						int l = i;
						if(iterator.hasNext())
						{
							GeoPoint point = iterator.next().getPoint();
							if(flag)
							{
								l = point.getLatitudeE6();
							}
							else
							{
								l = point.getLongitudeE6();
							}
							
							if(l > j)
							{
								j = l;
							}
							
							if(l < k)
							{
								k = l;
							}
						}
						else
						{
							i = j - k;
							break;
						}
					}
										
				}
				
				return i;
			}
			
			
			//初步检测
			public final boolean checkHit(GeoPoint hitGeoPt, CNMKMapView mapView)
			{
				// Items are checked in mItems order, and the loop breaks on the first hit. The
				// squared distance therefore never chooses between overlapping markers: the
				// earliest created item wins.
				boolean isHited = false;
				ICNMKProjection projection = mapView.getProjection();
				//得到事件点击的屏幕坐标
				Point hitScreenPt = projection.toPixels(hitGeoPt,null);
				int index = -1;//选中的索引
				double distance = Double.MAX_VALUE; 
				int item_size = mItems.size();
				
				for(int k = 0;k<item_size;k++)
				{
					CNMKOverlayItem overlayItem = (CNMKOverlayItem) mItems.get(k);
					double distanceTemp = -1;//暂存距离
					//以item的位置点作为原点，计算点击的坐标位置
					//坐标系统的变化
					Point hitScreenPt1 = changePointByItemCoordinate(overlayItem,projection,hitScreenPt);
					Drawable marker = overlayItem.mMarker;
					if( marker == null)
					{
						marker = getDrawable(mItemizedOverlay);
					}
					//图标点击检测，只检测点击区域
					if(mItemizedOverlay.hitTest(overlayItem,marker,hitScreenPt1.x,hitScreenPt1.y))
					{
						//改变distanceTemp值,直接比较距离
						//由坐标原点x,y改为像素点x,y
						distanceTemp = hitScreenPt1.x*hitScreenPt1.x + hitScreenPt1.y*hitScreenPt1.y;
					}
					
					// distanceTemp stays -1 when the marker area was missed.
					if((distanceTemp < 0) || (distanceTemp >= distance))
					{
						continue;
					}
					
					//如果满足条件，则拾取最小值
					distance = distanceTemp;
					index = k;
					//默认选第一个
					break;
				}
				
				// A hit returns onTap's result. A miss clears focus through setFocus(null) and
				// returns false.
				if(-1 != index) //检测条件得到有效值
				{
					isHited = mItemizedOverlay.onTap(index);
				}
				else
				{
					mItemizedOverlay.setFocus(null);
					
				}
				return isHited;
			}
			
			private Point changePointByItemCoordinate(CNMKOverlayItem overlayItem,ICNMKProjection projection,Point pt)
			{
				//item覆盖物的中心点
				Point item_center_pt = projection.toPixels(overlayItem.getPoint(),null);
				//以item的位置点作为原点，计算点击的坐标位置
				//坐标系统的变化
				Point hitScreenPt1 = new Point(pt.x - item_center_pt.x, pt.y - item_center_pt.y);
				return hitScreenPt1;
			}


			@Override
			public int compare(Integer firstIndex, Integer secondIndex) {
				// Higher latitude sorts first; equal latitudes sort by smaller longitude;
				// identical points compare as 0. Example: (31e6,120e6) comes before (30e6,121e6).
				GeoPoint local0 = mItems.get(firstIndex).getPoint();
				GeoPoint local1 = mItems.get(secondIndex).getPoint();
				int i = 1;
				if (local0.getLatitudeE6() > local1.getLatitudeE6()) {
					i = -1;
				} else if (local0.getLatitudeE6() >= local1.getLatitudeE6()) {
					if (local0.getLongitudeE6() < local1.getLongitudeE6()) {
						i = -1;
					} else if (local0.getLongitudeE6() == local1
							.getLongitudeE6())
						i = 0;
					else
						i = 1;
				}
				return i;
			}
	}
	
	public void setFocus(Item item) {
		
		// Re-focusing the current item does nothing. A null item while focus is held notifies the
		// listener before the index is reset, so getFocus() inside the callback still returns the
		// old item.
		if ((item != null) && (mFocusItemIndex == mItemComparator.getItemIndex(item))) { //相同的覆盖物 不做处理
			return;
		}

		if ((item == null) && (mFocusItemIndex != -1)) { //没有焦点item了，则将mFocusItemIndex 设置为-1
			if (mFocusChangeListener != null) {
				mFocusChangeListener.onFocusChanged(this, item);
			}
            mFocusItemIndex = -1;
			return;
		} 

		// An item not in the list sets focus to -1 with no listener call.
		mFocusItemIndex = mItemComparator.getItemIndex(item);
		
		if(mFocusItemIndex == -1){
			return;
		} 
			
		// The last focused index survives when focus is cleared, so nextFocus can continue from
		// it.
		setLastFocusedIndex(mFocusItemIndex); //保持最后一次的焦点，主要用于事件的传递
		
		if (mFocusChangeListener != null) {
			mFocusChangeListener.onFocusChanged(this, item);
		}
		
	}
	

	public Item getFocus() {
		Item focused;
		if (mFocusItemIndex != -1){
			focused = mItemComparator.getItem(mFocusItemIndex);
		}
			
		else{
			focused = null;
		}
		return focused;
	}
	
	protected void setLastFocusedIndex(int index) {
		mLastFocusedIndex = index;
	}

	
	/**
	 * @return 最后一次获得焦点的item索引
	 */
	public final int getLastFocusedIndex() {
		return mLastFocusedIndex;
	}
	
	
	/**
	 * position indexes mItems, which is createItem order minus dropped nulls, not draw order.
	 */
	public final Item getItem(int position) {
		return mItemComparator.getItem(position);
	}
	

	/**
	 * 图层控制器的事件，没有实现
	 * 
	 * @return boolean true 事件处理 false 事件返回
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event, CNMKMapView mapView) {
		
		// Key, touch and trackball events are never consumed here.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event, CNMKMapView mapView) {
		
		return false;
	}


	@Override
	public boolean onTrackballEvent(MotionEvent event, CNMKMapView mapView) {
		
		return false;
	}

	/**
	 * newFocus is null when focus is cleared.
	 */
	public static abstract interface OnFocusChangeListener {
		public abstract void onFocusChanged(
				CNMKItemizedOverlay<?> overlay, CNMKOverlayItem newFocus);
	}
	
	/**
	 * Returns the neighbouring item without changing focus, or the first item when none has been
	 * focused yet. Returns null at either end of the list and when there are no items.
	 */
	public Item nextFocus(boolean forwards) {
		
		Item next = null;
		
		if (mItemComparator.getItemSize() != 0) {
			// Neighbours follow mItems order. The current focus is used before the last focused
			// index. Example: with 3 items and focus at 2, forwards gives null and backwards gives
			// item 1.
			if (mLastFocusedIndex == -1) {
				if (mFocusItemIndex == -1) {
					next = mItemComparator.getItem(0);	
				}
			} else {
				int j = -1;
				if (mFocusItemIndex != -1) {
					j = mFocusItemIndex;
				} else {
					j = mLastFocusedIndex;
				}
				
				//设置焦点
				if (forwards) {
					if (j != mItemComparator.getItemSize() - 1)
						next = mItemComparator.getItem(j + 1);
				} else if (j != 0) {
					next = mItemComparator.getItem(j - 1);
				}
			}
		}	
		return next;
	}
	
}
