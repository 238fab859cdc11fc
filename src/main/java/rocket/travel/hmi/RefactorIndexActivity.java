/*
 * Shows a traffic-index page from a bundled HTML asset in a WebView and lets the user open help or
 * ranking screens or share. onCreate reads the saved current city, turns it into a JSON `param`
 * through indexStringByCityName, sets up the WebView with its two client classes and a JavaScript
 * bridge, then loads the asset. When the page finishes loading, HarlanWebViewClient passes `param`
 * to the page's initByParam function. Sharing runs shareMethod, which has saveimg write an asset
 * image to a file and then hands that file path to SNSHandler. onPause stops the page timer, and
 * onDestroy detaches and destroys the WebView.
 */
package rocket.travel.hmi;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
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
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import rocket.travel.hmi.base.UIActivity;
import rocket.travel.hmi.util.CommonUtil;
import rocket.travel.hmi.util.StatisticsTool;

public class RefactorIndexActivity extends UIActivity {

    Handler handler = new Handler();
    WebView webView;
    /**
     * Share text; shareMethod sets it just before it is passed to SNSHandler.shareSNS.
     */
    String des;
    private RelativeLayout mWeiboLayout;
    /**
     * File path of the saved share image. Only saveimg sets it, and only after a successful save;
     * otherwise it keeps its earlier value, which starts as null.
     */
    String picPath;
    String settingArea = "";
    private ImageButton button_rank;
    private ImageButton button_share;
    /**
     * Built once in onCreate and read by HarlanWebViewClient.onPageFinished on each page load.
     */
    String param;
    private TextView refactor_city;
    String myCurrentCity = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.refactor_index_layout);

        // Yields null when the key is absent, and indexStringByCityName maps null to its default
        // area string.
        myCurrentCity = GreenTravelOlApp.sharedPreferences.getString("myCurrentCity", null);
        // 参数格式:{"area":"北京-110000-市中心-110098-2-市中心"}
        // 参数格式:{"area":"北京-110000-市中心-110098-2"}

        param = "{\"area\":\"" + indexStringByCityName(myCurrentCity) + "\"}";
        webView = (WebView) this.findViewById(R.id.refactor_index_webview);
        mWeiboLayout = (RelativeLayout) findViewById(R.id.traffic_index_content_test);
        button_rank = (ImageButton) findViewById(R.id.refactor_index_rank);
        button_share = (ImageButton) findViewById(R.id.refactor_index_share);
        refactor_city = (TextView) findViewById(R.id.refactor_traffic_label_city);
        // The label changes only when the static area_city is set and non-empty; otherwise the
        // layout's own text stays.
        if (TransfromIndexNewActivity.area_city != null && !TransfromIndexNewActivity.area_city.equals(""))
            refactor_city.setText(TransfromIndexNewActivity.area_city + "交通指数");
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true); // 启用js
        webSettings.setSupportZoom(false); // 不支持缩放
        webSettings.setBuiltInZoomControls(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);// 水平不显示
        webView.setHorizontalScrollbarOverlay(false); // 水平不显示
        webView.setVerticalScrollBarEnabled(false); // 垂直不显示
        webView.setVerticalScrollbarOverlay(false); // 垂直不显示
        // Both clients are set before loadUrl, so onPageFinished is in place to send `param` on
        // the first load.
        webView.setWebChromeClient(new HarlanWebChromeClient());
        webView.setWebViewClient(new HarlanWebViewClient());

        // The object is exposed to page scripts as "JSAndroidBridge". Each method uses its
        // argument only as the log tag and opens a fixed screen.
        webView.addJavascriptInterface(new Object() {
            public void sentHelpRequest(String indexHelp) {
                Log.v(indexHelp, "进入指数帮助页面");
                Intent inte = new Intent();
                inte.setClass(RefactorIndexActivity.this, IndexHelpActivity.class);
                startActivity(inte);
            }

            public void sentIndexSortRequest(String indexSort) {
                Log.v(indexSort, "进入指数排行页面");
                Intent inte = new Intent();
                inte.setClass(RefactorIndexActivity.this, IndexRankActivity.class);
                startActivity(inte);
            }

        }, "JSAndroidBridge");
        // Page scripts run only because JavaScript was enabled above, and initByParam is called
        // later from onPageFinished.
        webView.loadUrl("file:///android_asset/newIndex.html");

        // 指数排行
        button_rank.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent inte = new Intent();
                inte.setClass(RefactorIndexActivity.this, IndexRankActivity.class);
                startActivity(inte);
            }
        });

        // 分享
        button_share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // shareMethod ignores its argument; the text it shares is fixed.
                shareMethod("share");
            }
        });
    }

    /**
     * Order matters here: the listener is registered first, then saveimg writes the image
     * synchronously so picPath is ready before shareSNS reads it. The toast appears before any of
     * this work starts.
     */
    public void shareMethod(String textStr) {
        String text = "《绿色出行》提供准确、及时的城市路况信息、交通简易图信息，为您的出行提供有价值的参考，让您的出行省时省心更环保。";
        des = text;
        showToast("正在分享，请稍后...");
        SNSHandler.setShareListener(new PlatformActionListener() {

            public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
                // After a completed share, resets Main.selectedIndex and switches the main screen
                // to tab 1. Errors and cancels are ignored.
                Main.selectedIndex = -1;
                Main.mInstance.showTabIndex(1);

            }

            public void onError(Platform platform, int action, Throwable throwable) {

            }

            public void onCancel(Platform platform, int i) {

            }
        });
        saveimg();
        SNSHandler.shareSNS(this, des, picPath);
    }

    public void saveimg() {

        // Remembers whether the drawing cache was already on, so it is switched off again only if
        // this method switched it on.
        boolean bIsCacheEnabled = mWeiboLayout.isDrawingCacheEnabled();
        if (!bIsCacheEnabled) {
            mWeiboLayout.setDrawingCacheEnabled(true);
        }
        Bitmap bmps = null;
        InputStream in = null;
        try {
            in = getResources().getAssets().open("images" + File.separator + "traffic_Icon.jpg");
            // decodeStream returns null for data it cannot decode, and bmps also stays null if
            // open fails, so either case skips the save below.
            bmps = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        if (bmps != null) {
            // The image is stored under Main.getIconPath() with the fixed name
            // "icon_search_black.png", so each share overwrites the previous file.
            String share_path = Main.getIconPath();
            share_path = share_path + "icon_search_black.png";
            try {
                CommonUtil.saveMyBitmap(share_path, bmps);
            } catch (IOException e) {
                // On a failed save, the method returns before restoring the cache flag or setting
                // picPath, so shareSNS gets the old picPath.
                return;
            }
            if (!bIsCacheEnabled) {
                mWeiboLayout.setDrawingCacheEnabled(false);
            }
            // The decoded bitmap is no longer needed once it is written to disk, so it is recycled
            // to free its pixel memory.
            if (bmps != null && !bmps.isRecycled())
                bmps.recycle();
            picPath = share_path;
        }
    }

    /**
     * Scales both axes by the same factor, with filtering; for example, a 400x300 bitmap at scale
     * 0.5 becomes 200x150.
     */
    private Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return resizeBmp;
    }

    /**
     * Stacks secondBitmap under firstBitmap after scaling it to firstBitmap's width. For example,
     * first 720x1000 and second 360x200 give scale 2.0 and height 400, so the result is 720x1400
     * with the second image drawn from y=1000.
     */
    private Bitmap mergeBitmap(Bitmap firstBitmap, Bitmap secondBitmap) {
        int width = firstBitmap.getWidth();
        int height = (int) ((float) width / secondBitmap.getWidth() * secondBitmap.getHeight());
        float scale = (float) width / secondBitmap.getWidth();
        Log.v("zc", "scale is" + scale);
        Log.v("zc", "secondBitmap.width is" + secondBitmap.getWidth());
        Log.v("zc", "secondBitmap.height is" + secondBitmap.getHeight());
        Bitmap secondBitmap_scale = scaleBitmap(secondBitmap, scale);
        Log.v("zc", "width is" + width);
        // The result uses firstBitmap's pixel config, and the scaled second image is drawn into
        // it.
        Bitmap bitmap = Bitmap.createBitmap(width, firstBitmap.getHeight() + height, firstBitmap.getConfig());
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(firstBitmap, new Matrix(), null);
        canvas.drawBitmap(secondBitmap_scale, 0, firstBitmap.getHeight(), null);
        return bitmap;
    }

    /**
     * Maps a city name to the dash-separated area string embedded in `param`, by exact string
     * match. Null or any unlisted name gives the first (default) string. Some entries have a sixth
     * segment and others five, as in the two formats noted in onCreate.
     */
    public String indexStringByCityName(String name) {
        String indexStr = "北京-110000-市中心-110098-2-市中心";
        // 未知城市时使用北京
        if (name == null) {
            return indexStr;
        }
        if (name.equals("北京")) {
            indexStr = "北京-110000-市中心-110098-2-市中心";
        } else if (name.equals("上海")) {
            indexStr = "上海-310000-市中心-310098-2";
        } else if (name.equals("广州")) {
            indexStr = "广州-440100-市中心-440198-2";
        } else if (name.equals("深圳")) {
            indexStr = "深圳-440300-市中心-440398-2-市中心";
        } else if (name.equals("天津")) {
            indexStr = "天津-120000-市中心-120098-2";
        } else if (name.equals("杭州")) {
            indexStr = "杭州-330100-市中心-330198-2-市中心";
        } else if (name.equals("苏州")) {
            indexStr = "苏州-320500-市中心-320598-2";
        } else if (name.equals("南京")) {
            indexStr = "南京-320100-市中心-320198-2";
        } else if (name.equals("重庆")) {
            indexStr = "重庆-500000-市中心-500098-2";
        } else if (name.equals("青岛")) {
            indexStr = "青岛-370200-市中心-370298-2";
        } else if (name.equals("宁波")) {
            indexStr = "宁波-330200-市中心-330298-2";
        } else if (name.equals("厦门")) {
            indexStr = "厦门-350200-市中心-350298-2";
        } else if (name.equals("珠海")) {
            indexStr = "珠海-440400-市中心-440498-2";
        } else if (name.equals("中山")) {
            indexStr = "中山-442000-市中心-442098-2";
        } else if (name.equals("东莞")) {
            indexStr = "东莞-441900-市中心-441998-2";
        } else if (name.equals("无锡")) {
            indexStr = "无锡-320200-市中心-320298-2";
        } else if (name.equals("温州")) {
            indexStr = "温州-330300-市中心-330398-2";
        } else if (name.equals("金华")) {
            indexStr = "金华-330700-市中心-330798-2";
        } else if (name.equals("成都")) {
            indexStr = "成都-510100-市中心-510198-2";
        } else if (name.equals("沈阳")) {
            indexStr = "沈阳-210100-市中心-210198-2";
        } else if (name.equals("大连")) {
            indexStr = "大连-210200-市中心-210298-2";
        } else if (name.equals("武汉")) {
            indexStr = "武汉-420100-市中心-420198-2";
        } else if (name.equals("长春")) {
            indexStr = "长春-220100-市中心-220198-2";
        } else if (name.equals("长沙")) {
            indexStr = "长沙-430100-市中心-430198-2";
        } else if (name.equals("福州")) {
            indexStr = "福州-350100-市中心-350198-2";
        } else if (name.equals("石家庄")) {
            indexStr = "石家庄-130100-市中心-130198-2";
        } else if (name.equals("佛山")) {
            indexStr = "佛山-440600-市中心-440698-2";
        } else if (name.equals("太原")) {
            indexStr = "太原-140100-市中心-140198-2";
        } else if (name.equals("台州")) {
            indexStr = "台州-331000-市中心-331098-2";
        } else if (name.equals("泉州")) {
            indexStr = "泉州-350500-市中心-350598-2";
        } else if (name.equals("昆明")) {
            indexStr = "昆明-530100-市中心-530198-2";
        } else if (name.equals("呼和浩特")) {
            indexStr = "呼和浩特-150100-市中心-150198-2";
        } else {
            indexStr = "北京-110000-市中心-110098-2-市中心";
        }
        return indexStr;

    }

    class HarlanWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // `param` is wrapped in single quotes for the JavaScript call. Its JSON uses only
            // double quotes, so the literal stays intact for the area strings produced by
            // indexStringByCityName.
            view.loadUrl("javascript:initByParam('" + param + "')");
            super.onPageFinished(view, url);

        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        /**
         * Shows the error description at the top of the screen, stops and blanks the WebView, then
         * steps back if there is history. The stop and clear calls are each wrapped so that an
         * exception in one does not skip the rest.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Toast toast = Toast.makeText(getBaseContext(), "Oh no! " + description, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 0);
            toast.show();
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

    };

    class HarlanWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            showToast(message);
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            // Answers every confirm() in the page as accepted without asking the user.
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            // Confirms prompts without supplying a value.
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
            // Always allows the page to unload without asking.
            result.confirm();
            return true;
        }
    }

    @Override
    protected void onResume() {
        // Passes a fixed statistics id and settingArea to StatisticsTool each time the screen
        // returns to the foreground.
        StatisticsTool.onResume("103101", settingArea);
        super.onResume();

    }

    @Override
    protected void onPause() {
        StatisticsTool.onPause();
        // Tells the page to stop its timer while the activity is not visible.
        webView.loadUrl("javascript:timerStop();");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the WebView from mWeiboLayout, if it is a child there, and clears its children
        // before destroy() releases it.
        mWeiboLayout.removeView(webView);
        webView.removeAllViews();
        webView.destroy();
    }

}
