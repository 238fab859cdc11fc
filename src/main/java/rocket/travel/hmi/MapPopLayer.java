/*
 * Shows a popup with two toggles over the map: one switches the traffic layer, the other fetches
 * and draws shared tracks near the map centre. Both toggles read and write the static flags
 * MapViewLayout.transformdisplay and MapViewLayout.trackdisplay, where 1 means on, so the popup
 * opens in the last chosen state. Turning tracks on calls displayTrack, which requests tracks for
 * the current centre and zoom off the UI thread, decodes each track's coordinate string with
 * prasePoints and adds one CNOverlayTrack per track. Turning them off clears the overlays and puts
 * back only myLoc, and refeshMap then sets the traffic layer from its flag again.
 */
package rocket.travel.hmi;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import vallavia.cenmapsdk.android.GeoPoint;
import vallavia.cenmapsdk.android.map.CNMKMapView;
import vallavia.cenmapsdk.android.map.CNMKOverlayMyLocation;

import com.alibaba.fastjson.JSON;
import com.vallavia.CNOverlayTrack;
import com.vallavia.GetXMLByHTTP;
import com.vallavia.Track;

import java.util.ArrayList;
import java.util.List;

import rocket.travel.hmi.view.MapViewLayout;

public class MapPopLayer {
	public PopupWindow popupWindow;
    private ToggleButton toggleButton_transform;//显示交通按钮
	private ToggleButton toggleButton_track;
	/**
	 * Read by both listeners, refeshMap and displayTrack but never assigned here; the caller must
	 * set it, and myLoc, before the popup's toggles are used, since showPop only sets cxt.
	 */
	public  CNMKMapView mMapView;
	public  Context cxt;
	public CNMKOverlayMyLocation myLoc = null;
	public TextView tv_transform  =null;
	public TextView tv_track = null;
	public  void showPop(final Context context, View view) {
		View mView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.map_pop_layer_layout, null);
		cxt = context;
		toggleButton_transform = (ToggleButton) mView.findViewById(R.id.togglebutton_transform);
		toggleButton_transform.setChecked(MapViewLayout.transformdisplay ==1);//根据记录值设置
		toggleButton_track = (ToggleButton) mView.findViewById(R.id.togglebutton_track);
		toggleButton_track.setChecked(MapViewLayout.trackdisplay==1);//根据记录值设置
		tv_transform= (TextView) mView.findViewById(R.id.toc_tv_transform);
		tv_track = (TextView) mView.findViewById(R.id.toc_tv_track);
        tv_transform.setText(MapViewLayout.transformdisplay==1?"显示交通信息":"关闭交通信息");
        tv_track.setText(MapViewLayout.trackdisplay==1?"显示分享轨迹":"关闭分享轨迹");
		
		// The listener ignores isChecked and flips the stored flag instead; the closing setChecked
		// brings the button back in line with that flag, and because CompoundButton only notifies
		// on a real change it does not call the listener again when the two already agree.
		toggleButton_transform.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (MapViewLayout.transformdisplay==1) {
					mMapView.setTraffic(false);
					MapViewLayout.transformdisplay = 0;
					tv_transform.setText("关闭交通信息");
				}else {
					mMapView.setTraffic(true);
					MapViewLayout.transformdisplay = 1;
					tv_transform.setText("显示交通信息");
				}
				toggleButton_transform.setChecked(MapViewLayout.transformdisplay==1);
			}
		});
		//分享轨迹
		toggleButton_track.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (MapViewLayout.trackdisplay==1) {
					// Clearing the list removes every track drawn by displayTrack along with any
					// other overlay; only the location overlay is put back.
					mMapView.getOverlays().clear();
					mMapView.getOverlays().add(myLoc);
					MapViewLayout.trackdisplay = 0;
					refeshMap();
					tv_track.setText("关闭分享轨迹");
				}else {
					// The flag must be 1 before displayTrack runs, because displayTrack returns
					// without a request unless it reads 1.
					MapViewLayout.trackdisplay = 1;
					displayTrack(mMapView.getCenter(),mMapView.getZoomLevel());
					refeshMap();
					tv_track.setText("显示分享轨迹");
				}
				toggleButton_track.setChecked(MapViewLayout.trackdisplay==1);
			}
		});
		
		// 创建一个PopuWidow对象
        popupWindow = new PopupWindow(mView,
				(int) (Main.nowWidth * 0.7291666666666666),  Main.nowHeight*1/4);
		// The negative x offset equals the popup width, so the popup's right edge lines up with
		// the anchor's left edge; with nowWidth 1080 the width is 787 px and the offset -787, and
		// the popup sits 50 px higher than a plain drop-down.
		popupWindow.showAsDropDown(view, (int) (-Main.nowWidth * 0.7291666666666666), -50);
		popupWindow.setOutsideTouchable(true);
	}
	/**
	 * Flipping the traffic layer first forces a change on the map; the two checks that follow then
	 * set it from transformdisplay, so for a flag of 0 or 1 the layer ends in the stored state
	 * whatever it was before.
	 */
	public void refeshMap(){
		//刷新地图
		if (mMapView.isTraffic()) {
			mMapView.setTraffic(false);
		}else {
			mMapView.setTraffic(true);
		}
		//设置默认值
		if (MapViewLayout.transformdisplay==0) {
			mMapView.setTraffic(false);
		}
		if (MapViewLayout.transformdisplay==1) {
			mMapView.setTraffic(true);
		}
	}
	/**
	 * Decodes comma-separated "lon lat" pairs in which only the first pair is absolute and each
	 * later pair is a delta added to the running totals; GeoPoint takes latitude first. For "100
	 * 200,5 -3" the result holds (lat 200, lon 100) then (lat 197, lon 105). The array has at
	 * least 1000 slots, so entries past the parsed count stay null and callers need the count
	 * separately. A non-number, a pair without a space or a null line throws.
	 */
	public GeoPoint[] prasePoints(String line){
		String [] coors=line.split(",");
		GeoPoint[] ps=new GeoPoint[Math.max(1000, coors.length)];
		String []  lonlat1= coors[0].split(" ");
		int lastlat=Integer.parseInt(lonlat1[1]);
		int lastlon=Integer.parseInt(lonlat1[0]);
		GeoPoint  p = new GeoPoint(lastlat, lastlon);
	
		ps[0]=p;
		for (int i = 1; i < coors.length; i++) {
			String [] lonlatx=coors[i].split(" ");	
			lastlat=lastlat+(Integer.parseInt(lonlatx[1]));
			lastlon=lastlon+(Integer.parseInt(lonlatx[0]));
			GeoPoint  p1 = new GeoPoint(lastlat, lastlon);
			ps[i]=p1;
		}
		return ps;
	}
	/**
	 * Below zoom 11, or when trackdisplay is not 1, nothing is requested. The centre is sent in
	 * degrees, so a latitudeE6 of 39908000 becomes "39.908".
	 */
	public void displayTrack(GeoPoint pt,final int zoom){
		//显示轨迹
		if(zoom<11){
			return ;
		}
		if (MapViewLayout.trackdisplay==1) {
			final String log = Float.toString(pt.getLongitudeE6()/(float)1e6);
			final String lat = Float.toString(pt.getLatitudeE6()/(float)1e6);
			
			// The request runs off the UI thread; the tracks are added and drawn back on it.
			new AsyncTask<Void, Void, String>() {
				@Override
				protected String doInBackground(Void... params) {
					GetXMLByHTTP gx = new GetXMLByHTTP();
					return gx.getJsonBylonlat(lat, log, zoom);
				}
				@Override
				protected void onPostExecute(String json) {
					// A null or empty response leaves the overlays unchanged, as does a reply that
					// arrives after the tracks were switched off.
					if (json == null || "".equals(json) || MapViewLayout.trackdisplay != 1) {
						return;
					}
					List tracklist=new ArrayList();//数组轨迹列表
					tracklist = JSON.parseArray(json, Track.class);
					for (int i = 0; i < tracklist.size(); i++) {
						String linestring = ((Track)tracklist.get(i)).getLinestring();
						int speed = ((Track)tracklist.get(i)).getSpeed();
						GeoPoint pts[];
						// A track whose coordinate string cannot be decoded is skipped and the
						// remaining tracks are still drawn.
						try {
							pts = prasePoints(linestring);
						} catch (NumberFormatException e) {
							continue;
						} catch (ArrayIndexOutOfBoundsException e) {
							continue;
						} catch (NullPointerException e) {
							continue;
						}
				
						CNOverlayTrack line = new CNOverlayTrack();
						line.mv = mMapView;
						line.speed = speed;
						line.context = cxt;
						line.setData(pts);
						// size counts the comma-separated pairs, which is how many leading entries
						// of pts are filled; the slots after them are null.
						line.size = linestring.split(",").length;
						// Overlays are only ever added here; tracks from an earlier request stay
						// on the map until the track toggle is switched off.
						mMapView.getOverlays().add(line);
			
					}
					// One invalidate after the loop redraws the map once for the whole batch of
					// tracks.
					mMapView.invalidate();
				}
			}.execute();
		}
	}
	
}
