package com.oblavan.fesco.common.jpush;

/**
 * 字符串工具
 */
public class ExampleUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
