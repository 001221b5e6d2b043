/*
 * Holds one method, aa, which always returns null.
 */
package com.oblavan.fesco.net.volley;

public class VolleyFrame {
    public String aa(VolleyUtils volleyUtils, String url) {
        return null;
    }
}
