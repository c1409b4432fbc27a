/*
 * Wraps one raw value and converts it on demand. The numeric getters share number(), which accepts
 * numbers, booleans as 1 or 0, and numeric text. Text goes through stringValue, and dateValue
 * parses that text back with the same pattern that stringValue uses to format dates, so a Date
 * survives a round trip through text.
 */
package cloud.melvono.api.entity;

import cloud.melvono.api.util.ConvertUtil;

import java.math.BigDecimal;
import java.util.Date;

import org.json.JSONObject;

/**
 * 单个值，按需转换类型
 */
public class AValue {
    private Object value;

    public AValue(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    /**
     * 数值：数字、布尔（1/0）或数字文本；空值为null
     */
    private Number number() {
        if (value instanceof Number) {
            return (Number) value;
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        }
        String text = stringValue();
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        // Surrounding blanks are trimmed first, so " 2.5 " becomes 2.5; text that is not a number
        // makes new BigDecimal throw NumberFormatException out to the caller.
        return new BigDecimal(text.trim());
    }

    /**
     * Missing, null or blank values give null here, but 0 from longValue and doubleValue, so only
     * this getter lets callers tell absence from zero.
     */
    public Integer intValue() {
        Number n = number();
        return n == null ? null : n.intValue();
    }

    public long longValue() {
        Number n = number();
        return n == null ? 0L : n.longValue();
    }

    public double doubleValue() {
        Number n = number();
        return n == null ? 0d : n.doubleValue();
    }

    public boolean boolValue() {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            // Any nonzero number counts as true, including 0.5 and negative values.
            return ((Number) value).doubleValue() != 0;
        }
        String text = stringValue();
        // Only "true" in any letter case, or exactly "1", is true; "yes", "01" and null all give
        // false.
        return "true".equalsIgnoreCase(text) || "1".equals(text);
    }

    /**
     * 文本；JSON的null为null，日期按 yyyy-MM-dd HH:mm:ss
     */
    public String stringValue() {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof Date) {
            return ConvertUtil.DateToString((Date) value, "yyyy-MM-dd HH:mm:ss");
        }
        return value.toString();
    }

    /**
     * 日期：日期本身，或 yyyy-MM-dd HH:mm:ss 格式的文本
     */
    public Date dateValue() {
        if (value instanceof Date) {
            return (Date) value;
        }
        String text = stringValue();
        // Text in any other format gives null, because StringToDate returns null on a
        // ParseException; for example "1" gives null.
        return text == null ? null : ConvertUtil.StringToDate(text, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 按格式输出日期
     * @param pattern 格式
     * @return 文本
     */
    public String dateValue(String pattern) {
        Date date = dateValue();
        return date == null ? null : ConvertUtil.DateToString(date, pattern);
    }
}
