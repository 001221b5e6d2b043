package com.oblavan.fesco.common.wheel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.oblavan.fesco.R;
import com.oblavan.fesco.common.wheel.wheel.widget.WheelView;
import com.oblavan.fesco.common.wheel.wheel.widget.adapters.TextWheelAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WheelPickerTest {

    private MainActivity open(String fileName, String flag) {
        Intent intent = new Intent();
        intent.putExtra("fileName", fileName);
        intent.putExtra("flag", flag);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void yearMonthReturnsFlagAndDottedValue() {
        MainActivity activity = open("year_month.xml", "start_time");
        WheelView years = (WheelView) activity.findViewById(R.id.wheel_picker_first);
        WheelView months = (WheelView) activity.findViewById(R.id.wheel_picker_second);
        TextWheelAdapter yearAdapter = (TextWheelAdapter) years.getViewAdapter();
        years.setCurrentItem(2015 - Integer.parseInt(yearAdapter.getItem(0)));
        months.setCurrentItem(5);

        // 手指往上拖三行，月份从 06 滚到 09
        shadowOf(Looper.getMainLooper()).idle();
        int rowHeight = months.getHeight() / 5; // 滚轮显示五行
        assertTrue(rowHeight > 0);
        long t = SystemClock.uptimeMillis();
        float x = months.getWidth() / 2f;
        float y = months.getHeight() / 2f;
        months.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 30; i++) {
            months.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE,
                    x, y - 3f * rowHeight * i / 30, 0));
        }
        months.dispatchTouchEvent(MotionEvent.obtain(t, t + 3100, MotionEvent.ACTION_UP,
                x, y - 3f * rowHeight, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(8, months.getCurrentItem());

        activity.findViewById(R.id.wheel_picker_ok).performClick();
        Intent data = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("start_time", data.getStringExtra("flag"));
        assertEquals("2015.09", data.getStringExtra("backMsg"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelReturnsNoData() {
        MainActivity activity = open("money.xml", "money");
        activity.findViewById(R.id.wheel_picker_cancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());
        assertTrue(activity.isFinishing());
    }
}
