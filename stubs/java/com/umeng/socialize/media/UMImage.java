// Stand-in for the umeng share SDK, which is not served: an image to share, given by URL.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    public UMImage(Context context, String imageUrl) {
    }
}
