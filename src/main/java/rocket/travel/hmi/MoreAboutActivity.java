/*
 * About page that shows a bundled HTML file in a WebView with JavaScript on, plus a back button
 * and four hidden tap targets. Taps on the targets append the digits 1 to 4 to comtoLogMark, and
 * when a tap on the fourth target makes that string equal 121212343434 a password dialog opens. A
 * password matching strServerMD5, ignoring case, opens CellVallaViaSetting and clears the tap
 * record. JavaScript dialogs from the page are answered inside the app rather than shown.
 */
package rocket.travel.hmi;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;

import com.umeng.analytics.MobclickAgent;

import rocket.travel.hmi.base.UIActivity;
import rocket.travel.hmi.util.StatisticsTool;

//“更多” --> “关于我们”页面
public class MoreAboutActivity extends UIActivity implements View.OnTouchListener{
    @SuppressLint("SetJavaScriptEnabled") WebView view;
    View settingBtn1;
    View settingBtn2;
    View settingBtn3;
    View settingBtn4;
    ImageButton back;

    /**
     * Value the dialog compares the typed password against; the dialog refuses to compare when it
     * is null or blank.
     */
    private String strServerMD5 = "VallaVia";
    /**
     * Record of hidden taps so far. It is only reset after a correct password, so the 12-digit
     * sequence has to be the first taps since the activity was created or since that reset; once
     * the record grows past 12 characters no later tap can match it.
     */
    private String comtoLogMark = "";
    private final String sLogString1 = "1";
    private final String sLogString2 = "2";
    private final String sLogString3 = "3";
    private final String sLogString4 = "4";

    
    public void showPassWordDialog(){
        View view = LayoutInflater.from(this)
                .inflate(R.layout.vallavia_password_dialog, null);
        final EditText editText = (EditText) view.findViewById(R.id.password_edit);
        
        Dialog passDialog = new AlertDialog.Builder(this)  
               .setIcon(android.R.drawable.ic_dialog_alert)  
               .setTitle("请输入密码") 
               .setView(view)  
               .setPositiveButton("确定", new DialogInterface.OnClickListener(){  
                public void onClick(DialogInterface dialog,int which) {
                    
                    String password = editText.getText().toString();
                    // A null or blank expected value stops the check before any comparison, with a
                    // toast pointing at the network.
                    if(strServerMD5 == null || strServerMD5.trim().equals("")){
                        showToast("服务器获取密码失败，请检查网络");
                        
                        return;
                    }
                    
                    // equalsIgnoreCase means letter case in the typed password does not matter.
                    if(password.equalsIgnoreCase(strServerMD5)){
                        Intent log = new Intent(MoreAboutActivity.this,CellVallaViaSetting.class);
                        startActivity(log);
                        // Clearing the record lets the sequence be entered again after returning
                        // from the settings screen.
                        comtoLogMark = "";
                    }else{
                        showToast("密码不正确");
                    }
                }  
               })  
               .setNegativeButton("取消", new DialogInterface.OnClickListener(){  
                public void onClick(DialogInterface dialog, int which) {
                    
                    dialog.dismiss();
                }  
               })  
               .create();// 创建对话框 
   
        // Not cancelable, so Back or a touch outside cannot close it; only the two buttons do.
        passDialog.setCancelable(false); 
        passDialog.show();
        
        
    }
    
    
    private View.OnClickListener set1Listener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            // A null or empty record starts over at "1"; otherwise "1" is appended, which gives
            // the same string when the record is empty.
            if("".equals(comtoLogMark) || comtoLogMark == null){
                comtoLogMark = sLogString1;
            }else{
                comtoLogMark +=sLogString1;
            }
        }
    };
    private View.OnClickListener set2Listener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            comtoLogMark += sLogString2;
        }
    };
    private View.OnClickListener set3Listener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            comtoLogMark += sLogString3;
        }
    };
    private View.OnClickListener set4Listener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            comtoLogMark += sLogString4;
            // Only the fourth target checks the record, so the sequence can only complete on one
            // of its taps: tapping 1,2,1,2,1,2,3,4,3,4,3,4 builds 121212343434 and opens the
            // dialog.
            if(comtoLogMark.compareTo("121212343434")== 0){
                showPassWordDialog();
            }
        } 
    };
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_about_layout);
        
        settingBtn1 = findViewById(R.id.setting_btn_1);
        settingBtn2 = findViewById(R.id.setting_btn_2);
        settingBtn3 = findViewById(R.id.setting_btn_3);
        settingBtn4 = findViewById(R.id.setting_btn_4);
        
        settingBtn1.setOnClickListener(set1Listener);
        settingBtn2.setOnClickListener(set2Listener);
        settingBtn3.setOnClickListener(set3Listener);
        settingBtn4.setOnClickListener(set4Listener);
        
        back = (ImageButton)findViewById(R.id.more_about_back);
        back.setOnTouchListener(this);
        view = (WebView) findViewById(R.id.about_webview);
        WebSettings webSettings = view.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDomStorageEnabled(true);
        view.setHorizontalScrollBarEnabled(false);// 水平不显示
        view.setHorizontalScrollbarOverlay(false);
        view.setVerticalScrollBarEnabled(false); // 垂直不显示
        view.setVerticalScrollbarOverlay(false);
        
        // Alerts become toasts and are confirmed, while confirm, prompt and before-unload requests
        // are all accepted at once, so the page never sees a cancel and no system dialog appears.
        class HarlanWebChromeClient extends WebChromeClient{
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                showToast(message);
                result.confirm();
                return(true);
            }
            
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                result.confirm();
                return(true);
            }
            
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                result.confirm();
                return(true);
            }
            
            public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
                result.confirm();
                return(true);
            }
        }
        WebChromeClient wcc = new HarlanWebChromeClient();
        view.setWebChromeClient(wcc);
       
        // Every override only calls super; installing a WebViewClient at all keeps pages the
        // WebView navigates to inside it instead of handing them to a browser.
        class HarlanWebViewClient extends WebViewClient{
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
            
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
            
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                
            }
            
            public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl) {

                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        }
        WebViewClient wvc = new HarlanWebViewClient();
        view.setWebViewClient(wvc);
        
        // The page can reach an object named shopping that declares no methods of its own.
        view.addJavascriptInterface(new Object() {

            

        }, "shopping");
        
        // The page is loaded from the app's bundled assets, not from the network.
        view.loadUrl("file:///android_asset/html/about_Android.html");
    }
    

    /**
     * Swaps the back image on press and finishes on release; returning true consumes every touch
     * event on the button.
     */
    public boolean onTouch(View view, MotionEvent event) {
        int event_id = event.getAction();
        
        switch (view.getId()) {
            case R.id.more_about_back:
                switch (event_id) {
                case MotionEvent.ACTION_DOWN:
                    ((ImageButton) view).setBackgroundResource(R.drawable.icon_web_back_on);
                    break;
                case MotionEvent.ACTION_UP:
                    ((ImageButton) view).setBackgroundResource(R.drawable.icon_web_back);
                    finish();
                    break;

                default:
                    break;
                }
                break;

        }
        return true;
    }

    @Override
	public void onResume() {
		// Page views for this screen are reported to StatisticsTool under id 902106.
		StatisticsTool.onResume("902106", "");
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		StatisticsTool.onPause();
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
