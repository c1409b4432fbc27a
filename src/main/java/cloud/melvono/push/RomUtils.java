/*
 * Detects the phone maker by matching a lower-case name, ignoring case, against Build.BRAND or
 * Build.MANUFACTURER; a match on either field is enough.
 */
package cloud.melvono.push;

import android.os.Build;

/**
 * 手机系统（ROM）判断，按品牌或厂商
 */
public class RomUtils {
    public static boolean isOppo() {
        return is("oppo");
    }

    public static boolean isVivo() {
        return is("vivo");
    }

    public static boolean isMiui() {
        return is("xiaomi");
    }

    private static boolean is(String name) {
        return name.equalsIgnoreCase(Build.BRAND) || name.equalsIgnoreCase(Build.MANUFACTURER);
    }
}
