// Stand-in for the umeng analytics SDK, which is not served: the app only opens and closes a
// screen's session from onResume/onPause, and there is no analytics service here to report to.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    private MobclickAgent() {
    }

    /**
     * Records nothing, unlike the SDK.
     */
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
