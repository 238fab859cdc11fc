/*
 * Shows one promotional image picked from the app's bundled assets. onCreate sets the layout and
 * title bar, then lists the asset folder named by SDFileConfig.ACTIVITY_DIR, sorts the names with
 * GuideComparetor and decodes the first one into the ImageView. The decoded Bitmap is kept in a
 * field so onDestroy can recycle it when the screen closes.
 */
package rocket.travel.hmi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallavia.engine.SDFileConfig;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import rocket.travel.hmi.base.UIActivity;

/**
 *@Description:活动详情类
 */
public class CellMarketActivityDetails extends UIActivity {

	//定义控件
	private Bitmap bitmap;//活动详情图片
	private ImageView iv;
	private DisplayMetrics metrics = new DisplayMetrics();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mark_activity_detail_layout);
		// Title bar views exist only after setContentView, so this call must come after it.
		initTitleBar();
		iv=(ImageView)findViewById(R.id.imageView);
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// iv must be assigned before this call, because the loader writes the decoded image
		// straight into it.
		dealViewPagerPicture();
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {

		RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.title);
		titleLayout.setVisibility(View.VISIBLE);

		TextView tv_TitleName = (TextView) titleLayout.findViewById(R.id.title_textView);
		tv_TitleName.setText("活动详情");

		ImageView back = (ImageView) titleLayout.findViewById(R.id.button_back);
		back.setVisibility(View.VISIBLE);

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	/**
	 * 加载assets中排序后的第一张活动图片
	 */
	private void dealViewPagerPicture(){
		InputStream is = null;
		try{
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int screen_Width = dm.widthPixels;
			int screen_Height = dm.heightPixels;
			String[] s = getAssets().list(SDFileConfig.ACTIVITY_DIR);
			List<String> lstImgs = Arrays.asList(s);
			// Sorting uses plain string order, so "a10.png" comes before "a2.png" because '1' is
			// less than '2'; only index 0 is shown.
			Collections.sort(lstImgs, new GuideComparetor());
			// An empty folder leaves the ImageView with whatever the layout gives it.
			if(lstImgs.size()>0){
				is = CellMarketActivityDetails.this.getAssets().open(SDFileConfig.ACTIVITY_DIR + File.separator
						+ lstImgs.get(0));
				bitmap = BitmapFactory.decodeStream(is);
				// decodeStream returns null for data it cannot decode, and the view is then left
				// unchanged.
				if (bitmap != null) {
					iv.setImageBitmap(bitmap);
				}
			}
		}
		catch(IOException ex){
			ex.printStackTrace();
		}
		finally{
			try{
				if(is != null){
					// Closing in finally releases the asset stream whether decoding succeeded or
					// an IOException was thrown.
					is.close();
				}
			}catch(Exception ex){
				
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// The isRecycled check keeps the same bitmap from being recycled twice.
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 图片名排序
	 * 
	 */
	class GuideComparetor implements Comparator<String> {

		@Override
		public int compare(String str1, String str2) {
			// Asset names from list() carry no folder part, so lastIndexOf gives -1 and the whole
			// name is compared; when a path is given, only the text after the last separator
			// counts.
			return str1.substring(str1.lastIndexOf(File.separator)
					+ 1).compareTo(
							str2.substring(str2.lastIndexOf(File.separator) + 1));
		}

	}
}
