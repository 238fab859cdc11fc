/*
 * Lists three social platforms (Sina Weibo, Tencent Weibo, QZone) with their authorization state
 * and lets the user revoke or grant each one. onCreate builds mData, one map per platform holding
 * its Platform object under "type" and the user name cached in shared preferences under
 * "username", then binds AuthAdapter, which draws rows from mData and handles clicks. For a
 * platform that is already valid but has no cached name, it shows a waiting text and asks
 * SNSHandler for the user info. The callbacks write the name into mData through updateUsername,
 * save it under the platform's name as key, and post what 0 to myHandler, which refreshes the
 * list.
 */
package rocket.travel.hmi;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rocket.travel.hmi.base.UIActivity;
import rocket.travel.hmi.util.StatisticsTool;

/** 管理授权页面 */
public class MoreSNSAuthActivity extends UIActivity implements View.OnTouchListener {

	private ListView listview;
	/**
	 * Rows are fixed in the order Sina Weibo, Tencent Weibo, QZone; the adapter and updateUsername
	 * both read and change these maps in place.
	 */
	public List<Map<String, Object>> mData;
	AuthAdapter adapter;
	private ImageButton button_back;
	/**
	 * The platform callbacks post a message here instead of calling the adapter directly, so
	 * notifyDataSetChanged runs on the thread that created this handler, the one running onCreate.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				adapter.notifyDataSetChanged();
			}
			super.handleMessage(msg);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_sns_auth_layout);

		button_back = (ImageButton) this.findViewById(R.id.more_sns_auth_back);
		button_back.setOnTouchListener(this);
		// 初始化
		listview = (ListView) this.findViewById(R.id.more_sns_auth_listview);
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> item = null;

		item = new HashMap<String, Object>();
		item.put("type", ShareSDK.getPlatform(this, SinaWeibo.NAME));
		// The empty-string default means a platform with no saved name yields "", never null,
		// which the check in the loop below depends on.
		item.put("username", GreenTravelOlApp.sharedPreferences.getString(SinaWeibo.NAME, ""));
		list.add(item);

		item = new HashMap<String, Object>();
		item.put("type", ShareSDK.getPlatform(this, TencentWeibo.NAME));
		item.put("username", GreenTravelOlApp.sharedPreferences.getString(TencentWeibo.NAME, ""));
		list.add(item);

		item = new HashMap<String, Object>();
		item.put("type", ShareSDK.getPlatform(this, QZone.NAME));
		item.put("username", GreenTravelOlApp.sharedPreferences.getString(QZone.NAME, ""));
		list.add(item);

		mData = list;
		Log.v("zc", "启动页面mData is "+mData.toString());
		adapter = new AuthAdapter(this);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(adapter);

		// 已授权但没有保存用户名的平台，重新请求用户信息
		for (int i = 0; i < mData.size(); i++) {
			Platform plat = (Platform) mData.get(i).get("type");
			if (plat.isValid() && ((String) mData.get(i).get("username")).equals("")) {
				mData.get(i).put("username", "正在请求...");
				SNSHandler.setSnsListener(new PlatformActionListener() {

					@Override
					public void onError(Platform platform, int action, Throwable t) {
						// Nothing is saved, so the next launch requests the name again.
						updateUsername(platform.getName(), "请求失败");
						Message message = new Message();
						message.what = 0;
						myHandler.sendMessage(message);
					}

					@Override
					public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
						// The name is read from the platform's own stored account data rather than
						// from the res map.
						String name = platform.getDb().getUserName();
						updateUsername(platform.getName(), name);
						SharedPreferences.Editor edit = GreenTravelOlApp.sharedPreferences.edit();
						edit.putString(platform.getName(), name);
						edit.commit();
						Message message = new Message();
						message.what = 0;
						myHandler.sendMessage(message);
					}

					@Override
					public void onCancel(Platform platform, int action) {

					}
				});
				SNSHandler.getUserInfo(this, plat.getName()); 

			}
		}
	}

	/**
	 * Serves as both the list adapter and the click handler, reading the shared mData list
	 * directly, so any change to mData shows after notifyDataSetChanged.
	 */
	private class AuthAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

		private LayoutInflater mInflater;
		private Context context;

		public AuthAdapter(Context context) {
			this.context = context;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Platform getItem(int position) {
			return (Platform) mData.get(position).get("type");
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a row only when there is no view to reuse; reused rows carry their
			// ViewHolder in the tag so the two child lookups happen once per row view.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.auth_page_item, null);
				holder.img = (ImageView) convertView.findViewById(R.id.ivLogo);
				holder.title = (CheckedTextView) convertView.findViewById(R.id.ctvName);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Platform plat = getItem(position);
			Bitmap logo = getIcon(plat);
			holder.img.setImageBitmap(logo);

			// 只有当调用 平台.isValid() 方法返回true，才算为授权成功
			holder.title.setText("zc");
			// A valid platform shows its cached name, which may still be the waiting or failure
			// text set in onCreate; an invalid one shows 未授权 whatever mData holds.
			if (plat.isValid()) {
				String name = (String) mData.get(position).get("username");
				holder.title.setText(name);
			} else {
				holder.title.setText("未授权");
			}
			// 授权成功时，删除授权信息为可点击状态
			holder.title.setChecked(plat.isValid());

			return convertView;
		}

		/**
		 * Builds the drawable name "logo_" plus the platform name and resolves it through the
		 * resource lookup helper; a null platform or name returns null, which clears the row's
		 * image.
		 */
		private Bitmap getIcon(Platform plat) {
			Bitmap bitmap = null;
			if (plat != null) {
				String name = plat.getName();
				if (name != null) {
					String logoName = "logo_" + plat.getName();
					int resId = com.mob.tools.utils.R.getResId(context, R.drawable.class.getName(), logoName);
					bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
				}
			}
			return bitmap;
		}

		/**
		 * Updates the clicked row's text directly instead of refreshing the list; after a revoke,
		 * mData still holds the old name, but getView ignores it while the platform is invalid.
		 */
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Platform plat = getItem(position);
			CheckedTextView ctvName = (CheckedTextView) view.findViewById(R.id.ctvName);
			// 判断平台
			if (plat == null) {
				ctvName.setChecked(false);
				ctvName.setText("未授权");
			} else if (plat.isValid()) {
				plat.removeAccount();
				ctvName.setChecked(false);
				ctvName.setText("未授权");
				SharedPreferences.Editor edit = GreenTravelOlApp.sharedPreferences.edit();
				// Clearing the cached name means a later authorization fetches the name again
				// instead of showing the old one.
				edit.putString(plat.getName(), "");
				edit.commit();
			} else {
				// On success the name is saved and the list refreshed as in onCreate; errors and
				// cancels leave the row showing 未授权.
				SNSHandler.setSnsListener(new PlatformActionListener() {
					@Override
					public void onError(Platform platform, int action, Throwable t) {

					}

					@Override
					public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
						Log.v("zc", "返回信息："+platform.getDb().getUserName());
						String name = platform.getDb().getUserName();
						updateUsername(platform.getName(), name);
						SharedPreferences.Editor edit = GreenTravelOlApp.sharedPreferences.edit();
						edit.putString(platform.getName(), name);
						edit.commit();
						Message message = new Message();
						message.what = 0;
						myHandler.sendMessage(message);
					}

					@Override
					public void onCancel(Platform platform, int action) {

					}
				});
				SNSHandler.getUserInfo(context, plat.getName());
				UIActivity.showToast("请稍后...");
			}
		}

	}

	/**
	 * Caches a row's logo and name views so getView can refill reused rows without looking them up
	 * again.
	 */
	public final class ViewHolder {
		public ImageView img;
		public CheckedTextView title;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		// 按钮
		if (v.getId() == R.id.more_sns_auth_back) {
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				v.setBackgroundResource(R.drawable.icon_web_back_on);
				break;
			case MotionEvent.ACTION_UP:
				v.setBackgroundResource(R.drawable.icon_web_back);
				this.finish();
				break;
			}
		}
		// Returning false leaves the touch unconsumed, so the button's own touch handling still
		// runs.
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(MoreSNSAuthActivity.this);
		StatisticsTool.onResume("902107", "");
	}

	/**
	 * Scans the rows for the Platform whose name equals name and replaces that row's username;
	 * e.g. a QZone callback changes the third map.
	 */
	public void updateUsername(String name, String username) {
		int index;
		for (index = 0; index < mData.size(); index++) {
			Platform plat = (Platform) mData.get(index).get("type");
			if (name.equals(plat.getName())) {
				break;
			}
		}
		mData.get(index).put("username", username);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(MoreSNSAuthActivity.this);
	}
}
