/*
 * Draws the adapter's item views stacked vertically around a centre slot. The state is currentItem
 * plus a pixel scrollOffset kept near it. Dragging and Scroller animations both feed pixel deltas
 * into scrollBy, which moves currentItem once the offset passes half a row and notifies change
 * listeners. When motion ends, settle() runs a short snap until the offset is zero. Row height
 * comes from measuring the items in onMeasure and is reset to 0 on every data change, which blocks
 * touch and animated scrolling until the next measure pass.
 */
package com.oblavan.fesco.common.wheel.wheel.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.Scroller;

import com.oblavan.fesco.R;
import com.oblavan.fesco.common.wheel.wheel.widget.adapters.WheelViewAdapter;
import com.oblavan.fesco.util.ScreenDensityTransitionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件：竖直排列 WheelViewAdapter 给出的项，中间一行是当前项。
 * <p>
 * 手指拖动会滚动，松手时对准最近的一项；点一下某一项只通知 OnWheelClickedListener
 * （要不要滚过去由使用者决定，见 setCurrentItem(int, boolean)）。
 * 当前项一变就通知 OnWheelChangedListener。
 * <p>
 * 它不是 ViewGroup：项视图不挂到界面上，只量好、排好后画到本控件的画布上，
 * 所以 adapter 的 getItem/getEmptyItem 收到的 parent 是 null。
 */
public class WheelView extends View {

    /**
     * The preferred height is this many rows plus padding.
     */
    private static final int DEFAULT_VISIBLE_ITEMS = 5;
    /** 没有项可量时的行高（dp） */
    private static final int DEFAULT_ITEM_HEIGHT_DP = 40;
    /** 松手后对准最近一项的动画时长（毫秒） */
    private static final int SNAP_DURATION = 200;
    /** setCurrentItem(index, true) 的动画时长（毫秒） */
    private static final int SCROLL_DURATION = 300;

    private WheelViewAdapter viewAdapter;
    private int currentItem = 0;
    /** 画面相对“当前项居中”滚过的像素，正数表示朝后面的项滚了一点；总在半行以内 */
    private int scrollOffset = 0;
    /** 行高，onMeasure 里由项视图量出；0 表示还没量 */
    private int itemHeight = 0;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();

    private Scroller scroller;
    /**
     * Scroller position already applied. Scroller reports absolute positions starting at 0, so
     * each frame scrolls only the difference.
     */
    private int lastScrollerY;

    /**
     * True once the finger has passed touchSlop, or from DOWN when a moving wheel is caught.
     */
    private boolean dragging;
    private float downY;
    private float lastTouchY;
    /**
     * Finger travel in pixels before a press counts as a drag rather than a tap.
     */
    private int touchSlop;

    private Paint linePaint;

    /**
     * Registered only on the current adapter; setViewAdapter moves it when the adapter changes.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            onDataChanged();
        }
    };

    /** 动画的一帧：按 Scroller 的位置滚动，停了就对准，对准了就结束 */
    private final Runnable animationStep = new Runnable() {
        @Override
        public void run() {
            // computeScrollOffset advances the Scroller to the current time, so getCurrY gives the
            // position for this frame.
            scroller.computeScrollOffset();
            int y = scroller.getCurrY();
            int delta = y - lastScrollerY;
            lastScrollerY = y;
            if (delta != 0) {
                scrollBy(delta);
            }
            // Keeps posting until the Scroller finishes. settle then either starts a snap, which
            // runs through here again, or stops the chain.
            if (!scroller.isFinished()) {
                postOnAnimation(this);
            } else {
                settle();
            }
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        linePaint = new Paint();
        linePaint.setColor(context.getResources().getColor(R.color.grey_CCCCCC));
        // One dp wide, but never thinner than 1 px.
        linePaint.setStrokeWidth(Math.max(1, context.getResources().getDisplayMetrics().density));
    }

    // ---------------------------------------------------------------- adapter

    /**
     * 换一个 adapter。当前项保留原序号，超出新列表时退到最后一项（并通知 OnWheelChangedListener）。
     */
    public void setViewAdapter(WheelViewAdapter adapter) {
        if (viewAdapter != null) {
            // Unregistering keeps the old adapter's changes from reaching this view.
            viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        viewAdapter = adapter;
        if (viewAdapter != null) {
            viewAdapter.registerDataSetObserver(dataObserver);
        }
        // Also runs for a null adapter, leaving the wheel with zero rows.
        onDataChanged();
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    /** 数据变了：停下滚动，当前项夹回范围内，重新量行高 */
    private void onDataChanged() {
        stopAnimation();
        scrollOffset = 0;
        int count = getItemsCount();
        // Example: going from 10 items to 3 while at index 7 moves the wheel to 2 and notifies
        // 7→2. An empty list leaves currentItem unchanged.
        if (count > 0 && currentItem >= count) {
            changeCurrentItem(count - 1);
        }
        // Zeroed so that touch and animated moves wait until onMeasure has measured the new items.
        itemHeight = 0;
        requestLayout();
        invalidate();
    }

    // ---------------------------------------------------------------- 可见行数、当前项

    public int getCurrentItem() {
        return currentItem;
    }

    /** 直接跳到 index（超出范围时夹到首尾），没有动画 */
    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * 选中 index（超出范围时夹到首尾）。animated 为 true 且已量好行高时滚过去，
     * 路过的每一项都会通知 OnWheelChangedListener；否则直接跳过去，只通知一次。
     */
    public void setCurrentItem(int index, boolean animated) {
        int count = getItemsCount();
        // On an empty list nothing happens, not even the clamp.
        if (count == 0) {
            return;
        }
        index = Math.max(0, Math.min(count - 1, index));
        if (animated && itemHeight > 0) {
            // The current offset is counted too. Example: current 2, offset 15, row 40, target 5
            // gives (5-2)*40-15 = 105 px. scrollBy then changes the current item step by step as
            // the animation passes each row.
            int distance = (index - currentItem) * itemHeight - scrollOffset;
            if (distance != 0) {
                startScroll(distance, SCROLL_DURATION);
            }
            return;
        }
        stopAnimation();
        scrollOffset = 0;
        changeCurrentItem(index);
        invalidate();
    }

    private void changeCurrentItem(int index) {
        if (index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        // Iterates over a copy, so a listener can add listeners during the callback without
        // breaking the loop.
        for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
            listener.onChanged(this, old, index);
        }
    }

    // ---------------------------------------------------------------- 监听

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    // ---------------------------------------------------------------- 滚动

    /** 滚 dy 像素（正数朝后面的项），当前项跟着换到离中间最近的那一项；首尾不能滚出去 */
    private void scrollBy(int dy) {
        int count = getItemsCount();
        if (count == 0 || itemHeight == 0) {
            scrollOffset = 0;
            return;
        }
        scrollOffset += dy;
        // Example: row 40, current 3, offset 10, dy 25 gives offset 35, round(35/40) = 1, target
        // 4, and offset 35-40 = -5. The offset therefore stays within half a row of the new
        // current item.
        int target = currentItem + Math.round((float) scrollOffset / itemHeight);
        target = Math.max(0, Math.min(count - 1, target));
        scrollOffset -= (target - currentItem) * itemHeight;
        // At the first or last item, offset pointing past the end is dropped, so the wheel cannot
        // be dragged beyond its ends.
        if ((target == 0 && scrollOffset < 0) || (target == count - 1 && scrollOffset > 0)) {
            scrollOffset = 0;
        }
        changeCurrentItem(target);
        invalidate();
    }

    private void startScroll(int distance, int duration) {
        stopAnimation();
        // The Scroller starts at 0, so resetting this makes the first frame's delta equal to the
        // distance covered so far.
        lastScrollerY = 0;
        scroller.startScroll(0, 0, 0, distance, duration);
        // postOnAnimation runs the step on the next display frame.
        postOnAnimation(animationStep);
    }

    /** 停下时没对准就滚到对准，对准了就算滚动结束 */
    private void settle() {
        if (scrollOffset != 0) {
            // Snaps back by the leftover offset, so it finishes with the current item centred.
            startScroll(-scrollOffset, SNAP_DURATION);
        } else {
            invalidate();
        }
    }

    private void stopAnimation() {
        removeCallbacks(animationStep);
        // forceFinished marks the Scroller finished, so isFinished reads true afterwards.
        scroller.forceFinished(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimation();
        scrollOffset = 0;
        super.onDetachedFromWindow();
    }

    // ---------------------------------------------------------------- 触摸

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on DOWN means no further events of that gesture arrive here.
        if (!isEnabled() || getItemsCount() == 0 || itemHeight == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                lastTouchY = downY;
                // 按住正在滚的轮子就让它停在手指下，接着拖
                dragging = !scroller.isFinished();
                // Must come after reading isFinished above, because stopping marks the scroller
                // finished.
                stopAnimation();
                if (dragging) {
                    requestParentKeepTouch();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                if (!dragging && Math.abs(y - downY) > touchSlop) {
                    dragging = true;
                    requestParentKeepTouch();
                }
                if (dragging) {
                    // 手指往上（y 变小）就朝后面的项滚；不足一像素的部分留到下次
                    int dy = (int) (lastTouchY - y);
                    // The cast truncates, and lastTouchY moves only by the whole pixels used.
                    // Example: last 100, y 97.6 gives dy 2 and lastTouchY 98, so 0.4 px carries
                    // over.
                    lastTouchY -= dy;
                    scrollBy(dy);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    settle();
                } else {
                    // A tap does not scroll by itself; only the click listeners decide.
                    int index = itemAt(event.getY());
                    if (index >= 0) {
                        for (OnWheelClickedListener listener : new ArrayList<OnWheelClickedListener>(clickingListeners)) {
                            listener.onItemClicked(this, index);
                        }
                    }
                    // Also runs any OnClickListener and accessibility click handling set on the
                    // view.
                    performClick();
                }
                dragging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled drag snaps like a release, but a cancel never counts as a tap.
                if (dragging) {
                    settle();
                }
                dragging = false;
                break;
        }
        return true;
    }

    private void requestParentKeepTouch() {
        ViewParent parent = getParent();
        if (parent != null) {
            // Keeps a scrolling parent from taking over the rest of the drag.
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    /** y 处画着的项的序号，空白处返回 -1 */
    private int itemAt(float y) {
        // Example: content height 200 with no padding gives centre 100; with row 40, offset 0 and
        // current 4, y 30 gives -70, round(-1.75) = -2, which is item 2.
        float fromCenter = y - getCenterY() + scrollOffset;
        int index = currentItem + Math.round(fromCenter / itemHeight);
        return index >= 0 && index < getItemsCount() ? index : -1;
    }

    private int getCenterY() {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
    }

    // ---------------------------------------------------------------- 测量、绘制

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // UNSPECIFIED lets each item report its natural size.
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int maxWidth = 0;
        int maxHeight = 0;
        int count = getItemsCount();
        for (int i = 0; i < count; i++) {
            // Every item is fetched and measured on each pass, so the cost grows with the item
            // count.
            View item = viewAdapter.getItem(i, null, null);
            if (item == null) {
                continue;
            }
            item.measure(unspecified, unspecified);
            maxWidth = Math.max(maxWidth, item.getMeasuredWidth());
            maxHeight = Math.max(maxHeight, item.getMeasuredHeight());
        }
        if (maxHeight == 0) {
            // Fallback row height when no item could be measured, including an empty list.
            maxHeight = ScreenDensityTransitionUtil.dipToPx(getContext(), DEFAULT_ITEM_HEIGHT_DP);
        }
        if (itemHeight != maxHeight) {
            // The offset is reset only when the height actually changes, so ordinary re-measures
            // keep the scroll position.
            itemHeight = maxHeight;
            scrollOffset = 0;
        }
        int width = Math.max(getSuggestedMinimumWidth(), maxWidth + getPaddingLeft() + getPaddingRight());
        int height = Math.max(getSuggestedMinimumHeight(),
                itemHeight * DEFAULT_VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom());
        // resolveSize may shrink the preferred size to what the parent allows, in which case fewer
        // rows are visible.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (itemHeight == 0) {
            return;
        }
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        int top = getPaddingTop();
        int bottom = getHeight() - getPaddingBottom();
        int centerY = getCenterY();
        int width = right - left;

        if (viewAdapter != null && width > 0) {
            int count = getItemsCount();
            int exactWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            int exactHeight = MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY);
            // 上下各多画一行，滚动时边上露出的半行也有内容
            int half = (bottom - top) / itemHeight / 2 + 1;
            canvas.save();
            canvas.clipRect(left, top, right, bottom);
            // Draws half rows each side of the current one. Example: 200 px of content with 40 px
            // rows gives 200/40/2+1 = 3, so 7 rows are drawn.
            for (int i = currentItem - half; i <= currentItem + half; i++) {
                // Positions outside the list draw the adapter's empty item, so the first and last
                // items can still sit in the centre.
                View item = i >= 0 && i < count ? viewAdapter.getItem(i, null, null)
                        : viewAdapter.getEmptyItem(null, null);
                if (item == null) {
                    continue;
                }
                // Each item is measured at exact width and row height and laid out at the origin
                // before drawing, because it has no parent to do this.
                item.measure(exactWidth, exactHeight);
                item.layout(0, 0, width, itemHeight);
                // A positive offset moves every row up, showing more of the following items.
                int itemTop = centerY - itemHeight / 2 + (i - currentItem) * itemHeight - scrollOffset;
                canvas.save();
                canvas.translate(left, itemTop);
                item.draw(canvas);
                canvas.restore();
            }
            canvas.restore();
        }

        // The lines are drawn after the clip is restored, on top of the items, and frame the
        // centre slot.
        int selectTop = centerY - itemHeight / 2;
        int selectBottom = selectTop + itemHeight;
        canvas.drawLine(left, selectTop, right, selectTop, linePaint);
        canvas.drawLine(left, selectBottom, right, selectBottom, linePaint);
    }
}
