package cloud.melvono.api.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 类型转换
 */
public class ConvertUtil {
    /**
     * 日期转文本
     * @param date 日期
     * @param pattern 格式，如 yyyy-MM-dd HH:mm:ss
     * @return 文本
     */
    public static String DateToString(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * 文本转日期
     * @param text 文本
     * @param pattern 格式
     * @return 日期，文本不合格式时为null
     */
    public static Date StringToDate(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
