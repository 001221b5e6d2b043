// Stand-in for the Android-PullToRefresh widget (com.handmark.pulltorefresh), which no registry
// serves: a LinearLayout around the wrapped view. The app never creates this widget (nothing calls
// PullToRefreshLV.createPullListView), so the mode, the indicator and the labels do nothing.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    public enum Mode {
        BOTH
    }

    private final T refreshableView;

    protected PullToRefreshBase(Context context, T refreshableView) {
        super(context);
        this.refreshableView = refreshableView;
        addView(refreshableView);
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    /**
     * Does nothing here, unlike the library, which sets the pullable ends.
     */
    public void setMode(Mode mode) {
    }

    public void setShowIndicator(boolean show) {
    }

    public ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        return new ILoadingLayout() {
            @Override
            public void setPullLabel(CharSequence label) {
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
