/*
 * Asks for Android runtime permissions and reports the outcome through overridable callbacks. The
 * constructor registers the object with MainActivity as its permission callback.
 * requestPermissions checks the permissions in order, stops at the first missing one, and then
 * asks for the whole array. The result handler calls onGranted only when no returned permission
 * was refused.
 */
package videodownload.player.free.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import videodownload.player.free.activity.MainActivity;

/**
 * 运行时权限操作
 */

public abstract class PermissionRequester implements ActivityCompat.OnRequestPermissionsResultCallback {

    private Activity activity;
    private int requestCode;
    private String[] permissions;
    private boolean allGranted = false;

    /**
     * The activity must be a MainActivity, since it is cast to register this object.
     */
    protected PermissionRequester(Activity activity) {
        this.activity = activity;
        ((MainActivity) activity).setPermissionCallback(this);
    }

    private boolean isPermissionMissing(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermission(String permission, int requestCode) {
        requestPermissions(new String[]{permission}, requestCode);
    }


    /**
     * allGranted ends true only if the loop finishes without finding a missing permission; with an
     * empty array it keeps its previous value. When a permission is missing, the rationale check
     * chooses between onShowRationale and an immediate request, and the answer arrives later
     * through the callback.
     */
    public void requestPermissions(String[] permissions, int requestCode) {
        this.permissions = permissions;
        this.requestCode = requestCode;
        for (String permission : permissions) {
            // 已经授予权限
            if (!isPermissionMissing(permission)) {
                allGranted = true;
            } else {
                allGranted = false;
                // 两种情况：1，没有询问：第一次询问。2，禁止询问
                // 以后将不再询问
                boolean showRequestPermission = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
                if (showRequestPermission) {
                    onShowRationale();
                } else {
                    launchPermissionRequest();
                }
                // 询问权限异步操作 ，放到回调中
                break;
            }
        }
        if (allGranted) {
            onGranted();
        }
    }


    public void launchPermissionRequest() {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        for (int i = 0; i < permissions.length; i++) {
            // 表示权限请求成功
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                allGranted = true;
            } else {
                boolean showRequestPermission = ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i]);
                if (!showRequestPermission) {
                    allGranted = false;
                    onPermanentlyDenied();
                } else {
                    allGranted = false;
                    onDenied();
                }
                break;
            }
        }
        if (allGranted) {
            onGranted();
        }
    }

    // Callers override only onGranted: by default a rationale case asks again, a denial does nothing.
    public void onShowRationale() {
        launchPermissionRequest();
    }

    public void onPermanentlyDenied() {
    }

    public void onDenied() {
    }

    public abstract void onGranted();
}
