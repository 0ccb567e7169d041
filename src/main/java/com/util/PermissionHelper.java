package com.util;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Asks for the screen's permissions and reports success only when all of them are granted.
 */
public class PermissionHelper {
    private Activity m_activity;
    private PermissionInterface m_permissionInterface;

    public PermissionHelper(Activity activity, PermissionInterface permissionInterface) {
        m_activity = activity;
        m_permissionInterface = permissionInterface;
    }

    public void requestPermissions() {
        for (String strPermission : m_permissionInterface.getPermissions()) {
            if (m_activity.checkSelfPermission(strPermission) != PackageManager.PERMISSION_GRANTED) {
                m_activity.requestPermissions(m_permissionInterface.getPermissions(),
                        m_permissionInterface.getPermissionsRequestCode());
                return;
            }
        }
        m_permissionInterface.requestPermissionsSuccess();
    }

    /** True when the result is this helper's request; success or fail has then been reported. */
    public boolean requestPermissionsResult(int s32RequestCode, String[] permissions, int[] grantResults) {
        if (s32RequestCode != m_permissionInterface.getPermissionsRequestCode()) {
            return false;
        }
        for (int s32Result : grantResults) {
            if (s32Result != PackageManager.PERMISSION_GRANTED) {
                m_permissionInterface.requestPermissionsFail();
                return true;
            }
        }
        m_permissionInterface.requestPermissionsSuccess();
        return true;
    }
}
