/*
 * Hands an APK file to the system installer by sending an ACTION_VIEW intent with the APK MIME
 * type.
 */
package cloud.melvono.os;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * 系统工具
 */
public class AndroidUtil {
    /**
     * 调用系统安装程序安装apk
     * @param context 上下文
     * @param path apk路径
     */
    public static void Install(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        // NEW_TASK lets a non-activity context start the installer, and the read grant lets the
        // installer open the file.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
