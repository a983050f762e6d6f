/*
 * Runs the runtime-permission flow for an Activity. checkPermission sorts the state into granted,
 * rationale, blocked or first-time, then either calls back the caller's listener or shows its own
 * DialogHelper dialog. A boolean kept in SharedPreferencesHelper under the permission string marks
 * that the app has asked before. That flag separates first-time from blocked once
 * shouldShowRequestPermissionRationale returns false. Dialog buttons lead to
 * ActivityCompat.requestPermissions, with a code from permissionHashMap, or to the app's settings
 * page. Titles and messages are picked per permission, and a tag swaps the location texts for
 * Bluetooth wording.
 */
package com.torvifen.base.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.StringDef;
import android.support.v4.app.ActivityCompat;

import com.torvifen.pumpscanner.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;

/**
 * All members are static; the only state is the permission-to-code map and the asked-before flags
 * kept in preferences.
 */
public class PermissionHelper {
    private static final String TAG = "PermissionHelper";

    /**
     * Passed as permissionTag together with PERMISSION_LOCATION to use the Bluetooth title and
     * messages. Any other tag, null included, keeps the location texts.
     */
    public static final String PERMISSION_TAG_LOCATION_FOR_BLUETOOTH = "PERMISSION_TAG_LOCATION_FOR_BLUETOOTH";

    /**
     * SOURCE retention means the annotation only lets lint check that arguments are one of the
     * five constants below; nothing is enforced at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({
            PERMISSION_PHONE,
            PERMISSION_LOCATION,
            PERMISSION_CAMERA,
            PERMISSION_WRITE_STORAGE,
            PERMISSION_READ_STORAGE
    })

    public @interface Permission {
    }

    /**
     * Each constant is the platform permission string, so these values double as the keys of
     * permissionHashMap and of the asked-before preference.
     */
    public static final String PERMISSION_PHONE =
            Manifest.permission.READ_PHONE_STATE;
    public static final String PERMISSION_LOCATION =
            Manifest.permission.ACCESS_FINE_LOCATION;
    public static final String PERMISSION_CAMERA =
            Manifest.permission.CAMERA;
    public static final String PERMISSION_WRITE_STORAGE =
            Manifest.permission.WRITE_EXTERNAL_STORAGE;
    public static final String PERMISSION_READ_STORAGE =
            Manifest.permission.READ_EXTERNAL_STORAGE;

    /**
     * The system returns these codes to the Activity's request-result callback. permissionHashMap
     * repeats the same numbers as literals, so both must change together.
     */
    public static final int REQUEST_CODE_READ_PHONE_STATE = 1;
    public static final int REQUEST_CODE_LOCATION = 2;
    public static final int REQUEST_CODE_CAMERA = 3;
    public static final int REQUEST_CODE_WRITE_EXTERNAL_STORAGE = 4;
    public static final int REQUEST_CODE_READ_EXTERNAL_STORAGE = 5;

    /**
     * When checkPermission receives this richer type, it calls one of these methods and returns
     * instead of showing its own dialog, leaving all UI to the caller.
     */
    public interface PermissionListener extends PermissionGrantedListener {
        void onPermissionPreviouslyDenied();
        void onPermissionDisabled();
        void onNeedPermission();
    }

    /**
     * A caller passing only this type is told about the granted state; for the other states
     * checkPermission shows its built-in dialogs.
     */
    public interface PermissionGrantedListener {
        void onPermissionGranted();
    }

    /**
     * Maps a permission string to its request code when a request is made. A permission outside
     * these five has no entry.
     */
    private static HashMap<String, Integer> permissionHashMap = new HashMap<>();

    static {
        permissionHashMap.put(Manifest.permission.READ_PHONE_STATE, 1);
        permissionHashMap.put(Manifest.permission.ACCESS_FINE_LOCATION, 2);
        permissionHashMap.put(Manifest.permission.CAMERA, 3);
        permissionHashMap.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, 4);
        permissionHashMap.put(Manifest.permission.READ_EXTERNAL_STORAGE, 5);
    }

    /**
     * Checks the permission and reacts when it is missing
     *
     * 3 case
     * <ul>
     *     <li>
     *         Show dialog ask for Permission
     *     </li>
     *     <li>
     *         Called `requestPermission()` and again, show alert description and system dialog
     *     </li>
     *     <li>
     *         Show alert directly to open setting
     *     </li>
     * </ul>
     */
    public static void checkPermission(final Activity activity,
                                       @Permission final String permission,
                                       final String permissionTag,
                                       final PermissionGrantedListener listener) {

        // Below API 23 needsPermission is false, so the granted branch runs at once.
        if (PermissionHelper.needsPermission(activity, permission)) {
            // Permission denied, boolean is true
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {

                // Rationale true means the user denied before without blocking further prompts, so
                // the request-again dialog still leads to the system prompt.
                if (listener instanceof PermissionListener) {
                ((PermissionListener) listener).onPermissionPreviouslyDenied();
                return;
                }
                else {
                    showDialogRequestPermissionAgain(activity, permission, permissionTag);
                }
            }
            // Permission denied, boolean is false
            else {
                // Permission previously denied
                if(PermissionHelper.isAskedForPermissionBefore(activity, permission)) {
                    // Rationale false while the stored flag is set means the system prompt will
                    // not reappear (Android also returns false after "don't ask again"), so the
                    // settings dialog is used.
                    if (listener instanceof PermissionListener) {
                        ((PermissionListener) listener).onPermissionDisabled();
                        return;
                    }
                    else {
                        showDialogPermissionDenied(activity, permission, permissionTag);
                    }

                }
                // No permission asked
                else {
                    // Saved before the callback or dialog. Any later check where rationale is
                    // still false therefore goes to the blocked branch, whether or not a system
                    // request followed.
                    PermissionHelper.saveAskedForPermissionFirstTime(activity, permission);

                    if (listener instanceof PermissionListener) {
                        ((PermissionListener) listener).onNeedPermission();
                        return;
                    }
                    else {
                        showDialogRequestPermission(activity, permission, permissionTag);
                    }
                }
            }

        } else {
            // listener is called directly on this path, so it must be non-null when the permission
            // is already granted.
            listener.onPermissionGranted();
        }
    }

    /**
     * The request code comes from permissionHashMap. Unboxing a missing entry throws
     * NullPointerException, so only the five mapped permissions can be requested.
     */
    private static void requestPermission(Activity activity,
                                          final String permission) {
        ActivityCompat.requestPermissions(activity,
                new String[]{permission},
                getPermissionRequestCodeByPermission(permission));
    }

    /**
     * Every permission in the batch shares the first one's request code, and an empty array throws
     * ArrayIndexOutOfBoundsException.
     */
    private static void requestPermissions(Activity activity,
                                          final String[] permissions) {
        ActivityCompat.requestPermissions(activity,
                permissions,
                getPermissionRequestCodeByPermission(permissions[0]));
    }

    /**
     * Checks whether the permission still has to be granted
     *
     * @param context the context
     * @param permission the permission to check
     * @return true - the permission is not granted </br>false - the permission is granted
     */
    public static boolean needsPermission(Context context, @Permission String permission) {
        // Runtime checks exist only from API 23 (M). Earlier versions grant permissions at
        // install, so false is returned there.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ActivityCompat.checkSelfPermission(context, permission)
                != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Saves that the permission has been requested before
     *
     * It help `checkPermission` know which case to show dialog
     *
     * @param context the context
     * @param permission the permission to save
     */
    private static void saveAskedForPermissionFirstTime(Context context, @Permission String permission) {
        // The key is the permission string itself, written through the application context so the
        // flag does not depend on the calling Activity.
        SharedPreferencesHelper.getInstance(context.getApplicationContext()).putBoolean(permission, true);
    }

    /**
     *  Try to get status of permission
     *
     * @param context the context
     * @param permission  the permission to check
     * @return `true` if permission is previously request, `false` in other case
     */
    private static boolean isAskedForPermissionBefore(Context context, @Permission String permission) {
        // Defaults to false, so a fresh install reads as never asked and checkPermission takes the
        // first-time branch.
        return SharedPreferencesHelper.getInstance(context.getApplicationContext()).getBoolean(permission, false);
    }

    /**
     * Used for the first-time state; the positive button triggers the system request for this
     * single permission.
     */
    public static void showDialogRequestPermission(final Activity activity,
                                                   final @Permission String permission,
                                                   final String permissionTag) {

        DialogHelper.showDialog(
                activity,
                getTitleByPermission(activity, permission, permissionTag),
                getMessageByPermission(activity, permission, permissionTag),
                false, false, new DialogHelper.DialogListener() {
                    @Override
                    public void onClickPositive() {
                        // Runs only when the user accepts the explanation; dismissing it leaves
                        // the permission unrequested.
                        requestPermission(activity, permission);
                    }
                });

    }

    /**
     * Same texts and action as showDialogRequestPermission; checkPermission uses it from the
     * rationale branch.
     */
    public static void showDialogRequestPermissionAgain(final Activity activity,
                                                   final @Permission String permission,
                                                   final String permissionTag) {

        DialogHelper.showDialog(
                activity,
                getTitleByPermission(activity, permission, permissionTag),
                getMessageByPermission(activity, permission, permissionTag),
                false, false, new DialogHelper.DialogListener() {
                    @Override
                    public void onClickPositive() {
                        requestPermission(activity, permission);
                    }
                });
    }

    /**
     * Used for the blocked state. The message carries the system-settings hint, and the positive
     * button opens the app details page instead of requesting. It passes true where the request
     * dialogs pass false.
     */
    public static void showDialogPermissionDenied(final Activity activity
                                                    , final @Permission String permission
                                                    , final String permissionTag) {

        DialogHelper.showDialog(
                activity,
                getTitleByPermission(activity, permission, permissionTag),
                getMessageDeniedByPermission(activity, permission, permissionTag),
                true, false, new DialogHelper.DialogListener() {
                    @Override
                    public void onClickPositive() {
                        openAppDetailsActivity(activity);
                    }
                });

    }

    /**
     * Same texts as showDialogPermissionDenied, but the caller's DialogListenerWithNegative
     * handles both buttons, so this class opens nothing itself.
     */
    public static void showDialogPhonePermissionDenied(final Activity activity
                                                    , final @Permission String permission
                                                    , final String permissionTag
                                                    , final DialogHelper.DialogListenerWithNegative negativeListener ) {

        DialogHelper.showDialog(
                activity,
                getTitleByPermission(activity, permission, permissionTag),
                getMessageDeniedByPermission(activity, permission, permissionTag),
                true, false, negativeListener );

    }

    /**
     * Texts come from the first permission only, and its request code covers the whole batch when
     * the user accepts.
     */
    public static void showDialogRequestPermissions(final Activity activity,
                                                   final String[] permissions,
                                                   final String permissionTag) {

        DialogHelper.showDialog(
                activity,
                getTitleByPermission(activity, permissions[0], permissionTag),
                getMessageByPermission(activity, permissions[0], permissionTag),
                false, false, new DialogHelper.DialogListener() {
                    @Override
                    public void onClickPositive() {
                        requestPermissions(activity, permissions);
                    }
                });
    }

    /**
     * Identical to showDialogRequestPermissions; it is the variant intended for the rationale
     * state.
     */
    public static void showDialogRequestPermissionsAgain(final Activity activity,
                                                   final String[] permissions,
                                                   final String permissionTag) {

        DialogHelper.showDialog(
                activity,
                getTitleByPermission(activity, permissions[0], permissionTag),
                getMessageByPermission(activity, permissions[0], permissionTag),
                false, false, new DialogHelper.DialogListener() {
                    @Override
                    public void onClickPositive() {
                        requestPermissions(activity, permissions);
                    }
                });
    }

    /**
     * A switch on a String throws NullPointerException for a null permission. Unknown strings fall
     * to the default title.
     */
    private static String getTitleByPermission(Activity activity,
                                                @Permission String permission,
                                                String permissionTag) {
        switch (permission) {
            case PermissionHelper.PERMISSION_PHONE:
                return activity.getString(R.string.permission_phone_title);
            case PermissionHelper.PERMISSION_LOCATION:
                if (PERMISSION_TAG_LOCATION_FOR_BLUETOOTH.equals(permissionTag))
                    return activity.getString(R.string.permission_bluetooth_title);
                return activity.getString(R.string.permission_location_title);
            case PermissionHelper.PERMISSION_CAMERA:
                return activity.getString(R.string.permission_camera_title);
            case PermissionHelper.PERMISSION_WRITE_STORAGE:
                return activity.getString(R.string.permission_write_external_storage_title);
            case PermissionHelper.PERMISSION_READ_STORAGE:
                return activity.getString(R.string.permission_read_external_storage_title);
            default:
                return activity.getString(R.string.permission_default_title);
        }
    }

    /**
     * Same mapping and tag rule as getTitleByPermission, but returning the base explanation
     * messages.
     */
    private static String getMessageByPermission(Activity activity,
                                                 @Permission String permission,
                                                 String permissionTag) {
        switch (permission) {
            case PermissionHelper.PERMISSION_PHONE:
                return activity.getString(R.string.permission_phone_msg_base);
            case PermissionHelper.PERMISSION_LOCATION:
                if (PERMISSION_TAG_LOCATION_FOR_BLUETOOTH.equals(permissionTag))
                    return activity.getString(R.string.permission_bluetooth_msg);
                return activity.getString(R.string.permission_location_msg_base);
            case PermissionHelper.PERMISSION_CAMERA:
                return activity.getString(R.string.permission_camera_msg_base);
            case PermissionHelper.PERMISSION_WRITE_STORAGE:
                return activity.getString(R.string.permission_write_external_storage_msg_base);
            case PermissionHelper.PERMISSION_READ_STORAGE:
                return activity.getString(R.string.permission_read_external_storage_msg_base);
            default:
                return activity.getString(R.string.permission_default_msg);
        }
    }

    /**
     * Builds the blocked-state text by picking the same per-permission message as
     * getMessageByPermission, then adding the settings hint.
     */
    private static String getMessageDeniedByPermission(Activity activity,
                                                       @Permission String permission,
                                                       String permissionTag) {
        String message;
        switch (permission) {
            case PermissionHelper.PERMISSION_PHONE:
                message = activity.getString(R.string.permission_phone_msg_base);
                break;
            case PermissionHelper.PERMISSION_LOCATION:
                if (PERMISSION_TAG_LOCATION_FOR_BLUETOOTH.equals(permissionTag))
                    message = activity.getString(R.string.permission_bluetooth_msg);
                else
                    message = activity.getString(R.string.permission_location_msg_base);
                break;
            case PermissionHelper.PERMISSION_CAMERA:
                message = activity.getString(R.string.permission_camera_msg_base);
                break;
            case PermissionHelper.PERMISSION_WRITE_STORAGE:
                message = activity.getString(R.string.permission_write_external_storage_msg_base);
                break;
            case PermissionHelper.PERMISSION_READ_STORAGE:
                message = activity.getString(R.string.permission_read_external_storage_msg_base);
                break;
            default:
                message = activity.getString(R.string.permission_default_msg);
                break;
        }
        String alert = activity.getString(R.string.permission_default_msg_system_settings);

        // The regex ".$" matches the final character, which is swapped for a space before the hint
        // is joined. So "Needs the camera." plus the alert becomes "Needs the camera " followed by
        // the alert. An empty message has nothing to match, leaving just the alert.
        return message.replaceAll(".$", " ") + alert;
    }

    /**
     * Keys are the five annotated constants. Any other string returns null, and unboxing it throws
     * NullPointerException.
     */
    private static int getPermissionRequestCodeByPermission(
            @Permission String permission) {
        return permissionHashMap.get(permission);
    }

    /**
     * The method which perform functionality of opening the Application
     * Details page in the android setting
     */
    public static void openAppDetailsActivity(final Activity activity) {
        // Opens this package's page in system settings; the "package:" URI tells settings which
        // app to show.
        final Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        // NEW_TASK starts settings in its own task. NO_HISTORY drops the settings screen once the
        // user leaves it. EXCLUDE_FROM_RECENTS keeps it out of the recent-apps list.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        activity.startActivity(intent);
    }
}
