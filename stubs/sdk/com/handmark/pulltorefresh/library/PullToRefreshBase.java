// Stand-in for the Android-PullToRefresh library's PullToRefreshBase: a small working pull-to-refresh
// container (a vertical LinearLayout holding the refreshable view) with only the members the app calls,
// so the app builds and runs without the library. A touch drag down while the view is at its start, or
// up while it is at its end, past PULL_THRESHOLD_DP, as the Mode allows, calls the listener once; the
// view stays refreshing until onRefreshComplete(). The only indicator is a line of text at that end.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Pull down only, or pull down and up. */
    public enum Mode {
        PULL_DOWN_TO_REFRESH,
        BOTH
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Finger travel, in dp, a pull needs before letting go starts a refresh. */
    private static final float PULL_THRESHOLD_DP = 64f;

    private final T mRefreshableView;
    private final TextView mHeaderIndicator;
    private final TextView mFooterIndicator;
    private final int mTouchSlop;
    private final int mPullThreshold;

    private Mode mMode = Mode.PULL_DOWN_TO_REFRESH;
    private boolean mScrollingWhileRefreshingEnabled;
    private OnRefreshListener2<T> mOnRefreshListener;
    private boolean mRefreshing;

    private boolean mBeingDragged;
    private boolean mPullFromStart;
    private float mInitialX;
    private float mInitialY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mPullThreshold = (int) (PULL_THRESHOLD_DP * getResources().getDisplayMetrics().density + 0.5f);

        mHeaderIndicator = createIndicator(context);
        mRefreshableView = createRefreshableView(context, attrs);
        mFooterIndicator = createIndicator(context);

        addView(mHeaderIndicator, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mRefreshableView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1f));
        addView(mFooterIndicator, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Makes the view that scrolls inside this container. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the refreshable view shows its very start, so a pull down may begin. */
    protected abstract boolean isReadyForPullStart();

    /** Whether the refreshable view shows its very end, so a pull up may begin. */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    public void setScrollingWhileRefreshingEnabled(boolean allowScrollingWhileRefreshing) {
        mScrollingWhileRefreshingEnabled = allowScrollingWhileRefreshing;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener = listener;
    }

    /** Ends the refresh a pull started; does nothing when none is running. */
    public final void onRefreshComplete() {
        if (!mRefreshing) {
            return;
        }
        mRefreshing = false;
        mHeaderIndicator.setVisibility(View.GONE);
        mFooterIndicator.setVisibility(View.GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mRefreshing && !mScrollingWhileRefreshingEnabled) {
                    return true;
                }
                if (!mBeingDragged) {
                    checkForPull(event);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mBeingDragged = false;
                break;
            default:
                break;
        }
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mRefreshing && !mScrollingWhileRefreshingEnabled) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the touch.
                startTouch(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mBeingDragged) {
                    checkForPull(event);
                }
                if (mBeingDragged) {
                    showPulling(pullDistance(event) >= mPullThreshold);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mBeingDragged) {
                    mBeingDragged = false;
                    if (event.getActionMasked() == MotionEvent.ACTION_UP
                            && pullDistance(event) >= mPullThreshold) {
                        startRefreshing();
                    } else {
                        mHeaderIndicator.setVisibility(View.GONE);
                        mFooterIndicator.setVisibility(View.GONE);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    private void startTouch(MotionEvent event) {
        mInitialX = event.getX();
        mInitialY = event.getY();
        mBeingDragged = false;
    }

    /** Starts a drag when the finger moved mostly vertically past the touch slop towards an end that may be pulled. */
    private void checkForPull(MotionEvent event) {
        if (mRefreshing) {
            return;
        }
        float dy = event.getY() - mInitialY;
        float dx = event.getX() - mInitialX;
        if (Math.abs(dy) <= mTouchSlop || Math.abs(dy) <= Math.abs(dx)) {
            return;
        }
        if (dy > 0 && isReadyForPullStart()) {
            mBeingDragged = true;
            mPullFromStart = true;
        } else if (dy < 0 && mMode == Mode.BOTH && isReadyForPullEnd()) {
            mBeingDragged = true;
            mPullFromStart = false;
        }
    }

    private float pullDistance(MotionEvent event) {
        float distance = mPullFromStart ? event.getY() - mInitialY : mInitialY - event.getY();
        return distance > 0 ? distance : 0;
    }

    private void showPulling(boolean pastThreshold) {
        TextView indicator = mPullFromStart ? mHeaderIndicator : mFooterIndicator;
        if (mPullFromStart) {
            // These labels are fixed Chinese text. The library takes its labels from string
            // resources, so they follow the locale.
            indicator.setText(pastThreshold ? "松开刷新" : "下拉刷新");
        } else {
            indicator.setText(pastThreshold ? "松开加载" : "上拉加载更多");
        }
        indicator.setVisibility(View.VISIBLE);
    }

    private void startRefreshing() {
        mRefreshing = true;
        TextView indicator = mPullFromStart ? mHeaderIndicator : mFooterIndicator;
        indicator.setText("正在加载...");
        indicator.setVisibility(View.VISIBLE);
        if (mOnRefreshListener != null) {
            if (mPullFromStart) {
                mOnRefreshListener.onPullDownToRefresh(this);
            } else {
                mOnRefreshListener.onPullUpToRefresh(this);
            }
        }
    }

    private static TextView createIndicator(Context context) {
        TextView indicator = new TextView(context);
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density + 0.5f);
        indicator.setPadding(0, padding, 0, padding);
        indicator.setGravity(Gravity.CENTER);
        indicator.setTextColor(Color.GRAY);
        indicator.setVisibility(View.GONE);
        return indicator;
    }
}
