/*
 * Shows a paged feed of Weibo posts in a WebView, filtered by the cities and post categories saved
 * in shared preferences. initpargram reads those saved selections, turns them into comma-joined
 * query values, and loads the page numbered curry_page from the fixed endpoint. The page-arrow,
 * refresh and settings buttons are handled in onTouch, which changes curry_page or opens the
 * settings screen and then reloads. onResume reloads as well, so choices made on the settings
 * screen take effect on return.
 */
package rocket.travel.hmi;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import rocket.travel.hmi.base.UIActivity;
import rocket.travel.hmi.util.StatisticsTool;

/**
 * Owns the feed WebView plus the paging and filter state that every reload reads; all buttons are
 * driven by touch events rather than clicks.
 */
public class WeiboActivity extends UIActivity implements View.OnTouchListener,View.OnClickListener{
	WebView content;
	ImageButton button_back ;
	ImageButton weibo_set,weibo_refresh;
	ImageView page_first,page_previous,page_next,page_last;
	TextView textView,page_num;  
	/**
	 * Page count is fixed at 10 and never read from the server, so the last-page arrow always
	 * jumps to page 10.
	 */
	int totle_page =10;
	int curry_page =1;
	/**
	 * The "all" defaults are kept until a saved selection exists; a null preference leaves the
	 * previous values in place.
	 */
	String weibo_type="all";
	String weibo_city="all";
	String weibo_province="all";
	String weibo_city_parm = "all";
	public static String weiboURL = "";
	/**
	 * Base endpoint; province, city, type and page number are appended as query parameters on each
	 * load.
	 */
	public static String weiboURL1 = "http://api.roadinfo.example:8091/WeiboService/weibo2";
	
	private ProgressDialog progressBar;
	/**
	 * Raw comma-separated selection strings from preferences, or null when nothing has been saved.
	 */
	String seleectType=null;
	String seleectCity=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		// Android requires window features to be requested before setContentView; calling this
		// later throws an exception.
		this.getWindow().requestFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.weibo_layout);
		weibo_set =(ImageButton)findViewById(R.id.weibo_settting);
		weibo_refresh =(ImageButton)findViewById(R.id.weibo_refresh);
		page_first =(ImageView) findViewById(R.id.page_first);
		page_previous = (ImageView) findViewById(R.id.page_previous);
		page_num = (TextView) findViewById(R.id.weibo_pagenum);
		page_next = (ImageView) findViewById(R.id.page_next);
		page_last = (ImageView) findViewById(R.id.page_last);
		content = (WebView)findViewById(R.id.webview);
		content.getSettings().setJavaScriptEnabled(true);
		content.getSettings().setBuiltInZoomControls(true);
		content.getSettings().setUseWideViewPort(true);
		content.setInitialScale(100);
		content.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				// WebChromeClient reports 0 to 100, while the window progress bar runs from 0 to
				// 10000, so 55 percent becomes 5500.
				WeiboActivity.this.setProgress(progress * 100);
			}
		});
		page_last.setOnClickListener(this);
		page_first.setOnClickListener(this);
		page_next.setOnClickListener(this);
		page_previous.setOnClickListener(this);	
		
		// Only touch listeners do work here; the click listeners registered above reach onClick,
		// which acts on none of these ids.
		page_last.setOnTouchListener(this);
		page_first.setOnTouchListener(this);
		page_next.setOnTouchListener(this);
		page_previous.setOnTouchListener(this);
		weibo_refresh.setOnTouchListener(this);
		weibo_set.setOnTouchListener(this);
		
		button_back = (ImageButton)findViewById(R.id.button_back);
		// Shows the pressed icon on ACTION_DOWN and closes the activity on ACTION_UP; returning
		// true consumes the whole gesture.
		button_back.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						button_back.setImageResource(R.drawable.icon_web_back_on);
						break;
					case MotionEvent.ACTION_UP:
						button_back.setImageResource(R.drawable.icon_web_back);
						WeiboActivity.this.finish();	
						break;
				}
										
				return true;
			}
		});
	}
	
	/**
	 * Rebuilds the filter parameters from preferences and reloads the current page, so it runs on
	 * every resume, refresh and page change.
	 */
	void initpargram(){
		SharedPreferences sharedPreferences = GreenTravelOlApp.sharedPreferences;

		seleectType = sharedPreferences.getString("weiboSel_type", null);
		seleectCity = sharedPreferences.getString("weiboSel_city", null);
		String[] cityArray = null;
		String[] typeArray = null;
		
		if(seleectCity!=null){
			cityArray = seleectCity.split(",");
		}			
		if(seleectType!=null){
			typeArray = seleectType.split(",");
		}		
		
		// Builds three parallel lists: provinces, city codes, and the city names used for
		// statistics. For example "北京,深圳" gives city "shenzhen", province "beijing,guangdong" and
		// parm "北京,深圳".
		if(cityArray!=null){			
			weibo_city = "";
			weibo_province= "";
			weibo_city_parm= "";
			int i = 0;
		
			for (String str : cityArray) {
				if(i==0){
					if("北京".equals(str.trim())){							
						// City "all" is added for Beijing or Shanghai only when neither Shenzhen
						// nor Guangzhou is selected and "all" is not already present. So "北京,上海"
						// gives city "all" and province "beijing,shanghai".
						if(seleectCity.toString().indexOf("深圳")<=-1&&seleectCity.toString().indexOf("广州")<=-1&&weibo_city.indexOf("all")<=-1){
							weibo_city +="all";
						}
						weibo_province +="beijing";
						weibo_city_parm+="北京";
						
					}else if("上海".equals(str.trim())){
						if(seleectCity.toString().indexOf("深圳")<=-1&&seleectCity.toString().indexOf("广州")<=-1&&weibo_city.indexOf("all")<=-1){
							weibo_city +="all";
						}
						weibo_province +="shanghai";
						weibo_city_parm+="上海";
						
					}else if("深圳".equals(str.trim())){						
						weibo_city +="shenzhen";
						weibo_city_parm+="深圳";
						weibo_province +="guangdong";
					}else if("广州".equals(str)){
						weibo_city +="guangzhou";
						weibo_province +="guangdong";
						weibo_city_parm+="广州";
					}									
				}else{
					if("北京".equals(str.trim())){							
						if(seleectCity.toString().indexOf("深圳")<=-1&&seleectCity.toString().indexOf("广州")<=-1&&weibo_city.indexOf("all")<=-1){
							weibo_city +=",all";
						}
						weibo_province +=",beijing";
						weibo_city_parm+=",北京";
						
					}else if("上海".equals(str.trim())){
						if(seleectCity.toString().indexOf("深圳")<=-1&&seleectCity.toString().indexOf("广州")<=-1&&weibo_city.indexOf("all")<=-1){
							weibo_city +=",all";
						}
						weibo_province +=",shanghai";
						weibo_city_parm+=",上海";
						
					}else if("深圳".equals(str.trim())){
						// An earlier Beijing or Shanghai entry may have left weibo_city empty, so
						// the comma is added only when something precedes this entry.
						if (weibo_city.length() == 0)
							weibo_city +="shenzhen";
						else
							weibo_city +=",shenzhen";
						
						weibo_province +=",guangdong";
						weibo_city_parm+=",深圳";
					}else if("广州".equals(str.trim())){
						if (weibo_city.length() == 0)
							weibo_city +="guangzhou";
						else
							weibo_city +=",guangzhou";
						
						weibo_city_parm+=",广州";
						weibo_province +=",guangdong";
					}									

				}
				i++;
			}
	}
		// Maps each saved category label to its query keyword in the saved order, for example
		// "交通,气象" gives "transport,meteoro"; a label not listed here adds nothing.
		if(typeArray!=null){
			weibo_type = "";
			int i = 0;
			for (String str : typeArray) {
				if(i==0){
					
					if("交通".equals(str.trim())){							
						weibo_type +="transport";
					}else if("公安".equals(str.trim())){	
						weibo_type +="police";
					}else if("媒体".equals(str.trim())){						
						weibo_type +="media";
					}else if("气象".equals(str.trim())){
						weibo_type +="meteoro";	
					}else if("铁路".equals(str.trim())){
						weibo_type +="rail";
					}else if("民航".equals(str.trim())){
						weibo_type +="air";
					}else if("地铁".equals(str.trim())){
						weibo_type +="subway";	
					}else if("旅游".equals(str.trim())){
						weibo_type +="tour";
					}		
				}else{
					if("交通".equals(str.trim())){
						weibo_type +=",transport";
					}else if("公安".equals(str.trim())){	
						weibo_type +=",police";
					}else if("媒体".equals(str.trim())){						
						weibo_type +=",media";
					}else if("气象".equals(str.trim())){
						weibo_type +=",meteoro";	
					}else if("铁路".equals(str.trim())){
						weibo_type +=",rail";
					}else if("民航".equals(str.trim())){
						weibo_type +=",air";
					}else if("地铁".equals(str.trim())){
						weibo_type +=",subway";	
					}else if("旅游".equals(str.trim())){
						weibo_type +=",tour";
					}	
				}
								
				i++;
			}
		
		}
		
		// A new client is set on each reload; it closes the loading dialog when the page finishes.
		content.setWebViewClient(new WebViewClient(){
		@Override		
		public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);	
				disMissProgressDialog();
			}
		
		@Override		
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Links tapped inside the feed open in an outside app through ACTION_VIEW instead of
			// in this WebView. If no app can handle the link, it is only logged.
			super.shouldOverrideUrlLoading(view, url);
			Intent intent=new Intent();
	        intent.setAction("android.intent.action.VIEW");   
	        Uri browserUri = Uri.parse(url);   
	        intent.setData(browserUri);   
	        try {
	        	WeiboActivity.this.startActivity(intent);
	        } catch (ActivityNotFoundException e) {
	        	Log.w("WeiboLog", "no activity for url : " + url);
	        }
			
			// Returning true stops the WebView from also loading the link itself.
			return true;
		}
});
		 		   
		// The dialog stays up until onPageFinished dismisses it, or until the user cancels it.
		showProgressDialog("正在加载数据.....");	
		String url=weiboURL1
				+"?province="+weibo_province+"&city="+weibo_city+"&type="+weibo_type+"&&pageno="+curry_page;
		 Log.v("WeiboLog", "url : " + url);
		content.loadUrl(url);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		
		
		switch(v.getId())
		{
			case R.id.weibo_refresh:
				switch(action){
					case MotionEvent.ACTION_DOWN:
						weibo_refresh.setBackgroundResource(R.drawable.icon_refresh_pressed);
						break;
					case MotionEvent.ACTION_UP:
						weibo_refresh.setBackgroundResource(R.drawable.icon_refresh);
						initpargram();		
						break;						
				}
				break;
			case R.id.weibo_settting:
				switch(action){
					case MotionEvent.ACTION_DOWN:
						weibo_set.setBackgroundResource(R.drawable.icon_setting_pressed);
						break;
					case MotionEvent.ACTION_UP:
						weibo_set.setBackgroundResource(R.drawable.icon_setting);
						MoreSettingIndexAndWBActivity.TabName = "WEIBO";
						Intent intent = new Intent();
						intent.setClass(WeiboActivity.this,
								MoreSettingIndexAndWBActivity.class);
						startActivity(intent);
						break;
				}
				break;
			case R.id.page_first:
				switch(action){
					case MotionEvent.ACTION_DOWN:
						page_first.setBackgroundResource(R.drawable.list_arrow_first_pressed);	
						break;
					case MotionEvent.ACTION_UP:
						page_first.setBackgroundResource(R.drawable.list_arrow_first);		
						// Jumping to page 1 reloads only when not already there, and the counter
						// then shows for example "1/10".
						if(curry_page==1){
							showToast("当前已经是第一页！");
						}else{
							curry_page = 1;
							initpargram();
							page_num.setText(curry_page+"/"+totle_page);
						}
						break;						
				}
				break;
			case R.id.page_previous:
				switch(action){
					case MotionEvent.ACTION_DOWN:
						page_previous.setBackgroundResource(R.drawable.list_arrow_previous_pressed);		
						break;
					case MotionEvent.ACTION_UP:
						page_previous.setBackgroundResource(R.drawable.list_arrow_previous);	
						if(curry_page==1){
							showToast("当前已经是第一页！");					
						}else{
							if(curry_page>1){
								curry_page-=1;
								initpargram();
								page_num.setText(curry_page+"/"+totle_page);
							}						
						}
						break;
				}
				break;
			case R.id.page_next:
				switch(action){
					case MotionEvent.ACTION_DOWN:
						page_next.setBackgroundResource(R.drawable.list_arrow_next_pressed);			
						break;
					case MotionEvent.ACTION_UP:
						page_next.setBackgroundResource(R.drawable.list_arrow_next);								
						// Next is refused on page totle_page; otherwise it advances one page,
						// reloads, and the counter shows for example "4/10" when moving from page
						// 3.
						if(curry_page==totle_page){					
							showToast("当前已经是最后一页！");					
						}else{
							if(curry_page<totle_page){
								curry_page+=1;
								initpargram();	
								page_num.setText(curry_page+"/"+totle_page);
							}						
						}
						break;						
				}
				break;
			case R.id.page_last:
				switch(action){
					case MotionEvent.ACTION_DOWN:
						page_last.setBackgroundResource(R.drawable.list_arrow_last_pressed);	
						break;
					case MotionEvent.ACTION_UP:
						page_last.setBackgroundResource(R.drawable.list_arrow_last);		
						if(curry_page==totle_page){							
							showToast("当前已经是最后一页！");					
						}else{
							curry_page = totle_page;
							initpargram();	
							page_num.setText(curry_page+"/"+totle_page);				
						}
						break;						
				}
				break;	
		}
		// Returning false leaves the event unconsumed, so the view's own click handling still runs
		// after these handlers.
		return false;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		  case R.id.weibo_refresh:
			break;
		  case R.id.weibo_settting:
			    break;	
		}
	}
	
	@Override
	protected void onResume() {
		// The reload runs before the statistics call so that weibo_city_parm holds the current
		// city selection when it is reported.
		initpargram();
		StatisticsTool.onResume("105101",weibo_city_parm);
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		// Statistics and the analytics agent are paused in step with onResume, so each visible
		// session is paired.
		StatisticsTool.onPause();
		super.onPause();
		MobclickAgent.onPause(this);
	}	
	
	public void showProgressDialog(String str) {	
		// Any earlier dialog is dismissed first, so only one loading dialog is referenced and
		// shown at a time.
		disMissProgressDialog();
		progressBar = new ProgressDialog(this);
		progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressBar.setIndeterminate(false);
		progressBar.setCancelable(true);
		progressBar.setMessage(str);
		progressBar.show();
	}
	
	/** 
	 * @info:关闭加载对话框
	 */
	public void disMissProgressDialog() {
		// Null before the first load; dismissing a dialog that is already closed has no effect.
		if (progressBar != null)
			progressBar.dismiss();
	}
}
