// Stand-in for the umeng share SDK, which is not served: an image to share, given by URL.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    private final String imageUrl;

    public UMImage(Context context, String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public String toString() {
        return "UMImage(" + imageUrl + ")";
    }
}
