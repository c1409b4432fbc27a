/*
 * Maps Android permission strings to their index in a fixed table. A second table of display names
 * shares the same order, so one index gives both the permission and its label.
 */
package cloud.melvono.page.util;

import android.Manifest;

/**
 * 权限申请：权限名称表
 */
public class AskPermissionUtil {
    /**
     * 权限，下标即单个申请时的请求码（0为BasePage.checkPermission所用）
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
    };

    /**
     * 权限的名称，与PERMISSIONS同下标
     */
    public static final String[] PERMISSION_REMARK = {
            "存储",
            "读取存储",
            "定位",
            "大致位置",
    };

    /**
     * 权限在名称表中的下标
     * @param permission 权限
     * @return 下标，表中没有时为-1
     */
    public int getPermissionRemark(String permission) {
        // Linear scan in table order. For example, ACCESS_FINE_LOCATION gives 2, which is also the
        // index of its label 定位 in PERMISSION_REMARK.
        for (int i = 0; i < PERMISSIONS.length; i++) {
            if (PERMISSIONS[i].equals(permission)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 权限申请结果
     */
    public interface PermissionCheck {
        void setComplete(boolean granted, int requestCode);
    }
}
