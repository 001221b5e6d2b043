// Stand-in for the Android-PullToRefresh widget (com.handmark.pulltorefresh), which no registry
// serves: the labels of a loading layout (the header or footer shown while pulling).
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {
    void setPullLabel(CharSequence label);

    void setRefreshingLabel(CharSequence label);

    void setReleaseLabel(CharSequence label);
}
