package com.oblavan.fesco.bean;

/**
 * 版本更新信息
 */
public class Update {
}
