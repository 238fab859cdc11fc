/*
 * Searches points of interest by keyword within a city and lists them a page of 15 at a time.
 * onCreate loads city.csv into two maps, one from code to name and one from name to code. onResume
 * looks up a city code from the app's stored position in the background when none is known, and
 * the city button opens a picker whose result replaces it. Each search, refresh or load-more sets
 * indexPage and calls getPoiDate, which fetches JSON over HTTP, fills poiList through jsonAnalysis
 * and rebuilds the list adapter. Tapping a result opens RouteODSetActivity with its name, address
 * and coordinates.
 */
package rocket.travel.hmi;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import vallavia.cenmapsdk.android.GeoPoint;

import com.alibaba.fastjson.JSON;
import com.vallavia.GetXMLByHTTP;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import rocket.travel.hmi.base.UIActivity;
import rocket.travel.hmi.base.uiactor.DragListView;

public class PoiSearchActivity extends UIActivity{

    private ImageButton poiSearchTitleBack, poiSearchEnter;
    private TextView poiSearchCityButton;
    private EditText poiSearchIndex;
    /**
     * City name to city code, filled by cityLoad.
     */
    private HashMap<String,String> cityCodeMap;
    /**
     * City code to city name, filled by cityLoad.
     */
    private HashMap<String,String> codeCityMap;
    /**
     * Code sent with each search; it holds "false" when the lookup found no stored position.
     */
    private String cityCode;
    private DragListView listView;
    private ArrayList<Map<String, Object>> poiList;
    private SimpleAdapter adapter;
    /**
     * One-based result page; DragListView is given the zero-based index.
     */
    private int indexPage = 1;
    /**
     * Set by onActivityResult so that the next onResume skips the location lookup once.
     */
    private boolean backSelectCity = false;

    @Override
    protected void onResume() {
        super.onResume();
        if(backSelectCity){
            backSelectCity = false;
        }else{
            // The lookup runs on a worker thread after 500ms, and its result is applied on the
            // main thread in onPostExecute.
            if(cityCode == null || (cityCode != null && cityCode.equals(""))){
                // The location lookup starts 500ms later, only while no city code is known, and
                // runs off the main thread; its result is applied back on it.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        new AsyncTask<Void, Void, String>() {
                            @Override
                            protected String doInBackground(Void... params) {
                                return getNowCityCode();
                            }
                            @Override
                            protected void onPostExecute(String cityInfo) {
                                gpsLocationCity(cityInfo);
                            }
                        }.execute();
                    }
                }, 500);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.poi_search_layout);
        initTitle();
        // The maps must be filled here before gpsLocationCity or the city button reads them.
        cityLoad();
    }

    private void initTitle() {
        poiSearchTitleBack = (ImageButton) findViewById(R.id.poi_search_title_back);
        poiSearchTitleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        poiSearchCityButton = (TextView) findViewById(R.id.poi_search_city_button);
        poiSearchCityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("type", "index");
                // The picker receives the name of the located city, or 未知 when no position is
                // stored.
                if(getNowCityCode() != "false") {
                    intent.putExtra("cityCode", codeCityMap.get(getNowCityCode()));
                } else if(getNowCityCode() == "false") {
                    intent.putExtra("cityCode", "未知");
                }
                intent.setClass(PoiSearchActivity.this, PoiSearchCityListActivity.class);
                startActivityForResult(intent, 1000);
            }
        });

        poiSearchIndex = (EditText) findViewById(R.id.poi_search_index);

        poiSearchEnter = (ImageButton) findViewById(R.id.poi_search_enter);
        poiSearchEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search runs on the main thread 500ms later, and the wait dialog closes when
                // getPoiDate returns.
                UIActivity.showDialog(PoiSearchActivity.this, "请稍后", false, null);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // A new search starts again at the first page.
                        indexPage = 1;
                        listView.updateCurPageIndex(indexPage - 1);
                        getPoiDate();
                        UIActivity.closeDialog();
                    }
                }, 500);
            }
        });

        listView = (DragListView) findViewById(R.id.list_poi_name_address_result);
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(true);
        // Pull-refresh steps back one page and load-more steps forward one. Both replace the shown
        // list instead of appending to it.
        listView.setDragListViewListener(new DragListView.IDragListViewListener(){
            @Override
            public void onRefresh() {
                if(indexPage > 1) {
                    indexPage = indexPage - 1;
                    listView.updateCurPageIndex(indexPage - 1);
                    poiList.clear();
                    getPoiDate();
                }
            }
            @Override
            public void onLoadMore() {
                // Load-more only advances while indexPage is at most 15; getPoiDate also disables
                // it from page 10.
                if(indexPage <= 15) {
                    indexPage = indexPage + 1;
                    listView.updateCurPageIndex(indexPage - 1);
                    if(poiList != null)
                        poiList.clear();
                    getPoiDate();
                }
            }
        });
    }

    //定位到城市
    private void gpsLocationCity(String code) {
        // A null result leaves the previous code in place.
        if(code != null)
            cityCode = code;
        // The button shows only the first two characters of the city name.
        if(code != null && codeCityMap.get(code) != null)
            poiSearchCityButton.setText(codeCityMap.get(code).substring(0,2));
    }

    //定位获取当前城市的cityCode
    private String getNowCityCode(){
        GetXMLByHTTP util = new GetXMLByHTTP();
        double lon = GreenTravelOlApp.mylongitude;
        double lat = GreenTravelOlApp.mylatitude;
        final GeoPoint geoPoint = new GeoPoint(lat,lon);
        // A position of exactly 0,0 counts as unknown and yields the "false" marker that
        // getPoiDate checks.
        if(lat == 0 && lon == 0)
            return "false";
        // The point is sent as integer microdegrees, longitude first.
        return util.getCityCode(geoPoint.getLongitudeE6(), geoPoint.getLatitudeE6());
    }

    //读取city.csv
    private void cityLoad(){
        try {
            InputStreamReader inputReader = new InputStreamReader(getResources().getAssets().open("csv/city.csv"));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            while((line = bufReader.readLine()) != null){
                // Each line is "code,name"; a name or code seen again overwrites the earlier
                // entry.
                String str[] = line.split(",");
                if(codeCityMap == null){
                    codeCityMap = new HashMap<String,String>();
                }
                if(cityCodeMap == null){
                    cityCodeMap = new HashMap<String,String>();
                }
                cityCodeMap.put(str[1], str[0]);
                codeCityMap.put(str[0], str[1]);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 1000 && resultCode == RESULT_OK){
            // A name missing from city.csv maps to a null cityCode.
            String cityName = data.getStringExtra("cityName");
            String cityCode = null;
            if(cityName != null){
                poiSearchCityButton.setText(cityName.substring(0, 2));
                cityCode = cityCodeMap.get(cityName);
                this.cityCode = cityCode;
            }
        }
        // This is set for every result, whatever the request or result code.
        backSelectCity = true;
    }

    private void jsonAnalysis(String resultJSON){
        //解析搜索返回的json数据
        com.alibaba.fastjson.JSONObject poiData = JSON.parseObject(resultJSON);
        // Results are read only when statusCode is 120000; otherwise poiList is left as it was.
        if(poiData != null && poiData.getJSONObject("response").getInteger("statusCode") == 120000){
            com.alibaba.fastjson.JSONArray poiArray = poiData.getJSONObject("response").getJSONObject("result").getJSONArray("keyresult");
            if(poiArray != null && poiArray.size() >= 1) {
                poiList = new ArrayList<Map<String, Object>>();
                for (int i = 0; i < poiArray.size(); i++) {
                    String nameJson = poiArray.getJSONObject(i).getString("name");
                    String addressJson = poiArray.getJSONObject(i).getString("address");
                    String lon = null, lat = null;
                    com.alibaba.fastjson.JSONArray coordinatesJson = poiArray.getJSONObject(i).getJSONObject("geom").getJSONArray("coordinates");
                    // Each pair is [lon, lat] as strings, and only the last pair is kept.
                    for(int j = 0; j < coordinatesJson.size(); j++){
                        com.alibaba.fastjson.JSONArray lonLatJson = coordinatesJson.getJSONArray(j);
                        lon = lonLatJson.getString(0);
                        lat = lonLatJson.getString(1);
                    }
                    Map<String, Object> poiOneData = new HashMap<String, Object>();
                    poiOneData.put("name", nameJson);
                    poiOneData.put("address", addressJson);
                    // Items without coordinates have no lon or lat keys, so a tap on them passes
                    // null for both.
                    if (lon != null && lat != null) {
                        poiOneData.put("lon", lon);
                        poiOneData.put("lat", lat);
                    }

                    poiList.add(poiOneData);
                }
            }else {
                showToast("没有查询到数据，请修改关键词");
            }
        }
    }

    //搜索监听事件
    private void getPoiDate(){
        String jsonIndex = "";
        // "false" means no city is known yet.
        if(cityCode == "false"){
            showToast("请选择城市后在进行搜索");
        }else {
            if(checkNetworkAvailable(this) == false){
                showToast("网络出错，请联网后使用");
            }else {
                String key = poiSearchIndex.getText().toString().trim();
                try {
                    key = URLEncoder.encode(key, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                GetXMLByHTTP getHttp = new GetXMLByHTTP();
                // Requests the current page with 15 results per page.
                jsonIndex = getHttp.poiSearchIndex(key, cityCode, "" + indexPage, "15");

                jsonAnalysis(jsonIndex);

                if (poiList != null) {
                    // Refresh is allowed beyond page 1. Load-more stops from page 10 or when a
                    // page has fewer than 15 rows. Example: page 3 with 8 rows enables refresh and
                    // disables load-more.
                    if (indexPage <= 1) {
                        listView.setPullRefreshEnable(false);
                    } else {
                        listView.setPullRefreshEnable(true);
                    }
                    if (indexPage >= 10) {
                        listView.setPullLoadEnable(false);
                    } else {
                        listView.setPullLoadEnable(true);
                    }
                    if (poiList.size() < 15)
                        listView.setPullLoadEnable(false);
                    hideKeybroad(poiSearchIndex);
                    // Each row shows name and address in the two text views of the row layout.
                    adapter = new SimpleAdapter(PoiSearchActivity.this, poiList, R.layout.list_index_result_layout, new String[]{"name", "address"}, new int[]{R.id.list_name_result, R.id.list_adrress_result});
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            // List positions are one ahead of poiList, so row position 1 reads
                            // poiList index 0.
                            bundle.putString("locationName", (String) poiList.get(arg2 - 1).get("name"));
                            bundle.putString("addr", (String) poiList.get(arg2 - 1).get("address"));
                            bundle.putString("lon", (String) poiList.get(arg2 - 1).get("lon"));
                            bundle.putString("lat", (String) poiList.get(arg2 - 1).get("lat"));
                            bundle.putString("type", "1");
                            bundle.putString("od_set", "d");
                            intent.putExtras(bundle);
                            intent.setClass(PoiSearchActivity.this, RouteODSetActivity.class);
                            startActivity(intent);
                        }
                    });
                }
            }
        }
    }
}
