/*
 * Screen for choosing a city. It fills a fixed set of buttons from a built-in table, and each
 * button opens the index route list for its city.
 */
package rocket.travel.hmi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import rocket.travel.hmi.base.UIActivity;

/**
 * 选择城市，进入该城市的指数区域列表
 */
public class IndexCityActivity extends UIActivity {

	/** 有指数区域文件(assets/index/<code>.txt)的城市 */
	private static final String[][] CITIES = { { "北京", "110000" }, { "上海", "310000" },
			{ "广州", "440100" } };
	/**
	 * Buttons are paired with cities by index, so this array needs at least as many ids as CITIES
	 * has rows. Adding a city also needs a new button in the layout.
	 */
	private static final int[] BUTTON_IDS = { R.id.button1, R.id.button2, R.id.button3 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.index_city_layout);
		ImageButton back = (ImageButton) findViewById(R.id.index_city_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		for (int i = 0; i < CITIES.length; i++) {
			// Each listener captures its own row, so every button opens its own city.
			final String[] city = CITIES[i];
			Button button = (Button) findViewById(BUTTON_IDS[i]);
			button.setText(city[0]);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(IndexCityActivity.this, IndexRoutesActivity.class);
					// The name and code are passed to IndexRoutesActivity under the keys
					// "cityname" and "citycode".
					intent.putExtra("cityname", city[0]);
					intent.putExtra("citycode", city[1]);
					startActivity(intent);
				}
			});
		}
	}
}
