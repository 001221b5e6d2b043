/*
 * Static string helpers: date parsing and formatting through shared SimpleDateFormat instances,
 * relative-time labels, blank, email, phone and password checks, lenient number and boolean
 * conversion, SOAP value cleanup, URL key extraction, a version-change test and integer ceiling
 * division. Many of them catch parse exceptions and return a fallback such as null, 0, false or a
 * fixed string instead of throwing. Date readers go through toDate, which tries a full timestamp
 * and then a date-only form, so those callers accept either shape.
 */
package com.oblavan.fesco.util;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
    /**
     * Used with matches(), so the whole input must fit: word characters with -, + or . separators,
     * an @, then a domain ending in a dot part.
     */
    private final static Pattern emailer = Pattern
            .compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");

    private final static SimpleDateFormat dateFormaterL = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    private final static SimpleDateFormat dateFormaterS = new SimpleDateFormat(
            "yyyy-MM-dd");
    private final static SimpleDateFormat dateFormaterS1 = new SimpleDateFormat(
            "MM月dd日");
    private final static SimpleDateFormat dateFormaterS2 = new SimpleDateFormat(
            "yyyy年MM月dd日");
    private final static SimpleDateFormat dateFormaterS3 = new SimpleDateFormat(
            "yyyy");
    private final static SimpleDateFormat sqlDateFormat = new SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    /**
     * kk is the hour as 1 to 24, so the result is 12 digits, two each for year, month, day, hour,
     * minute and second.
     */
    private final static SimpleDateFormat dateFormatUserId = new SimpleDateFormat(
            "yyMMddkkmmss"
    );
    private static final SimpleDateFormat dateFormaterChina = new SimpleDateFormat("yyyy年MM月dd日");
    /**
     * Reassigned by checkEmailInput on each call and shared by all callers.
     */
    private static Pattern pattern = null;
    private static Matcher matcher = null;

    /**
     * Tries the full timestamp first, then the date-only format: "2020-05-06 10:00:00" parses with
     * the first, "2020-05-06" with the second, and text matching neither gives null.
     */
    public static Date toDate(String sdate) {
        Date date;
        try {
            date = dateFormaterL.parse(sdate);
        } catch (ParseException e) {
            date = toDate2(sdate);
        }
        return date;
    }

    public static String toDateChina(String sdate) {
        String s = null;
        try {
            // A null date from toDate makes format throw, which is caught, so unparseable input
            // returns null.
            s = dateFormaterChina.format(toDate(sdate));
        } catch (Exception e) {
        }
        return s;
    }


    public static Date toDate2(String sdate) {
        Date date = null;
        try {
            date = dateFormaterS.parse(sdate);
        } catch (ParseException e) {
        }
        return date;
    }

    /**
     * Output such as 2020-05-06T10:00:00.000+0800, with the offset of the default time zone.
     */
    public static String date2Time(Date date) {
        return sqlDateFormat.format(date);
    }

    public static String date3Time(String str) {
        String s = "111";
        try {
            // parse(String) stops after the date pattern, so "2020-05-06 10:00:00" comes back as
            // "2020-05-06"; input that fails to parse returns the fixed default.
            s = dateFormaterS.format(dateFormaterS.parse(str));
        } catch (Exception e) {
        }
        return s;
    }

    public static String date4Time(String str) {
        String s = "未知";
        try {
            // The year of the parsed date is compared as text with the current year: a date in the
            // current year is shown as month and day only, any other year with the year as well;
            // parse failures keep the fixed default.
            s = dateFormaterS3.format(dateFormaterS.parse(str)).equals(Calendar.getInstance().get(Calendar.YEAR) + "") ? dateFormaterS1
                    .format(dateFormaterS.parse(str)) : dateFormaterS2
                    .format(dateFormaterS.parse(str));
        } catch (Exception e) {
        }
        return s;
    }

    public static String date2String(Date date) {
        String datestring = "";
        // A null date gives an empty string rather than throwing.
        if (date == null) {

        } else {
            datestring = dateFormaterS.format(date);
        }
        return datestring;
    }

    /**
     * 友好地显示时间
     *
     * @param sdate
     * @return
     */
    public static String friendly_time(String sdate) {
        // Dates parse through toDate, so a date-only string counts as midnight of that day.
        Date time = toDate(sdate);

        if (time == null) {
            return "Unknown";
        }
        String ftime = "";
        Calendar cal = Calendar.getInstance();

        String curDate = dateFormaterS.format(cal.getTime());
        String paramDate = dateFormaterS.format(time);
        // Same local calendar day: whole hours elapsed, or when under one hour the minutes with a
        // floor of 1, so 30 seconds ago gives 1 minute and 90 minutes ago gives 1 hour.
        if (curDate.equals(paramDate)) {
            int hour = (int) ((cal.getTimeInMillis() - time.getTime()) / 3600000);
            if (hour == 0)
                ftime = Math.max(
                        (cal.getTimeInMillis() - time.getTime()) / 60000, 1)
                        + "分钟前";
            else
                ftime = hour + "小时前";
            return ftime;
        }
        // Day numbers come from dividing epoch milliseconds by 86400000, which counts UTC days, so
        // the result can differ from the local-date comparison above; lt = 19000 and ct = 19005
        // give 5, which falls in the 3 to 10 range and shows the count with a day suffix.
        long lt = time.getTime() / 86400000;
        long ct = cal.getTimeInMillis() / 86400000;
        int days = (int) (ct - lt);
        if (days == 0) {
            int hour = (int) ((cal.getTimeInMillis() - time.getTime()) / 3600000);
            if (hour == 0)
                ftime = Math.max(
                        (cal.getTimeInMillis() - time.getTime()) / 60000, 1)
                        + "分钟前";
            else
                ftime = hour + "小时前";
        } else if (days == 1) {
            ftime = "昨天";
        } else if (days == 2) {
            ftime = "前天";
        } else if (days > 2 && days <= 10) {
            ftime = days + "天前";
        } else if (days > 10) {
            // Over 10 days shows the plain yyyy-MM-dd date; a negative count, for a time in a
            // later UTC day, matches no branch and leaves ftime empty.
            ftime = dateFormaterS.format(time);
        }
        return ftime;
    }

    /**
     * 判断给定字符串时间是否为今日
     *
     * @param sdate
     * @return boolean
     */
    public static boolean isToday(String sdate) {
        boolean b = false;
        Date time = toDate(sdate);
        Date today = new Date();
        // Unparseable input leaves the result false.
        if (time != null) {
            String nowDate = dateFormaterS.format(today);
            String timeDate = dateFormaterS.format(time);
            if (nowDate.equals(timeDate)) {
                b = true;
            }
        }
        return b;
    }

    /**
     * 判断字符串是否为空
     *
     * @param input
     * @return boolean
     */
    public static boolean isEmpty(String input) {
        if (input == null || "".equals(input))
            return true;

        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            // Only space, tab, carriage return and line feed count as blank; any other character
            // makes the input non-empty.
            if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
                return false;
            }
        }
        return true;
    }

    /**
     * 检验邮箱
     *
     * @param email
     * @return
     */
    public static boolean isEmail(String email) {
        if (email == null || email.trim().length() == 0)
            return false;
        // The blank check above keeps null out of the matcher.
        return emailer.matcher(email).matches();
    }

    /**
     * 字符串转整数
     *
     * @param str
     * @param defValue
     * @return
     */
    public static int toInt(String str, int defValue) {
        try {
            // Any failure, including a null or out-of-range string, keeps the caller's default:
            // toInt("12a", -1) returns -1.
            defValue = Integer.parseInt(str);
        } catch (Exception e) {
        }
        return defValue;
    }

    /**
     * 对象转整数
     *
     * @param obj
     * @return 转换异常返回 0
     */
    public static int toInt(Object obj) {
        if (obj == null)
            return 0;
        // Goes through toString, so an Integer 5 gives 5, while a Double 5.0 gives "5.0", which
        // fails to parse and yields 0.
        return toInt(obj.toString(), 0);
    }

    /**
     * 字符串转长整数
     *
     * @param obj
     * @return 转换异常返回 0
     */
    public static long toLong(String obj) {
        try {
            return Long.parseLong(obj);
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * 字符串转布尔值
     *
     * @param b
     * @return 转换异常返回 false
     */
    public static boolean toBool(String b) {
        try {
            // parseBoolean returns true only for "true" ignoring case, and false for anything else
            // including null.
            return Boolean.parseBoolean(b);
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 将soap中的时间格式化，以便正常使用
     *
     * @param soapDateTime
     * @return
     */
    public static String formatSoapDateTime(String soapDateTime) {
        // Keeps the first 19 characters and swaps the T for a space:
        // "2020-05-06T10:00:00.000+08:00" becomes "2020-05-06 10:00:00"; input shorter than 19
        // characters throws StringIndexOutOfBoundsException.
        String returnString = soapDateTime.substring(0, 19);
        returnString = returnString.replace("T", " ");
        return returnString;
    }

    /**
     * 将得到的anyType{}转为""
     *
     * @param anyType
     * @return
     */
    public static String formatSoapNullString(String anyType) {
        // The input must be non-null, as equals is called on it.
        if (anyType.equals("anyType{}")) {
            return "";
        } else {
            return anyType;
        }
    }

    /**
     * 验证邮箱地址是否合法
     *
     * @param email
     * @return
     */
    public static boolean checkEmailInput(String email) {
        // The pattern is compiled again on each call and kept in the static fields; the address
        // needs at least one dot-separated part after the @.
        pattern = Pattern
                .compile("^[\\w-]+(\\.[\\w-]+)*@[\\w-]+(\\.[\\w-]+)+$");
        matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * 检测用户名称是否合法
     *
     * @param username
     * @return
     */
    public static boolean checkUsernameInput(String username) {
        return true;
    }

    /**
     * 验证两次输入的密码是否一致
     *
     * @param password
     * @param password2
     * @return
     */
    public static boolean check2Password(String password, String password2) {
        // password must be non-null; a null password2 gives false.
        if (password.equals(password2)) {
            return true;
        }
        return false;
    }

    /**
     * 生成当前的日期
     *
     * @return
     */
    public static Date genCurrentDate() {
        Date date = null;
        try {
            // The format and parse round trip drops the milliseconds, leaving the current time at
            // whole-second precision.
            String now = dateFormaterL.format(new Date());
            date = dateFormaterL.parse(now);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * toString -> boolean
     *
     * @param booleanStr
     * @return
     */
    public static boolean formatBoolean(String booleanStr) {
        // Safe for null because equalsIgnoreCase is called on the literal.
        return "true".equalsIgnoreCase(booleanStr);
    }

    public static byte[] BitmapToBytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 does not change the bytes.
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * 利用当前时间生成用户自己的ID
     *
     * @return
     */
    public static String getCurrentTime() {
        return dateFormatUserId.format(new Date());
    }

    /**
     * 返回当前时间和过去时间的   毫秒差值
     *
     * @param str
     * @return
     */
    public static long timeSubtract(String str) {
        Date endDate = toDate(str);
        // Positive while the parsed time is still ahead and negative once it has passed; input
        // that toDate cannot parse leaves endDate null and throws NullPointerException.
        return endDate.getTime() - new Date().getTime();//这样得到的差值是毫秒级别
    }

    public static String[] getImageWidthAndHeight(String str) {
        String reg = "[0-9]{1,}[*]{1}[0-9]{1,}";
        Pattern pattern = Pattern.compile(reg);
        Matcher matcher = pattern.matcher(str);
        // Takes the first digits*digits run: "img_640*480.jpg" yields {"640", "480"}, and input
        // with no such run returns null.
        if (matcher.find()) {
            return matcher.group().split("\\*");
        }
        return null;
    }


    public static int ceilDivDefault720(int dividend, int divisor) {
        // Ceiling division, with divisor = 0 taken as 720: ceilDivDefault720(1500, 0) = 3,
        // ceilDivDefault720(1440, 720) = 2.
        divisor = (divisor == 0) ? 720 : divisor;
        return (dividend % divisor == 0) ? dividend / divisor : (dividend / divisor + 1);
    }

    public static int ceilDiv(int dividend, int divisor) {
        // Same ceiling division without the zero guard, so divisor = 0 throws ArithmeticException.
        return (dividend % divisor == 0) ? dividend / divisor : (dividend / divisor + 1);
    }

    public static boolean isPhoneNumber(String phoneNumber) {
        // Exactly 11 digits starting with 1, with no other characters.
        Pattern pattern = Pattern.compile("^(1)\\d{10}$");
        Matcher matcher = pattern.matcher(phoneNumber);
        return matcher.matches();
    }

    public static boolean isValidPassword(String pw) {
        // Length 6 to 16 inclusive and no space character; tabs and other whitespace are allowed.
        if (pw.length() < 6 || pw.length() > 16) {
            return false;
        } else if (pw.contains(" ")) {
            return false;
        } else {
            return true;
        }
    }

    public static String getKey(String url) {
        Pattern r = null;
        // A URL containing homepage takes the digits after homepage/; any other URL takes a job_id
        // query parameter that starts the string or follows ? or &.
        if (url.contains("homepage")) {
            r = Pattern.compile("(homepage)/([0-9]*)");
        } else {
            r = Pattern.compile("(?:^|\\?|&)(job_id)=(\\d*)(?:&|$)");
        }
        Matcher m = r.matcher(url);
        String key = "";
        String value = "";
        try {
            // When several matches exist the last one wins: ".../homepage/42" returns
            // "homepage,42" and "list?job_id=17&p=2" returns "job_id,17".
            while (m.find()) {
                System.out.println(m.group(0));
                key = m.group(1);
                value = m.group(2);
                System.out.println(m.group(1));
                System.out.println(m.group(2));
            }
            // Empty digits, as in "homepage/" or "job_id=", or no match at all return null.
            if (key.length() == 0 || value.length() == 0) {
                return null;
            } else {
                return key + "," + value;
            }
        } catch (Exception e) {
        }
        return null;
    }


    public static boolean isUpdate(String newVersion,String oldVersion) {
        String[] newVer = newVersion.split("\\.");
        String[] oldVer = oldVersion.split("\\.");
        Log.i("xunhuan",newVer.length+"");
        for (int i = 0; i < newVer.length; i++) {
            Log.i("xunhuan",newVer[i]+"");
        }
        boolean result = false;
        // Parts are compared as strings and any difference counts: "1.3" against "1.2" is true,
        // while "1.2" against "1.2.1" is false because only the new version's parts are walked.
        for (int i = 0; i < newVer.length; i++) {
            String newVerValue = newVer[i];
            // a part missing from the old version counts as a difference
            if (i >= oldVer.length || !newVerValue.equals(oldVer[i])) {
                result = true;
                break;
            }
        }

        return result;
    }

}
