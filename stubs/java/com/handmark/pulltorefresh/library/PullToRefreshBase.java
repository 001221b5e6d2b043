// Stand-in for the Android-PullToRefresh widget (com.handmark.pulltorefresh), which no registry
// serves. A vertical LinearLayout: header label, the wrapped view, footer label. Dragging down at
// the top (or up at the bottom) when the Mode allows it shows the header (or footer) with its pull
// label, then its release label once pulled far enough; letting go hides it again. The app wires
// no refresh listener, so a release starts no refresh and the refreshing label is only kept.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean allowsStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean allowsEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    private final T refreshableView;
    private final LoadingLayout header;
    private final LoadingLayout footer;
    private final int touchSlop;
    private final int releaseDistance;
    private Mode mode = Mode.PULL_FROM_START;
    private float downY;
    private LoadingLayout pulling;

    protected PullToRefreshBase(Context context, T refreshableView) {
        super(context);
        setOrientation(VERTICAL);
        this.refreshableView = refreshableView;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        releaseDistance = Math.round(64 * context.getResources().getDisplayMetrics().density);
        header = new LoadingLayout(context, "\u2193", "下拉刷新", "放开以刷新", "正在刷新...");
        footer = new LoadingLayout(context, "\u2191", "上拉加载", "放开以加载", "正在载入...");
        addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(refreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        addView(footer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode == null ? Mode.DISABLED : mode;
    }

    /** The labels of the header (includeStart) and/or the footer (includeEnd). */
    public ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
        return new ILoadingLayout() {
            @Override
            public void setPullLabel(CharSequence label) {
                setLabel(LoadingLayout.PULL, label);
            }

            @Override
            public void setRefreshingLabel(CharSequence label) {
                setLabel(LoadingLayout.REFRESHING, label);
            }

            @Override
            public void setReleaseLabel(CharSequence label) {
                setLabel(LoadingLayout.RELEASE, label);
            }

            private void setLabel(int state, CharSequence label) {
                if (includeStart) {
                    header.setLabel(state, label);
                }
                if (includeEnd) {
                    footer.setLabel(state, label);
                }
            }
        };
    }

    /** Shows or hides the arrow in front of the header and footer labels. */
    public void setShowIndicator(boolean show) {
        header.setShowIndicator(show);
        footer.setShowIndicator(show);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            pulling = null;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && pulling == null) {
            pulling = pullTarget(event.getY() - downY);
        }
        return pulling != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                pulling = null;
                return mode != Mode.DISABLED;
            case MotionEvent.ACTION_MOVE:
                if (pulling == null) {
                    pulling = pullTarget(event.getY() - downY);
                }
                if (pulling != null) {
                    pulling.state = Math.abs(event.getY() - downY) - touchSlop >= releaseDistance
                            ? LoadingLayout.RELEASE : LoadingLayout.PULL;
                    pulling.update();
                    pulling.setVisibility(VISIBLE);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling != null) {
                    pulling.state = LoadingLayout.PULL;
                    pulling.update();
                    pulling.setVisibility(GONE);
                    pulling = null;
                }
                return true;
            default:
                return false;
        }
    }

    private LoadingLayout pullTarget(float dy) {
        if (Math.abs(dy) < touchSlop) {
            return null;
        }
        if (dy > 0 && mode.allowsStart() && !refreshableView.canScrollVertically(-1)) {
            return header;
        }
        if (dy < 0 && mode.allowsEnd() && !refreshableView.canScrollVertically(1)) {
            return footer;
        }
        return null;
    }

    /** The header or footer: one TextView showing the arrow and the label of its state. */
    private static class LoadingLayout extends TextView {
        static final int PULL = 0;
        static final int RELEASE = 1;
        static final int REFRESHING = 2;

        final CharSequence[] labels;
        final String arrow;
        boolean showIndicator = true;
        int state = PULL;

        LoadingLayout(Context context, String arrow, CharSequence pull, CharSequence release,
                CharSequence refreshing) {
            super(context);
            this.arrow = arrow;
            labels = new CharSequence[] {pull, release, refreshing};
            setGravity(Gravity.CENTER);
            int pad = Math.round(12 * context.getResources().getDisplayMetrics().density);
            setPadding(pad, pad, pad, pad);
            setVisibility(GONE);
            update();
        }

        void setLabel(int forState, CharSequence label) {
            labels[forState] = label;
            update();
        }

        void setShowIndicator(boolean show) {
            showIndicator = show;
            update();
        }

        void update() {
            CharSequence label = labels[state];
            setText(showIndicator && state != REFRESHING ? arrow + " " + label : label);
        }
    }
}
