/*
 * Lists a fixed set of city names and returns the tapped one to the caller. getCity turns the
 * cities array into one map per row under the key "search_city", and SimpleAdapter binds that key
 * to the R.id.search_city text view, so row positions match array indices. A tap puts the chosen
 * name in the "areaName" extra, sets result code 20 and finishes. Leaving by the back button or
 * the system back key finishes without setting a result and plays the same fade and push-out
 * animation.
 */
package rocket.travel.hmi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

import rocket.travel.hmi.base.UIActivity;

/**
 * @Description:城市选择（重构）类
 */
public class CitySelectActivity extends UIActivity {

    // 显示搜索结果的listView
    ListView listView_search;
    // 返回按钮
    ImageButton buttonBack;

    //城市名称
    String areaName;

    //定义开通路况城市：北京、上海、天津、重庆、城际高速、广州、深圳、成都、长沙
    // 南京、福州、杭州、沈阳、大连、昆明、宁波、青岛、东莞、泉州、石家庄、苏州
    // 台州、太原、长春、武汉、中山、珠海、佛山、无锡、温州、金华、厦门、呼和浩特
    private String[] cities = {"北京","上海","天津","重庆","城际高速","广州","深圳","成都","长沙","南京","福州","杭州",
            "沈阳","大连","昆明","宁波","青岛","东莞","泉州","石家庄","苏州","台州","太原","长春","武汉","中山","珠海","佛山","无锡","温州","金华",
            "厦门","呼和浩特"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.refactor_select_city_layout);

        listView_search = (ListView) findViewById(R.id.refactor_city_listview);
        buttonBack = (ImageButton) findViewById(R.id.refactor_city_button_back);

        buttonBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                // Called right after finish so the closing transition uses these animations
                // instead of the default ones.
                overridePendingTransition(R.anim.umeng_xp_fade_in,
                        R.anim.umeng_xp_push_up_bottom_out);
            }
        });

        SimpleAdapter simpleadapter = null;
        try {
            // If building the row data throws, the adapter stays null and the list shows no rows.
            simpleadapter = new SimpleAdapter(this, getCity(),
                    R.layout.search_list, new String[]{"search_city"},
                    new int[]{R.id.search_city});
        } catch (Exception e) {
            e.printStackTrace();
        }

        listView_search.setAdapter(simpleadapter);

        listView_search
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {

                        //获取点击项的数据
                        areaName = cities[position];

                        // position indexes cities directly, which works only because getCity adds
                        // rows in array order with no filtering.
                        Intent intent = new Intent();
                        intent.putExtra("areaName", areaName);
                        // Callers must check for result code 20 and read the "areaName" string
                        // extra.
                        CitySelectActivity.this.setResult(20, intent);
                        CitySelectActivity.this.finish();
                        overridePendingTransition(R.anim.umeng_xp_fade_in,
                                R.anim.umeng_xp_push_up_bottom_out);
                    }
                });
    }

    /**
     * 创建请求城市列表
     *
     * @return arrayList
     * @throws JSONException
     */
    private ArrayList<HashMap<String, Object>> getCity() throws JSONException {

        int num;

        ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();

        num = cities.length;

        for (int i = 0; i < num; i++) {
            // Writes the shared areaName field on every pass, so after the loop it holds the last
            // city until a row is tapped.
            areaName = cities[i];
            HashMap<String, Object> tempHashMap = new HashMap<String, Object>();
            tempHashMap.put("search_city", areaName);
            arrayList.add(tempHashMap);
        }

        return arrayList;
    }

    @Override
    public void onBackPressed() {
        // Uses the same exit animation as the back button, so both ways out look alike.
        finish();
        overridePendingTransition(R.anim.umeng_xp_fade_in,
                R.anim.umeng_xp_push_up_bottom_out);
    }
}
