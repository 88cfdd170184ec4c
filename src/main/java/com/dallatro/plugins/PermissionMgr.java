/*
 * Checks and requests permission to read external storage for a Unity game, and reports the
 * outcome to a Unity object as JSON of the form {"code": n}. init stores the activity and the
 * Unity target names, and it must run before checkPermission or its static entry point. When the
 * permission is missing, Dexter requests it. A denial shows a dialog that cannot be dismissed and
 * leads to the app settings page. When the host activity forwards onActivityResult with the
 * settings request code, the check runs again. Granted and error outcomes reach Unity through
 * listenerCallBack.
 */
package com.dallatro.plugins;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.norvofen.utils.AssetUtils;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PermissionMgr {

    protected static final String TAG = "PermissionMgr";
    /**
     * Values sent in the "code" field of the JSON message to Unity.
     */
    public static final int RESULT_GRANTED = 0;
    public static final int RESULT_DENIED = 1;
    public static final int RESULT_ERROR = 2;

    /**
     * Request code for the settings screen; onActivityResult only reacts to this value.
     */
    protected static final int RESULT_CODE = 17895699;
    private Activity activity;

    private String unityObjectName;
    private String unityCallbackName;

    private static PermissionMgr instance;

    /**
     * The first call creates the instance, and later calls return that same object, so the values
     * stored by init stay in place.
     */
    public static PermissionMgr getInstance() {
        if (instance == null) {
            instance = new PermissionMgr();
        }
        return instance;
    }

    public void init(Activity activity, String objectName, String callbackName) {
        this.activity = activity;
        unityObjectName = objectName;
        unityCallbackName = callbackName;
        Log.d(TAG, "init PermissionMgr unityObjectName " + unityObjectName + "unityCallbackName " + unityCallbackName);
    }

    /**
     * When the permission is already held, code 0 is sent at once without Dexter. Otherwise a
     * one-element list is requested.
     */
    public void checkPermission() {
        String permission = Manifest.permission.READ_EXTERNAL_STORAGE;
        List<String> permissions = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(permission);
            requestManifestPermission(activity,permissions);
        } else {
            listenerCallBack(RESULT_GRANTED);
        }
    }

    /**
     * Static entry point for calls from native or Unity code; it uses the shared instance, so init
     * must already have been called on it.
     */
    public static void checkPermissionJni() {
        getInstance().checkPermission();
    }

    protected void requestManifestPermission(final Activity activity, final List<String> permissions) {
        Dexter.withActivity(activity)
                .withPermissions(permissions)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // Ends true whenever at least one permission is denied, whether or not the
                        // denial is permanent, so every denial leads to the settings dialog.
                        boolean permanentlyDenied = true;
                        if (report.areAllPermissionsGranted()) {
                            permanentlyDenied = false;
                        } else {
                            List<String> permissionNames = new ArrayList<>();
                            List<PermissionDeniedResponse> deniedPermissionResponses = report.getDeniedPermissionResponses();
                            for (int i = 0; i < deniedPermissionResponses.size(); i++) {
                                PermissionDeniedResponse deniedPermissionResponse = deniedPermissionResponses.get(i);
                                permissionNames.add(deniedPermissionResponse.getPermissionName());
                            }
                            Log.d(TAG, String.format("permission is denied permanently, navigate userInfo to app settings %s", TextUtils.join(" ", permissionNames)));
                            permanentlyDenied = true;
                        }
                        if (!permanentlyDenied) {
                            listenerCallBack(RESULT_GRANTED);
                            Log.d(TAG, "request all permissions granted");
                        } else {
                            // Only the positive button acts: it opens this app's details page in
                            // settings for a result under RESULT_CODE. No Unity message is sent on
                            // this path; the outcome comes from the recheck in onActivityResult.
                            DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case Dialog.BUTTON_POSITIVE:
                                            Intent intent = new Intent();
                                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            intent.setData(Uri.parse("package:" +activity.getPackageName()));
                                            activity.startActivityForResult(intent, RESULT_CODE);
                                            break;
                                    }
                                }
                            };
                            // The dialog texts are looked up by resource name at runtime through
                            // AssetUtils.getStringId.
                            final String title = activity.getString(AssetUtils.getStringId(activity, "storage_setting_title"));
                            final String ok = activity.getString(AssetUtils.getStringId(activity, "storage_setting_ok"));
                            AlertDialog.Builder dialog = new AlertDialog.Builder(activity)
                                    .setMessage(title)
                                    .setCancelable(false)
                                    .setPositiveButton(ok, onClick);
                            dialog.show();
                            Log.d(TAG, "denied permission goto setting");
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continues at once without showing a rationale, so the system permission
                        // prompt appears again.
                        token.continuePermissionRequest();
                        Log.d(TAG, "onPermissionRationaleShouldBeShown");
                    }
                })
                .withErrorListener(new PermissionRequestErrorListener() {
                    @Override
                    public void onError(DexterError error) {
                        // A Dexter error shows a long toast and reports code 2.
                        Toast.makeText(activity, String.format("Permission request error %s", error.toString()), Toast.LENGTH_LONG).show();
                        listenerCallBack(RESULT_ERROR);
                    }
                })
                .check();
    }

    /**
     * The host activity must forward its own onActivityResult here. Any other request code is
     * ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RESULT_CODE) {
            checkPermission();
        }
    }

    /**
     * Builds {"code": n}. If building the JSON throws, an empty string is sent instead. Nothing is
     * sent while the callback name is null.
     */
    public void listenerCallBack(final int resultCode) {
        String result = "";
        try {
            JSONObject object = new JSONObject();
            object.put("code", resultCode);
            result = object.toString();
        } catch (Exception ignored) {}
        if (unityCallbackName != null) {
            sendMessageToUnity(unityObjectName, unityCallbackName, result);
        }
    }

    /**
     * An empty callback name is skipped as well. Exceptions from UnitySendMessage are logged and
     * not rethrown.
     */
    private void sendMessageToUnity(String objectName, String callbackName, String data) {
        try {
            if (callbackName == null || "".equals(callbackName)) {
                Log.i(TAG, "PermissionMgr callbackName is null");
                return;
            }
            Log.i(TAG, "PermissionMgr send msg to objName=" + objectName + " callbackName=" + callbackName + " and message is " + data);
            UnityPlayer.UnitySendMessage(objectName, callbackName, data);
            Log.i(TAG, "PermissionMgr send finish ");
        } catch (Exception exception) {
            Log.i(TAG, "PermissionMgr send error " + exception.toString());
            exception.printStackTrace();
        }
    }
}
