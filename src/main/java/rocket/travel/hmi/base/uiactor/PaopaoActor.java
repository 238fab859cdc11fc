/*
 * Popup bubble for a point of interest. makePaopao stores a clone of the given info and, for type
 * 1, fills a common layout with its name, details and icon. That layout is inflated on first use
 * and reused later; each later call only replaces its text and image.
 */
package rocket.travel.hmi.base.uiactor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import rocket.travel.hmi.R;
import rocket.travel.hmi.bean.UIViewPopupInfo;

public class PaopaoActor extends LinearLayout {

    /**
     * Replaced by a clone on each makePaopao call; the constructor starts it as a new empty
     * instance.
     */
    public UIViewPopupInfo uiViewPopupInfo;

    private View currentView;

    /**
     * Type passed to the last makePaopao call whose clone was non-null. It is set even for types
     * that build no view.
     */
    public int paopaoType;

    private LayoutInflater layoutInflater;

    private Context context;

    public PaopaoActor(Context context, AttributeSet attrs) {
        super(context, attrs);
        uiViewPopupInfo = new UIViewPopupInfo();
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
    }

    /**
     * 根据传入的类型初始化对应的Paopao
     * 
     * @param type
     * @param uiViewPopupInfo
     */
    public void makePaopao(int type, UIViewPopupInfo uiViewPopupInfo) {
        // If clone returns null, the method stops here and paopaoType is left unchanged.
        this.uiViewPopupInfo = (UIViewPopupInfo) uiViewPopupInfo.clone();
        if (this.uiViewPopupInfo != null) {
            paopaoType = type;
            // Only type 1 builds a view. Other types update the stored clone and paopaoType but
            // leave the displayed view as it was.
            switch (type) {
                case 1:
                    // Passes the caller's object rather than the clone, so the shown text, details
                    // and icon come from the argument.
                    this.commonPaopao(type, uiViewPopupInfo);
                    break;
            }
        }
    }

    /**
     * 普通的泡泡
     * 
     * @param type
     */
    private void commonPaopao(int type, final UIViewPopupInfo uiViewPopupInfo) {
        // Inflated with attachToRoot false and added by hand after removeAllViews, so the bubble
        // holds this one child.
        if (currentView == null) {
            currentView = this.layoutInflater.inflate(R.layout.paopao_common, this, false);
            this.removeAllViews();
            this.addView(currentView);
        }
        // 初始化找到view
        TextView name = (TextView) currentView.findViewById(R.id.poi_name);
        // 初始化数据
        name.setText(uiViewPopupInfo.getName());
        TextView details = (TextView) currentView.findViewById(R.id.poi_details);
        details.setText(uiViewPopupInfo.getDetails());

        ImageView imageView = (ImageView) currentView.findViewById(R.id.poi_icon);
        // The id must name a drawable resource.
        imageView.setImageResource(uiViewPopupInfo.getImageResourceId());

        // 注册事件
        name.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        // 注册整个Item的事件
        currentView.findViewById(R.id.paopao_item_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
               
            }
        });
    }
}
