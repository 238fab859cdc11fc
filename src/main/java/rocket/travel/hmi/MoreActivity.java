/*
 * Settings menu with a title bar and four rows: feedback, about, terms of service and a WeChat
 * shortcut. Each row's click listener calls one method that opens the matching screen. The WeChat
 * row first asks for confirmation in a HintDialog, then copies the account name shown on screen to
 * the clipboard and launches WeChat. A RESULT_OK from any screen started for a result closes this
 * menu as well.
 */
package rocket.travel.hmi;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;

import rocket.travel.hmi.base.UIActivity;
import rocket.travel.hmi.base.dialog.HintDialog;
import rocket.travel.hmi.util.StatisticsTool;

//“更多”界面
public class MoreActivity extends UIActivity {
    
    private RelativeLayout mFeedback;
    private RelativeLayout mAboutUs;
    private RelativeLayout mServiceItems;
    private RelativeLayout mWeChat;
    private TextView mWeChatTextView;
    private int EDITPASSWORD= 10; 

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_layout);
        initTitleBar();
        initLayout();
    }
	
	@Override
	public void onResume() {
		StatisticsTool.onResume("902101", "");
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		StatisticsTool.onPause();
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * The title bar is part of the layout; it is made visible here, given its text, and its back
	 * arrow simply finishes the activity.
	 */
	private void initTitleBar() {
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.title);
		layout.setVisibility(View.VISIBLE);

		//设置标题文字
		((TextView) layout.findViewById(R.id.title_textView)).setText("系统设置");

		//获得返回按钮并添加Click事件
        ImageView backIv = (ImageView) layout.findViewById(R.id.button_back);
        backIv.setVisibility(View.VISIBLE);
        backIv.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                finish();
            }
        });

	}
    
    public void initLayout(){
        mFeedback = (RelativeLayout)findViewById(R.id.feedback);
        mAboutUs = (RelativeLayout)findViewById(R.id.about_us);
        mServiceItems = (RelativeLayout)findViewById(R.id.services_items);
        mWeChat = (RelativeLayout)findViewById(R.id.wechatID);
        mWeChatTextView = (TextView)findViewById(R.id.wechatTextView);
        
        mFeedback.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	// Marks the feedback tap with a resume and pause pair under id 902104 just before
            	// the feedback screen opens.
            	StatisticsTool.onResume("902104", "");
        		StatisticsTool.onPause();
                gofeedback();
            }
        });
        
        
        mAboutUs.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                goAboutUs();
            }
        });
        
        mServiceItems.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	goServiceItems();
            }
        });
        
        mWeChat.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                goWeChat();
            }
            
        });
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Only resultCode is checked, not requestCode, so any RESULT_OK finishes this screen and
        // any other result leaves it open.
        switch (resultCode) {
        case RESULT_OK:
            finish();
            break;

        default:

            break;
        }

    }
    
    public void gofeedback(){
		// The feedback screen comes from the Umeng FeedbackAgent rather than from an activity
		// declared in this package.
		FeedbackAgent agent = new FeedbackAgent(this);
		agent.startFeedbackActivity();
    }
    
    
    public void goAboutUs(){
        Intent intent = new Intent();
        intent.setClass(this, MoreAboutActivity.class);
        startActivity(intent);
    }
    
    public void goServiceItems(){
            // The static flag is written before the terms screen is started, so it already reads
            // false when that screen runs.
            MoreTermOfServiceActivity.mNeedOpenMain = false;
            Intent intent = new Intent();
            intent.setClass(this, MoreTermOfServiceActivity.class);
            startActivity(intent);
    }
    
    private void goWeChat(){
        HintDialog dialog = new HintDialog();
        // The message names the account, but what is copied on confirm is the text of
        // mWeChatTextView, trimmed.
        dialog.setText("打开微信?", "公众号“trafficeye_vallavia”已经复制到剪切板。"
                + "您可以到微信中关注我们,是否打开微信?");
        dialog.setiHintDialogListener(new HintDialog.IHintDialogListener() {
            
            @Override
            public void onConfitrm() {
                // The clipboard is filled before the launch, so the account name is ready to paste
                // once WeChat opens.
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
                cmb.setText(mWeChatTextView.getText().toString().trim()); 
                Intent intent = new Intent(Intent.ACTION_MAIN); 
                intent.addCategory(Intent.CATEGORY_LAUNCHER); 
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);    
                // An explicit component starts WeChat's launcher activity directly, and
                // FLAG_ACTIVITY_NEW_TASK puts it in its own task rather than on top of this one.
                ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI"); 
                intent.setComponent(cmp); 
                startActivityForResult(intent, 0);
            }
            
            @Override
            public void onCancel() {
            }
        });
        // The dialog is a fragment shown through the activity's fragment manager under the tag
        // "goWeChat"; cancelling it does nothing.
        dialog.show(getFragmentManager(), "goWeChat");
    }
}
