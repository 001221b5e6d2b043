/*
 * Reads a one- or two-level list from an XML file in assets, shows it on one or two WheelViews,
 * and returns the chosen text. Parsing fills items, and twoLevels is set when any child appears.
 * The first wheel shows the item names, and each of its changes reloads the second wheel with the
 * selected item's children. A failed or empty file cancels before any view is set up.
 */
package com.oblavan.fesco.common.wheel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Xml;
import android.view.View;

import com.oblavan.fesco.R;
import com.oblavan.fesco.common.wheel.wheel.widget.OnWheelChangedListener;
import com.oblavan.fesco.common.wheel.wheel.widget.OnWheelClickedListener;
import com.oblavan.fesco.common.wheel.wheel.widget.WheelView;
import com.oblavan.fesco.common.wheel.wheel.widget.adapters.TextWheelAdapter;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择界面（从屏幕底部弹出）。
 * <p>
 * 传入 extras："fileName" 是 assets 里的列表文件（如 "year.xml"），"flag" 原样带回。
 * 点“确定”：setResult(RESULT_OK, data)，data 里有 "flag" 和 "backMsg"（选中的文字），然后关闭。
 * 点“取消”：setResult(RESULT_CANCELED) 不带 data——调用方都先判断 data != null。
 * <p>
 * 列表文件格式：
 * <pre>
 * &lt;list separator="."&gt;
 *     &lt;item name="2010"&gt; &lt;item name="01" /&gt; ... &lt;/item&gt;
 * &lt;/list&gt;
 * </pre>
 * 一级 item 放在第一个滚轮；一级 item 里有子 item 时显示第二个滚轮（跟着第一个滚轮换内容），
 * 返回 一级 + separator + 二级，如 "2015.09"。
 */
public class MainActivity extends Activity {

    private String flag;
    /**
     * Stays empty when the root tag has no separator attribute, so the two parts join directly:
     * "2015" and "09" become "201509".
     */
    private String separator = "";
    /** 一级列表；每项的 children 是它的二级列表 */
    private final List<Item> items = new ArrayList<Item>();
    /**
     * Set as soon as any first-level item has a child, even if the others have none; a childless
     * item then shows an empty second wheel.
     */
    private boolean twoLevels;

    private WheelView firstWheel;
    private WheelView secondWheel;
    private TextWheelAdapter firstAdapter;
    private TextWheelAdapter secondAdapter;

    private static class Item {
        final String name;
        final List<String> children = new ArrayList<String>();

        Item(String name) {
            this.name = name;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wheel_picker);
        String fileName = getIntent().getStringExtra("fileName");
        flag = getIntent().getStringExtra("flag");
        if (!loadList(fileName)) {
            // Returns before initView, so the wheels are never touched when the list could not be
            // loaded.
            cancel();
            return;
        }
        initView();
        initEvent();
        // Fills the second wheel for the first wheel's starting item, because the change listener
        // only covers later changes.
        showSecondLevel();
    }

    /** 读 assets/fileName；读不到或列表为空返回 false */
    private boolean loadList(String fileName) {
        InputStream in = null;
        try {
            in = getAssets().open(fileName);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            // Walks every parse event but acts only on start tags; the level comes from depth, not
            // from the tag name.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                // 深度 1 是 list，2 是一级 item，3 是二级 item
                int depth = parser.getDepth();
                // Depth 1 is the root element whatever its name; only its separator is read.
                if (depth == 1) {
                    String sep = parser.getAttributeValue(null, "separator");
                    separator = sep == null ? "" : sep;
                } else if (depth == 2 && "item".equals(parser.getName())) {
                    items.add(new Item(nameOf(parser)));
                } else if (depth == 3 && "item".equals(parser.getName()) && !items.isEmpty()) {
                    // A second-level item joins the most recently added first-level item; if none
                    // has been added yet it is skipped. Tags deeper than 3 and tags not named item
                    // are ignored.
                    items.get(items.size() - 1).children.add(nameOf(parser));
                    twoLevels = true;
                }
            }
        } catch (Exception e) {
            // Any exception while opening or parsing yields false, and the screen cancels.
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
        // A file whose root holds no first-level items also counts as a failure.
        return !items.isEmpty();
    }

    private static String nameOf(XmlPullParser parser) {
        String name = parser.getAttributeValue(null, "name");
        // A missing name attribute still makes an entry, with empty text.
        return name == null ? "" : name;
    }

    private void initView() {
        firstWheel = (WheelView) findViewById(R.id.wheel_picker_first);
        secondWheel = (WheelView) findViewById(R.id.wheel_picker_second);
        List<String> names = new ArrayList<String>();
        for (Item item : items) {
            names.add(item.name);
        }
        firstAdapter = new TextWheelAdapter(this, names);
        firstWheel.setViewAdapter(firstAdapter);
        // Starts with no items; showSecondLevel fills it when there are two levels.
        secondAdapter = new TextWheelAdapter(this, null);
        secondWheel.setViewAdapter(secondAdapter);
        secondWheel.setVisibility(twoLevels ? View.VISIBLE : View.GONE);
    }

    private void initEvent() {
        findViewById(R.id.wheel_picker_ok).setOnClickListener(okListener);
        findViewById(R.id.wheel_picker_cancel).setOnClickListener(cancelListener);
        // One shared listener: tapping an item on either wheel animates it to the centre.
        firstWheel.addClickingListener(scrollToClicked);
        secondWheel.addClickingListener(scrollToClicked);
        // Fires for every item passed during a scroll, so the second wheel is reloaded at each
        // step.
        firstWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                showSecondLevel();
            }
        });
    }

    /** 第二个滚轮换成第一个滚轮当前项的子列表（序号尽量保留） */
    private void showSecondLevel() {
        if (twoLevels) {
            // getCurrentItem stays inside the list because WheelView clamps it on every data
            // change.
            secondAdapter.setItems(items.get(firstWheel.getCurrentItem()).children);
        }
    }

    /** 点了某一项就滚到那一项 */
    private final OnWheelClickedListener scrollToClicked = new OnWheelClickedListener() {
        @Override
        public void onItemClicked(WheelView wheel, int itemIndex) {
            wheel.setCurrentItem(itemIndex, true);
        }
    };

    private final View.OnClickListener okListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String backMsg = firstAdapter.getItem(firstWheel.getCurrentItem());
            // The second part is added only when the selected first-level item has children. With
            // separator ".", "2015" with child "09" gives "2015.09"; a childless item gives just
            // its own name.
            if (twoLevels && secondAdapter.getItemsCount() > 0) {
                backMsg = backMsg + separator + secondAdapter.getItem(secondWheel.getCurrentItem());
            }
            Intent data = new Intent();
            // The caller's flag is sent back unchanged so it can tell which picker is answering.
            data.putExtra("flag", flag);
            data.putExtra("backMsg", backMsg);
            setResult(RESULT_OK, data);
            finish();
        }
    };

    private final View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            cancel();
        }
    };

    /** 取消不带 data：调用方见到 data 就去读 "flag" */
    private void cancel() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
