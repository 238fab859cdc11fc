/*
 * Runs the travel page: a local HTML page in a WebView, fed with the current city's saved route
 * list and screen metrics through a JavaScript bridge named "initTransfrom". A second bridge,
 * "share", and the share button both save an asset icon and hand it to SNSHandler. Per-city route
 * lists live in the static myCityArray and are persisted as JSON in shared preferences.
 * getMyCityList and initcityRount also rebuild the static TransformFavoritesNewActivity.routeList,
 * which later calls read. Extras in the starting intent set needReload, so the next onResume
 * rebuilds the current city's list, saves it and reloads the page.
 */
package rocket.travel.hmi;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.vallavia.DensityUtil;
import com.vallavia.GetXMLByHTTP;
import com.vallavia.Road;
import com.vallavia.TransformBuffer;
import com.vallavia.UserSettingBean;
import com.vallavia.prase.InitialCityAndRoute;
import com.vallavia.prase.Route;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rocket.travel.hmi.base.UIActivity;
import rocket.travel.hmi.util.CommonUtil;
import rocket.travel.hmi.util.StatisticsTool;

/**
 * 我的出行
 */

public class TransfromIndexNewActivity extends UIActivity {

    private static final String TAG = "TransfromIndexNewActivity";

    /**
     * Set only by sendCityName from the page, in the order city, route name, route id, city code;
     * area_time is not assigned in this class.
     */
    public static String area_city;
    public static String area_routeName;
    public static String area_routeId;
    public static String area_cityCode;
    public static String area_time;
    /**
     * Static, so it outlives one activity instance; each element holds one city as "cityName" plus
     * "cityList", a JSON array string of that city's routes, and the whole array is saved under
     * "myCityList4.1.3".
     */
    public static JSONArray myCityArray = new JSONArray();

    /**
     * Screen size in pixels, captured in onCreate and read by initmethod to work out the page
     * size; stays 0 until onCreate runs.
     */
    public static int nowWidth = 0;
    public static int nowHeight = 0;

    /**
     * City name passed in the extras; initcityRount puts its route at the front once and then
     * resets it to "" so later rebuilds skip that step.
     */
    private String citynameFromRefactor = "";
    /**
     * Expected as "citycode,roadcode,roadname"; when empty, initcityRount uses the default route
     * for citynameFromRefactor instead.
     */
    private String firstRoad = "";
    /**
     * Keyed lookups that find no entry give null, so a route item's timep is then null.
     */
    static Map<String, String> timep = new HashMap<String, String>();

    /**
     * Static flag that onCreate sets whenever the intent has extras; onResume consumes it,
     * rebuilds the list and then clears it.
     */
    public static boolean needReload = false;

    private RelativeLayout mWeiboLayout;
    private ImageButton button_setting, button_map, button_share;
    private TextView refactor_city_select;
    WebView webView;
    RefactorIndexActivity indexActivity = new RefactorIndexActivity();
    /**
     * Working fields: the default-list loop in onCreate overwrites them for each city, so
     * afterwards they hold the last city's values until later code sets them again.
     */
    String city_name = "北京";
    String city_code = "110000";
    String route_id = "0010_103_001";
    String route_name = "全市路况";
    /**
     * The city whose list is shown; persisted under "myCurrentCity" and changed by the city picker
     * result or cityDialog.
     */
    String myCurrentCity = "北京";
    /**
     * JSON array text that initmethod inserts unquoted as the "area" value, so it must be valid
     * JSON array text.
     */
    String myCurrentList;
    RefactorTrafficActivity RTA = new RefactorTrafficActivity();
    Handler handler = new Handler();
    GetXMLByHTTP gx = new GetXMLByHTTP();
    /**
     * Saved favourite roads JSON from preference "favroads"; null when nothing is saved, and
     * parsed by the fallback branch of initcityRount.
     */
    String json;
    /**
     * Path of the image to share; set only when saveimg writes the file, otherwise it keeps its
     * earlier value (null at first).
     */
    String picPath;
    /**
     * When true, initcityRount first unwraps json as a settings object before reading roads.
     */
    boolean isAction = false;
    String des;
    String initparmas;
    private IWXAPI iwxapi;
    /**
     * "1" when the chosen city matches the located city, "0" otherwise; sent to the page as a
     * quoted string.
     */
    String isLocal = "1";
    private ProgressDialog mpDialog;

    /**
     * Returns true, so any view it is attached to consumes every touch event.
     */
    private View.OnTouchListener itemsOnTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    };

    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    /**
     * The order matters: the city list is loaded, the per-city lists are restored or created, and
     * the current list is picked before the layout is set. Both bridges are registered before
     * loadUrl, so the page can call them.
     */
    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Started from RefactorTrafficActivity.gotoSigraPage: its route goes to the front on resume.
        Bundle extras = getIntent().getExtras();
        // Any extras bundle sets needReload, even one without these keys; missing keys give empty
        // strings.
        if (extras != null) {
            citynameFromRefactor = extras.getString("citynameFromRefactor", "");
            firstRoad = extras.getString("firstRoad", "");
            needReload = true;
        }

        //初始化城市之前要初始化一下
        if (InitialCityAndRoute.cityList == null || InitialCityAndRoute.cityList.size() == 0) {
            // Fills InitialCityAndRoute.cityList, which the default-list loop below walks; without
            // it that loop would have nothing to add.
            InitialCityAndRoute ini = new InitialCityAndRoute();
            ini.praseCityList(this);
        }

        // Read once here; initcityRount parses it only when routeList is empty.
        json = GreenTravelOlApp.sharedPreferences.getString("favroads", null);

        //初始化我的城市列表
        SharedPreferences.Editor editor = GreenTravelOlApp.sharedPreferences.edit();
        myCurrentCity = GreenTravelOlApp.sharedPreferences.getString("myCurrentCity", null);

        //首次点击网页 设置默认定位城市为北京
        if (myCurrentCity == null || "".equals(myCurrentCity)) {
            // The default is written back at once, so later launches read a stored value.
            myCurrentCity = "北京";
            editor.putString("myCurrentCity", myCurrentCity);
            editor.commit();
        }
        //未设置时 按照默认值设置相关信息
        String myCityList = GreenTravelOlApp.sharedPreferences.getString("myCityList4.1.3", null);

        //若存在 直接重现
        if (myCityList != null && !"".equals(myCityList)) {
            // Replaces the static array with the saved one, so entries here become the parsed
            // objects from storage.
            myCityArray = JSON.parseArray(myCityList);
        }
        else {
            //加入所有城市的默认值

            for (int i = 0; i < InitialCityAndRoute.cityList.size(); i++) {
                myListItem mli = new myListItem();
                city_name = InitialCityAndRoute.cityList.get(i).getCityName();
                city_code = InitialCityAndRoute.cityList.get(i).getCityCode();
                route_id = InitialCityAndRoute.cityList.get(i).getSimpleMap();
                route_name = "全市路况";
                mli.setCityName(city_name);
                mli.setCityList("[{\"city\":\"" + city_name + "\",\"city_code\":\"" + city_code + "\",\"route_id\":\"" + route_id + "\",\"route_name\":\"" + route_name + "\",\"timep\":\"\"}]");

                myCityArray.add(mli);
            }

            // Saving the defaults means the next launch takes the restore branch instead of
            // rebuilding them.
            editor.putString("myCityList4.1.3", myCityArray.toString());
            editor.commit();

        }
        // Besides returning the list text, this replaces TransformFavoritesNewActivity.routeList
        // with the current city's routes.
        myCurrentList = getMyCityList(myCurrentCity);

        setContentView(R.layout.traffic_index_layout_new);

        button_setting = (ImageButton) findViewById(R.id.refactor_traffic_button_setting);
        button_map = (ImageButton) findViewById(R.id.refactor_traffic_button_map);
        button_share = (ImageButton) findViewById(R.id.refactor_share);
        webView = (WebView) findViewById(R.id.index_webview_test);
        mWeiboLayout = (RelativeLayout) findViewById(R.id.traffic_index_content_test);
        refactor_city_select = (TextView) findViewById(R.id.refactor_traffic_label_city);
        // The label shows the city name followed by one fixed suffix character; the other places
        // that set this label append the same character.
        refactor_city_select.setText(myCurrentCity + "\ufe40");

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);  //支持缩放
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        webView.setHorizontalScrollBarEnabled(false);//水平不显示
        webView.setHorizontalScrollbarOverlay(false);
        webView.setVerticalScrollBarEnabled(false); //垂直不显示
        webView.setVerticalScrollbarOverlay(false);

        // Stored in the static fields so the bridge's initmethod can size the page later without
        // measuring again.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        nowWidth = dm.widthPixels;
        nowHeight = dm.heightPixels;

        //webview的提示条
        class HarlanWebChromeClient extends WebChromeClient {
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     JsResult result) {
                showToast(message);
                Log.d(TAG, "弹出了提示框");
                Log.d(TAG, message);
                // Without confirm the page's alert call would stay blocked, because returning true
                // means this client owns the result.
                result.confirm();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message,
                                       JsResult result) {
                Log.d(TAG, "弹出了确认框");
                // The page always sees its confirm as accepted.
                result.confirm();
                return true;
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message,
                                      String defaultValue, JsPromptResult result) {
                Log.d(TAG, "弹出了输入框");
                // Confirming without a value answers the prompt with no input text.
                result.confirm();
                return true;
            }

            @Override
            public boolean onJsBeforeUnload(WebView view, String url,
                                            String message, JsResult result) {
                // Leaving the page is always allowed.
                Log.d(TAG, "弹出了离开确认框");
                result.confirm();
                return true;
            }
        }

        ;

        webView.setWebChromeClient(new HarlanWebChromeClient());
        //webView的其他显示事件
        class HarlanWebViewClient extends WebViewClient {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.d(TAG, "onPageStarted");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                disMissProgressDialog();
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                Log.d(TAG, "onLoadResource");
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                showToast("Oh no! " + description);
                try {
                    webView.stopLoading();
                } catch (Exception e) {
                }
                try {
                    webView.clearView();
                } catch (Exception e) {
                }
                if (webView.canGoBack())
                    webView.goBack();
            }
        }

        ;
        webView.setWebViewClient(new HarlanWebViewClient());

        // 设置 作为java与js接口
        webView.addJavascriptInterface(new Object() {

            // Builds the page's start-up JSON. h is the top bar height converted by px2dip, y adds
            // a margin of 65 (120 when the screen is 800 pixels wide), and height is the converted
            // screen height minus y. With h = 48 and a converted screen height of 640, y = 113 and
            // height = 527; on a 800-pixel-wide screen y = 168 and height = 472.
            public String initmethod() {
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                float h = DensityUtil.px2dip(TransfromIndexNewActivity.this,
                        getResources().getDimension(R.dimen.top_bar_height));
                float y = h + 65;
                if (nowWidth == 800) {
                    y = h + 120;
                }

                int height = (int) (DensityUtil.px2dip(TransfromIndexNewActivity.this,
                        nowHeight) - y);

                // Longitude and latitude are placed in the JSON unquoted, as numbers.
                String mylon = "" + GreenTravelOlApp.mylongitude;
                String mylat = "" + GreenTravelOlApp.mylatitude;
                // Gives text like
                // {"area":[...],"width":360.0,"height":527,"lon":..,"lat":..,"isLocal":"1","url":"","density":"2.0"};
                // a null myCurrentList makes "area":null.
                String param = "{\"area\":"
                        + myCurrentList
                        + ",\"width\":"
                        + DensityUtil
                        .px2dip(TransfromIndexNewActivity.this, nowWidth)
                        + ",\"height\":"
                        + height
                        + ",\"lon\":"
                        + mylon
                        + ",\"lat\":"
                        + mylat
                        + ",\"isLocal\":\"" + isLocal + "\",\"url\":\"\",\"density\":\"" + dm.density + "\"}";
                Log.v("zc", "param:" + param);
                return param;

            }

            // Does the same as the settings button: the current city name goes to a code, then to
            // a city ID passed as "cityID".
            public void goFavorite() {

                Log.v("transfrom", "进入分享页面跳转中");
                Intent inte = new Intent();
                inte.setClass(TransfromIndexNewActivity.this,
                        TransformFavoritesNewActivity.class);
                inte.putExtra("cityID", InitialCityAndRoute.getCityByCode(cityCodeFromName(myCurrentCity)).getCityID());
                startActivity(inte);
            }

            // Lets the page close this activity.
            public void gotoPrePage() {
                finish();
            }

            // 拿到参数
            public void sendCityName(String name) {
                String[] data = name.split(",");
                area_city = data[0];
                area_routeName = data[1];
                area_routeId = data[2];
                area_cityCode = data[3];
            }
        }, "initTransfrom");

        // 设置 作为java与js接口
        webView.addJavascriptInterface(new Object() {

            // 分享方法被调用
            public void shareMethod(String textStr) {

                // Bridge methods are not called on the UI thread, so the work is posted to
                // handler, which was created with the activity on the main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        Calendar.getInstance();

                        String text = "《绿色出行》提供准确、及时的城市路况信息、交通简易图信息，为您的出行提供有价值的参考，让您的出行省时省心更环保。";

                        des = text;

                        showToast("正在分享，请稍后...");

                        // On success the main tab bar resets its selection and switches to tab 0;
                        // errors and cancels are only logged.
                        SNSHandler.setShareListener(new PlatformActionListener() {

                            @Override
                            public void onError(Platform platform, int action,
                                                Throwable t) {
                                Log.v("zc", "分享失败" + t.getMessage());
                            }

                            @Override
                            public void onComplete(Platform platform, int action,
                                                   HashMap<String, Object> res) {
                                Log.v("sns", "分享成功" + res.toString());
                                Main.selectedIndex = -1;
                                Main.mInstance.showTabIndex(0);
                            }

                            @Override
                            public void onCancel(Platform platform, int action) {
                                Log.v("zc", "分享取消");
                            }
                        });
                        // saveimg must run before shareSNS so picPath points at the freshly
                        // written icon; if saving fails the earlier picPath is shared.
                        saveimg();
                        SNSHandler.shareSNS(TransfromIndexNewActivity.this, des, picPath);
                    }
                });


            }
        }, "share");

        // 加载 网页
        webView.loadUrl("file:///android_asset/transfromIndex.html");
        Log.v("zc", "加载页面");

        // Converts the shown city name to a code through the fixed table, then to a city ID;
        // cityID is kept in the field as well as passed in the intent.
        button_setting.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                city_code = cityCodeFromName(myCurrentCity);

                // 跳转到收藏夹
                Intent intent = new Intent();
                cityID = InitialCityAndRoute.getCityByCode(city_code).getCityID();
                intent.setClass(TransfromIndexNewActivity.this, TransformFavoritesNewActivity.class);
                intent.putExtra("cityID", cityID);
                startActivity(intent);
            }

        });

        button_map.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Tab index 4 of the main activity's tab bar.
                Main.mInstance.showTabIndex(4);
            }

        });

        button_share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // The wait dialog opened here is closed by shareMethod's delayed task about one
                // second later.
                showDialog(TransfromIndexNewActivity.this, "请稍后",
                        false, null);
                shareMethod("share");
            }

        });

        refactor_city_select.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(TransfromIndexNewActivity.this, CitySelectActivity.class);
                // Request code 1; onActivityResult reacts only to result code 20. The transition
                // is set on the parent activity, which hosts this one.
                startActivityForResult(intent, 1);
                getParent().overridePendingTransition(R.anim.umeng_xp_push_up_top_in, android.R.anim.fade_out);//自定义地图列表的滑入滑出动画

            }
        });
    }


    /**
     * Switches on resultCode rather than requestCode, so any child returning 20 with an "areaName"
     * extra changes the city; data must not be null in that case.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case 20:
                city_name = data.getExtras().getString("areaName");
                // 判断所选城市是否为定位城市
                if (GreenTravelOlApp.myLocCity != null && !"".equals(GreenTravelOlApp.myLocCity)) {
                    if ((city_name + "市").equals(GreenTravelOlApp.myLocCity)) {
                        isLocal = "1";
                    }
                    else {
                        isLocal = "0";
                    }
                }
                else {
                    isLocal = "0";
                }

                myCurrentCity = city_name;

                refactor_city_select.setText(city_name + "\ufe40");

                //---------------拿取我的城市------
                myCurrentList = getMyCityList(city_name);
                SharedPreferences.Editor editor = GreenTravelOlApp.sharedPreferences
                        .edit();
                editor.putString("myCurrentCity", myCurrentCity);
                editor.commit();
                webView.reload();


                break;
            default:
                break;
        }
    }

    /**
     * Closes any wait dialog left open by an earlier share. The rest runs only after a start with
     * extras: the current city's list is rebuilt by initcityRount and written back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        UIActivity.closeDialog();

        if (needReload) {

            myCurrentList = initcityRount();
            //---------------拿取我的城市------
            myListItem mli = new myListItem();
            mli.setCityName(myCurrentCity);
            mli.setCityList(myCurrentList);

            // Finds the saved entry for the current city by its "cityName" key; the first match is
            // used.
            int i = 0;
            for (; i < myCityArray.size(); i++) {
                JSONObject jsCL = myCityArray.getJSONObject(i);
                String cityName = jsCL.get("cityName").toString();
                if (myCurrentCity.equals(cityName)) {
                    break;
                }
            }
            // The old entry is removed and the new one appended, so the updated city moves to the
            // end of the array before it is saved.
            myCityArray.remove(i);
            myCityArray.add(mli);
            SharedPreferences.Editor editor = GreenTravelOlApp.sharedPreferences
                    .edit();
            editor.putString("myCityList4.1.3", myCityArray.toString());
            editor.commit();


            webView.reload();
            Log.v("zc", "reload");
            // Cleared only after the reload, so a later resume without new extras skips the
            // rebuild.
            needReload = false;
        }
    }

    @Override
    protected void onPause() {
        StatisticsTool.onPause();
        super.onPause();
    }

    /**
     * Scales both axes by the same ratio with filtering on; a ratio of 0.5 turns 400x200 into
     * 200x100.
     */
    private Bitmap scaleBitmap(Bitmap origin, float ratio) {
        Matrix matrix = new Matrix();
        matrix.postScale(ratio, ratio);
        Bitmap resizeBmp = Bitmap.createBitmap(origin, 0, 0, origin.getWidth(), origin.getHeight(), matrix, true);
        return resizeBmp;
    }

    /**
     * Stacks secondBitmap under firstBitmap after scaling it to firstBitmap's width. First 720x100
     * and second 360x200 give scale 2, height 400 and a 720x500 result that uses the first
     * bitmap's config.
     */
    private Bitmap mergeBitmap(Bitmap firstBitmap, Bitmap secondBitmap) {
        int width = firstBitmap.getWidth();

        int height = (int) (((float) width / secondBitmap.getWidth()) * secondBitmap.getHeight());
        float scale = (float) width / secondBitmap.getWidth();
        Log.v("zc", "scale is" + scale);
        Log.v("zc", "secondBitmap.width is" + secondBitmap.getWidth());
        Log.v("zc", "secondBitmap.height is" + secondBitmap.getHeight());
        secondBitmap = scaleBitmap(secondBitmap, scale);
        Log.v("zc", "width is" + width);
        Bitmap bitmap = Bitmap.createBitmap(width, firstBitmap.getHeight() + height, firstBitmap.getConfig());
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(firstBitmap, new Matrix(), null);
        canvas.drawBitmap(secondBitmap, 0, firstBitmap.getHeight(), null);
        return bitmap;
    }

    /**
     * Decodes the bundled icon from assets, writes it under Main.getIconPath() with a fixed file
     * name, and records that path in picPath for sharing.
     */
    public void saveimg() {
        boolean bIsCacheEnabled = mWeiboLayout.isDrawingCacheEnabled();
        if (!bIsCacheEnabled) {
            mWeiboLayout.setDrawingCacheEnabled(true);
        }
        Bitmap bmps = null;

        try {
            bmps = BitmapFactory.decodeStream(getResources().getAssets()
                    .open("images" + File.separator + "traffic_Icon.jpg"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A failed decode leaves bmps null, so nothing is written and picPath keeps its earlier
        // value.
        if (bmps != null) {
            String share_path = Main.getIconPath();
            share_path = share_path + "icon_search_black.png";
            try {
                CommonUtil.saveMyBitmap(share_path, bmps);
            } catch (IOException e) {
                // If the write fails, the method returns before picPath is updated.
                return;
            }
            //关闭cache
            if (!bIsCacheEnabled) {
                mWeiboLayout.setDrawingCacheEnabled(false);
            }
            if (bmps != null && !bmps.isRecycled()) {
                // The bitmap is recycled only after it has been written, since it is not needed
                // afterwards.
                bmps.recycle();
            }
            picPath = share_path;
        }
    }


    /**
     * City ID set by the settings button before it opens the favourites page.
     */
    int cityID;

    /**
     * Filled by initcityRount with "citycode,routeid;" pairs for the statistics call.
     */
    StringBuffer prams;

    /**
     * 初始化页面显示内容
     *
     */

    String initcityRount() {
        prams = new StringBuffer();
        JSONArray iterm = new JSONArray();
        // 默认显示北京全路况

        if (TransformFavoritesNewActivity.routeList.size() > 0) {	// 进入第一个判断：

            Log.v("transfrom", "进入第一个判断：" + "routeList.size()="+TransformFavoritesNewActivity.routeList.size());

            // For each favourite, the city code becomes a display name, and the road id goes
            // through its position to a Route whose image id and name are shown.
            for (int i = 0; i < TransformFavoritesNewActivity.routeList.size(); i++) {
                RouteItem item = new RouteItem();
                String roadid = TransformFavoritesNewActivity.routeList.get(i).route_id;
                String city = TransformFavoritesNewActivity.routeList.get(i).city;// 这里保存的是city_code
                String cityName = InitialCityAndRoute.getCityByCode(city)
                        .getCityName();
                int id = TransformBuffer.getRoadPos(roadid);
                Route route = InitialCityAndRoute.getRouteByID(id);
                item.setRoute_id(route.getImgid());
                item.setRoute_name(route.getImgname());
                item.setCity(cityName);
                item.setCity_code(city);

                item.setTimep(timep.get(city));
                iterm.add(item);
                // Entries are appended with a trailing ";" that is stripped before the statistics
                // call.
                prams.append(city + "," + route.getImgid() + ";");
            }

        } else {	//重启的时候会过来，但是纪录没有更改
            try {

                // Here json is an object whose "setting" array holds user settings; only when it
                // has exactly one entry do its favroads replace json and get saved.
                if (isAction) {
                    JSONObject jso = JSONObject.parseObject(json);
                    List<UserSettingBean> list = JSON.parseObject(
                            jso.getString("setting"),
                            new TypeReference<List<UserSettingBean>>() {
                            });

                    if (list.size() == 1) {
                        json = list.get(0).getFavroads();
                        SharedPreferences.Editor editor = GreenTravelOlApp.sharedPreferences
                                .edit();
                        editor.putString("favroads", json);
                        editor.commit();
                    }

                }
                Log.v("time", "用户的设置是transform jsonString=" + json);

                Log.v("transfrom", "进入第二个判断：" + "从临时文件中获取参数" + json);

                List<Road> list1 = new ArrayList<Road>();

                // routeList is cleared before parsing, so afterwards it holds only the roads taken
                // from json.
                TransformFavoritesNewActivity.routeList = new ArrayList<TransformFavoritesNewActivity.RouteItem>();

                list1 = JSON.parseObject(json,
                        new TypeReference<List<Road>>() {
                        });
                for (Road s : list1) {
                    String city = s.getCity();
                    String roadid = s.getRoad();
                    String cityid = InitialCityAndRoute.getCityByCode(city)
                            .getCityCode();
                    String cityName = s.getCity_name();
                    String rountName = s.getRoad_name();
                    // Keeps only roads whose position is above 0; others are dropped from both the
                    // page list and routeList.
                    if (TransformBuffer.getRoadPos(roadid) > 0) {
                        RouteItem item = new RouteItem();
                        item.setRoute_id(roadid);
                        item.setRoute_name(rountName);
                        item.setCity(cityName);
                        item.setTimep(timep.get(cityid));
                        item.setCity_code(cityid);

                        iterm.add(item);
                        // Mirrors the page item into routeList so both lists stay in the same
                        // order.
                        TransformFavoritesNewActivity.AddRouteItem(roadid, item.route_name, cityid);
                        prams.append(cityid + "," + roadid + ";");
                    }
                }

            } catch (Exception e) {
                // Items added before the exception stay in iterm and routeList, and the default
                // route for code 110000 is appended after them; no pairs are added to prams, so
                // that route is not sent to statistics.
                Log.v("transfrom", "进入异常处理" + e.toString());
                // 进入默认北京卫视路况
                RouteItem item = new RouteItem();
                item.setRoute_id("0010_103_001");
                item.setRoute_name("全市路况");
                item.setCity("北京");
                item.setTimep(timep.get("110000"));
                item.setCity_code("110000");
                iterm.add(item);
                TransformFavoritesNewActivity.AddRouteItem("0010_103_001", item.route_name, "110000");
            }
        }

        if (!citynameFromRefactor.equals("")) {
            RouteItem item = new RouteItem();
            // An empty firstRoad uses the city's default route. A firstRoad that does not split
            // into exactly three parts leaves the item with null fields.
            if (firstRoad.equals("")) {
                item = defaultDicByCityname(citynameFromRefactor);
            } else {
                String[] tempList = firstRoad.split(",");
                if (tempList.length == 3) {
                    String citycode = tempList[0];
                    String roadcode = tempList[1];
                    String roadname = tempList[2];
                    item.route_id = roadcode;
                    item.route_name = roadname;
                    item.city = citynameFromRefactor;
                    item.timep = timep.get(citycode);
                    item.city_code = citycode;
                }
            }
            //问题 前端传递发生重复


            int index = isInFavList(item.route_id);
            if (index != -1) {
                TransformFavoritesNewActivity.routeList.remove(index);
                iterm.remove(index);

            }
            TransformFavoritesNewActivity.RouteItem item_fav = new TransformFavoritesNewActivity.RouteItem();
            item_fav.city = item.city_code;
            item_fav.route_id = item.route_id;
            item_fav.route_name = item.route_name;
            // The route is inserted at index 0 of both lists, so the page shows it first.
            TransformFavoritesNewActivity.routeList.add(0, item_fav);
            iterm.add(0, item);
            citynameFromRefactor = "";
        }


        Log.v(TAG, iterm.toJSONString());
        Log.v("zc", prams.toString());

        // Drops the trailing ";": "110000,A;310000,B;" is sent as "110000,A;310000,B". With no
        // pairs an empty string is sent.
        if (prams != null && prams.length() > 0) {
            String cansu = prams.toString();
            StatisticsTool.onResume("102101", cansu.substring(0, cansu.length() - 1));
        } else {
            StatisticsTool.onResume("102101", "");
        }
        // RouteItem is serialised through its getters, so each element has the keys city,
        // city_code, route_id, route_name and timep.
        return iterm.toJSONString();
    }

    // 获取出行设置的异步任务

    private class GetTrandfromSettingAsyncTask extends
            AsyncTask<String, Void, Boolean> {

        String jsonStr;

        @Override
        protected Boolean doInBackground(String... agrs) {

            jsonStr = new GetXMLByHTTP().getRoads("transform");

            // A null or empty reply gives false, and json is left unchanged.
            return (jsonStr == null || "".equals(jsonStr)) ? false : true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                json = jsonStr;

            }
        }

    }

    /**
     * Each call makes a new dialog and overwrites mpDialog, so only the latest one can be
     * dismissed through it. Back cancels it, but a touch outside does not.
     */
    public void showProgressDialog(String mess) {
        mpDialog = new ProgressDialog(this);
        mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mpDialog.setIndeterminate(false);
        mpDialog.setCancelable(true);
        mpDialog.setCanceledOnTouchOutside(false);
        mpDialog.setMessage(mess);

        mpDialog.show();
    }

    public void disMissProgressDialog() {
        if (mpDialog != null) {
            mpDialog.dismiss();
        }
    }

    /**
     * 滑动切换城市确认Dialog
     */
    protected void cityDialog() {
        // Asks whether to switch to the located city. Confirm strips every 市 from the located name
        // ("X市" becomes "X"), updates the label and list, saves the choice and reloads the page.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage("当前定位城市为 " + GreenTravelOlApp.myLocCity + "，是否切换到"
                + GreenTravelOlApp.myLocCity + "?");

        builder.setTitle("提示");

        builder.setPositiveButton("确认",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        myCurrentCity = GreenTravelOlApp.myLocCity.replace("市", "");
                        refactor_city_select.setText(myCurrentCity + "\ufe40");

                        //---------------拿取我的城市------
                        myCurrentList = getMyCityList(myCurrentCity);
                        SharedPreferences.Editor editor = GreenTravelOlApp.sharedPreferences
                                .edit();
                        editor.putString("myCurrentCity", myCurrentCity);
                        editor.commit();
                        webView.reload();

                    }
                });

        builder.setNegativeButton("取消",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.create().show();
    }


    /**
     * Child views of the WebView are removed after the base class has handled its own destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.removeAllViews();
    }


    /**
     * Route entry sent to the page; its getters decide the JSON keys produced by initcityRount.
     */
    class RouteItem {

        String route_id;
        String route_name;
        String city;
        String timep;
        String city_code;

        public String getCity_code() {
            return city_code;
        }

        public void setCity_code(String city_code) {
            this.city_code = city_code;
        }

        public String getTimep() {
            return timep;
        }

        public void setTimep(String timep) {
            this.timep = timep;
        }

        public String getRoute_name() {
            return route_name;
        }

        public void setRoute_name(String route_name) {
            this.route_name = route_name;
        }

        public String getRoute_id() {
            return route_id;
        }

        public void setRoute_id(String route_id) {
            this.route_id = route_id;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

    }

    /**
     * Returns a one-route default for the named city, and any name not listed gets the entry with
     * city code 110000. Most cities look up timep with a separate nine-digit key, while the last
     * four listed use their city code as the key.
     */
    public RouteItem defaultDicByCityname(String name) {
        RouteItem item = new RouteItem();
        if (name.equals("北京")) {
            item.setRoute_id("0010_103_001");
            item.setRoute_name("全市路况");
            item.setCity("北京");
            item.setTimep(timep.get("101010100"));
            item.setCity_code("110000");
        } else if (name.equals("上海")) {
            item.setRoute_id("0021_103_001");
            item.setRoute_name("全市路况");
            item.setCity("上海");
            item.setTimep(timep.get("101020100"));
            item.setCity_code("310000");
        } else if (name.equals("广州")) {
            item.setRoute_id("0020_103_001");
            item.setRoute_name("全市路况");
            item.setCity("广州");
            item.setTimep(timep.get("101280101"));
            item.setCity_code("440100");
        } else if (name.equals("深圳")) {
            item.setRoute_id("0755_103_001");
            item.setRoute_name("全市路况");
            item.setCity("深圳");
            item.setTimep(timep.get("101280601"));
            item.setCity_code("440300");
        } else if (name.equals("杭州")) {
            item.setRoute_id("0571_103_001");
            item.setRoute_name("全市路况");
            item.setCity("杭州");
            item.setTimep(timep.get("101210101"));
            item.setCity_code("330100");
        } else if (name.equals("福州")) {
            item.setRoute_id("0591_103_001");
            item.setRoute_name("全市路况");
            item.setCity("福州");
            item.setTimep(timep.get("101230101"));
            item.setCity_code("350100");
        } else if (name.equals("武汉")) {
            item.setRoute_id("0027_103_001");
            item.setRoute_name("全市路况");
            item.setCity("武汉");
            item.setTimep(timep.get("101200101"));
            item.setCity_code("420100");
        } else if (name.equals("成都")) {
            item.setRoute_id("0028_103_001");
            item.setRoute_name("全市路况");
            item.setCity("成都");
            item.setTimep(timep.get("101270101"));
            item.setCity_code("510100");
        } else if (name.equals("重庆")) {
            item.setRoute_id("0023_103_001");
            item.setRoute_name("全市路况");
            item.setCity("重庆");
            item.setTimep(timep.get("101040100"));
            item.setCity_code("500000");
        } else if (name.equals("青岛")) {
            item.setRoute_id("0532_103_001");
            item.setRoute_name("全市路况");
            item.setCity("青岛");
            item.setTimep(timep.get("101120201"));
            item.setCity_code("370200");
        } else if (name.equals("沈阳")) {
            item.setRoute_id("0024_103_001");
            item.setRoute_name("全市路况");
            item.setCity("沈阳");
            item.setTimep(timep.get("101070101"));
            item.setCity_code("210100");
        } else if (name.equals("南京")) {
            item.setRoute_id("0025_103_001");
            item.setRoute_name("全市路况");
            item.setCity("南京");
            item.setTimep(timep.get("101190101"));
            item.setCity_code("320100");
        } else if (name.equals("宁波")) {
            item.setRoute_id("0574_103_001");
            item.setRoute_name("全市路况");
            item.setCity("宁波");
            item.setTimep(timep.get("101210401"));
            item.setCity_code("330200");
        } else if (name.equals("长春")) {
            item.setRoute_id("0431_103_001");
            item.setRoute_name("全市路况");
            item.setCity("长春");
            item.setTimep(timep.get("101060101"));
            item.setCity_code("220100");
        } else if (name.equals("中山")) {
            item.setRoute_id("0760_103_001");
            item.setRoute_name("全市路况");
            item.setCity("中山");
            item.setTimep(timep.get("101281701"));
            item.setCity_code("442000");
        } else if (name.equals("石家庄")) {
            item.setRoute_id("0311_103_001");
            item.setRoute_name("全市路况");
            item.setCity("石家庄");
            item.setTimep(timep.get("101090101"));
            item.setCity_code("130100");
        } else if (name.equals("长沙")) {
            item.setRoute_id("0731_103_001");
            item.setRoute_name("全市路况");
            item.setCity("长沙");
            item.setTimep(timep.get("101250101"));
            item.setCity_code("430100");
        } else if (name.equals("东莞")) {
            item.setRoute_id("0769_103_001");
            item.setRoute_name("全市路况");
            item.setCity("东莞");
            item.setTimep(timep.get("101281601"));
            item.setCity_code("441900");
        } else if (name.equals("珠海")) {
            item.setRoute_id("0756_103_001");
            item.setRoute_name("全市路况");
            item.setCity("珠海");
            item.setTimep(timep.get("101280701"));
            item.setCity_code("440400");
        } else if (name.equals("佛山")) {
            item.setRoute_id("0757_103_001");
            item.setRoute_name("全市路况");
            item.setCity("佛山");
            item.setTimep(timep.get("101280800"));
            item.setCity_code("440600");
        } else if (name.equals("天津")) {
            item.setRoute_id("0022_103_001");
            item.setRoute_name("全市路况");
            item.setCity("天津");
            item.setTimep(timep.get("101030100"));
            item.setCity_code("120000");
        } else if (name.equals("无锡")) {
            item.setRoute_id("0510_103_001");
            item.setRoute_name("全市路况");
            item.setCity("无锡");
            item.setTimep(timep.get("101190201"));
            item.setCity_code("320200");
        } else if (name.equals("苏州")) {
            item.setRoute_id("0512_103_001");
            item.setRoute_name("全市路况");
            item.setCity("苏州");
            item.setTimep(timep.get("101190401"));
            item.setCity_code("320500");
        } else if (name.equals("温州")) {
            item.setRoute_id("0577_103_001");
            item.setRoute_name("全市路况");
            item.setCity("温州");
            item.setTimep(timep.get("101210701"));
            item.setCity_code("330300");
        } else if (name.equals("金华")) {
            item.setRoute_id("0579_103_001");
            item.setRoute_name("全市路况");
            item.setCity("金华");
            item.setTimep(timep.get("101210901"));
            item.setCity_code("330700");
        } else if (name.equals("厦门")) {
            item.setRoute_id("0592_103_001");
            item.setRoute_name("全市路况");
            item.setCity("厦门");
            item.setTimep(timep.get("101230201"));
            item.setCity_code("350200");
        }else if (name.equals("太原")) {
			item.setRoute_id("0351_103_001");
			item.setRoute_name("全市路况");
			item.setCity("太原");
			item.setTimep(timep.get("140100"));
			item.setCity_code("140100");
		}else if (name.equals("台州")) {
			item.setRoute_id("0576_103_001");
			item.setRoute_name("全市路况");
			item.setCity("台州");
			item.setTimep(timep.get("331000"));
			item.setCity_code("331000");
		}else if (name.equals("泉州")) {
			item.setRoute_id("0595_103_001");
			item.setRoute_name("全市路况");
			item.setCity("泉州");
			item.setTimep(timep.get("350500"));
			item.setCity_code("350500");
		}else if (name.equals("昆明")) {
			item.setRoute_id("0871_103_001");
			item.setRoute_name("全市路况");
			item.setCity("昆明");
			item.setTimep(timep.get("530100"));
			item.setCity_code("530100");
		} else {
            item.setRoute_id("0010_103_001");
            item.setRoute_name("全市路况");
            item.setCity("北京");
            item.setTimep(timep.get("101010100"));
            item.setCity_code("110000");
        }


        return item;
    }

    //问题 前端传递发生重复
    public int isInFavList(String roadid) {

        int i = 0;
        for (; i < TransformFavoritesNewActivity.routeList.size(); i++) {
            if (roadid.equals(TransformFavoritesNewActivity.routeList.get(i).route_id)) {
                break;
            }
        }
        if (i >= TransformFavoritesNewActivity.routeList.size()) {
            return -1;
        } else {
            return i;
        }
    }

    /**
     * fastjson reads the getters, so entries serialise with the keys "cityName" and "cityList"
     * rather than the field names; getMyCityList and onResume read those keys.
     */
    public class myListItem {

        String cityNName;
        String cityLList;

        public String getCityName() {
            return cityNName;
        }

        public void setCityName(String city_name) {
            this.cityNName = city_name;
        }

        public String getCityList() {
            return cityLList;
        }

        public void setCityList(String city_list) {
            this.cityLList = city_list;
        }

    }

    //---------------拿取我的城市------
    public String getMyCityList(String city) {
        String myCityList = null;
        for (int i = 0; i < myCityArray.size(); i++) {
            JSONObject jsCL = myCityArray.getJSONObject(i);
            String cityName = jsCL.get("cityName").toString();
            if (city.equals(cityName)) {
                myCityList = jsCL.get("cityList").toString();
                break;
            }
        }

        // Replacing routeList here is what initcityRount's first branch later reads, so callers
        // depend on this side effect.
        TransformFavoritesNewActivity.routeList = new ArrayList<TransformFavoritesNewActivity.RouteItem>();
        JSONArray myListArray = JSON.parseArray(myCityList);
        for (int j = 0; j < myListArray.size(); j++) {
            JSONObject listJSON = (JSONObject) myListArray.get(j);
            String route_id = listJSON.getString("route_id");
            String route_name = listJSON.getString("route_name");
            String city_code = listJSON.getString("city_code");
            TransformFavoritesNewActivity.AddRouteItem(route_id, route_name, city_code);
        }
        return myCityList;
    }


    /**
     * Button path for sharing: the work is delayed 1000 ms so the wait dialog opened by the share
     * button shows first. The delayed task then closes that dialog, saves the icon and shares;
     * textStr is ignored.
     */
    public void shareMethod(String textStr) {

        Calendar.getInstance();

        String text = "《绿色出行》提供准确、及时的城市路况信息、交通简易图信息，为您的出行提供有价值的参考，让您的出行省时省心更环保。";

        des = text;

        //关闭灰度分享等待
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                showToast("正在分享，请稍后...");
                UIActivity.closeDialog();

                SNSHandler.setShareListener(new PlatformActionListener() {

                    @Override
                    public void onError(Platform platform, int action,
                                        Throwable t) {
                    }

                    @Override
                    public void onComplete(Platform platform, int action,
                                           HashMap<String, Object> res) {
                        // Same effect as the bridge's share listener: the main tabs reset their
                        // selection and show tab 0.
                        Main.selectedIndex = -1;
                        Main.mInstance.showTabIndex(0);
                    }

                    @Override
                    public void onCancel(Platform platform, int action) {
                    }
                });
                saveimg();
                SNSHandler.shareSNS(TransfromIndexNewActivity.this, des, picPath);
            }
        }, 1000L);
    }

//    前端将 城市id 变为 城市 name 需要做对应转换


    public String cityCodeFromName (String cityName) {

        String citycode = "";
        if (cityName.equals("北京")) {
            citycode = ("110000");
        } else if (cityName.equals("上海")) {
            citycode = ("310000");
        } else if (cityName.equals("广州")) {
            citycode = ("440100");
        } else if (cityName.equals("深圳")) {
            citycode = ("440300");
        } else if (cityName.equals("杭州")) {
            citycode = ("330100");
        } else if (cityName.equals("福州")) {
            citycode = ("350100");
        } else if (cityName.equals("武汉")) {
            citycode = ("420100");
        } else if (cityName.equals("成都")) {
            citycode = ("510100");
        } else if (cityName.equals("重庆")) {
            citycode = ("500000");
        } else if (cityName.equals("青岛")) {
            citycode = ("370200");
        } else if (cityName.equals("沈阳")) {
            citycode = ("210100");
        } else if(cityName.equals("大连")) {
			citycode = ("210200");
		} else if (cityName.equals("南京")) {
            citycode = ("320100");
        } else if (cityName.equals("宁波")) {
            citycode = ("330200");
        } else if (cityName.equals("长春")) {
            citycode = ("220100");
        } else if (cityName.equals("中山")) {
            citycode = ("442000");
        } else if (cityName.equals("石家庄")) {
            citycode = ("130100");
        } else if (cityName.equals("长沙")) {
            citycode = ("430100");
        } else if (cityName.equals("东莞")) {
            citycode = ("441900");
        } else if (cityName.equals("珠海")) {
            citycode = ("440400");
        } else if (cityName.equals("佛山")) {
            citycode = ("440600");
        } else if(cityName.equals("天津")) {
			citycode = ("120000");
		}else if(cityName.equals("无锡")) {
			citycode = ("320200");
		}else if(cityName.equals("苏州")) {
			citycode = ("320500");
		}else if(cityName.equals("温州")) {
			citycode = ("330300");
		}else if(cityName.equals("金华")) {
			citycode = ("330700");
		}else if(cityName.equals("厦门")) {
			citycode = ("350200");
		}else if(cityName.equals("太原")) {
			citycode = ("140100");
		}else if(cityName.equals("台州")) {
			citycode = ("331000");
		}else if(cityName.equals("泉州")) {
			citycode = ("350500");
		}else if(cityName.equals("昆明")) {
			citycode = ("530100");
		}else if(cityName.equals("呼和浩特")) {
			citycode = ("150100");
		}else if(cityName.equals("城际高速")) {
			citycode = "100000";
		} else {
            citycode = ("110000");
        }
        return citycode;
    }



}
