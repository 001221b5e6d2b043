// Stand-in for the Android-PullToRefresh widget (com.handmark.pulltorefresh), which no registry
// serves. A vertical LinearLayout: the wrapped view, then a footer label showing the pull label.
// There is no dragging: the app wires no refresh listener (and never creates this widget), so the
// mode and the indicator are ignored and only the footer's pull label is kept.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    public enum Mode {
        BOTH
    }

    private final T refreshableView;
    private final TextView footer;

    protected PullToRefreshBase(Context context, T refreshableView) {
        super(context);
        setOrientation(VERTICAL);
        this.refreshableView = refreshableView;
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        footer.setText("上拉加载");
        addView(refreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        addView(footer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
    }

    public void setShowIndicator(boolean show) {
    }

    /** The footer's labels (includeEnd); only the pull label is ever shown. */
    public ILoadingLayout getLoadingLayoutProxy(boolean includeStart, final boolean includeEnd) {
        return new ILoadingLayout() {
            @Override
            public void setPullLabel(CharSequence label) {
                if (includeEnd) {
                    footer.setText(label);
                }
            }

            @Override
            public void setRefreshingLabel(CharSequence label) {
            }

            @Override
            public void setReleaseLabel(CharSequence label) {
            }
        };
    }
}
