/*
 * Passes emptiness checks on a String straight to StringUtils.isEmpty.
 */
package com.oblavan.fesco.common.jpush;

import com.oblavan.fesco.util.StringUtils;

/**
 * 字符串工具
 */
public class ExampleUtil {

    public static boolean isEmpty(String s) {
        return StringUtils.isEmpty(s);
    }
}
