/*
 * Asks for the external storage write permission on behalf of a caller and reports the outcome
 * through a PermissionCallback. start keeps the callback in a static map keyed by its hashCode and
 * puts that key in the intent, and onCreate looks the callback up again. onCreate then shows an
 * explanation dialog, and its OK button records in the bind-state cache and in the settings that
 * the request was made before asking the system. A denial can lead to one retry dialog.
 * retrySetting marks that a retry is running, is kept across recreation, and lets onResume report
 * the current permission state and finish.
 */
package com.netease.mpay.oversea.ui;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.SparseArray;
import android.widget.Toast;

import com.netease.mpay.oversea.ActivityLauncher;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.common.util.ActivityUtils;
import com.netease.mpay.oversea.core.SdkManager;
import com.netease.mpay.oversea.provider.model.BindState;
import com.netease.mpay.oversea.cache.BindStateRepository;
import com.netease.mpay.oversea.widget.DialogHelper;

public class StoragePermissionActivity extends BaseActivity {

    /**
     * Set in onCreate from the static map. It stays null when start received no callback or the id
     * is not found.
     */
    private PermissionCallback callback;
    private String accountId;
    /**
     * Becomes true once the user accepts the retry dialog. It blocks a second retry and makes
     * onResume report and finish.
     */
    private boolean retrySetting = false;
    /**
     * Static so the callback survives the Intent, which can only carry its hashCode as an id. Each
     * entry is removed when the finishing activity is destroyed.
     */
    private static SparseArray<PermissionCallback> callbacks = new SparseArray<>();

    public StoragePermissionActivity(Activity activity) {
        super(activity);
    }

    private void requestPermission() {
        // Request code 101 is the only code that handlePermissionResult treats as this request.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        handlePermissionResult(requestCode, grantResults);
    }

    private void handlePermissionResult(int requestCode, int[] grantResults) {
        if (requestCode == 101) {
            // Only the first grant result is read, since just one permission is requested. An
            // empty array counts as a denial.
            if (null != grantResults && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (null != callback) {
                    callback.onResult(true);
                }
            } else {
                // A retry is offered only if none has been made yet, the SDK enables retries, and
                // the system says a rationale should be shown.
                if (!retrySetting && SdkManager.getInstance().isRequestPermissionRetry()) {
                    boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (showRationale) {
                        String contents = activity.getString(R.string.netease_mpay_oversea__permission_rationale);
                        String label = activity.getString(R.string.netease_mpay_oversea__permission_granted);
                        DialogHelper.createDialog(activity, contents, label, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestPermission();
                                // The request answers asynchronously, so the flag is set right
                                // after the call.
                                retrySetting = true;
                            }
                        }, activity.getString(R.string.netease_mpay_oversea__confirm_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (null != callback) {
                                    callback.onResult(false);
                                }

                                activity.finish();
                            }
                        }).show();
                        // Returns without finishing so the page stays open while the retry runs.
                        return;
                    }
                }

                // A denial without a retry shows the rationale as a toast and reports false.
                Toast.makeText(activity, activity.getString(R.string.netease_mpay_oversea__permission_rationale), Toast.LENGTH_LONG).show();
                if (null != callback) {
                    callback.onResult(false);
                }
            }
        } else if (null != callback) {
            // A result for any other request code reports false.
            callback.onResult(false);
        }

        // Every path that reaches this point clears the flag and closes the page.
        retrySetting = false;
        activity.finish();
    }

    public static void start(Activity activity, PermissionCallback cb) {
        Intent intent = new Intent();
        if (cb != null) {
            // The callback's hashCode is both the map key and the "callback_id" extra that
            // onCreate reads back.
            callbacks.put(cb.hashCode(), cb);
            intent.putExtra("callback_id", cb.hashCode());
        }
        ActivityLauncher.startForResult(activity, 20, intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            retrySetting = savedInstanceState.getBoolean("RETRY_SETTING", false);
        }

        // -1 means no callback id was passed.
        int id = activity.getIntent().getIntExtra("callback_id", -1);
        if (id != -1) {
            callback = callbacks.get(id);
        }

        accountId = SdkManager.getInstance().getGameId();


        String contents = activity.getString(R.string.netease_mpay_oversea__permission_rationale);
        String label = activity.getString(R.string.netease_mpay_oversea__confirm_sure);
        DialogHelper.createPlainDialog(activity, contents, label, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The bind state is cached per game id, which onCreate stored in accountId.
                BindStateRepository bindStateRepository = new BindStateRepository(activity, accountId);
                BindState bindState = bindStateRepository.getBindState();
                // Copies the tips flag from the settings, marks the state as checked, and saves
                // it. hasRequestPermission then becomes true, so GuestLogin.launch skips this page
                // later.
                bindState.enabled = SdkManager.getSettings().guestBindTipsEnabled;
                bindState.checked = true;
                bindStateRepository.saveBindState(bindState);
                SdkManager.getSettings().hasRequestPermission = bindState.checked;
                // The system request is made only after the user dismisses the explanation dialog.
                requestPermission();
            }
        }).show();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        if (savedInstanceState == null) {
            return;
        }

        // The flag is saved so that a recreated page still knows a retry is running. It is read
        // back in both onCreate and onRestoreInstanceState.
        savedInstanceState.putBoolean("RETRY_SETTING", retrySetting);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState == null) {
            return;
        }

        retrySetting = savedInstanceState.getBoolean("RETRY_SETTING", false);
    }

    @Override
    public void onResume() {
        // Does nothing until a retry has been sent, so the first resume after the page opens
        // returns here.
        if (!retrySetting) {
            return;
        }

        if (null != callback) {
            // Reports whether the permission is held now, not the contents of the grant array.
            callback.onResult(ActivityUtils.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE));
        }
        activity.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A page recreated on rotation reads the callback again, so it is let go only at the end.
        if (activity.isFinishing() && null != callback) {
            callbacks.remove(callback.hashCode());
        }
    }

    public interface PermissionCallback {
        void onResult(boolean granted);
    }
}
