/*
 * Shows a route between an origin and a destination, both passed in the intent extras, on the map
 * in one of three modes set by route_mode. Mode 0 fetches one walking route, mode 1 fetches
 * driving routes, and mode 2 shows bus plans in an expandable list. Driving and walking responses
 * are parsed into polylines kept per route in routeLineList, together with a zoom and center taken
 * from each route's envelope, and onClickIndex redraws them to highlight one route. Bus plans are
 * cached by plan type in busMap, and BusPlanTask fetches any plan type that is not cached yet.
 * BusExpandableAdapter lists the plans and draws a chosen plan's segments, which are tracked in
 * polylineList and anno4remove so removeMapMark can clear them. The go button puts the screen into
 * guidance, after which the back key asks for confirmation before leaving.
 */
package rocket.travel.hmi;

import android.content.Context;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.percent.PercentRelativeLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import vallavia.cenmapsdk.android.GeoPoint;
import vallavia.cenmapsdk.android.map.CNMKMapView;
import vallavia.cenmapsdk.android.map.CNMKOverlayPolyline;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.vallavia.DensityUtil;
import com.vallavia.GetXMLByHTTP;
import com.vallavia.engine.BusRouteEngine;
import com.vallavia.engine.ValueUtil;
import com.vallavia.engine.data.BusRouteItemInfo;
import com.vallavia.engine.data.BusRouteLineInfo;
import com.vallavia.engine.data.RectAndCenterPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rocket.travel.hmi.base.CellMapBase;
import rocket.travel.hmi.base.UIActivity;
import rocket.travel.hmi.base.dialog.HintDialog;
import rocket.travel.hmi.view.ColorTextView;
import vallavia.cenmapsdk.android.CNMKCommon;

/**
 * Activity on top of the shared map base: it reads the extras, starts the route fetch, and then
 * reacts to taps on routes, bus plans and the go button.
 */
public class RouteGoActivity extends CellMapBase {
    private TextView oSpace;    //起点和终点
    private TextView dSpace;

    private ImageView routeDspaceImg;       //起点和终点之间的箭头

    private ImageView routeTurnDirection;   //导航到拐点的方向，是箭头的图标
    private TextView routeLengthTurnNumber; //导航到拐点的距离

    private PercentRelativeLayout lengthTimeLayout; //距离和时间的layout
    private TextView routeLengthAllNumber;  //总的距离
    private TextView routeLengthAllTime;    //总的时间
    private TextView routeSpeedNumber;      //速度

    private RelativeLayout settingLayout;
    private ImageView routeAllLine;         //实时交通
    private ImageView routeSetting;         //设置

    private LinearLayout layoutTravelButton;    //4种线路和出行的layout
    private LinearLayout routeRecommendLine;    //推荐线路
    private LinearLayout routeShortLine;        //距离最短
    private LinearLayout routeEconomicsLine;
    private LinearLayout routeGreenLine;
    private ImageView routeTravelGo;            //出行

    private LinearLayout routeBusLayout;        //公交规划的layout
    private TextView lookOtherBus;

    /**
     * The coordinates stay strings as they arrive in the extras and are parsed with
     * Double.parseDouble wherever they are needed; resultJSON is either the bus JSON from the
     * intent or the body of a walk or drive fetch.
     */
    private String o_name, d_name, o_lon, o_lat, d_lon, d_lat, resultJSON;
    /**
     * Picks the branch in onPostExecute: 0 walks, 1 drives, 2 plans a bus trip.
     */
    private int route_mode = 0;
    /**
     * Set when the go button starts guidance and cleared when the exit dialog is confirmed;
     * dispatchKeyEvent shows that dialog only while this is true.
     */
    private boolean startGuide = false;

    /**
     * Four bus plan tabs; a tab's position is the plan type string it sends to BusPlanTask.
     */
    private TextView[] plan = new TextView[4];
    /**
     * Key into busMap for the plan shown when the activity opens; the shown code only reads it, so
     * it stays 0.
     */
    private int type = 0;
    private ExpandableListView busList;
    /**
     * Parsed bus plans keyed by plan type, so a type is fetched and parsed at most once while it
     * holds a non-empty list.
     */
    private Map<Integer, List<BusRouteLineInfo>> busMap;
    /**
     * The current plan list handed to the adapter; it is a copy of the busMap entry, so clearing
     * it leaves the cache intact.
     */
    private List<BusRouteLineInfo> busLineList;

    private BusExpandableAdapter adapter;

    /**
     * Bus segment polylines and their stop markers, added by drawBusLine and emptied by
     * removeMapMark.
     */
    List<CNMKOverlayPolyline> polylineList = new ArrayList<>();
    List<View> anno4remove = new ArrayList<>();

    private GetXMLByHTTP getHttp = new GetXMLByHTTP();

    /**
     * Last index given to onClickIndex; the go button replays it with go=1 to show only that
     * route.
     */
    private int routeIndex=3;

    /**
     * Per-route texts indexed by the route's position in routeInfo, with room for four driving
     * routes.
     */
    private String[] distanceCar = new String[4],
            distanceUnitCar = new String[4],
            timeCar = new String[4],
            timeUnitCar = new String[4];
    private String distanceWalk,
            distanceUnitWalk,
            timeWalk,
            timeUnitWalk;
    private int routeShow = 1;  //记录交通状况的显示，默认显示     1：显示 0：不显示
    private GeoPoint geoPoint;
    /**
     * One zoom per route, the smaller of the longitude and latitude scale values from its
     * envelope.
     */
    private int[] zoom;
    private Map<String,RectAndCenterPoint> rectMap;     //保存包络框
    private GeoPoint[] centerPoint;    //保存包络框中心点
    private boolean isShowBusInMap = false; //是否显示了公交的地图,如果已显示则不再重绘
    /**
     * One list of segment polylines per route, at the same index as zoom, centerPoint and
     * distanceCar.
     */
    List<List<CNMKOverlayPolyline>> routeLineList = new ArrayList<>();     //保存每条线路的点
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The init methods find the views before onPostExecute runs, because onPostExecute and the
        // mode switch below both write to them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.route_go_layout);
        UIActivity.showDialog(this, "加载中", false, null);

        super.initComponent();
        unLockGps();
        initNavigationMessageBar();//初始化导航栏
        initSetBar();   //初始化设置条
        initChooseGo(); //初始化选择和开始的按钮
        initBusLayout();
        // Fills o_name, d_name and route_mode from the extras, so it has to run before the setText
        // calls and the switch below.
        onPostExecute();
        MapActivity = this;
        oSpace.setText(o_name);
        dSpace.setText(d_name);

        //根据不同的form，做出不同处理

        switch (route_mode) {
            case 0:
                // A walking route has a single result, so the four route choice buttons stay
                // hidden.
                layoutTravelButton.setVisibility(View.GONE);
                break;
            case 1:
                // Selects route 0, drawn on top in its own color once the routes arrive, and raises
                // the location and scale buttons above the route bar.
                onClickIndex(0, 0);
                setButton();
                break;
            case 2:
                // Bus mode swaps the driving controls for the bus plan list and its link to reopen
                // it.
                lookOtherBus.setVisibility(View.VISIBLE);

                routeTravelGo.setVisibility(View.GONE);
                lengthTimeLayout.setVisibility(View.GONE);
                layoutTravelButton.setVisibility(View.GONE);
                routeBusLayout.setVisibility(View.VISIBLE);
                break;

        }

        //把地图移到第一条线路的中心点
        if(centerPoint!=null&&centerPoint[0]!=null&&zoom[0]>0){
            viewMapActor.setCenter(centerPoint[0], zoom[0]);
        }
        // Closes the loading dialog opened above; any fetch started by onPostExecute carries on
        // after this.
        UIActivity.closeDialog();
    }

    //显示定位点的速度
    @Override
    public void locationChanged(BDLocation location) {
        super.locationChanged(location);
        // Copied into a final local so the posted Runnable can read it.
        final float speed = location.getSpeed();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Values of zero or below show 0, and the cast drops the fraction, so 12.7 shows
                // as 12km/h.
                if (speed <= 0) {
                    routeSpeedNumber.setText("0km/h");
                } else {
                    routeSpeedNumber.setText((int) speed + "km/h");
                }
            }
        });
    }
    //***************************************************************************************//
    //初始化和导航有关的布局
    private void initNavigationMessageBar(){
        oSpace = (TextView) findViewById(R.id.o_space);
        dSpace = (TextView) findViewById(R.id.d_space);
        routeTurnDirection = (ImageView) findViewById(R.id.route_turn_direction);
        routeLengthTurnNumber = (TextView) findViewById(R.id.route_length_turn_number);
        lengthTimeLayout = (PercentRelativeLayout) findViewById(R.id.length_time_layout);
        routeDspaceImg = (ImageView) findViewById(R.id.route_d_space_img);
        routeLengthAllNumber = (TextView) findViewById(R.id.route_length_all_number);
        routeLengthAllTime = (TextView) findViewById(R.id.route_length_all_time);
        routeSpeedNumber = (TextView) findViewById(R.id.route_speed_number);
    }
    //初始化设置条
    private void initSetBar(){
        settingLayout = (RelativeLayout) findViewById(R.id.settingLayout);
        routeAllLine = (ImageView) findViewById(R.id.route_all_line);
        routeAllLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips between 1 and 0, switching the map's traffic layer and the icon
                // together; any other value would do nothing.
                switch (routeShow) {
                    case 0:
                        viewMapActor.setTraffic(true);
                        routeAllLine.setImageResource(R.drawable.traffic_on);
                        routeShow = 1;
                        break;
                    case 1:
                        viewMapActor.setTraffic(false);
                        routeAllLine.setImageResource(R.drawable.traffic_off);
                        routeShow = 0;
                        break;
                }
            }
        });
        routeSetting = (ImageView) findViewById(R.id.route_setting);
        routeSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


            }
        });
    }
    //初始化选择和开始的按钮
    private void initChooseGo(){
        layoutTravelButton = (LinearLayout) findViewById(R.id.layout_travel_button);
        routeRecommendLine = (LinearLayout) findViewById(R.id.route_recommend_line);
        routeRecommendLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each route button does the same four steps for its index: highlight the route,
                // show its distance and time, center on its envelope if that route was parsed, and
                // lift the map buttons above the route bar.
                onClickIndex(0, 0);
                showDistanceTime(distanceCar[0], distanceUnitCar[0], timeCar[0], timeUnitCar[0]);
                // The length check keeps a button from reading past centerPoint when the service
                // returned fewer routes than buttons.
                if(centerPoint!=null&&0<centerPoint.length&&centerPoint[0]!=null&&zoom[0]>0){
                    viewMapActor.setCenter(centerPoint[0], zoom[0]);
                }
                setButton();
            }
        });
        routeShortLine = (LinearLayout) findViewById(R.id.route_short_line);
        routeShortLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as the recommended button, for route 1.
                onClickIndex(1, 0);
                showDistanceTime(distanceCar[1], distanceUnitCar[1], timeCar[1], timeUnitCar[1]);
                if(centerPoint!=null&&1<centerPoint.length&&centerPoint[1]!=null&&zoom[1]>0){
                    viewMapActor.setCenter(centerPoint[1], zoom[1]);
                }
                setButton();
            }
        });
        routeEconomicsLine = (LinearLayout) findViewById(R.id.route_economics_line);
        routeEconomicsLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps, for route 2.
                onClickIndex(2, 0);
                showDistanceTime(distanceCar[2], distanceUnitCar[2], timeCar[2], timeUnitCar[2]);
                if(centerPoint!=null&&2<centerPoint.length&&centerPoint[2]!=null&&zoom[2]>0){
                    viewMapActor.setCenter(centerPoint[2], zoom[2]);
                }
                setButton();
            }
        });
        routeGreenLine = (LinearLayout) findViewById(R.id.route_green_line);
        routeGreenLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps, for route 3.
                onClickIndex(3, 0);
                showDistanceTime(distanceCar[3], distanceUnitCar[3], timeCar[3], timeUnitCar[3]);
                if(centerPoint!=null&&3<centerPoint.length&&centerPoint[3]!=null&&zoom[3]>0){
                    viewMapActor.setCenter(centerPoint[3], zoom[3]);
                }
                setButton();
            }
        });
        routeTravelGo = (ImageView) findViewById(R.id.route_travel_go);
        routeTravelGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //不允许屏幕锁屏
                RouteGoActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持屏幕常亮
                // From here on the back key asks before leaving.
                startGuide = true;
                routeTravelGo.setVisibility(View.GONE);
                layoutTravelButton.setVisibility(View.GONE);
                lengthTimeLayout.setVisibility(View.VISIBLE);
                routeSpeedNumber.setVisibility(View.VISIBLE);
                // The route bar is hidden in guidance, so the buttons drop to 15 instead of the 60
                // used by setButton.
                setBackToMyLocBottomMargin(15);
                setScaleActorBottomMargin(15);

                // With go=1 only the last selected route is added back to the map; the others stay
                // removed.
                onClickIndex(routeIndex,1);
                viewMapActor.setTraffic(true);
                //归位按钮
                dealBackToSimpleBtn();
                settingLayout.setVisibility(View.VISIBLE);
            }
        });

    }
    //初始化公交的lauout
    private void initBusLayout() {
        routeBusLayout = (LinearLayout) findViewById(R.id.route_bus_layout);
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.title);
        layout.setVisibility(View.VISIBLE);
        TextView title1 = (TextView) layout.findViewById(R.id.title_textView);
        title1.setText("公交路线查询");
        ImageView backIv = (ImageView) layout.findViewById(R.id.button_back);
        backIv.setVisibility(View.VISIBLE);
        //点击退出按钮
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        lookOtherBus = (TextView) findViewById(R.id.look_other_bus);
        lookOtherBus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                routeBusLayout.setVisibility(View.VISIBLE);
            }
        });

        // The tab order matches the plan type numbers 0 to 3 that the listeners below send.
        plan[0] = (TextView) findViewById(R.id.plan_1);
        plan[1] = (TextView) findViewById(R.id.plan_2);
        plan[2] = (TextView) findViewById(R.id.plan_3);
        plan[3] = (TextView) findViewById(R.id.plan_4);

        busList = (ExpandableListView) findViewById(R.id.bus_list);

        plan[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs BusPlanTask, which uses the cached plans for this type when present and
                // otherwise fetches them, then rebuilds the list.
                new BusPlanTask().execute("0");
            }
        });
        plan[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new BusPlanTask().execute("1");
            }
        });
        plan[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new BusPlanTask().execute("2");
            }
        });
        plan[3].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new BusPlanTask().execute("3");
            }
        });
    }
    //获取信息,进行解析
    protected void onPostExecute() {
        // Every key read here is expected in the extras; a missing coordinate makes
        // Double.parseDouble throw.
        Bundle bundle = getIntent().getExtras();
        resultJSON = bundle.getString("resultJSON");
        o_lon = bundle.getString("o_lon");
        o_lat = bundle.getString("o_lat");
        o_name = bundle.getString("o_name");
        d_name = bundle.getString("d_name");

        //使用传递过来的点, 设置中心点
        double sLon_int = Double.parseDouble(o_lon);
        double sLat_int = Double.parseDouble(o_lat);
        // Centers on the origin only when both parsed values are positive; GeoPoint takes latitude
        // first.
        if (sLon_int > 0 && sLat_int > 0) {
            viewMapActor.setCenter(new GeoPoint((double) sLat_int, (double) sLon_int));
        }
        d_lon = bundle.getString("d_lon");
        d_lat = bundle.getString("d_lat");
        route_mode = bundle.getInt("route_mode");
        if (route_mode == 1) {
            // The network call runs in doInBackground, and parsing runs in onPostExecute on the UI
            // thread because it adds map overlays.
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    return getHttp.driveRoute(o_lon, o_lat, d_lon, d_lat);
                }

                @Override
                protected void onPostExecute(String json) {
                    resultJSON = json;
                    onPostExecuteCar();
                    // Redraws after parsing so route 0 sits on top in its own color and routeIndex
                    // is 0 for the go button.
                    onClickIndex(0, 0);
                    showDistanceTime(distanceCar[0], distanceUnitCar[0], timeCar[0], timeUnitCar[0]);
                    if(centerPoint!=null&&centerPoint[0]!=null&&zoom[0]>0){
                        viewMapActor.setCenter(centerPoint[0], zoom[0]);
                    }
                }
            }.execute();
        } else if (route_mode == 0) {
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    return getHttp.walkRoute(o_lon, o_lat, d_lon, d_lat);
                }

                @Override
                protected void onPostExecute(String json) {
                    resultJSON = json;
                    onPostExecuteWalk();
                    // Walking has one route, so its single set of texts is shown without calling
                    // onClickIndex.
                    showDistanceTime(distanceWalk, distanceUnitWalk, timeWalk, timeUnitWalk);
                    if(centerPoint!=null&&centerPoint[0]!=null&&zoom[0]>0){
                        viewMapActor.setCenter(centerPoint[0], zoom[0]);
                    }
                }
            }.execute();
        } else if (route_mode == 2) {
            //如果已经查询了一次公交规划，就保存到busMap中去
            //获取起点，终点坐标
            if(busMap==null){
                busMap = new HashMap<>();
            }
            // The engine needs the start and end points and names before it parses; the result is
            // cached under type. If the JSON is not valid, nothing is cached and onPostExecuteBus
            // starts BusPlanTask instead.
            if (ValueUtil.isStringValid(resultJSON)) {
                BusRouteEngine engine = BusRouteEngine.getInstance();
                engine.setStartPoint(new GeoPoint(Double.parseDouble(o_lat), Double.parseDouble(o_lon)));
                engine.setStartName(o_name);
                engine.setEndPoint(new GeoPoint(Double.parseDouble(d_lat), Double.parseDouble(d_lon)));
                engine.setEndName(d_name);
                List<BusRouteLineInfo> list = engine.parse(resultJSON);
                busMap.put(type, list);
            }
            onPostExecuteBus();
            //默认把第一个显示的背景改了
            plan[0].setBackgroundColor(getResources().getColor(R.color.black_06));
        }
        // The start and end pins are added in every mode and are not in anno4remove, so
        // removeMapMark leaves them.
        showStartEndImage();    //显示起点终点的标识
    }
    //******************************地图线路的绘制核心代码开始***********************************//
    //清除所有的标记
    private synchronized void removeMapMark(){
        //先把原来地图上的线路清空
        int i;
        for (i=0;i<polylineList.size();i++) {
            mapView.getOverlays().remove(polylineList.get(i));
        }
        polylineList.clear();
        for(i=0;i<anno4remove.size();i++) {
            mapView.removeView(anno4remove.get(i));
        }
        anno4remove.clear();
    }
    // 公交线路
    private void onPostExecuteBus() {
        // Only the first call frames the map, on the box spanned by origin and destination; later
        // calls leave the user's view alone.
        if(!isShowBusInMap){
            //先设置框，之后再去画
            RectAndCenterPoint racPoint = new RectAndCenterPoint();
            double minX = Math.min(Double.parseDouble(o_lon), Double.parseDouble(d_lon));
            double maxX = Math.max(Double.parseDouble(o_lon), Double.parseDouble(d_lon));
            double minY = Math.min(Double.parseDouble(o_lat), Double.parseDouble(d_lat));
            double maxY = Math.max(Double.parseDouble(o_lat), Double.parseDouble(d_lat));
            int lonScale = racPoint.lonSub(minX, maxX);
            int latScale = racPoint.latSub(minY, maxY);
            int zoom;
            // Takes the smaller of the two scale values, e.g. lonScale 12 and latScale 14 give
            // zoom 12.
            if (lonScale < latScale) {
                zoom = lonScale;
            } else {
                zoom = latScale;
            }
            GeoPoint geoPoint = racPoint.centerPoint(minX, maxX, minY, maxY);
            viewMapActor.setCenter(geoPoint, zoom);
            isShowBusInMap = true;
        }

        // With nothing cached for this type, BusPlanTask fetches, parses, caches and sets the
        // adapter itself, so this method stops here.
        if(busMap.get(type)==null||busMap.get(type).size()<1){
            new BusPlanTask().execute(String.valueOf(type));
            return;
        }
        if (busLineList != null) {
            busLineList.clear();
        }
        // Copies the cached list, so the clear above only empties the previous copy and never the
        // busMap entry.
        busLineList = new ArrayList<BusRouteLineInfo>(busMap.get(type));
        if (busLineList != null) {
            // The adapter is created on the first call and only notified on later ones.
            if (adapter == null) {
                adapter = new BusExpandableAdapter(this, busLineList);
                busList.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }


    //绘制两点之间的线路
    private void onPostExecuteCar() {
        JSONObject driveInfo = JSON.parseObject(resultJSON);
        // Only statusCode 120000 counts as a result; any other code leaves the map and texts as
        // they were.
        if (driveInfo != null && driveInfo.getJSONObject("response").getInteger("statusCode") == 120000) {
            JSONArray routeInfo = driveInfo.getJSONObject("response").getJSONObject("result").getJSONArray("routeInfo");
            if (routeInfo != null && routeInfo.size() >= 1) {
                for (int z = 0; z < routeInfo.size(); z++) {
                    String rect = routeInfo.getJSONObject(z).getString("envelope");
                    // Fields 0 and 2 of the envelope feed the longitude calls and fields 1 and 3
                    // the latitude calls.
                    String rectArray[] = rect.split(",");
                    if(rectMap==null){
                        rectMap = new HashMap<>();
                    }
                    RectAndCenterPoint racPoint = new RectAndCenterPoint();
                    int lonScale = racPoint.lonSub(rectArray[0], rectArray[2]);
                    int latScale = racPoint.latSub(rectArray[1], rectArray[3]);
                    // zoom and centerPoint are sized from this response's route count the first
                    // time and are not reallocated afterwards.
                    if(zoom==null){
                        zoom = new int[routeInfo.size()];
                    }
                    if (lonScale < latScale) {
                        zoom[z] = lonScale;
                    } else {
                        zoom[z] = latScale;
                    }
                    geoPoint = racPoint.centerPoint(rectArray[0], rectArray[2], rectArray[1], rectArray[3]);
                    if(centerPoint==null){
                        centerPoint = new GeoPoint[routeInfo.size()];
                    }
                    centerPoint[z] = geoPoint;
                    //画线
                    List<CNMKOverlayPolyline> polylineList = new ArrayList<>();
                    JSONObject distsum = routeInfo.getJSONObject(z).getJSONObject("distsum");
                    distanceCar[z] = distsum.getString("dist");
                    distanceUnitCar[z] = distsum.getString("unit");
                    JSONObject duration = routeInfo.getJSONObject(z).getJSONObject("duration");
                    timeCar[z] = duration.getString("duration");
                    timeUnitCar[z] = duration.getString("unit");

                    JSONArray segmt = routeInfo.getJSONObject(z).getJSONArray("segmt");
                    for (int i = 0; i < segmt.size(); i++) {
                        JSONObject oneSegmt = segmt.getJSONObject(i);
                        //原始点
                        JSONArray coordinates = oneSegmt.getJSONObject("clist").getJSONObject("geometry").getJSONArray("coordinates");
                        int pts_size = coordinates.size();
                        GeoPoint[] geoPoints = new GeoPoint[pts_size];
                        for (int j = 0; j < pts_size; j++) {
                            JSONArray lonlat = coordinates.getJSONArray(j);
                            double lon = Double.parseDouble(lonlat.getString(0));
                            double lat = Double.parseDouble(lonlat.getString(1));
                            GeoPoint point = new GeoPoint(lat, lon);
                            geoPoints[j] = point;
                        }
                        CNMKOverlayPolyline polyline = new CNMKOverlayPolyline();
                        polyline.setData(geoPoints);
                        Paint paint = new Paint();
                        paint.setStrokeWidth(10);
                        paint.setAntiAlias(true);
                        // Route 0 gets route_0_color and every other route route_5_color; later
                        // routes are drawn over earlier ones until onClickIndex reorders them.
                        paint.setColor(getResources().getColor(R.color.route_5_color));
                        if (z == 0) {
                            paint.setColor(getResources().getColor(R.color.route_0_color));
                        }
                        polyline.setPaint(paint);
                        mapView.getOverlays().add(polyline);
                        polylineList.add(polyline);
                    }
                    // Appended in routeInfo order, so route z ends up at index z.
                    routeLineList.add(polylineList);
                }
            } else {
                // An empty routeInfo closes the screen after a toast, since there is nothing to
                // show.
                Log.v("zc", "没有数据");
                showToast("没有数据，请更换起点或终点");
                finish();
            }
        }
    }

    //绘制两点之间的线路
    protected void onPostExecuteWalk() {
        List<CNMKOverlayPolyline> polylineList = new ArrayList<>();
        JSONObject driveInfo = JSON.parseObject(resultJSON);
        if (driveInfo != null && driveInfo.getJSONObject("response").getInteger("statusCode") == 120000) {
            JSONArray routeInfo = driveInfo.getJSONObject("response").getJSONObject("result").getJSONArray("routeInfo");
            if (routeInfo != null && routeInfo.size() >= 1) {
                // Only the first route is read; walking shows a single line.
                String rect = routeInfo.getJSONObject(0).getString("envelope");
                String rectArray[] = rect.split(",");
                if(rectMap==null){
                    rectMap = new HashMap<>();
                }
                RectAndCenterPoint racPoint = new RectAndCenterPoint();
                int lonScale = racPoint.lonSub(rectArray[0], rectArray[2]);
                int latScale = racPoint.latSub(rectArray[1], rectArray[3]);
                if(zoom==null){
                    // A single slot, because only route 0 is stored.
                    zoom = new int[1];
                }
                if (lonScale < latScale) {
                    zoom[0] = lonScale;
                } else {
                    zoom[0] = latScale;
                }
                geoPoint = racPoint.centerPoint(rectArray[0], rectArray[2], rectArray[1], rectArray[3]);
                if(centerPoint==null){
                    centerPoint = new GeoPoint[routeInfo.size()];
                }
                centerPoint[0] = geoPoint;

                JSONObject distsumInfo = routeInfo.getJSONObject(0).getJSONObject("distsumInfo");
                // The distance value sits under the key distsumInfo inside the object of the same
                // name.
                distanceWalk = distsumInfo.getString("distsumInfo");
                distanceUnitWalk = distsumInfo.getString("unit");
                JSONObject duration = routeInfo.getJSONObject(0).getJSONObject("duration");
                timeWalk = duration.getString("duration");
                timeUnitWalk = duration.getString("unit");

                JSONArray segmt = routeInfo.getJSONObject(0).getJSONArray("segmt");
                for (int i = 0; i < segmt.size(); i++) {
                    JSONObject oneSegmt = segmt.getJSONObject(i);
                    //原始点
                    String clist = oneSegmt.getString("clist");
                    // Here clist is a flat comma string of lon,lat pairs in map units, divided by
                    // CNMKCommon.DEGREE2UNIT to get degrees. An odd count drops the last value,
                    // e.g. five values give two points.
                    if (clist != null) {
                        String lonlat[] = clist.split(",");
                        int pts_size = lonlat.length / 2;
                        GeoPoint[] geoPoints = new GeoPoint[pts_size];
                        for (int j = 0; j < pts_size; j++) {
                            double lon = Double.parseDouble(lonlat[j * 2]) / CNMKCommon.DEGREE2UNIT;
                            double lat = Double.parseDouble(lonlat[j * 2 + 1]) / CNMKCommon.DEGREE2UNIT;
                            GeoPoint point = new GeoPoint(lat, lon);
                            geoPoints[j] = point;
                        }
                        CNMKOverlayPolyline polyline = new CNMKOverlayPolyline();
                        polyline.setData(geoPoints);
                        Paint paint = new Paint();
                        paint.setStrokeWidth(10);
                        paint.setAntiAlias(true);
                        paint.setColor(getResources().getColor(R.color.route_0_color));
                        polyline.setPaint(paint);
                        mapView.getOverlays().add(polyline);
                        polylineList.add(polyline);
                    }
                }
                // Stored as route 0, so onClickIndex(0, ...) would redraw the walking line as
                // well.
                routeLineList.add(polylineList);
            } else {
                Log.v("zc", "没有数据");
                showToast("没有数据，请更换起点或终点");
                finish();
            }
        }
    }
    //根据index绘制选中线路的颜色
    private void onClickIndex(int index,int go) {

        //先清空
        if(index<routeLineList.size()){
            for(int i=0;i<routeLineList.size();i++) {
                for(int j=0;j<routeLineList.get(i).size();j++) {
                    mapView.getOverlays().remove(routeLineList.get(i).get(j));
                }
            }
            //把所有的线路的颜色统一起来
            for(int i=0;i<routeLineList.size();i++) {
                // With go=1 the loop stops at once, so no unselected route is added back.
                if(go==1) {// 如果是到了开始行进阶段,那么只显示要选中的颜色
                    break;
                }
                if(i==index){
                    continue;
                }
                for(int j=0;j<routeLineList.get(i).size();j++) {
                    CNMKOverlayPolyline polylineOne = routeLineList.get(i).get(j);
                    Paint paint = new Paint();
                    paint.setStrokeWidth(10);
                    paint.setAntiAlias(true);
                    paint.setColor(getResources().getColor(R.color.route_5_color));
                    polylineOne.setPaint(paint);        //设置style
                    mapView.getOverlays().add(polylineOne);
                }
            }
            //设定选中的路线, 在所有线路的最上面
            for(int j=0;j<routeLineList.get(index).size();j++) {
                CNMKOverlayPolyline polylineOne = routeLineList.get(index).get(j);
                Paint paint = new Paint();
                paint.setStrokeWidth(10);
                paint.setAntiAlias(true);
                // Each of the four indexes has its own highlight color.
                switch (index) {
                    case 0:
                        paint.setColor(getResources().getColor(R.color.route_0_color));
                        break;
                    case 1:
                        paint.setColor(getResources().getColor(R.color.route_1_color));
                        break;
                    case 2:
                        paint.setColor(getResources().getColor(R.color.route_2_color));
                        break;
                    case 3:
                        paint.setColor(getResources().getColor(R.color.route_3_color));
                        break;
                }
                polylineOne.setPaint(paint);        //设置style
                mapView.getOverlays().add(polylineOne);
            }
        }
        mapView.invalidate();
        // Recorded even when out of range, and the go button replays it.
        routeIndex = index;
    }
    //***************************************************************************************//
    //在地图上显示起点和终点的图标
    private void showStartEndImage() {
        Double oLon = Double.parseDouble(o_lon);
        Double oLat = Double.parseDouble(o_lat);
        GeoPoint point_start = new GeoPoint(oLat, oLon);
        Double dLon = Double.parseDouble(d_lon);
        Double dLat = Double.parseDouble(d_lat);
        GeoPoint point_end = new GeoPoint(dLat, dLon);

        //起点
        View location_start = getLayoutInflater().inflate(R.layout.bus_map_bubble_layout, null);
        location_start.setBackgroundResource(R.drawable.bus_start);
        mapView.addView(location_start, new CNMKMapView.LayoutParams(DensityUtil.dip2px(this, 22), DensityUtil.dip2px(this, 32), point_start, CNMKMapView.LayoutParams_BOTTOM_CENTER));
        //终点
        View location_end = getLayoutInflater().inflate(R.layout.bus_map_bubble_layout, null);
        location_end.setBackgroundResource(R.drawable.bus_end);
        mapView.addView(location_end, new CNMKMapView.LayoutParams(DensityUtil.dip2px(this, 22), DensityUtil.dip2px(this, 32), point_end, CNMKMapView.LayoutParams_BOTTOM_CENTER));
        mapView.invalidate();
    }
    //显示总的距离和时间,根据传递过来的值进行设置
    private void showDistanceTime(String distance, String distanceUnit, String time, String timeUnit) {
        //把秒转为分钟
        if ("s".equals(timeUnit)) {
            int i = Integer.parseInt(time);
            time = i / 60 + "";
            timeUnit = "分钟";
        }
        //规范显示单位
        if ("KM".equals(distanceUnit)) {
            // Only the exact unit "KM" is replaced; other units are shown as received.
            distanceUnit = "公里";
        }
        //设置显示的值
        routeLengthAllNumber.setText(distance + distanceUnit);
        routeLengthAllTime.setText(time + timeUnit);
    }
    //归位按钮, 比尺上移
    private void setButton() {
        // Bottom margin of 60 lifts the location and scale buttons above the route choice bar.
        setBackToMyLocBottomMargin(60);
        setScaleActorBottomMargin(60);
    }
    //导航中按返回键时确认是否退出
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result = true;
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        // A back release during guidance opens the dialog and is consumed. Every other case falls
        // through the missing break into default, so back key presses and back outside guidance
        // reach the normal handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (action == KeyEvent.ACTION_UP) {
                    if (startGuide) {
                        HintDialog dialog = new HintDialog();
                        dialog.setText("提示","确认退出导航?");
                        dialog.setiHintDialogListener(new HintDialog.IHintDialogListener() {
                            @Override
                            public void onConfitrm() {
                                // Undoes the keep-screen-on flag set by the go button before
                                // closing.
                                RouteGoActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                startGuide = false;
                                finish();
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                        dialog.show(getFragmentManager(),"stopGuide");
                        return true;
                    }
                }
            default:
                result = super.dispatchKeyEvent(event);
                break;
        }
        return result;
    }

    /***********************************************************************************************
     * 结束页面时来进行状态的清除
     */
    @Override
    protected void onDestroy() {
        synchronized(this) {
            // Clears the bus overlays, markers and displayed list before the base class tears
            // down; System.gc only asks the runtime to collect.
            removeMapMark();
            if (busLineList != null) {
                busLineList.clear();
            }
            super.onDestroy();
            System.gc();
        }
    }

    /**
     * Groups are bus plans and children are each plan's steps from getRouteLineList, kept in
     * childMap under the group's position.
     */
    private class BusExpandableAdapter extends BaseExpandableListAdapter {


        private List<BusRouteLineInfo> groupList = new ArrayList<>();
        private Map<Integer, List<BusRouteItemInfo>> childMap;
        private Context context;

        public BusExpandableAdapter(Context context, List<BusRouteLineInfo> busLineList) {
            this.context = context;
            // Keeps the list passed in rather than a copy, so changes to the activity's
            // busLineList show up here.
            groupList = busLineList;
            int i = 0;
            //清空原来的值
            if (childMap != null) {
                childMap.clear();
                childMap = null;
                childMap = new HashMap<>();
            }
            // i counts in list order, so childMap key i is the steps of group i.
            for (BusRouteLineInfo one : busLineList) {
                if (childMap == null) {
                    childMap = new HashMap<>();
                }
                childMap.put(i, one.getRouteLineList());
                i++;
            }
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return childMap.get(groupPosition).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return childMap.get(groupPosition).size();
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // View holder pattern: a new row is inflated only when there is no view to reuse, and
            // the holder found through the tag saves repeated findViewById calls.
            ChildHolder itemHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.list_bus_child_item, null);
                itemHolder = new ChildHolder();
                itemHolder.txt = (ColorTextView) convertView.findViewById(R.id.text);
                itemHolder.img = (ImageView) convertView.findViewById(R.id.image);

                convertView.setTag(itemHolder);
            } else {
                itemHolder = (ChildHolder) convertView.getTag();
            }
            String text = childMap.get(groupPosition).get(childPosition).getMain();
            String text1 = childMap.get(groupPosition).get(childPosition).getText1();
            String text2 = childMap.get(groupPosition).get(childPosition).getText2();

            //文本中的某些文字颜色不同，可以单独指定
            itemHolder.txt.setText(text);//必须先调用,再局部染色
            // Colors the text1 and text2 parts of the line with the item's switchColor; setText
            // above must already hold the full text.
            itemHolder.txt.setSpecifiedTextsColor(text, new String[]{text1, text2}, childMap.get(groupPosition).get(childPosition).switchColor());
            int imageID = 0;
            // The step's type chooses the icon; a type outside these four leaves imageID at 0, and
            // the image is not set.
            switch (childMap.get(groupPosition).get(childPosition).getRouteType()) {
                case BUS:
                    imageID = R.drawable.route_bus_icon;
                    break;
                case WALK:
                    imageID = R.drawable.route_walk_icon;
                    break;
                case START:
                    imageID = R.drawable.route_start_icon;
                    break;
                case END:
                    imageID = R.drawable.route_end_icon;
                    break;
            }
            if (imageID != 0) {
                itemHolder.img.setImageDrawable(context.getResources().getDrawable(imageID));
            }
            return convertView;
        }

        class ChildHolder {
            public ImageView img;
            public ColorTextView txt;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupList.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return groupList.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupHolder groupHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.list_bus_group_item, null);
                groupHolder = new GroupHolder();
                groupHolder.txt = (TextView) convertView.findViewById(R.id.busPlanInfo);
                groupHolder.txtInfo = (TextView) convertView.findViewById(R.id.busInfo);
                groupHolder.img = (ImageView) convertView.findViewById(R.id.showMapIcon);
                groupHolder.layout = (RelativeLayout) convertView.findViewById(R.id.busPlanLayout);
                convertView.setTag(groupHolder);
            } else {
                groupHolder = (GroupHolder) convertView.getTag();
            }
            groupHolder.txt.setText(groupList.get(groupPosition).getLineName());
            groupHolder.txtInfo.setText(groupList.get(groupPosition).getLineInfo());
            // The listener is set again on every bind, so a reused row always acts on its current
            // group. A tap clears earlier bus overlays, hides the list and draws each step of this
            // plan.
            groupHolder.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (routeBusLayout != null) {
                        removeMapMark();
                        routeBusLayout.setVisibility(View.GONE);
                        List<BusRouteItemInfo> infos = groupList.get(groupPosition).getRouteLineList();
                        for (BusRouteItemInfo busItem : infos) {
                            drawBusLine(busItem);
                        }
                    }
                }
            });
            // The row background shows whether the group is expanded.
            if (!isExpanded) {
                groupHolder.layout.setBackgroundColor(context.getResources().getColor(R.color.btn_white));
            } else {
                groupHolder.layout.setBackgroundColor(context.getResources().getColor(R.color.bus_gray));
            }
            return convertView;
        }

        class GroupHolder {
            public RelativeLayout layout;
            public TextView txt, txtInfo;
            public ImageView img;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * 绘制公交路线
         */
        private synchronized void drawBusLine(BusRouteItemInfo busItem) {
            // The engine builds the segment line with stroke 10 and the step's color; a null
            // result draws nothing, not even markers.
            CNMKOverlayPolyline polyline = BusRouteEngine.getInstance().draw(busItem, 10, busItem.switchColor());
            if (polyline != null) {
                mapView.getOverlays().add(polyline);
                polylineList.add(polyline);
                //画点
                if (busItem.getRouteType() == BusRouteItemInfo.ItemEnum.BUS) {
                    GeoPoint bus_point_start = busItem.getPoints()[0];
                    GeoPoint bus_point_end = busItem.getPoints()[busItem.getPoints().length - 1];
                    LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    //起点
                    View bus_location_start = layoutInflater.inflate(R.layout.bus_map_bubble_layout, null);
                    bus_location_start.setBackgroundResource(R.drawable.bus_bus);
                    mapView.addView(bus_location_start, new CNMKMapView.LayoutParams(DensityUtil.dip2px(RouteGoActivity.this, 22), DensityUtil.dip2px(RouteGoActivity.this, 22), bus_point_start, CNMKMapView.LayoutParams_BOTTOM_CENTER));
                    //终点
                    View bus_location_end = layoutInflater.inflate(R.layout.bus_map_bubble_layout, null);
                    bus_location_end.setBackgroundResource(R.drawable.bus_bus);
                    mapView.addView(bus_location_end, new CNMKMapView.LayoutParams(DensityUtil.dip2px(RouteGoActivity.this, 22), DensityUtil.dip2px(RouteGoActivity.this, 22), bus_point_end, CNMKMapView.LayoutParams_BOTTOM_CENTER));
                    anno4remove.add(bus_location_start);
                    anno4remove.add(bus_location_end);
                }
            }
        }

        /**
         * groupList is the list passed to the constructor, so clearing it here also empties that
         * list for its other holders.
         */
        public synchronized void clear() {
            if (groupList != null) {
                groupList.clear();
                groupList = null;
            }
            if (childMap != null) {
                childMap.clear();
                childMap = null;
            }
        }

    }

    private class BusPlanTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Stays -1 when no argument is given, and then doInBackground reports false without
         * fetching.
         */
        int planType = -1;
        /**
         * This field hides the activity's resultJSON, so the fetched bus JSON stays inside the
         * task.
         */
        String resultJSON = "";

        @Override
        protected void onPreExecute() {
            UIActivity.showDialog(RouteGoActivity.this,"请稍后...正在努力加载", false, null);
            // All tabs go white while loading; onPostExecute marks the tab that was requested.
            plan[0].setBackgroundColor(getResources().getColor(R.color.btn_white));
            plan[1].setBackgroundColor(getResources().getColor(R.color.btn_white));
            plan[2].setBackgroundColor(getResources().getColor(R.color.btn_white));
            plan[3].setBackgroundColor(getResources().getColor(R.color.btn_white));

        }

        @Override
        protected Boolean doInBackground(String... params) {
            if(params.length>0){
                planType = Integer.valueOf(params[0]);
            }

            Boolean bol = false;

            if(planType!=-1){
                //在已经查询过的list里面取数据,没有的话再去查询
                if(busMap.get(planType)!=null&&busMap.get(planType).size()>=1) {
                    bol=true;
                    return bol;
                }
                // The city code lookup takes coordinates scaled by 1e6 and cast to int, e.g.
                // 116.397128 becomes 116397128.
                String cityCode = getHttp.getCityCode((int) (Double.parseDouble(o_lon) * 1e6), (int) (Double.parseDouble(o_lat) * 1e6));
                resultJSON = getHttp.busRoute(cityCode, planType, o_lon, o_lat, d_lon, d_lat);
                if(ValueUtil.isStringValid(resultJSON)){
                    bol = true ;
                }
            }

            return bol;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if(aBoolean) {
                // Parses and caches only when the type was not cached, which is when
                // doInBackground fetched new JSON.
                if(busMap.get(planType)==null||busMap.get(planType).size()<1) {
                    BusRouteEngine engine = BusRouteEngine.getInstance();
                    //获取起点，终点坐标
                    engine.setStartPoint(new GeoPoint(Double.parseDouble(o_lat), Double.parseDouble(o_lon)));
                    engine.setStartName(o_name);
                    engine.setEndPoint(new GeoPoint(Double.parseDouble(d_lat), Double.parseDouble(d_lon)));
                    engine.setEndName(d_name);
                    List<BusRouteLineInfo> list = engine.parse(resultJSON);
                    busMap.put(planType, list);
                }
                if (busLineList != null) {
                    busLineList.clear();
                }
                busLineList = new ArrayList<BusRouteLineInfo>(busMap.get(planType));
                if (busLineList != null) {
                    // A new adapter is set on every success, which also collapses any open group.
                    adapter = new BusExpandableAdapter(RouteGoActivity.this, busLineList);
                    busList.setAdapter(adapter);
                }
            }else {
                UIActivity.showToast("抱歉没有查到结果");
            }
            UIActivity.closeDialog();
            // Marks the requested tab only when planType is a valid index from 0 to 3.
            if(planType<4&&planType!=-1){
                plan[planType].setBackgroundColor(getResources().getColor(R.color.black_06));
            }
        }
    }
}
