/*
 * Connects a host app to a GM web page and a floating menu button. It gets a token through the
 * supplied ITokenRequest, stores the answer in a DataManager and opens a webview activity with a
 * URL built from it. openGMPage and requestMenus record what to do once setGenTokenResponse
 * arrives, show a loading dialog and call doRequest. setGenTokenResponse stores the JSON on a
 * worker thread, then opens the page or expands the float window on the UI thread and clears the
 * pending action. setTokenRequest is needed first, because doRequest is called on it.
 */
package com.netease.unisdk.gmbridge5;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;

import com.netease.ntunisdk.util.cutout.CutoutUtil;
import com.netease.unisdk.gmbridge5.activity.GMWebviewActivity;
import com.netease.unisdk.gmbridge5.activity.GMWebviewActivityEx;
import com.netease.unisdk.gmbridge5.data.DataManager;
import com.netease.unisdk.gmbridge5.data.I18nManager;
import com.netease.unisdk.gmbridge5.log.NgLog;
import com.netease.unisdk.gmbridge5.task.TaskExecutor;
import com.netease.unisdk.gmbridge5.view.FloatWindow;
import com.netease.unisdk.gmbridge5.view.LoadingDialog;

import org.json.JSONArray;
import org.json.JSONObject;

public class GmBridge {

    private static final String TAG = "gm_bridge";

    /**
     * Codes for mTodoAfterSetGenTokenResponse that tell setGenTokenResponse what to do next; 0
     * means nothing is pending.
     */
    private static final int SHOW_MENUS_AFTER_SETGENTOKENRESPONSE = 1;
    private static final int OPEN_PAGE_AFTER_SETGENTOKENRESPONSE = 2;

    private ITokenRequest mTokenRequest;
    private Context mContext;
    private LoadingDialog mLoadingDialog;
    private DataManager mDataManager;
    public static IWebCloseListener sWebCloseListener;

    private FloatWindow mFloatWindow;
    /**
     * Visibility the host asked for, kept so that sdkOnResume reshows the button only if it was
     * not hidden through setFloatBtnVisible(false).
     */
    private boolean mVisible = true;

    /**
     * Set while a token response is being stored on a worker thread; volatile so that the polling
     * loop in openGMPage, on another thread, sees the change.
     */
    private volatile boolean mSetGenTokenResponsing;
    private int mTodoAfterSetGenTokenResponse;

    /**
     * Last refer passed to openGMPage, used again to open the page once a token arrives.
     */
    private String mRefer;

    public GmBridge(Context context) {
        mContext = context;
        // Sets up the worker pool that the background tasks in this class run on; destroy shuts it
        // down.
        TaskExecutor.init(2, 5, 0);
        mDataManager = new DataManager(mContext);
    }

    public void sdkOnResume() {
        if (mFloatWindow != null && mVisible) {
            mFloatWindow.show();
        }
    }

    public void sdkOnPause() {
        if (mFloatWindow != null) {
            mFloatWindow.hide();
        }
    }

    public void setDebug(boolean debug) {
        NgLog.setDebug(debug);
    }

    public void setTokenRequest(final ITokenRequest tokenRequest) {
        mTokenRequest = tokenRequest;
    }

    public void setWebCloseListener(IWebCloseListener listener) {
        sWebCloseListener = listener;
    }

    public void setRoleId(String roleId) {
        mDataManager.setRoleId(roleId);
    }

    public void setGenTokenResponse(final String json) {
        // The dialog shown while waiting for the token is dismissed as soon as the answer arrives,
        // before the answer is stored.
        hideLoadingDialog();
        TaskExecutor.executeTask(new Runnable() {
            @Override
            public void run() {
                // The flag brackets storing, so an openGMPage running at the same time waits
                // instead of building its URL from data still being stored.
                mSetGenTokenResponsing = true;
                mDataManager.setGenTokenResponse(json);
                mSetGenTokenResponsing = false;
                // For example, openGMPage("help") with no URL yet sets the code to 2, so the page
                // is opened here with mRefer once the token is stored.
                if (mTodoAfterSetGenTokenResponse == OPEN_PAGE_AFTER_SETGENTOKENRESPONSE) {
                    TaskExecutor.runTaskOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            openGMPage(mRefer);
                        }
                    });
                } else if (mTodoAfterSetGenTokenResponse == SHOW_MENUS_AFTER_SETGENTOKENRESPONSE && mFloatWindow != null) {
                    TaskExecutor.runTaskOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mFloatWindow.showExpandLayout();
                        }
                    });
                }

                // Reset so that a later response with no request pending triggers nothing.
                mTodoAfterSetGenTokenResponse = 0;
            }
        });
    }

    public void openGMPage(final String refer) {
        NgLog.d(TAG, "ntOpenGMPage : " + refer);
        final boolean hasCutout = CutoutUtil.hasCutout((Activity) mContext);
        NgLog.d(TAG, "hasCutout : " + hasCutout);

        mRefer = refer;

        // A full http or https address is opened directly, without waiting for a token.
        if (!TextUtils.isEmpty(refer) && refer.startsWith("http")) {
            gotoGMWebviewActivity(refer, hasCutout);
            return;
        }

        TaskExecutor.executeTask(new Runnable() {
            @Override
            public void run() {
                // wait until a pending token response has been stored
                while (mSetGenTokenResponsing) {
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // An empty URL means there is no usable token data yet, so a token is requested
                // and the page opens later from setGenTokenResponse.
                final String url = mDataManager.getWholeUrl(refer);

                if (TextUtils.isEmpty(url)) {
                    mTodoAfterSetGenTokenResponse = OPEN_PAGE_AFTER_SETGENTOKENRESPONSE;
                    showLoadingDialog();

                    mTokenRequest.doRequest();
                } else {
                    TaskExecutor.runTaskOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            gotoGMWebviewActivity(url, hasCutout);
                        }
                    });
                }
            }
        });
    }

    private void gotoGMWebviewActivity(String url, boolean hasCutout) {
        // On Android 8.0, with an app targeting 8.1 or higher, the Ex activity is used; every
        // other combination uses the plain activity.
        int targetSdkVersion = mContext.getApplicationInfo().targetSdkVersion;
        Intent intent;
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && targetSdkVersion >= Build.VERSION_CODES.O_MR1) {
            intent = new Intent(mContext, GMWebviewActivityEx.class);
        } else {
            intent = new Intent(mContext, GMWebviewActivity.class);
        }
        intent.putExtra("GM_WEBVIEW_URL", url);
        intent.putExtra("GM_HASCUTOUT", hasCutout);
        mContext.startActivity(intent);

        // Clears any loading dialog once the webview has been launched.
        hideLoadingDialog();
    }

    public void setFloatBtnVisible(final boolean visible) {
        // Stored before posting, so that sdkOnResume honours the new choice straight away.
        mVisible = visible;
        TaskExecutor.runTaskOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The float window is created lazily, on the UI thread, the first time visibility
                // is set.
                if (mFloatWindow == null) {
                    mFloatWindow = new FloatWindow(mContext, GmBridge.this, Gravity.BOTTOM | Gravity.LEFT);
                }

                if (visible) {
                    mFloatWindow.show();
                } else {
                    mFloatWindow.hide();
                }
            }
        });
    }

    public void receiveMessage(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }

        // Showing the button also creates the float window that the red-dot update below draws on.
        setFloatBtnVisible(true);

        try {
            JSONObject jsonObject = new JSONObject(msg);
            // Accepts either a batch {"msgs":[{"menu_id":...},...]} or a single {"menu_id":...};
            // array entries that are not objects are skipped.
            JSONArray jsonArray = jsonObject.optJSONArray("msgs");
            if (jsonArray != null) {
                int len = jsonArray.length();
                for (int i = 0; i < len; i++) {
                    JSONObject object = jsonArray.optJSONObject(i);
                    if (object != null) {
                        mDataManager.addRedIds(object.optString("menu_id"));
                    }
                }
            } else {
                String menuId = jsonObject.optString("menu_id");
                mDataManager.addRedIds(menuId);
            }
            TaskExecutor.runTaskOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mFloatWindow.showRed(mDataManager.getRedIds());
                }
            });
        } catch (Exception e) {
            NgLog.e(TAG, "ntReceiveMessage error : " + e.getMessage());
        }
    }

    public void destroy() {
        NgLog.d(TAG, "destroy ##");
        hideLoadingDialog();

        Activity webActivity = GMWebviewActivity.getInstance();
        if (webActivity != null) {
            webActivity.finish();
        }
        // Shuts down the worker pool that the constructor set up.
        TaskExecutor.shutdown();
    }

    public DataManager getDataManager() {
        return mDataManager;
    }

    public FloatWindow getFloatWindow() {
        return mFloatWindow;
    }

    public void requestMenus() {
        // Unlike openGMPage, this always requests a new token; the menu expands from
        // setGenTokenResponse.
        mTodoAfterSetGenTokenResponse = SHOW_MENUS_AFTER_SETGENTOKENRESPONSE;
        showLoadingDialog();
        mTokenRequest.doRequest();
    }

    private void showLoadingDialog() {
        TaskExecutor.runTaskOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mLoadingDialog == null) {
                    mLoadingDialog = new LoadingDialog(mContext);
                }
                mLoadingDialog.show();
            }
        });
    }

    private void hideLoadingDialog() {
        // Checked again on the UI thread, because an earlier posted hide may already have cleared
        // the dialog.
        if (mLoadingDialog != null) {
            TaskExecutor.runTaskOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mLoadingDialog != null) {
                        mLoadingDialog.destroy();
                        mLoadingDialog = null;
                    }
                }
            });
        }
    }

    public void setLanguage(final String language) {
        TaskExecutor.executeTask(new Runnable() {
            @Override
            public void run() {
                // Language data is loaded on a worker thread.
                I18nManager.loadData(mContext, language);
            }
        });
    }
}
