/*
 * Checks the conventions of the JSON parser classes. The list parsers return null for non-JSON
 * text, and the location parser also does so for a fail status. The list parsers checked with an
 * empty data array return an empty list, and the map parsers return null on bad input. The login
 * parser's fail and success mappings are checked too. The test also covers the phone, password and
 * email checks in StringUtils.
 */
package com.oblavan.fesco.jsonAnalytic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.oblavan.fesco.util.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/**
 * 解析类的 null / 空列表约定，以及页面用到的 StringUtils 检查
 */
@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

    /**
     * A success reply with an empty data array, the case that must give an empty list rather than
     * null.
     */
    private static final String EMPTY = "{\"status\":\"success\",\"data\":[]}";

    @Test
    public void listParsersGiveNullOnBadReplyAndEmptyListOnNoData() {
        // Only the parsers with an empty-data check appear in the second array as well.
        List[] bad = {new JobPositionAnalytic().getList("<html>"), new FastJobPositionAnalytic().getList("<html>"),
                new CollectionAnalytic().getList("<html>"), new CyDetailZpJsonAnalytic().getList("<html>"),
                new SendRecordJsonAnalytic().getList("<html>"), new SendRecordDetailJsonAnalytic().getList("<html>"),
                new LocationJsonAnalytic().getList("<html>"), new LocationJsonAnalytic().getList("{\"status\":\"fail\"}")};
        for (List list : bad) {
            assertNull(list);
        }
        List[] empty = {new JobPositionAnalytic().getList(EMPTY), new FastJobPositionAnalytic().getList(EMPTY),
                new CollectionAnalytic().getList(EMPTY), new LocationJsonAnalytic().getList(EMPTY)};
        for (List list : empty) {
            assertTrue(list.isEmpty());
        }
        // The location list keeps the data strings in reply order.
        assertEquals("[不限, 北京]", new LocationJsonAnalytic().getList("{\"status\":\"success\",\"data\":[\"不限\",\"北京\"]}").toString());
        assertNull(new JobDetailAnalytic().getMap("<html>"));
        assertNull(new ResumeAnalytic().getMap("<html>"));
        assertNull(new CyDetailJsonAnalytic().getMap("<html>"));
        assertNull(new CyDetailIntroJsonAnalytic().getMap("<html>"));
    }

    @Test
    public void loginReplies() {
        LoginJsonAnalytic login = new LoginJsonAnalytic();
        Map<String, Object> fail = login.getData("{\"status\":\"fail\",\"msg\":\"手机号或密码错误\"}");
        assertEquals("手机号或密码错误", fail.get("msg"));
        // 可选字段缺省为 ""，user_name 存为 username
        Map<String, Object> ok = login.getData("{\"status\":\"success\",\"token\":\"t1\",\"data\":{\"cv_name\":\"\",\"job_id\":\"\",\"user_name\":\"浩然\"}}");
        assertEquals("t1", ok.get("token"));
        assertEquals("浩然", ok.get("username"));
        assertEquals("", ok.get("avatar"));
        // Dropping token and user_name from a success reply makes getData return null instead of a
        // map with defaults.
        assertNull(login.getData("{\"status\":\"success\",\"data\":{\"cv_name\":\"\",\"job_id\":\"\"}}"));
        assertEquals("验证码错误", login.getDataRegister("{\"status\":\"fail\",\"msg\":\"验证码错误\"}").get("msg"));
        assertEquals("t2", login.getDataRegister("{\"status\":\"success\",\"token\":\"t2\"}").get("token"));
        // An empty object, with no status at all, also gives null from getDataRegister.
        assertNull(login.getDataRegister("{}"));
    }

    @Test
    public void formChecks() {
        assertTrue(StringUtils.isPhoneNumber("13800138000"));
        // Ten digits fail the phone check where eleven pass.
        assertFalse(StringUtils.isPhoneNumber("1380013800"));
        assertTrue(StringUtils.isValidPassword("123456"));
        // Five characters is one short of the six the password check accepts.
        assertFalse(StringUtils.isValidPassword("12345"));
        assertTrue(StringUtils.isEmail("wang@mail.example"));
        assertFalse(StringUtils.isEmail("wang@"));
    }
}
