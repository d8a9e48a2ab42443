/*
 * Stateless string helpers: Base64 and URI encoding, date and duration formatting, parsing text
 * into times and numbers, pattern checks for e-mail and passwords, JSON field access, and size and
 * substring formatting. Most methods catch their own exceptions and fall back to the input, an
 * empty string or zero, so callers get no error signal. The one-argument stringToTime only
 * delegates to the two-argument form with a day pattern.
 */
package com.selvitia.camera.utils;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class StrUtils {

    /*
    * base64编码
    *
    * */
    public static String base64En(String temp) {
        if (TextUtils.isEmpty(temp)) {
            return temp;
        }
        try {
            // The text is encoded from its platform-charset bytes, and NO_WRAP keeps the output on
            // one line without inserted line breaks; empty input or a failure returns the input
            // unchanged.
            return new String(Base64.encode(temp.getBytes(), Base64.NO_WRAP));
        } catch (Exception e) {
            e.printStackTrace();
            return temp;
        }
    }

    /*
    * base64解码
    *
    * */
    public static String base64De(String temp) {
        if (TextUtils.isEmpty(temp)) {
            return temp;
        }
        try {

            // Input that is not valid Base64 makes decode throw, and the catch then hands back the
            // input itself, so callers cannot tell undecodable text from a real result.
            return new String(Base64.decode(temp.getBytes(), Base64.NO_WRAP));

        } catch (Exception e) {
            e.printStackTrace();
            return temp;
        }
    }

    /*
    * 时间戳转换时间字符串
    *
    * */

    public static String toStrDate(long createdtime) {

        String returndate;
        try {

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            // createdtime is in seconds and is scaled to milliseconds, so 86400 formats as the day
            // after the epoch in the device's default time zone; a boxed long is accepted as a
            // Number by format.
            returndate = simpleDateFormat.format(createdtime * 1000);

        } catch (Exception e) {
            e.printStackTrace();
            returndate = "2016-10-24";
        }

        return returndate;
    }

    public static String toStrDate2(long createdtime) {

        String returndate;
        try {

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            // Unlike toStrDate, createdtime here is already in milliseconds; a formatting failure
            // returns a fixed fallback string.
            returndate = simpleDateFormat.format(createdtime);

        } catch (Exception e) {
            e.printStackTrace();
            returndate = "2016-10-24";
        }

        return returndate;
    }

    public static String formatTime(int time) {
        int hour;
        int minute;
        // time is a count of seconds split into hours, minutes and seconds: 3725 gives hour 1,
        // remainder 125, then minute 2 and second 5, printed as 01:02:05; 3630 gives 01:00:30,
        // 7200 gives 02:00:00 and 125 gives 00:02:05.
        int second = time % 3600;

        if (time >= 3600) {
            hour = time / 3600;
            if (second != 0) {
                if (second >= 60) {
                    minute = second / 60;
                    second %= 60;
                    if (second == 0) {
                        second = 0;
                    }
                } else {
                    minute = 0;
                }
            } else {
                second = 0;
                minute = 0;
            }
        } else {
            minute = time / 60;
            second = time % 60;
            hour = 0;
            if (second == 0) {
                second = 0;
            }
        }
        return String.format("%02d:%02d:%02d", hour, minute, second);
    }

    /*
    * 编码用于传图地址
    *
    * */
    public static String getUTF8String(String key) {
        String temp;
        try {
            // Uri.encode percent-escapes every character outside the unreserved set, so the key
            // can be placed into a URL; a failure yields an empty string.
            temp = Uri.encode(key);

        } catch (Exception e) {
            e.printStackTrace();
            temp = "";
        }
        return temp;
    }

    /*
    * 解码
    *
    * */
    public static String decodeUTF8(String key) {
        String temp;
        try {
            if (TextUtils.isEmpty(key)) {
                return key;
            }
            // Null and empty keys return as given before decoding; a decoding failure returns the
            // key unchanged.
            temp = Uri.decode(key);

        } catch (Exception e) {
            e.printStackTrace();
            temp = key;
        }
        return temp;
    }

    /**
     * 查找字符串，只返回左边
     *
     * @param str       查找的字符串
     * @param condition 条件
     * @return 返回查找后的字符串
     */
    public static String subStringLeft(String str, String condition) {
        if (str == null || str.length() == 0) {
            return "";
        }
        // Returns the text before the first occurrence of condition, so "a.b.c" with "." gives
        // "a"; condition must occur in str, and null or empty str gives "".
        int indexof = str.indexOf(condition);
        return str.substring(0, indexof);
    }

    /**
     * 忽略　大小写比较相等 实现
     *
     * @param a CharSequence 一
     * @param b CharSquence　二
     * @return 返回true 则代表相等，否则不相等
     */
    public static boolean equalsIgnoreCase(CharSequence a, CharSequence b) {
        // Same reference or both null counts as equal; otherwise lengths must match, two Strings
        // use String.equalsIgnoreCase, and other sequences are compared char by char in lower
        // case.
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        int length = a.length();
        if (length == b.length()) {
            if ((a instanceof String) && (b instanceof String)) {
                return ((String) a).equalsIgnoreCase((String) b);
            }
            for (int i = 0; i < length; i++) {
                if (Character.toLowerCase(a.charAt(i)) != Character.toLowerCase(b.charAt(i))) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public static boolean isEmail(String strEmail) {
        if (TextUtils.isEmpty(strEmail)) {
            return false;
        }
        String strPattern = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
        return strEmail.matches(strPattern);
    }

    public static boolean checkLowercase(String password) {
        // find() needs only one lowercase ASCII letter anywhere in the string.
        Pattern p = Pattern.compile("[a-z]");
        return !TextUtils.isEmpty(password) && p.matcher(password).find();
    }

    public static boolean checkNumber(String password) {
        // Passes when any decimal digit appears anywhere in the string.
        Pattern p = Pattern.compile("\\d");
        return !TextUtils.isEmpty(password) && p.matcher(password).find();
    }

    public static boolean checkPass(String pass) {
        // A letter or digit followed by 5 to 17 word characters, so 6 to 18 characters in all with
        // underscores allowed after the first; pass must not be null.
        String pattern = "^[a-zA-Z0-9]\\w{5,17}$";

        return pass.matches(pattern);

    }

    /**
     * json 对象获取字符串
     *
     * @param joInfo JSONObject 对象
     * @param key    取出值的关键字
     * @return 如果没有找到 则返回“”
     */
    public static String getJsonStr(JSONObject joInfo, String key) {
        String str = "";
        if (joInfo != null && key != null) {
            try {
                // A missing key makes getString throw and the empty default is kept; a present
                // non-string value is returned in its string form.
                str = joInfo.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return str;
    }

    /**
     * json 对象获取整型数
     *
     * @param joInfo JSONObject 对象
     * @param key    取出值的关键字
     * @return 如果没有找到 则返回 0
     */
    public static int getJsonInt(JSONObject joInfo, String key) {
        int str = 0;
        if (joInfo != null && key != null) {
            try {
                // A missing or non-numeric value leaves the default 0, which cannot be told apart
                // from a stored 0.
                str = joInfo.getInt(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return str;
    }


    public static long stringToTime(String strMonth) {
        return StrUtils.stringToTime(strMonth, "yyyy-MM-dd");
    }

    public static long stringToTime(String strMonth, String strformat) {
        if (TextUtils.isEmpty(strMonth)) {
            return 0;
        }
        long _return = 0;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(strformat);
            // Parsing uses the default time zone, and empty input or a parse failure both give 0,
            // the same value as the epoch itself.
            Date d = sdf.parse(strMonth);
            _return = d.getTime();
        } catch (Exception e) {
            // 解析失败时返回 0
        }
        return _return;
    }

    public static float str2Float(String str) {
        if (TextUtils.isEmpty(str)) {
            return 0;
        }
        float f = 0f;
        try {
            // Empty input and unparsable text both give 0.
            f = Float.parseFloat(str);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return f;
    }

    public static int str2Int(String str) {

        int num;
        try {
            // Null, empty or non-numeric text such as "12a" makes parseInt throw, and 0 is
            // returned.
            num = Integer.parseInt(str);
        } catch (Exception e) {
            e.printStackTrace();
            num = 0;
        }
        return num;
    }


    public static String getUUID() {
        String uuidString = UUID.randomUUID().toString(); //获取UUID并转化为String对象
        // Removing the four hyphens leaves the 32 hexadecimal characters of a random UUID.
        uuidString = uuidString.replace("-", "");
        return uuidString;
    }

    /**
     * 时间秒，加上上海时区与GMT的时差
     *
     * @param time
     * @return
     */
    public static long changeTimeZone(long time) {
        long fixedTime;
        try {
            // time is in seconds; the raw offset of Asia/Shanghai minus GMT's is 28,800,000 ms,
            // divided by 1000 gives 28800 seconds added to time, with daylight saving ignored
            // because only raw offsets are used; on failure the current time in seconds is
            // returned.
            TimeZone timeZone = TimeZone.getTimeZone("Asia/Shanghai");
            int shanghaiZoneOffset = timeZone.getRawOffset();
            TimeZone timeZoneFrom = TimeZone.getTimeZone("GMT");
            int fromZone = timeZoneFrom.getRawOffset();
            int timeOffset = (shanghaiZoneOffset - fromZone);
            fixedTime = time + timeOffset / 1000;
        } catch (Exception e) {
            fixedTime = (new Date()).getTime() / 1000;
        }
        return fixedTime;
    }

    /**
     * 简单的替换
     *
     * @param source      原字符串
     * @param replacement 被替换的字符串
     * @param newSequence 替换成的字符串
     * @return
     */
    public static String replace(String source, String replacement,
                                 String newSequence) {
        if (source == null)
            return null;
        String temp;
        try {
            // A null source gives null; a null target or replacement makes replace throw, and the
            // source is returned unchanged.
            temp = source.replace(replacement, newSequence);
        } catch (Exception e) {
            e.printStackTrace();
            temp = source;
        }

        return temp;
    }

    /*
   * 简单优化，为取巧用，遇到后缀名为大写的避免出现某些功能异常，把整个后缀后添加小写。
   * 但遇到文件名类似为 fdsa.Mov.xxx 的就不管啦，反正很少见
   *
   * */
    public static String replaceMOV(String temp) {
        // When the lowercased name ends in mov, the lowercased form is returned with every ".mov"
        // changed to ".mp4", so "Clip.MOV" becomes "clip.mp4"; other names come back with their
        // original case.
        String temp2 = temp.toLowerCase();
        if (temp2.endsWith("mov")) {
            return temp2.replace(".mov", ".mp4");
        } else {
            return temp;
        }
    }


    public static String convertFileSize(long size) {
        long kb = 1024;
        long mb = (kb * 1024);
        long gb = (mb * 1024);
        // Units are powers of 1024; MB and KB values above 100 drop the decimal, so 1536 gives
        // "1.5 KB" and 150 MiB gives "150 MB"; the default locale decides the decimal separator.
        if (size >= gb) {
            return String.format("%.1f GB", (float) size / gb);
        } else if (size >= mb) {
            float f = (float) size / mb;
            return String.format(f > 100 ? "%.0f MB" : "%.1f MB", f);
        } else if (size >= kb) {
            float f = (float) size / kb;
            return String.format(f > 100 ? "%.0f KB" : "%.1f KB", f);
        } else
            return String.format("%d B", size);
    }

    public static String getStrSub(String strOut, String strStart, String strend) {
        String strReturn;
        try {
            // Extracts the text between strStart and the first strend after it, so "<a>x</a>" with
            // "<a>" and "</a>" gives "x"; any exception yields "".
            int m = strOut.indexOf(strStart) + strStart.length();
            strReturn = strOut.substring(m, strOut.indexOf(strend, m));
        } catch (Exception e) {
            e.printStackTrace();
            strReturn = "";
        }

        return strReturn;
    }
}
