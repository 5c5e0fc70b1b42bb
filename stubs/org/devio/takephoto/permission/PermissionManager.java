// Stand-in for TakePhoto (org.devio.takephoto, not served by any registry here): which runtime
// permissions a TakePhoto call needs, asking for the missing ones and replaying the call once
// they are granted.
package org.devio.takephoto.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.model.InvokeParam;
import org.devio.takephoto.model.TContextWrap;
import org.devio.takephoto.model.TResult;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public final class PermissionManager {

    public enum TPermissionType {
        GRANTED, DENIED, WAIT, NOT_NEED
    }

    static final int REQUEST_CODE = 2000;

    private PermissionManager() {
    }

    /**
     * Album picks read shared storage below Android 13; from 13 on the picker grants access to the
     * picked image itself. Other calls need nothing.
     */
    private static String[] permissionsFor(Method method) {
        if (method.getName().startsWith("onPick") && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        }
        return new String[0];
    }

    /** GRANTED or NOT_NEED when the call may run; WAIT after asking for what is missing. */
    public static TPermissionType checkPermission(TContextWrap contextWrap, Method method) {
        String[] needed = permissionsFor(method);
        if (needed.length == 0) {
            return TPermissionType.NOT_NEED;
        }
        Activity activity = contextWrap.getActivity();
        List<String> missing = new ArrayList<>();
        for (String permission : needed) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return TPermissionType.GRANTED;
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        return TPermissionType.WAIT;
    }

    /** The answer to checkPermission's request; NOT_NEED for other requests. */
    public static TPermissionType onRequestPermissionsResult(int requestCode, String[] permissions,
                                                             int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return TPermissionType.NOT_NEED;
        }
        if (grantResults == null || grantResults.length == 0) {
            return TPermissionType.DENIED;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return TPermissionType.DENIED;
            }
        }
        return TPermissionType.GRANTED;
    }

    /** Runs the waiting call once granted; reports takeFail when denied. */
    public static void handlePermissionsResult(Activity activity, TPermissionType type,
                                               InvokeParam invokeParam, TakePhoto.TakeResultListener listener) {
        if (type == TPermissionType.GRANTED) {
            if (invokeParam == null) {
                return;
            }
            try {
                invokeParam.getMethod().invoke(invokeParam.getProxy(), invokeParam.getArgs());
            } catch (Exception e) {
                listener.takeFail(TResult.of(null), "调用失败：" + e);
            }
        } else if (type == TPermissionType.DENIED) {
            listener.takeFail(TResult.of(null), "没有获取到所需权限");
        }
    }
}
