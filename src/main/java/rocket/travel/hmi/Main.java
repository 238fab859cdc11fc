/*
 * Hosts the app's tab screens inside a single ActivityGroup. onCreate reads the screen size and
 * shows a first layout, then after 100 ms calls showMain. A second delay of 1000 ms checks the
 * storage root and copies bundled assets to external storage through copyFile, InstallPakDir and
 * InstallPakFile. initLayout then binds a four-button bottom bar, and showTabIndex swaps one child
 * activity at a time into a FrameLayout through the LocalActivityManager. Static fields such as
 * mInstance, selectedIndex and isExit carry state across instances. A double press of Back saves
 * display toggles and ends the process.
 */
package rocket.travel.hmi;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import vallavia.cenmapsdk.android.control.CNMKAPImgr;

import com.baidu.location.LocationClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import rocket.travel.hmi.base.UIActivity;
import rocket.travel.hmi.util.StatisticsTool;
import rocket.travel.hmi.util.Utils;
import rocket.travel.hmi.view.MapViewLayout;

/**
 * Also the click listener for the four bottom-bar layouts and a touch listener that consumes every
 * event it receives.
 */
public class Main extends ActivityGroup implements View.OnClickListener, View.OnTouchListener {

    public static final int MSG_UPDATE_USER_LOGIN = 204;
    public static final int MSG_UPDATE_USER_LOGINOUT = 205;

    /**
     * Only 0 and 1 are named here; showTabIndex also takes the literals 2, 3 and 4. Value 5 hits
     * the case that reloads the traffic page without repainting the bottom bar.
     */
    public static final int TAB_INDEX_MAP = 0;
    public static final int TAB_INDEX_TRANSFORM = 1;
    public static final int TAB_INDEX_WEIBO = 5;
    public static final int TAB_INDEX_INFO = 6;

    public static final int TA_STATE_MAIN = 1;
    public static final int TA_STATE_ADD_FAVORITE = 2;

    private static final String TAG_ACTIVITY_INDEX              = "index";
    private static final String TAG_ACTIVITY_REFACTOR_TRAFFIC   = "refactor_traffic";

    /**
     * Set by the first Back press and cleared by a Timer task 2000 ms later, so a second press
     * inside that window exits.
     */
    private static Boolean isExit = false;
    /**
     * Static, so the location upload in onResume starts once per process even if Main is created
     * again.
     */
    public static boolean isStartUploadLocation = false;

    /**
     * 主目录
     */
    public static String SDCARD_PATH = Environment.getExternalStorageDirectory()
            .toString();
    /**
     * 记录所有的参数
     */
    public static Map<String, String> online_paramMap = new HashMap<String, String>();
    /**
     * 地图SDK Key
     */
    public String appkey;// 使用的时候需要在meta设置自己的appkey

    /**
     * 是否获取用户请求数据已经完成
     */
    public static boolean IsGetUserSetting = true;
    /**
     * onDestroy reads this to decide whether to stop the application object and end the process.
     */
    public static boolean mExitedApplication = false;

    public static boolean IsShowupdate = true;

    /**
     * Pixel size of the default display, written in onCreate.
     */
    public static int nowWidth = 0;
    public static int nowHeight = 0;

    public static String pushParms = "";

    public static boolean isInitLayout = false;
    public static boolean isShowGuide = true;
    public static boolean isShowRight = false;

    /**
     * Starts at the main state; the add-favorite state is the other named value.
     */
    public static int mCurTab = TA_STATE_MAIN;

    /**
     * Set in showMain and onResume; onPause and the delayed root-path check both go through this
     * reference.
     */
    public static Main mInstance = null;
    public static boolean showingLeft = false;

    /**
     * -1 means no tab drawn yet. showTabIndex skips a tab equal to this value, so onCreate resets
     * it to make the first selection draw.
     */
    public static int selectedIndex = -1;

    /**
     * 底部按钮顺序
     */
    private RelativeLayout[] mBottomTabs = new RelativeLayout[13];

    /**
     * Shared client owned by the application; started in onResume, stopped in onPause and handed
     * to the map layout in showMapPage.
     */
    private LocationClient mLocClient;

    /**
     * Looked up in initLayout; every tab switch hides and pauses it, and only showMapPage
     * initialises it.
     */
    private MapViewLayout mapViewLayout;

    //因为底部按钮改成了textview和imageview层叠在一个LinearLayout里，而且点击事件需要LinearLayout来捕捉，所以单独引了LinearLayout
    private LinearLayout refactor_bottombar_layout1;
    private LinearLayout refactor_bottombar_layout2;
    private LinearLayout refactor_bottombar_layout3;
    private LinearLayout refactor_bottombar_layout4;


    private ImageView refactor_button1;
    private ImageView refactor_button2;
    private ImageView refactor_button3;
    private ImageView refactor_button4;
    private TextView textview_lukuang;
    private TextView textview_index;
    private TextView textview_find;
    private TextView textview_me;
    /**
     * 用来管理floatactivity的layout
     */
    private FrameLayout mTabContent;

    /**
     * Request codes matched in onActivityResult.
     */
    private final int GUIDE_SHOW_DATA = 6;
    private final int RET_ROUTE_MIANZESM = 101;
    private final int RET_NAVI_NAVI = 102;

    /**
     * Refreshed on every onResume from isNetworkAvailable.
     */
    boolean Network;

    /**
     * 判断用户是否启动GPS
     */
    boolean mGPSSettingShow = false;

    /**
     * True only between onResume and onPause.
     */
    boolean mActived = false;
    /**
     * Guards the one-time layout binding in initLayout. It is cleared after the views are found,
     * so later initLayout calls only reselect the map tab.
     */
    boolean firstMain = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before any setContentView call, so this comes first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 不需要标题
        // Paired with SNSHandler.stopSNS in exitBy2Click.
        SNSHandler.initSNS(this);

        selectedIndex = -1;
        mLocClient = ((GreenTravelOlApp) getApplication()).mLocationClient;
        // Reads the meta-data entry named api_key through Utils.getMetaValue.
        appkey = Utils.getMetaValue(this, "api_key");
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        nowWidth = dm.widthPixels;
        nowHeight = dm.heightPixels;

        // On the first creation the main layout is shown while the delayed steps below run.
        if (firstMain) {
            setContentView(R.layout.main);
        }

        // Posting to a Handler made on the UI thread lets onCreate return and the layout draw
        // before showMain runs about 100 ms later.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                showMain();
            }

        }, 100);

    }

    public void showMain() {
        // Assigned before the delayed task, which calls getRootPath through this field.
        mInstance = this;
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                String sdcard_path = mInstance.getRootPath();
                if (sdcard_path == null || sdcard_path.length() < 0) {
                    // Confirming this dialog finishes Main.
                    new AlertDialog.Builder(Main.this).setTitle("温馨提示").setMessage("亲爱的用户，请插入SD卡再使用本程序。")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }).create().show();
                } else if (InstallPak() == 1) {
                    // InstallPak returns 1 when any asset copy failed; this dialog's button also
                    // finishes Main.
                    new AlertDialog.Builder(Main.this).setTitle("错误提示").setMessage("")
                            .setPositiveButton("", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();

                                }
                            }).create().show();
                } else {
                    // Only reached after the asset copy returned its success value, so the files
                    // under SDCARD_PATH exist before the tabs load.
                    initLayout();
                }
            }
        }, 1000);
    }

    /**
     * 初始化
     */
    public void initLayout() {
        // 首次进入
        if (firstMain) {
            // The map manager is created 500 ms later, and only if the application does not hold
            // one yet. showMapPage makes the same check, so whichever runs first creates it.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    GreenTravelOlApp app = (GreenTravelOlApp) getApplication();
                    if (app.getCNMKAPImgr() == null) {
                        app.setCNMKAPImgr(CNMKAPImgr.createMgr(getApplication()));
                        app.getCNMKAPImgr().init(app.mStrKey,
                                new GreenTravelOlApp.MyGeneralListener());
                    }
                }
            }, 500);

            // 绘制新布局
            setContentView(R.layout.button_bar);

            // These ids live in button_bar, so they can only be found after that layout is set;
            // findViewById returns null otherwise.
            refactor_button1 = (ImageView) findViewById(R.id.refactor_bottombar_button1);
            refactor_button2 = (ImageView) findViewById(R.id.refactor_bottombar_button2);
            refactor_button3 = (ImageView) findViewById(R.id.refactor_bottombar_button3);
            refactor_button4 = (ImageView) findViewById(R.id.refactor_bottombar_button4);

            refactor_bottombar_layout1 = (LinearLayout) findViewById(R.id.refactor_bottombar_layout1);
            refactor_bottombar_layout2 = (LinearLayout) findViewById(R.id.refactor_bottombar_layout2);
            refactor_bottombar_layout3 = (LinearLayout) findViewById(R.id.refactor_bottombar_layout3);
            refactor_bottombar_layout4 = (LinearLayout) findViewById(R.id.refactor_bottombar_layout4);

            // Clicks come back to onClick, which maps each layout id to a tab index.
            refactor_bottombar_layout1.setOnClickListener(this);
            refactor_bottombar_layout2.setOnClickListener(this);
            refactor_bottombar_layout3.setOnClickListener(this);
            refactor_bottombar_layout4.setOnClickListener(this);

            textview_lukuang = (TextView) findViewById(R.id.textview_lukuang);
            textview_index = (TextView) findViewById(R.id.textview_index);
            textview_find = (TextView) findViewById(R.id.textview_find);
            textview_me = (TextView) findViewById(R.id.textview_me);

            mTabContent = (FrameLayout) findViewById(R.id.container);
            mapViewLayout = (MapViewLayout) findViewById(R.id.map_layout);

            // Cleared here so onActivityResult can call initLayout again without rebinding views.
            firstMain = false;
        }

        // Does nothing if selectedIndex is already 0.
        showTabIndex(TAB_INDEX_MAP);
    }

    /**
     * 根据索引显示需要的页面
     *
     * @param index
     */
    public void showTabIndex(int index) {
        // Trace: selectedIndex is -1 and index is 0, so selectedIndex becomes 0, the map is hidden
        // and paused, the bar is reset, button 1 turns green and the traffic page loads. A second
        // call with 0 falls through unchanged. Case 4 opens the map without touching selectedIndex
        // or the bar. The default case repaints as tab 0 but leaves selectedIndex alone.
        switch (index) {
        //路况
            case TAB_INDEX_MAP:
                if(selectedIndex!=0){
                    selectedIndex = TAB_INDEX_MAP;
                    mapViewLayout.setVisibility(View.GONE);
                    // The map is paused whenever a page tab takes over the content area.
                    mapViewLayout.onPause();
                    // Every icon and label goes back to gray before the chosen one is highlighted.
                    resetBottombarButton();
                    refactor_button1.setImageResource(R.drawable.refactor_lukuang_h);
                    textview_lukuang.setTextColor(getResources().getColor(R.color.refactor_green));
                    showTrafficPage();
                }
                break;
            case TAB_INDEX_TRANSFORM:
                if(selectedIndex!=1){
                    selectedIndex = TAB_INDEX_TRANSFORM;
                    mapViewLayout.setVisibility(View.GONE);
                    mapViewLayout.onPause();
                    resetBottombarButton();
                    refactor_button2.setImageResource(R.drawable.refactor_index_h);
                    textview_index.setTextColor(getResources().getColor(R.color.refactor_green));
                    showIndexPage();
                }
                break;
            //发现
            case 2:
                if(selectedIndex!=2){
                    selectedIndex = 2;
                    mapViewLayout.setVisibility(View.GONE);
                    mapViewLayout.onPause();
                    resetBottombarButton();
                    refactor_button3.setImageResource(R.drawable.refactor_find_h);
                    textview_find.setTextColor(getResources().getColor(R.color.refactor_green));
                    showFindPage();
                }
                break;
            //我
            case 3:
                if(selectedIndex!=3){
                    selectedIndex = 3;
                    mapViewLayout.setVisibility(View.GONE);
                    mapViewLayout.onPause();
                    resetBottombarButton();
                    refactor_button4.setImageResource(R.drawable.refactor_me_h);
                    textview_me.setTextColor(getResources().getColor(R.color.refactor_green));
                    showMorePage();
                }
                break;
            case 4:
                showMapPage();
                break;
            case 5:
                // Same page as tab 0, but the bottom bar is not repainted.
                if(selectedIndex!=0){
                    mapViewLayout.setVisibility(View.GONE);
                    mapViewLayout.onPause();
                    selectedIndex = TAB_INDEX_MAP;
                    showTrafficPage();
                }
                break;
            default:
                mapViewLayout.setVisibility(View.GONE);
                mapViewLayout.onPause();
                resetBottombarButton();
                refactor_button1.setImageResource(R.drawable.refactor_lukuang_h);
                textview_lukuang.setTextColor(getResources().getColor(R.color.refactor_green));
                showTrafficPage();
                break;

        }
    }

    /**
     * Shows TransfromIndexNewActivity under the refactor_traffic tag.
     */
    private void showTrafficPage(){
        Intent intent = new Intent(Main.this, TransfromIndexNewActivity.class);
        // Removing every child first leaves one hosted activity at a time. A reused tag then
        // starts a fresh child rather than reviving the last one.
        getLocalActivityManager().removeAllActivities();
        Window subActivity = getLocalActivityManager().startActivity(TAG_ACTIVITY_REFACTOR_TRAFFIC,
                intent);
        // The old decor view is removed first, or the FrameLayout would stack both pages.
        mTabContent.removeAllViews();
        mTabContent.addView(subActivity.getDecorView());

        // The traffic and index pages report the same statistics code; the find page reports its
        // own.
        StatisticsTool.onResume("108101", "");
    }

    /**
     * Called only through showTabIndex(4).
     */
    private void showMapPage(){
        //在地图页才调用CNMKAPImgr.start()
        GreenTravelOlApp app = (GreenTravelOlApp) getApplication();
        if (app.getCNMKAPImgr() == null) {
            app.setCNMKAPImgr(CNMKAPImgr.createMgr(getApplicationContext()));
            app.getCNMKAPImgr().init(app.mStrKey,new GreenTravelOlApp.MyGeneralListener());
        }
        // start() runs on every call, even when the manager already existed.
        app.getCNMKAPImgr().start();
        // The location client and fragment manager go to the map layout here, not in initLayout.
        mapViewLayout.init(mLocClient, getFragmentManager());
    }

    private void showIndexPage(){
        Intent intent = new Intent(Main.this, RefactorIndexActivity.class);
        getLocalActivityManager().removeAllActivities();
        Window subActivity = getLocalActivityManager().startActivity(TAG_ACTIVITY_INDEX,
                intent);
        mTabContent.removeAllViews();
        mTabContent.addView(subActivity.getDecorView());

        StatisticsTool.onResume("108101", "");
    }

    private void showFindPage(){
        Intent intent = new Intent(Main.this, RefactorTrafficActivity.class);
        // Static field on the child class, assigned before startActivity so it is already set when
        // the child is created.
        RefactorTrafficActivity.entryHTML = "traffic_find.html";
        getLocalActivityManager().removeAllActivities();
        Window subActivity = getLocalActivityManager().startActivity(TAG_ACTIVITY_REFACTOR_TRAFFIC, intent);
        mTabContent.removeAllViews();
        mTabContent.addView(subActivity.getDecorView());

        StatisticsTool.onResume("108104", "");
    }

    /**
     * Unlike the other page loaders, this one reports no statistics event.
     */
    private void showMorePage(){
        Intent intent = new Intent(Main.this, MoreActivity.class);
        getLocalActivityManager().removeAllActivities();
        Window subActivity = getLocalActivityManager().startActivity(TAG_ACTIVITY_REFACTOR_TRAFFIC, intent);
        mTabContent.removeAllViews();
        mTabContent.addView(subActivity.getDecorView());

    }

    /**
     * 恢复底部按钮未点击状态
     */
    public void resetBottombarButton(){
        refactor_button1.setImageResource(R.drawable.refactor_lukuang);
        refactor_button2.setImageResource(R.drawable.refactor_index);
        refactor_button3.setImageResource(R.drawable.refactor_find);
        refactor_button4.setImageResource(R.drawable.refactor_me);
        textview_lukuang.setTextColor(getResources().getColor(R.color.refactor_gray));
        textview_index.setTextColor(getResources().getColor(R.color.refactor_gray));
        textview_find.setTextColor(getResources().getColor(R.color.refactor_gray));
        textview_me.setTextColor(getResources().getColor(R.color.refactor_gray));
    }


    @Override
    public void onResume() {
        // Reassigned on each resume so the static reference follows the visible instance.
        mInstance = this;
        // Starts location updates before super.onResume; onPause stops them.
        mLocClient.start();
        super.onResume();
        // Static reference to a map layout, resumed only when one exists.
        if (MapViewLayout.mMapViewLayout != null) {
            MapViewLayout.mMapViewLayout.onResume();
        }

        if (isInitLayout) {
            isInitLayout = false;
        }
        mActived = true;
        Network = Main.isNetworkAvailable(this);
        GreenTravelOlApp app = (GreenTravelOlApp) getApplication();
        // The static flag limits the upload start to the first resume in the process.
        if (!isStartUploadLocation) {
            app.startUploadLocation();
            isStartUploadLocation = true;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        mActived = false;
        mLocClient.stop();
        // Clears keep-screen-on on the window of mInstance, which onResume set to this instance.
        mInstance.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onClick(View v) {
        // Layouts 1 to 4 map to tab indexes 0 to 3; any other id falls back to tab 0.
        switch (v.getId()) {
            case R.id.refactor_bottombar_layout1:
                showTabIndex(Main.TAB_INDEX_MAP);
                break;
            case R.id.refactor_bottombar_layout2:
                showTabIndex(Main.TAB_INDEX_TRANSFORM);
                break;
            case R.id.refactor_bottombar_layout3:
                showTabIndex(2);
                break;
            case R.id.refactor_bottombar_layout4:
                showTabIndex(3);
                break;
            default:
                showTabIndex(Main.TAB_INDEX_MAP);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // A successful result from this request rebuilds the layout; any other result is
            // ignored.
            case GUIDE_SHOW_DATA:
                if (resultCode == RESULT_OK) {
                    initLayout();
                }
                break;
            // For this request, anything other than RESULT_OK finishes Main.
            case RET_ROUTE_MIANZESM:
                if (resultCode == RESULT_OK) {
                    initLayout();
                } else {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // An exception from super.onDestroy is caught so the exit check below still runs.
        try {
            super.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }


        // When the flag is set, the application object is stopped and the process exits.
        if (mExitedApplication) {
            GreenTravelOlApp mApp = (GreenTravelOlApp) getApplication();
            Log.v("zc", "app.stop");
            mApp.stop();
            System.exit(0);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void postMessage(int what, Object data) {
    }

    /**
     * Returns true, so any view given this listener consumes its touch events.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        int id = v.getId();
        return true;
    }

    /**
     * 打开poi搜索页面
     */
    public void showPoiSearchActivity() {
        Intent intent = new Intent(Main.this, PoiSearchActivity.class);
        startActivity(intent);
    }

    /**
     * File.mkdir creates only the last folder, so this succeeds only once green_travel/data
     * exists, which copyFile ensures.
     */
    public static String getIconPath() {
        // 如果图标文件夹不存在则创建该文件夹
        String iconPath = SDCARD_PATH + "/green_travel/data/picture/";
        File dirFile = new File(iconPath);
        if (!dirFile.exists()) {
            dirFile.mkdir();
        }
        return iconPath;
    }

    /**
     * 获取根目录：已挂载SD卡时使用SD卡目录，否则使用缓存目录
     */
    private String getRootPath() {
        // Never returns null: it yields the external storage path when mounted, otherwise the
        // cache folder.
        String root_path = "";
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            File path = Environment.getExternalStorageDirectory();
            root_path = path.getAbsolutePath();
        } else {
            File path = getCacheDir();
            root_path = path.getAbsolutePath();
        }
        return root_path;
    }

    /**
     * Returns 1 only when copyFile throws IOException, for example from AssetManager.list or a
     * -1 from a single InstallPakFile call; otherwise it returns 2.
     */
    private int InstallPak() {
        // 2 is the success value; showMain only tests for 1.
        int nRet = 2;
        try {
            copyFile();

            return nRet;
        } catch (IOException e) {
            return 1;
        }
    }

    /**
     * Steps run in order: delete the old city files, build the folder chain, copy the sound file,
     * copy the config and city asset folders, then clear the picture cache. Any failed copy throws
     * and stops the remaining steps.
     */
    private void copyFile() throws IOException {
        AssetManager am = this.getResources().getAssets();

        // Deleting the old city file and its crc means the copy below writes fresh ones.
        File city_update = new File(Main.SDCARD_PATH + "/green_travel/data/user/city.data");
        if (city_update.exists()) {
            city_update.delete();
        }
        File city_crc = new File(Main.SDCARD_PATH + "/green_travel/data/user/city.data.crc");
        if (city_crc.exists()) {
            city_crc.delete();
        }
        // 如果目录不存在则创建该目录
        File dirFile = new File(Main.SDCARD_PATH + "/green_travel");
        if (!dirFile.exists()) {
            dirFile.mkdir();
        }
        dirFile = new File(Main.SDCARD_PATH + "/green_travel/data");
        if (!dirFile.exists()) {
            dirFile.mkdir();
        }
        dirFile = new File(Main.SDCARD_PATH + "/green_travel/data/user");
        if (!dirFile.exists()) {
            dirFile.mkdir();
        }
        dirFile = new File(Main.SDCARD_PATH + "/green_travel/data/tmp");
        if (!dirFile.exists()) {
            dirFile.mkdir();
        }
        dirFile = new File(Main.SDCARD_PATH + "/green_travel/data/picture");
        if (!dirFile.exists()) {
            dirFile.mkdir();
        }

        // One 512 KiB buffer (524288 bytes) is reused for every copy.
        byte[] b = new byte[524288];
        if (InstallPakFile(am, b, "connect_effect.mp3", "connect_effect.mp3", Main.SDCARD_PATH
                + "/green_travel/data") == -1) {
            throw new IOException("connect_effect.mp3");
        }
        // InstallPakDir throws on its own failure, so no return value is checked here.
        InstallPakDir(am, b, "config", Main.SDCARD_PATH + "/green_travel/data/config");
        InstallPakDir(am, b, "city", Main.SDCARD_PATH + "/green_travel/data/user/city");
        // 清除缓存图片文件夹
        String  dirPath = SDCARD_PATH + "/green_travel/data/pic/";
        File dir = new File(dirPath);
        // For a folder that does not exist, delete matches neither branch and does nothing.
        delete(dir);
    }

    /**
     * 递归删除该文件夹下的文件，然后再删除该文件夹
     *
     * @param file
     */
    public void delete(File file) {
        // A file is removed at once; a folder is emptied depth-first and then removed. Return
        // values of File.delete are ignored.
        if (file.isFile()) {
            file.delete();
            return;
        }

        if (file.isDirectory()) {
            File[] childFiles = file.listFiles();
            // listFiles gives null on an I/O error; an empty or unreadable folder is deleted
            // directly.
            if (childFiles == null || childFiles.length == 0) {
                file.delete();
                return;
            }

            for (int i = 0; i < childFiles.length; i++) {
                delete(childFiles[i]);
            }
            file.delete();
        }
    }

    /**
     * Copies each entry listed under an asset folder to a file of the same name in strSdCPath.
     * Nested asset folders are not walked. The target's parent must already exist, because only
     * one folder level is created.
     */
    private void InstallPakDir(AssetManager am, byte[] b, String szAssetPathName, String strSdCPath)
            throws IOException {
        // 如果目录不存在则创建该目录
        File dirFile = new File(strSdCPath);
        if (!dirFile.exists()) {
            dirFile.mkdir();
        }

        String[] fileset = am.list(szAssetPathName);
        int nLength = fileset.length;
        for (int i = 0; i < nLength; ++i) {
            // Each listed name is copied through InstallPakFile, and a -1 result becomes an
            // IOException naming the asset.
            if (InstallPakFile(am, b, szAssetPathName + "/" + fileset[i], fileset[i], strSdCPath) == -1) {
                throw new IOException(szAssetPathName + "/" + fileset[i]);
            }
        }
    }

    /**
     * 将资源文件写到目标目录；资源不存在时依次拼接 szFile0、szFile1… 分块资源
     */
    private int InstallPakFile(AssetManager am, byte[] b, String szFile, String szIncFile,
                               String strSdCPath) {
        // Returns 0 on success and -1 if the output cannot be created or any read or write fails.
        int nRet = 0;
        File file = new File(strSdCPath, szIncFile);
        try {
            // Ensures the target file exists before the output stream opens it.
            file.createNewFile();
        } catch (Exception e) {
            return -1;
        }
        FileOutputStream fout = null;
        InputStream stream = null;

        String srtIncFile = strSdCPath + "/" + szIncFile;

        try {
            // Opening the stream truncates any existing file, so old contents are replaced.
            fout = new FileOutputStream(srtIncFile);
        } catch (Exception e) {
            return -1;
        }
        int nSize = 0;
        try {
            // A missing asset is not an error yet: nRet = 1 switches to the numbered-pieces path
            // below.
            stream = am.open(szFile);
        } catch (Exception e) {
            nRet = 1;
        }

        try {
            // Pieces are appended in order to the same output until one fails to open. Example:
            // "big.dat" is missing but "big.dat0" and "big.dat1" exist, so both are written,
            // "big.dat2" fails, and 0 is returned. With no pieces at all, the file is left empty
            // and 0 is still returned.
            if (nRet == 1) {
                nRet = 0;
                int nFileNameIndex = 0;
                while (true) {
                    String strfile = szFile + nFileNameIndex;
                    try {
                        stream = am.open(strfile);
                    } catch (Exception e) {
                        nRet = 1;
                    }
                    if (nRet == 1) {
                        nRet = 0;
                        break;
                    } else {
                        // Copies in buffer-sized chunks until read returns -1.
                        nSize = stream.read(b);
                        while (nSize != -1) {
                            fout.write(b, 0, nSize);
                            nSize = stream.read(b);
                        }
                        stream.close();
                    }
                    ++nFileNameIndex;
                }
            } else {
                nRet = 0;
                nSize = stream.read(b);
                while (nSize != -1) {
                    fout.write(b, 0, nSize);
                    nSize = stream.read(b);
                }
                stream.close();
            }

            fout.close();

        } catch (Exception e) {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (Exception e2) {
            }
            try {
                fout.close();
            } catch (Exception e2) {
            }
            return -1;
        }
        return nRet;
    }

    /**
     * 检测网络是否可用
     *
     * @param context
     * @return
     */

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which is treated as
        // offline.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }



    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is consumed on both down and up, so the system never handles it. Other keys go to
        // the default dispatch.
        boolean ret = true;
        int nAction = event.getAction();
        int nKeyCode = event.getKeyCode();
        switch (nKeyCode) {

            case KeyEvent.KEYCODE_BACK: {
                // Acts only on key-up, and only when isShowRight is false.
                if (nAction == KeyEvent.ACTION_UP && !isShowRight) {
                    exitBy2Click();// 调用双击退出函数
                }
            }
            break;
            default:
                ret = super.dispatchKeyEvent(event);
        }
        return ret;
    }

    /**
     * 双击退出函数
     */
    private void exitBy2Click() {
        // Trace: a press at 0 s shows the toast and arms the flag; a press at 1.5 s exits. A first
        // press followed by one at 3 s shows the toast again, because the timer has already
        // cleared the flag.
        Timer tExit = null;
        if (isExit == false) {
            isExit = true; // 准备退出
            UIActivity.showToast("再按一次退出程序", Toast.LENGTH_LONG);
            tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's own thread, not the UI thread.
                    isExit = false; // 取消退出
                }
            }, 2000); // 如果2秒钟内没有再次按下返回键，则取消退出状态
        } else {

            SharedPreferences.Editor edit = GreenTravelOlApp.sharedPreferences.edit();
            // The empty string at the front makes the three display values join as text.
            edit.putString("toc", "" + MapViewLayout.transformdisplay + MapViewLayout.trackdisplay
                    + MapViewLayout.eventdisplay);
            // commit writes synchronously, so the values are stored before System.exit ends the
            // process.
            edit.commit();

            GreenTravelOlApp app = (GreenTravelOlApp) getApplication();
            app.pause();
            // Paired with SNSHandler.initSNS in onCreate.
            SNSHandler.stopSNS(this);
            finish();
            System.exit(0);

            mExitedApplication = true;

        }
    }
}
