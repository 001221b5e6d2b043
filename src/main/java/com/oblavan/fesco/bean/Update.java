package com.oblavan.fesco.bean;

/**
 * 版本更新信息
 */
public class Update {
    public String version;
    public String update_url;
    public String isupdate;
}
