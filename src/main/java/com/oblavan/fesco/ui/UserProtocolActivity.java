/*
 * Shows the same text page as ProtocolActivity, but with the user-protocol title and text
 * resources.
 */
package com.oblavan.fesco.ui;

import android.widget.TextView;

import com.oblavan.fesco.R;

/**
 * 用户协议（设置页面进入）
 */
public class UserProtocolActivity extends ProtocolActivity {

    @Override
    protected void showText(TextView title, TextView content) {
        title.setText(R.string.user_protocol_title);
        content.setText(R.string.user_protocol_text);
    }
}
