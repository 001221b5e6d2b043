// Stand-in for the umeng share SDK, which is not served: the screen Weibo returns to after a
// share. No Weibo app or SDK exists here, so there is no response to handle and it closes at once.
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {
    public WBShareCallBackActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
