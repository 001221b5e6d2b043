/*
 * Gives a wheel view centred, one-line text rows built from a private copy of a string list. The
 * constructor and setItems copy the caller's list, so later edits to that list never reach the
 * wheel. setItems then alerts every observer registered through the shared DataSetObservable.
 * getItemsCount sets the index range the wheel asks for, and both getItem overloads answer an
 * out-of-range index without throwing.
 */
package com.oblavan.fesco.common.wheel.wheel.widget.adapters;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblavan.fesco.R;
import com.oblavan.fesco.util.ScreenDensityTransitionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 文字列表的滚轮 adapter：每项是一行居中的文字。
 * setItems 换列表后通知 WheelView（当前项超出新列表时它会退到最后一项）。
 */
public class TextWheelAdapter implements WheelViewAdapter {

    /**
     * TEXT_SIZE_SP is applied in scaled pixels. PADDING_DP is turned into pixels for each row.
     */
    private static final int TEXT_SIZE_SP = 18;
    private static final int PADDING_DP = 10;

    private final Context context;
    private final DataSetObservable observable = new DataSetObservable();
    /**
     * Starts empty, so a null list passed to the constructor still gives a count of 0.
     */
    private List<String> items = new ArrayList<String>();

    public TextWheelAdapter(Context context, List<String> items) {
        this.context = context;
        if (items != null) {
            this.items = new ArrayList<String>(items);
        }
    }

    public void setItems(List<String> items) {
        // A null list becomes an empty one, so the wheel sees 0 items instead of failing.
        this.items = items == null ? new ArrayList<String>() : new ArrayList<String>(items);
        observable.notifyChanged();
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }

    public String getItem(int index) {
        // Text lookup for callers. An index such as -1, or one equal to the size, returns ""
        // instead of throwing.
        return index >= 0 && index < items.size() ? items.get(index) : "";
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // An out-of-range index gives no view at all.
        if (index < 0 || index >= items.size()) {
            return null;
        }
        // A fresh TextView is built on every call, and convertView is never reused.
        TextView text = newTextView();
        text.setText(items.get(index));
        return text;
    }

    /** 列表前后的空白行什么都不画 */
    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }

    private TextView newTextView() {
        TextView text = new TextView(context);
        // dipToPx rounds to the nearest pixel. For example, 10 dp at density 2.0 gives 20 px on
        // each side.
        int padding = ScreenDensityTransitionUtil.dipToPx(context, PADDING_DP);
        text.setPadding(padding, padding, padding, padding);
        text.setGravity(Gravity.CENTER);
        // 不用 setSingleLine：单行横向滚动的 TextView 要挂在界面上才会把居中的文字滚进来，这里画不出来
        text.setMaxLines(1);
        // With at most one line, longer text is cut and ends with an ellipsis.
        text.setEllipsize(TextUtils.TruncateAt.END);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
        text.setTextColor(context.getResources().getColor(R.color.black_333333));
        return text;
    }
}
