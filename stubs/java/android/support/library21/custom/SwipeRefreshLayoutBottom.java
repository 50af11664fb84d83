/* Stand-in for SwipeRefreshLayoutBottom (android.support.library21.custom), a widget copied into the
 * original project that no registry serves. A FrameLayout around one scrolling child: a finger pulled up
 * while the child cannot scroll further down starts a refresh and calls the listener (the touches still
 * pass on to the child). No spinner is drawn. */
package android.support.library21.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeRefreshLayoutBottom extends FrameLayout {
    private OnRefreshListener listener;
    private boolean refreshing;
    private float downY = Float.NaN;
    private final int pullDistance;

    public SwipeRefreshLayoutBottom(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayoutBottom(Context context, AttributeSet attrs) {
        super(context, attrs);
        pullDistance = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View child = getChildCount() > 0 ? getChildAt(0) : null;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!refreshing && !Float.isNaN(downY) && downY - ev.getY() > pullDistance
                        && (child == null || !child.canScrollVertically(1))) {
                    downY = Float.NaN;
                    refreshing = true;
                    if (listener != null) listener.onRefresh();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                downY = Float.NaN;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
