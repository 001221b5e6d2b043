/*
 * Reuses ProtocolActivity's text page and changes only the title and body. The body is formatted
 * with the installed app's versionName.
 */
package com.oblavan.fesco.ui;

import android.content.pm.PackageManager;
import android.widget.TextView;

import com.oblavan.fesco.R;

/**
 * 关于我们：介绍与当前版本号
 */
public class AboutActivity extends ProtocolActivity {

    @Override
    protected void showText(TextView title, TextView content) {
        String version = "";
        try {
            // If the lookup fails, version stays "", so the format string still gets its argument.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        title.setText(R.string.about_title);
        content.setText(getString(R.string.about_text, version));
    }
}
