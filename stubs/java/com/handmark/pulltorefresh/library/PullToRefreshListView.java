// Stand-in for the Android-PullToRefresh widget (com.handmark.pulltorefresh), which no registry
// serves: the pull-to-refresh container around a ListView.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {
    public PullToRefreshListView(Context context) {
        super(context, new ListView(context));
    }
}
