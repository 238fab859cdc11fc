/*
 * Container that chooses its layout by screen orientation and makes itself clickable. If measuring
 * its children throws, it sets a fallback size and finishes the hosting activity.
 */
package rocket.travel.hmi.base.uiactor;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import rocket.travel.hmi.R;

/**
 * 管理地图View和一些地图浮动组件 提供地图View 上plus和 minus的操作
 * 
 */
public class MapViewScrollActor extends LinearLayout {

    // 上下文(主要是通过上下文去判断结束Activity的事件)
    private Context context;

    public MapViewScrollActor(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Kept so onMeasure can finish the hosting activity; that cast needs it to be an Activity.
        this.context = context;

        // Landscape and portrait each use their own layout. Any other orientation value inflates
        // nothing and leaves the container empty.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横向模式
            LayoutInflater.from(context).inflate(R.layout.map_scroll_actor_horizontal, this, true);

        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {// 竖屏模式

            LayoutInflater.from(context).inflate(R.layout.map_scroll_actor, this, true);
        }
        // 设置MapScrollActor可以点击（我们需要模拟MapScrollActor的点击事件）
        this.setClickable(true);
    }
    

    /**
     * 测量失败时结束所在的Activity
     */
    @Override
    protected void onMeasure(int widthSize, int heightSize) {
        try {
            super.onMeasure(widthSize, heightSize);
        } catch (Exception e) {
            // A measured size must be set before onMeasure returns, or the framework throws.
            // resolveSize uses the width spec as both the size and the spec, and the raw height
            // spec is passed unchanged.
            this.setMeasuredDimension(this.resolveSize(widthSize, widthSize), heightSize);
            ((Activity) this.context).finish();
        }
    }
}
