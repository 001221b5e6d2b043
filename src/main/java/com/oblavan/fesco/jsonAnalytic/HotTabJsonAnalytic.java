package com.oblavan.fesco.jsonAnalytic;

/**
 * 热门搜索标签：/hot_job 的 "data" 数组与热门城市同形（字符串数组），解析沿用 LocationJsonAnalytic
 */
public class HotTabJsonAnalytic extends LocationJsonAnalytic {
}
