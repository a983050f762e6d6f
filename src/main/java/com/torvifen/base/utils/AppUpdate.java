/*
 * Offers an app update from the settings screen and, for the server route, downloads the APK with
 * the system DownloadManager and hands it to the package installer. showUpdateDialog picks a
 * dialog based on whether the Play Store package is present, and the server choice goes through a
 * storage-permission check into downloadPumpScanner. That method stores the file name and download
 * id in the shared singleton, registers a receiver and shows a spinner. The receiver matches the
 * completion broadcast against the stored id and checks the download status. It then calls
 * endDownload to remove the receiver and spinner, and either launches the installer or shows a
 * failure dialog.
 */
package com.torvifen.base.utils;

import android.Manifest;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.torvifen.activities.Settings;
import com.torvifen.pumpscanner.R;

import java.io.File;
import java.util.Calendar;

public class AppUpdate {

    private static final String TAG = AppUpdate.class.getSimpleName();

    /**
     * Lazily created by getInstance and then returned on every call, so the download state below
     * is shared by all callers.
     */
    private static AppUpdate instance;

    private BroadcastReceiver downloadReceiver;
    /**
     * Replaced with a timestamped name each time downloadPumpScanner runs, and read back by
     * startPackageInstaller to find the file, so both must see the same value.
     */
    private String downloadedFile = "PumpScanner-default.apk";
    private android.app.ProgressDialog downloadProgressDialog;
    /**
     * Set from DownloadManager.enqueue and -1 until a download is queued; the receiver compares
     * incoming broadcasts against it so that completions of any other download are ignored.
     */
    private long downloadId = -1L;

    public static AppUpdate getInstance() {
        if (instance == null) {
            instance = new AppUpdate();
        }
        return instance;
    }

    private AppUpdate() {
    }

    public void showUpdateDialog(final Settings settingsActivity) {
        String title = settingsActivity.getString(R.string.settings_check);
        String confirmation = settingsActivity.getString(R.string.settings_hint13);

        String positiveButtonText = settingsActivity.getString(R.string.download_from_google_play_store);
        String neutralButtonText = settingsActivity.getString(R.string.download_from_server);
        String negativeButtonText = settingsActivity.getString(R.string.button_cancel);

        // Without the Play Store, only the server download is offered, and the positive button
        // starts the permission check; with it, the positive button opens the store listing and
        // the neutral one takes the server route.
        boolean isPlayStoreInstalled = BaseUtils.isPlayStoreInstalled(settingsActivity);
        if (!isPlayStoreInstalled) {

            DialogHelper.showDialog(settingsActivity, title, confirmation, settingsActivity.getString(R.string.download_from_server), negativeButtonText, true, false, new DialogHelper.DialogListener() {
                @Override
                public void onClickPositive() {
                    checkWriteStoragePermission(settingsActivity);
                }
            });

        } else {

            DialogHelper.showDialogWithThreeButtons(settingsActivity, title, confirmation, positiveButtonText, neutralButtonText, negativeButtonText, true, false, new DialogHelper.DialogListenerThreeButtons() {
                @Override
                public void onClickPositive() {
                    BaseUtils.startGooglePlayStoreIntent(settingsActivity);
                }

                @Override
                public void onClickNeutral() {
                    checkWriteStoragePermission(settingsActivity);
                }

                @Override
                public void onClickNegative() {
                }
            });

        }
    }

    /**
     * The download starts only from PermissionHelper's granted callback, never directly from here.
     */
    private void checkWriteStoragePermission(final Settings settingsActivity) {
        Log.d(TAG, "checkPermission: " + Manifest.permission.WRITE_EXTERNAL_STORAGE);

        PermissionHelper.checkPermission(settingsActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE, "", new PermissionHelper.PermissionGrantedListener() {

            @Override
            public void onPermissionGranted() {
                Log.d(TAG, "onPermissionGranted: " + Manifest.permission.WRITE_EXTERNAL_STORAGE);
                downloadPumpScanner(settingsActivity);
            }

        });

    }

    /**
     * Starts the download directly and does no permission check of its own, so the caller must
     * already hold WRITE_EXTERNAL_STORAGE for the public Downloads directory.
     */
    public void writeStoragePermissionGranted(Settings settings) {
        downloadPumpScanner(settings);
    }

    private void downloadPumpScanner(final Settings settingsActivity) {
        try {
            // Appends the current epoch milliseconds so each download gets its own file name, e.g.
            // a call at 1700000000000 ms produces a name ending in _1700000000000.apk.
            downloadedFile = "Acme_PS_" + Calendar.getInstance().getTime().getTime() + ".apk";

            final DownloadManager.Request mRequest = new DownloadManager.Request(Uri.parse("https://updates.acme.example/current/pumpscanner/stable/Acme_PumpScanner.apk"));
            mRequest.setTitle(settingsActivity.getString(R.string.pumpscanner_update));
            mRequest.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, downloadedFile);

            final DownloadManager manager = (DownloadManager) settingsActivity.getSystemService(Context.DOWNLOAD_SERVICE);
            final IntentFilter filter = new IntentFilter();
            filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            // The receiver is registered before enqueue, so the completion broadcast cannot arrive
            // before anything is listening for it.
            downloadReceiver = new DownloadBroadcastReceiver(settingsActivity);
            settingsActivity.registerReceiver(downloadReceiver, filter);
            if (manager != null) {
                downloadId = manager.enqueue(mRequest);
            }

            // The spinner is not cancellable, so it stays up until endDownload dismisses it.
            downloadProgressDialog = BaseUtils.buildSpinnerProgressDialog(settingsActivity, settingsActivity.getString(R.string.settings_hint26), false);
            downloadProgressDialog.show();

        } catch (Exception e) {
            Log.e(TAG, "downloadPumpScanner: ", e);
            BaseUtils.logMintException(TAG, "downloadPumpScanner", e);

            DialogHelper.showDialog(settingsActivity, settingsActivity.getString(R.string.settings_hint25), settingsActivity.getString(R.string.settings_hint29) + ": " + e, false, false, new DialogHelper.DialogListener() {
                @Override
                public void onClickPositive() {
                    settingsActivity.cancelSystem();
                }
            });
        }
    }

    private class DownloadBroadcastReceiver extends BroadcastReceiver {

        private Settings settingsActivity;

        public DownloadBroadcastReceiver(Settings settingsActivity) {
            this.settingsActivity = settingsActivity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A null context or a broadcast for another download id is ignored, and the receiver
            // stays registered for the matching one.
            if (context == null || intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L) != downloadId) {
                return;
            }
            if (isDownloadSuccessful(context)) {
                startPackageInstaller(settingsActivity);
            } else {
                showDownloadFailed(settingsActivity);
            }
        }

    }

    /**
     * Reports success only when the first row for the stored id has COLUMN_STATUS equal to
     * STATUS_SUCCESSFUL. A missing service, a null cursor or an empty result all count as failure,
     * and an opened cursor is always closed in finally.
     */
    private boolean isDownloadSuccessful(Context context) {
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (manager == null) {
            return false;
        }
        Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(downloadId));
        if (cursor == null) {
            return false;
        }
        try {
            return cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL;
        } finally {
            cursor.close();
        }
    }

    private void showDownloadFailed(final Settings settingsActivity) {
        endDownload(settingsActivity);
        DialogHelper.showDialog(settingsActivity, settingsActivity.getString(R.string.settings_hint25), settingsActivity.getString(R.string.settings_hint29), false, false, new DialogHelper.DialogListener() {
            @Override
            public void onClickPositive() {
                settingsActivity.cancelSystem();
            }
        });
    }

    /**
     * Unregisters the download receiver and closes the progress dialog, whatever the result.
     */
    private void endDownload(Settings settingsActivity) {
        if (downloadReceiver != null) {
            settingsActivity.unregisterReceiver(downloadReceiver);
        }

        // A null dialog or one whose window is already gone throws here, and catching it keeps the
        // installer or failure dialog that follows from being skipped.
        try {
            downloadProgressDialog.dismiss();
        } catch (Exception e) {
            Log.e(TAG, "error on dismiss download dialog: ", e);
        }
    }

    private void startPackageInstaller(final Settings settingsActivity) {
        endDownload(settingsActivity);

        Intent intent = new Intent(Intent.ACTION_VIEW);

        // This path must resolve to the same file that the request wrote into the public Downloads
        // directory, because only the stored file name links the two.
        String filePath = Environment.getExternalStorageDirectory() + Constant.EXTERNAL_APK_DOWNLOAD_FOLDER + downloadedFile;
        File file = new File(filePath);

        int buildSDKVersion = Build.VERSION.SDK_INT;
        // Below API 24 a plain file URI is passed; the other branch grants the installer read
        // access to the content URI it builds.
        if (buildSDKVersion < Build.VERSION_CODES.N) {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        } else {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // Android 7.0 and later need a content URI from the FileProvider
            Uri fileUri = FileProvider.getUriForFile(settingsActivity, settingsActivity.getApplicationContext().getPackageName() + ".com.torvifen.provider", file);
            intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
        }

        // If no activity handles the install intent, or starting it fails in any other way, an
        // error dialog is shown instead of a crash.
        try {
            settingsActivity.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "startPackageInstaller: ", e);
            DialogHelper.showDialog(settingsActivity, settingsActivity.getString(R.string.settings_hint25), settingsActivity.getString(R.string.settings_hint31), false, false, new DialogHelper.DialogListener() {
                @Override
                public void onClickPositive() {
                    settingsActivity.cancelSystem();
                }
            });
        }
    }

}
