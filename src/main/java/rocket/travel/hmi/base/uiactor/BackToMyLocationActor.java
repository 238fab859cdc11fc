/*
 * Location button that inflates its layout and shows the location state by setting the icon
 * drawable's level to the state value. It spins the icon while the state is 2. updateBackIcon acts
 * only when the state changes.
 */
package rocket.travel.hmi.base.uiactor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import rocket.travel.hmi.R;

/**
 * 返回定位的按钮
 * 
 */
public class BackToMyLocationActor extends RelativeLayout {

    private ImageView backToMyLocationIcon;

    /**
     * Last state applied. It starts at 0, so a first update to 0 does nothing.
     */
    private int backIconState = 0;
    private int  mapMode;  // 记录当前是哪个模式下
    public BackToMyLocationActor(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.back_to_mylocation_actor, this, true);
        backToMyLocationIcon = (ImageView) this.findViewById(R.id.back_location_imageView);
    }

    // 设置当前地图的模式
    public void setMapMode(int mapMode) {
        this.mapMode = mapMode;
    }


    /**
     * 更新图标 ┬─0───车头向上 ┊ ├─1───正北朝上 ┊ ├─2───GPS定位中 ┊ ├─3───定位失败 ┊ ├ ┊
     * ├─4───基站定位成功 └─5───GPS定位成功 ｜
     * 
     * @param state
     */
    public void updateBackIcon(int state) {
        // Skipping repeated states keeps a running spin from restarting on every update.
        if (backIconState != state) {
            backIconState = state;

            // One full turn about the view's centre every 1500 ms, repeated until cleared.
            Animation a = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            a.setDuration(1500);
            a.setRepeatCount(Animation.INFINITE);
            a.setStartOffset(0);

            // The state number is used as the drawable level, so the drawable chooses its image by
            // the state, for example level 2 while locating.
            this.backToMyLocationIcon.getDrawable().setLevel(backIconState);
            // Only state 2 spins; every other state stops any running animation.
            if (backIconState == 2) {
                backToMyLocationIcon.startAnimation(a);
            } else {
                backToMyLocationIcon.clearAnimation();
            }
        }
    }

    public ImageView getBackToMyLocationIcon() {
        return backToMyLocationIcon;
    }

    public void setBackToMyLocationDriverIcon() {
        backToMyLocationIcon.setImageResource(R.drawable.back_to_mylocation_level);
    }

    public void hideView() {
        backToMyLocationIcon.setVisibility(View.GONE);
    }

    public void showView() {
        backToMyLocationIcon.setVisibility(View.VISIBLE);
    }
}
