/*
 * Opens a file in a matching app, taking the MIME type that MimeTypeMap gives for the file
 * extension.
 */
package cloud.melvono.page.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtil {
    /**
     * 按扩展名用对应的应用打开文件
     * @param context 上下文
     * @param path 文件路径
     */
    public static void OpenFile(Context context, String path) {
        File file = new File(path);
        String name = file.getName();
        // With no dot, lastIndexOf returns -1 and the whole name becomes the extension; "c.PDF"
        // gives "pdf".
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // When no type is known, the wildcard type is sent instead of null.
        intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
