/*
 * ListView with a pull-down header and a pull-up footer used for paging. onTouchEvent converts
 * finger movement into header height or footer padding, then on release fires onRefresh or
 * onLoadMore if the pull reached mTriggerHeight, and collapses both. Either direction can be
 * disabled, and a footer tap also loads the next page. The header shows the current page number,
 * kept up to date by updateCurPageIndex.
 */
package rocket.travel.hmi.base.uiactor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import rocket.travel.hmi.R;

/**
 * 分页列表：顶部下拉松开后加载上一页，底部上拉松开（或点击底部）加载下一页。
 * 头部占位置0，头部和底部都不是可选中的列表项。
 */
public class DragListView extends ListView {

    /**
     * 翻页回调
     */
    public interface IDragListViewListener {
        /** 上一页 */
        void onRefresh();

        /** 下一页 */
        void onLoadMore();
    }

    /** 拉动距离与手指移动距离之比 */
    private static final float OFFSET_RADIO = 2f;

    private IDragListViewListener mListener;

    private LinearLayout mHeaderContent;
    private TextView mHeaderHint;
    private TextView mHeaderText;
    private LinearLayout mFooterContent;
    private TextView mFooterHint;

    private boolean mEnablePullRefresh = true;
    private boolean mEnablePullLoad = true;

    /** 当前页（从0开始） */
    private int mCurPageIndex = 0;

    /** 触发翻页需要拉出的高度(px) */
    private int mTriggerHeight;

    /**
     * -1 means no drag is being tracked, and it is reset on every release or cancel.
     */
    private float mLastY = -1;
    private int mHeaderHeight = 0;
    private int mFooterHeight = 0;

    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 60 dp in pixels: at density 2 a pull must reach 120 px to trigger.
        mTriggerHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        LayoutInflater inflater = LayoutInflater.from(context);

        View header = inflater.inflate(R.layout.draglistview_header_layout, null);
        mHeaderContent = (LinearLayout) header.findViewById(R.id.header_content);
        mHeaderHint = (TextView) header.findViewById(R.id.header_hint_textview);
        mHeaderText = (TextView) header.findViewById(R.id.header_text);
        // Added as a non-selectable header, so it takes position 0 and list items start at 1.
        addHeaderView(header, null, false);

        View footer = inflater.inflate(R.layout.draglistview_footer_layout, null);
        mFooterContent = (LinearLayout) footer.findViewById(R.id.footer_content);
        mFooterHint = (TextView) footer.findViewById(R.id.footer_hint_textview);
        // A tap loads the next page only while pull-up is enabled and a listener is set.
        mFooterContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEnablePullLoad && mListener != null) {
                    mListener.onLoadMore();
                }
            }
        });
        addFooterView(footer, null, false);

        // Both areas start collapsed, the footer is shown or hidden by the current setting, and
        // the header shows page 1.
        setHeaderHeight(0);
        updateFooter();
        updatePageText();
    }

    public void setDragListViewListener(IDragListViewListener listener) {
        mListener = listener;
    }

    /**
     * 是否允许下拉加载上一页
     */
    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        if (!enable) {
            setHeaderHeight(0);
        }
    }

    /**
     * 是否允许上拉加载下一页，不允许时隐藏底部
     */
    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        // Clears any pull already in progress before the footer is shown or hidden.
        setFooterHeight(0);
        updateFooter();
    }

    /**
     * 更新当前页（从0开始）
     */
    public void updateCurPageIndex(int index) {
        mCurPageIndex = index;
        updatePageText();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mLastY == -1) {
                    mLastY = ev.getRawY();
                }
                // Movement is halved: a 40 px finger move changes the pull by 20 px. The sign
                // tells the direction, positive being downward.
                float deltaY = (ev.getRawY() - mLastY) / OFFSET_RADIO;
                mLastY = ev.getRawY();
                // The header grows when the top is visible and the finger moves down, and it
                // shrinks when the header is already open and the finger moves up. Returning true
                // stops the list from scrolling meanwhile.
                if (mEnablePullRefresh && getFirstVisiblePosition() == 0
                        && (mHeaderHeight > 0 || deltaY > 0)) {
                    setHeaderHeight((int) (mHeaderHeight + deltaY));
                    // Keeps the header at the top while it resizes.
                    setSelection(0);
                    return true;
                }
                if (mEnablePullLoad && getLastVisiblePosition() == getCount() - 1
                        && (mFooterHeight > 0 || deltaY < 0)) {
                    // Moving the finger up gives a negative deltaY, so subtracting it grows the
                    // footer padding.
                    setFooterHeight((int) (mFooterHeight - deltaY));
                    return true;
                }
                break;
            default:
                // ACTION_UP / ACTION_CANCEL：拉够高度则翻页，然后收起
                mLastY = -1;
                // These flags are computed before the heights are reset to zero below.
                boolean refresh = mEnablePullRefresh && mHeaderHeight >= mTriggerHeight;
                boolean loadMore = mEnablePullLoad && mFooterHeight >= mTriggerHeight;
                boolean pulled = mHeaderHeight > 0 || mFooterHeight > 0;
                setHeaderHeight(0);
                setFooterHeight(0);
                // Only a real release pages; a cancel just collapses. If both pulls reached the
                // trigger height, the previous page wins.
                if (mListener != null && ev.getAction() == MotionEvent.ACTION_UP) {
                    if (refresh) {
                        mListener.onRefresh();
                    } else if (loadMore) {
                        mListener.onLoadMore();
                    }
                }
                if (pulled) {
                    // A release after a pull is passed on as a cancel, so the list does not treat
                    // it as a tap on an item.
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void setHeaderHeight(int height) {
        // Negative heights are clamped to 0; the hint changes once the height reaches the trigger
        // height.
        mHeaderHeight = Math.max(0, height);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
        lp.height = mHeaderHeight;
        mHeaderContent.setLayoutParams(lp);
        mHeaderHint.setText(mHeaderHeight >= mTriggerHeight ? "松开加载上一页" : "下拉加载上一页");
    }

    private void setFooterHeight(int height) {
        mFooterHeight = Math.max(0, height);
        // The footer grows through its bottom padding, not its height.
        mFooterContent.setPadding(0, 0, 0, mFooterHeight);
        if (mEnablePullLoad) {
            mFooterHint.setText(mFooterHeight >= mTriggerHeight ? "松开加载下一页" : "上拉或点击加载下一页");
        }
    }

    private void updateFooter() {
        mFooterContent.setVisibility(mEnablePullLoad ? View.VISIBLE : View.GONE);
        mFooterHint.setText("上拉或点击加载下一页");
    }

    private void updatePageText() {
        // The page index starts at 0 but is shown from 1: index 0 displays "第1页".
        mHeaderText.setText("第" + (mCurPageIndex + 1) + "页");
    }
}
