/*
 * Runs a WebView screen that loads the URL passed in the GM_WEBVIEW_URL extra and links that page
 * to native features. The page asks for native work by navigating to special URLs, which
 * shouldOverrideUrlLoading and interceptUrl consume, and native code answers by calling a named
 * page function through jsCallback. Image selection goes through showImgPickDialog to the camera
 * or gallery. It ends either in an ImgManager upload (URL-triggered flow) or in a file URI handed
 * back to an HTML file input (WebChromeClient flow), with mPickImgByHtml choosing between the two.
 * A top or right navigation bar is chosen from the static GmSettings.ORIENTATION, which this class
 * both reads and rewrites, and from the screen's shape.
 */
package com.netease.unisdk.gmbridge5.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.unisdk.gmbridge5.GmBridge;
import com.netease.unisdk.gmbridge5.GmSettings;
import com.netease.unisdk.gmbridge5.data.I18nInfo;
import com.netease.unisdk.gmbridge5.data.I18nManager;
import com.netease.unisdk.gmbridge5.device.BatteryInfo;
import com.netease.unisdk.gmbridge5.device.DeviceInfo;
import com.netease.unisdk.gmbridge5.device.DeviceUtil;
import com.netease.unisdk.gmbridge5.imgupload.IUploadFinishListener;
import com.netease.unisdk.gmbridge5.imgupload.ImgManager;
import com.netease.unisdk.gmbridge5.imgupload.UploadInfo;
import com.netease.unisdk.gmbridge5.log.NgLog;
import com.netease.unisdk.gmbridge5.provider.GmFileProvider;
import com.netease.unisdk.gmbridge5.receiver.BatteryReceiver;
import com.netease.unisdk.gmbridge5.receiver.IBatteryChangeListener;
import com.netease.unisdk.gmbridge5.utils.FileUtil;
import com.netease.unisdk.gmbridge5.utils.PermissionUtil;
import com.netease.unisdk.gmbridge5.utils.UriUtil;
import com.netease.unisdk.gmbridgelib.R;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class GMWebviewActivity extends Activity {

    /**
     * 启动GMWebviewActivity的intent中包含此name-value，表示webview的url
     */
    public static final String GM_WEBVIEW_URL = "GM_WEBVIEW_URL";

    /**
     * 启动GMWebviewActivity的intent中包含此name-value，表示是否有刘海屏
     */
    public static final String GM_HASCUTOUT = "GM_HASCUTOUT";

    private static final String TAG = "gm_bridge";

    /**
     * The gallery and camera codes lead to startUpload for the URL-triggered upload, and the _HTML
     * codes lead to uploadResultMessage to answer an HTML file input. capture and pick choose
     * between each pair by mPickImgByHtml, and onActivityResult dispatches on them.
     */
    public static final int REQUEST_CODE_PICK_FROM_ALBUM = 323;
    public static final int REQUEST_CODE_PICK_FROM_CAMERA = 324;
    public static final int REQUEST_CODE_PICK_FROM_ALBUM_HTML = 325;
    public static final int REQUEST_CODE_PICK_FROM_CAMERA_HTML = 326;
    /**
     * Tags the CAMERA permission request so that onRequestPermissionsResult reacts only to this
     * request.
     */
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 327;

    /**
     * 屏幕宽度
     */
    private int mScreenWidth;
    /**
     * 屏幕高度
     */
    private int mScreenHeight;
    /**
     * webview 容器
     */
    private RelativeLayout mContentView;
    /**
     * webview
     */
    private WebView mWebView;
    /**
     * 视频控件
     */
    private FrameLayout mFullscreenVideoView;
    /**
     * WebView当前的加载的url
     */
    private String mCurPageUrl;
    /**
     * 相机拍照时保存图片路径
     *
     * @see #mPickImgByHtml
     */
    private String mCameraImgPath;
    /**
     * 页面上传图片的url
     */
    private String mRemoteUrl;
    /**
     * Pending callback from the openFileChooser overloads. uploadResultMessage answers it only
     * when mUploadMessageAboveL is null, then clears it.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Pending callback from onShowFileChooser. uploadResultMessage prefers it, answers with a
     * one-element array or null, and clears it so it is answered at most once.
     */
    private ValueCallback<Uri[]> mUploadMessageAboveL;
    /**
     * html标签启动上传时，在选择图片完成后，根据此标志调用{@link #uploadResultMessage(Intent)}
     */
    private boolean mPickImgByHtml;
    /**
     * webview全屏播放模式flag
     */
    private boolean mFullscreenVideoViewShowing;
    /**
     * Set by onShowCustomView and told that the custom view is gone in showWebView.
     */
    private WebChromeClient.CustomViewCallback mCustomViewCallback;
    /**
     * First battery reading from the receiver, null until it arrives; until then the csa/info
     * reply keeps whatever battery fields DeviceUtil produced.
     */
    private BatteryInfo mBatteryInfo;
    /**
     * Non-null only while waiting for the first battery broadcast. It unregisters itself on that
     * broadcast, and onDestroy unregisters it if it is still waiting.
     */
    private BatteryReceiver mBatteryReceiver;
    /**
     * Localized strings for dialogs and toasts; when null, each caller falls back to the app's
     * string resources.
     */
    private I18nInfo mI18n;
    /**
     * 刷新按钮点击事件触发之后的旋转动画
     */
    private RotateAnimation mRefreshRotateAnimation;
    /**
     * 是否有刘海屏
     */
    private boolean mHascutout;
    /**
     * 当前上传图片的dialog是否点击了选项执行了相应操作，
     * 用于在dialog消失时判断是否需要结束h5文件选择回调
     */
    private boolean mImgPickDialogOnClick;
    /**
     * Scroll offsets keyed by page URL. They are saved in shouldOverrideUrlLoading when leaving a
     * page and replayed in onPageFinished when that URL loads again. Only positive offsets are
     * stored, so scrolling back to zero later leaves an older entry in place. Both maps are
     * emptied in onDestroy.
     */
    private Map<String, Integer> mPagescrollXMap = new HashMap<String, Integer>();
    private Map<String, Integer> mPagescrollYMap = new HashMap<String, Integer>();
    /**
     * 当前打开的GMWebviewActivity
     */
    private static GMWebviewActivity sInstance;
    /**
     * 是否触发了pause
     */
    private boolean mOnPause;
    /**
     * Two alternative bars holding the same four buttons. One is visible at a time, except during
     * fullscreen video, where hideNavigationBar hides both.
     */
    private RelativeLayout mTopNavigationBar;
    private RelativeLayout mRightNavigationBar;

    /**
     * @return 当前打开的GMWebviewActivity
     */
    public static GMWebviewActivity getInstance() {
        // Returns the most recently created instance, or null once an instance has run onDestroy.
        return sInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Published before any setup, so getInstance callers see this activity as soon as onCreate
        // begins.
        sInstance = this;

        Intent intent = getIntent();
        // A missing extra means no cutout, so initWebView adds no margins.
        mHascutout = intent.getBooleanExtra(GM_HASCUTOUT, false);

        // GMWebviewActivityEx instances skip every explicit orientation request in this class:
        // here, around fullscreen video, and in csa/set_screen_orientation.
        if (!(this instanceof GMWebviewActivityEx)) {
            setScreenOrientation();
        }

        mI18n = I18nManager.getI18nInfo();
        // Screen size is sampled here. csa/set_window_size scales against these values, and only
        // showWebView refreshes them afterwards.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
        setContentView(R.layout.uni_gm_web_act);

        mTopNavigationBar = (RelativeLayout) findViewById(R.id.top_navigation_bar);
        mRightNavigationBar = (RelativeLayout) findViewById(R.id.right_navigation_bar);
        mContentView = (RelativeLayout) findViewById(R.id.content_view);
        mFullscreenVideoView = (FrameLayout) findViewById(R.id.full_video);
        initNavigationView();

        // A configured portrait value wins outright. Otherwise the manifest orientation of this
        // activity replaces the shared GmSettings.ORIENTATION, which video exit and
        // set_screen_orientation later restore or test.
        if (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT == GmSettings.ORIENTATION ||
                ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT == GmSettings.ORIENTATION) {
            showTopNavigationBar();
        } else {
            GmSettings.ORIENTATION = getScreenOrientation();
            NgLog.d(TAG, "orientation : " + GmSettings.ORIENTATION);

            if (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT == GmSettings.ORIENTATION ||
                    ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT == GmSettings.ORIENTATION) {
                showTopNavigationBar();
            } else if (ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED == GmSettings.ORIENTATION) {
                if (mScreenWidth > mScreenHeight) {
                    showRightNavigationBar();
                } else {
                    showTopNavigationBar();
                }
            } else {
                // Every other fixed orientation value uses the right bar.
                showRightNavigationBar();
            }
        }

        // Creates and loads the WebView once the layout and bars exist. Until this runs, the bar
        // handlers and jsCallback skip their WebView work because mWebView is null.
        initWebView();
        registerBatteryReceiver();

        //键盘弹出时隐藏右侧关闭按钮，收起时显示
        AndroidBug5497Workaround.assistActivity(this, new KeyboardListener() {
            @Override
            public void up() {
                ((ImageView) findViewById(R.id.r_close)).setVisibility(View.GONE);
            }

            @Override
            public void down() {
                ((ImageView) findViewById(R.id.r_close)).setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Only the two portrait settings force an orientation; any other value leaves the manifest's
     * orientation in effect.
     */
    private void setScreenOrientation() {
        if (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT == GmSettings.ORIENTATION) {
            //竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT == GmSettings.ORIENTATION) {
            //反 竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        }
    }

    /**
     * Reads the screenOrientation declared for this activity in the manifest; any lookup failure
     * yields 0.
     */
    private int getScreenOrientation() {
        try {
            ActivityInfo activityInfo =
                    getPackageManager().getActivityInfo(getComponentName(), 0);
            return activityInfo.screenOrientation;
        } catch (Exception e) {
            return 0;
        }
    }


    /**
     * Wires both bars the same way, so the top (t_) and right (r_) buttons behave identically
     * whichever bar is shown.
     */
    private void initNavigationView() {
        ImageView tcloseIv = (ImageView) findViewById(R.id.t_close);
        ImageView tbackIv = (ImageView) findViewById(R.id.t_back);
        ImageView tforwardIv = (ImageView) findViewById(R.id.t_forward);
        ImageView trefreshIv = (ImageView) findViewById(R.id.t_refresh);
        initNavigationItem(tcloseIv, tbackIv, tforwardIv, trefreshIv);

        ImageView rcloseIv = (ImageView) findViewById(R.id.r_close);
        ImageView rbackIv = (ImageView) findViewById(R.id.r_back);
        ImageView rforwardIv = (ImageView) findViewById(R.id.r_forward);
        ImageView rrefreshIv = (ImageView) findViewById(R.id.r_refresh);
        initNavigationItem(rcloseIv, rbackIv, rforwardIv, rrefreshIv);
    }

    /**
     * A view may be absent from the layout, so each listener is attached only when its view was
     * found. Each button first tells the page what was pressed through a gmbridge_ callback, then
     * acts.
     */
    private void initNavigationItem(ImageView closeIv, ImageView backIv, ImageView forwardIv, final ImageView refreshIv) {
        if (closeIv != null) {
            closeIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jsCallback("", "gmbridge_close");
                    //延迟100毫秒后关闭
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 100);
                }
            });
        }
        if (backIv != null) {
            backIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The page is notified even when there is no history; goBack runs only when
                    // canGoBack is true. The forward button below follows the same pattern.
                    jsCallback("", "gmbridge_back");
                    if (mWebView != null && mWebView.canGoBack()) {
                        mWebView.goBack();
                    }
                }
            });
        }
        if (forwardIv != null) {
            forwardIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jsCallback("", "gmbridge_forward");
                    if (mWebView != null && mWebView.canGoForward()) {
                        mWebView.goForward();
                    }
                }
            });
        }

        if (refreshIv != null) {
            refreshIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A non-null animation means a reload is still in progress, so repeated taps
                    // are ignored until onPageFinished clears it.
                    if (mRefreshRotateAnimation != null) {
                        return;
                    }

                    jsCallback("", "gmbridge_refresh");

                    mRefreshRotateAnimation = new RotateAnimation(0f, 360f,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    mRefreshRotateAnimation.setDuration(1000);
                    mRefreshRotateAnimation
                            .setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation anim) {
                                }

                                @Override
                                public void onAnimationEnd(Animation anim) {
                                    // Restarting on each end makes the one-second spin repeat
                                    // until onPageFinished cancels it and sets the field to null.
                                    if (mRefreshRotateAnimation != null) {
                                        refreshIv.startAnimation(mRefreshRotateAnimation);
                                    }
                                }

                                @Override
                                public void onAnimationRepeat(Animation anim) {
                                }

                            });
                    refreshIv.setAnimation(mRefreshRotateAnimation);
                    refreshIv.startAnimation(mRefreshRotateAnimation);

                    // The reload's onPageFinished stops the spin, so the icon keeps turning for as
                    // long as the page takes to load.
                    if (mWebView != null) {
                        mWebView.reload();
                    }
                }
            });
        }
    }

    private void showTopNavigationBar() {
        mTopNavigationBar.setVisibility(View.VISIBLE);
        mRightNavigationBar.setVisibility(View.GONE);
    }

    private void showRightNavigationBar() {
        mTopNavigationBar.setVisibility(View.GONE);
        mRightNavigationBar.setVisibility(View.VISIBLE);
    }

    /**
     * Used only while a fullscreen custom view is shown; showWebView brings back one bar
     * afterwards.
     */
    private void hideNavigationBar() {
        mTopNavigationBar.setVisibility(View.GONE);
        mRightNavigationBar.setVisibility(View.GONE);
    }

    /**
     * ACTION_BATTERY_CHANGED is a sticky broadcast, so registering normally delivers the current
     * state at once. The listener unregisters after the first delivery, keeping a single snapshot
     * rather than tracking changes. Any earlier receiver is unregistered first, so a second call
     * never leaves two registered.
     */
    private void registerBatteryReceiver() {
        //unregister before register
        if (mBatteryReceiver != null) {
            unregisterReceiver(mBatteryReceiver);
            mBatteryReceiver = null;
        }

        //now register
        mBatteryReceiver = new BatteryReceiver(new IBatteryChangeListener() {
            @Override
            public void onBatteryChanged(BatteryInfo batteryInfo) {
                //unregister after receive
                if (mBatteryReceiver != null) {
                    unregisterReceiver(mBatteryReceiver);
                    mBatteryReceiver = null;
                }

                //save
                NgLog.d(TAG, batteryInfo.toString());
                // Stored for the csa/info reply in interceptUrl, which copies the level and status
                // into the device info.
                mBatteryInfo = batteryInfo;
            }
        });
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(mBatteryReceiver, intentFilter);
    }

    private void initWebView() {
        mWebView = (WebView) findViewById(R.id.web);

        // On a cutout screen the content container gets 90-pixel margins. They go on the left and
        // right when GmSettings.ORIENTATION is 0, 6 or 8, and on the top and bottom for any other
        // value. The existing layout params are edited in place during onCreate.
        if(mHascutout){
            RelativeLayout contentRl = (RelativeLayout) findViewById(R.id.content_view);
            FrameLayout.LayoutParams contentLayoutParams = (FrameLayout.LayoutParams) contentRl.getLayoutParams();
            if(GmSettings.ORIENTATION == 0 ||GmSettings.ORIENTATION == 6||GmSettings.ORIENTATION == 8){
                contentLayoutParams.rightMargin = 90;
                contentLayoutParams.leftMargin = 90;
            }else{
                contentLayoutParams.topMargin = 90;
                contentLayoutParams.bottomMargin = 90;
            }
        }

        //下载监听，处理文件下载
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                NgLog.d(TAG, "onDownloadStart : " + url);
                NgLog.d(TAG, "userAgent : " + userAgent);
                NgLog.d(TAG, "contentDisposition : " + contentDisposition);
                NgLog.d(TAG, "mimetype : " + mimetype);
                NgLog.d(TAG, "contentLength : " + contentLength);

                // Downloads are not handled in the WebView; the URL is handed to an external
                // activity that can view it.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        });
        //设置属性
        WebSettings webSettings = mWebView.getSettings();
        // JavaScript must stay enabled, because jsCallback and every gmbridge_ notification run as
        // page scripts.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        // Lets page media start without a tap; the call is made only from API 17 up.
        if (Build.VERSION.SDK_INT >= 17) {
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
        webSettings.setSupportZoom(true);//允许放大缩小
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setLightTouchEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        webSettings.setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                NgLog.d(TAG, "onPageStarted : " + url);

                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                NgLog.d(TAG, "onPageFinished : " + url);

                // Any page finish, not only a refresh, stops and discards the refresh spin, which
                // also re-enables the refresh button.
                if (mRefreshRotateAnimation != null) {
                    mRefreshRotateAnimation.cancel();
                    mRefreshRotateAnimation = null;
                }

                // Recorded as the key under which shouldOverrideUrlLoading saves this page's
                // scroll position before leaving it.
                mCurPageUrl = url;

                // Replays offsets saved when this URL was last left. scrollBy is relative, so the
                // offset is applied from wherever the new load starts.
                if (mPagescrollXMap.containsKey(url)) {
                    int x = mPagescrollXMap.get(url);
                    if (x > 0) {
                        NgLog.d(TAG, "scrollBy [%d,0]", x);
                        mWebView.scrollBy(x, 0);
                    }
                }
                if (mPagescrollYMap.containsKey(url)) {
                    int y = mPagescrollYMap.get(url);
                    if (y > 0) {
                        NgLog.d(TAG, "scrollBy [0,%d]", y);
                        mWebView.scrollBy(0, y);
                    }
                }

                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                NgLog.d(TAG, "shouldOverrideUrlLoading url >> %s", url);

                //特殊处理，跳转CC
                if (url.contains("action=cc://singlegame")) {
                    // If the checked app is not installed, false is returned and the URL loads in
                    // the WebView as usual. Otherwise the value of its action query parameter is
                    // launched as an intent and the WebView stays on the current page.
                    if (!isApplicationAvilible("com.netease.cc")) {
                        return false;
                    }

                    try {
                        String action = UriUtil.getQueryParameter(url, "action");

                        NgLog.d(TAG, "cc action = " + action);
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(action));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    } catch (Exception e) {
                        NgLog.w(TAG, "open cc Exception : " + e.getMessage());
                    }
                    return true;
                }

                //特殊处理，打开applinks
                if (url.contains("neteasegl://applinks")) {
                    try {
                        // Matching URLs are always consumed, even when starting the activity
                        // fails; the failure is only logged.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    } catch (Exception e) {
                        NgLog.w(TAG, "open dashen Exception : " + e.getMessage());
                    }
                    return true;
                }

                // Native bridge URLs are consumed; anything else loads normally in the WebView.
                boolean isIntercept = interceptUrl(url);

                //url 不一样了，需要记录scroll情况，稍后用
                if (!isIntercept && !url.equals(mCurPageUrl)) {
                    // Saves the current page's offsets only for a real navigation to a different
                    // URL, so onPageFinished can restore them if that page loads again.
                    // Intercepted bridge URLs leave the page in place and save nothing.
                    int x = mWebView.getScrollX();
                    if (x > 0) {
                        mPagescrollXMap.put(mCurPageUrl, x);
                    }
                    int y = mWebView.getScrollY();
                    if (y > 0) {
                        mPagescrollYMap.put(mCurPageUrl, y);
                    }
                }

                return isIntercept;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            // Swaps the WebView for the player's custom view in mFullscreenVideoView and hides
            // both bars. The flag set below makes onConfigurationChanged leave the bars and the
            // page alone while video is up. Half a second later the orientation is freed to follow
            // the sensor, except in GMWebviewActivityEx.
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                NgLog.d(TAG, " onShowCustomView");
                mWebView.setVisibility(View.GONE);
                mFullscreenVideoView.setVisibility(View.VISIBLE);
                mFullscreenVideoView.addView(view);
                mCustomViewCallback = callback;
                //隐藏自定义导航栏
                hideNavigationBar();
                mFullscreenVideoViewShowing = true;

                if (!(GMWebviewActivity.this instanceof GMWebviewActivityEx)) {
                    int delay = 500;
                    mWebView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        }
                    }, delay);
                }
            }

            // Restores the WebView and a bar through showWebView. After 500 ms it re-requests
            // GmSettings.ORIENTATION, which onCreate or csa/set_screen_orientation may have
            // changed.
            @Override
            public void onHideCustomView() {
                NgLog.d(TAG, " onHideCustomView");
                showWebView();

                if (!(GMWebviewActivity.this instanceof GMWebviewActivityEx)) {
                    int delay = 500;
                    mWebView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setRequestedOrientation(GmSettings.ORIENTATION);
                        }
                    }, delay);
                }

                // Cleared after showWebView has picked the bar, so the configuration change caused
                // by the delayed orientation request is handled normally.
                mFullscreenVideoViewShowing = false;
            }

            //处理webview的上传图片事件
            private void openImageChooser() {
                // Marks the HTML flow, so capture and pick use the _HTML request codes. Dismissing
                // the dialog or refusing the permission then answers the page's callback with
                // null.
                mPickImgByHtml = true;
                showImgPickDialog();
            }

            // The three openFileChooser overloads all store the single-Uri callback and share one
            // chooser path with onShowFileChooser.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                NgLog.d(TAG, "openFileChooser");
                mUploadMessage = uploadMsg;
                openImageChooser();
            }

            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                NgLog.d(TAG, "openFileChooser,acceptType : " + acceptType);
                mUploadMessage = uploadMsg;
                openImageChooser();
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,
                                        String capture) {
                NgLog.d(TAG, "openFileChooser,capture: " + capture);
                mUploadMessage = uploadMsg;
                openImageChooser();
            }

            // Returning true means this code owns filePathCallback, so uploadResultMessage must
            // later call it, with null on cancel.
            @Override
            public boolean onShowFileChooser(WebView webView,
                                             ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                NgLog.d(TAG, "onShowFileChooser");
                mUploadMessageAboveL = filePathCallback;
                openImageChooser();
                return true;
            }
        });

        // The page loads only after both clients are installed, so its first navigations and file
        // inputs already reach the handlers above.
        String url = getIntent().getStringExtra(GM_WEBVIEW_URL);
        mWebView.loadUrl(url);
    }

    /**
     * Common exit from fullscreen video: it tells the player its view is gone and puts the WebView
     * back. It re-reads the screen size because the display may have rotated during playback, and
     * the bar then follows the new shape.
     */
    private void showWebView() {
        if (mCustomViewCallback != null)
            mCustomViewCallback.onCustomViewHidden();
        mWebView.setVisibility(View.VISIBLE);
        mFullscreenVideoView.removeAllViews();
        mFullscreenVideoView.setVisibility(View.GONE);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
        if (mScreenWidth > mScreenHeight) {
            showRightNavigationBar();
        } else {
            showTopNavigationBar();
        }
    }

    /**
     * 拦截页面发来的请求;
     *
     * @param url 请求链接，包含参数
     * @return true 请求被会拦截，否则不拦截
     */
    private boolean interceptUrl(String url) {
        // Matches are plain substring checks tried in order, so the first listed marker found
        // anywhere in the URL decides the action. Each recognized marker returns true, which keeps
        // the WebView on the current page; unknown URLs return false.
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        // 执行选择图片并上传操作
        if (url.contains("csa/upload/image")) {
            // The full URL is kept so startUpload can later build its UploadInfo from it. The
            // dialog here runs the non-HTML flow because mPickImgByHtml is not set on this path.
            mRemoteUrl = url;
            showImgPickDialog();
            return true;
        } else if (url.contains("csa/info")) {
            String callbackFunc = UriUtil.getQueryParameter(url, "callback");
            NgLog.d(TAG, "info callback = " + callbackFunc);

            // Battery fields are overwritten only once the one-shot reading has arrived. The JSON
            // goes to the page function named by the callback query parameter.
            DeviceInfo deviceInfo = DeviceUtil.getDeviceInfo(this);
            if (mBatteryInfo != null) {
                deviceInfo.batteryLevel = mBatteryInfo.batteryLevel;
                deviceInfo.batteryStatus = mBatteryInfo.batteryStatus;
            }
            String jsonStr = deviceInfo.toJson();
            jsCallback(jsonStr, callbackFunc);
            return true;
        } else if (url.contains("csa/start_record")) {
            // The recording and playback markers are consumed without any action, so such URLs
            // neither load nor trigger anything.
            return true;
        } else if (url.contains("csa/stop_record")) {
            return true;
        } else if (url.contains("csa/cancel_record")) {
            return true;
        } else if (url.contains("csa/play_record")) {
            return true;
        } else if (url.contains("csa/stop_play")) {
            return true;
        } else if (url.contains("csa/set_window_size")) {
            // w and h are screen fractions that default to 1.0 when missing or unparseable. For a
            // 1080x1920 screen, w=0.8 and h=0.5 give 864x960; the float products are truncated to
            // int.
            float wp = 1.0f;
            float hp = 1.0f;
            try {
                wp = Float.valueOf(UriUtil.getQueryParameter(url, "w"));
            } catch (Exception e) {
            }
            try {
                hp = Float.valueOf(UriUtil.getQueryParameter(url, "h"));
            } catch (Exception e) {
            }
            String align = UriUtil.getQueryParameter(url, "align");

            updateViewSizeAndPosition((int) (mScreenWidth * wp), (int) (mScreenHeight * hp), align);
            return true;
        } else if (url.contains("csa/play_video")) {
            // The link is opened by an external activity as video/mp4; the WebView itself does not
            // navigate.
            String link = UriUtil.getQueryParameter(url, "link");
            Uri uri = Uri.parse(link);
            Intent it = new Intent(Intent.ACTION_VIEW);
            it.setDataAndType(uri, "video/mp4");
            startActivity(it);
            return true;
        } else if (url.contains("//extend")) {
            NgLog.d(TAG, "extend func");
            int queryIndex = url.indexOf("?");
            String func = url.substring(url.indexOf("//extend") + 9, queryIndex >= 0 ? queryIndex : url.length());
            NgLog.d(TAG, "func : " + func);

            Uri uri = Uri.parse(url);
            String params = uri.getQueryParameter("params");
            NgLog.d(TAG, "params : " + params);

            try {
                // A missing params parameter becomes an empty string, which JSONObject rejects, so
                // that case also takes the JSONException fallback below.
                JSONObject json = new JSONObject(params == null ? "" : params);
                json.put("methodId", "gm" + func);
                String ss = json.toString();
                NgLog.d(TAG, "json : " + ss);

                SdkBase sdkBase = (SdkBase) SdkMgr.getInst();
                if (sdkBase != null) {
                    sdkBase.extendFuncCall(ss);
                }
            } catch (JSONException e) {
                // In the fallback, every query parameter is copied as a string field next to
                // methodId, so share?a=1&b=x sends a, b and methodId gmshare. Nothing is called
                // when there is no SdkMgr instance.
                try {
                    JSONObject json = new JSONObject();
                    json.put("methodId", "gm" + func);

                    Set<String> parameterNames = uri.getQueryParameterNames();
                    if (parameterNames != null && parameterNames.size() > 0) {
                        Iterator<String> it = parameterNames.iterator();
                        while (it.hasNext()) {
                            String key = it.next();
                            String value = uri.getQueryParameter(key);
                            json.put(key, value);
                        }
                    }

                    String ss = json.toString();
                    NgLog.d(TAG, "json : " + ss);

                    SdkBase sdkBase = (SdkBase) SdkMgr.getInst();
                    if (sdkBase != null) {
                        sdkBase.extendFuncCall(ss);
                    }
                } catch (Exception ee) {
                    NgLog.e(TAG, "extend func Exception : " + ee.getMessage());
                }
            }
            return true;
        } else if (url.contains("csa/market")) {
            // The url query parameter is opened by an external browsable viewer, as downloads are.
            String u = UriUtil.getQueryParameter(url, "url");

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setData(Uri.parse(u));
            startActivity(intent);

            return true;
        } else if (url.contains("csa/set_screen_orientation")) {
            // Orientation 1 turns a portrait setting into landscape, and 2 turns any non-portrait
            // setting into portrait; a request matching the current kind does nothing. The shared
            // setting is updated too, so later restores after video use the new value.
            // onConfigurationChanged reports with the same codes: 1 for landscape, 2 for portrait.
            if (!(this instanceof GMWebviewActivityEx)) {
                String orientation = UriUtil.getQueryParameter(url, "orientation");
                if ("1".equals(orientation)) {
                    if (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT == GmSettings.ORIENTATION
                            || ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT == GmSettings.ORIENTATION) {
                        //设置为横屏
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        GmSettings.ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    }
                } else if ("2".equals(orientation)) {
                    if (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT != GmSettings.ORIENTATION
                            && ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT != GmSettings.ORIENTATION) {
                        //设置为竖屏
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        GmSettings.ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    }
                }
            }

            return true;
        }
        return false;
    }

    /**
     * True when at least one installed activity answers ACTION_IMAGE_CAPTURE; this decides whether
     * the dialog offers the camera item.
     */
    private boolean hasCamera() {
        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);

        PackageManager pm = getPackageManager();
        List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
        return list.size() > 0;
    }

    /**
     * 弹出框选择图片，相机或者图库
     */
    private void showImgPickDialog() {
        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);

        // Item 0 is the gallery, and item 1, present only with a camera, is the camera, matching
        // the which values handled in the click listener. Labels come from mI18n when set,
        // otherwise from the first two entries of the resource array.
        String[] itemses = getResources().getStringArray(R.array.uni_gm_img_pick_dlg_items);
        CharSequence[] items = null;
        if (hasCamera()) {
            items = new CharSequence[2];
            if (mI18n != null) {
                //从生语言设置
                items[0] = mI18n.mASButtonTitleLibrary;
                items[1] = mI18n.mASButtonTitleCamera;
            } else {
                //本地决定语言设置
                items[0] = itemses[0];
                items[1] = itemses[1];
            }
        } else {
            //没有camera只显示图库选择
            items = new CharSequence[1];
            if (mI18n != null) {
                //从生语言设置
                items[0] = mI18n.mASButtonTitleLibrary;
            } else {
                //本地决定语言设置
                items[0] = itemses[0];
            }
        }

        dlgBuilder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0://select img from library
                        // The dismiss listener also fires after an item click. This flag tells it
                        // an action was chosen, so the page's file callback is left for the result
                        // path to answer.
                        mImgPickDialogOnClick = true;
                        pick();
                        break;
                    case 1://capture img
                        mImgPickDialogOnClick = true;
                        // With the camera permission granted, capture runs at once. Otherwise the
                        // rationale dialog or the system request is shown, and
                        // onRequestPermissionsResult continues the flow.
                        if (PermissionUtil.checkPermissions(GMWebviewActivity.this, Manifest.permission.CAMERA)) {
                            capture();
                        } else {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(GMWebviewActivity.this, Manifest.permission.CAMERA)) {
                                //申请权限弹窗
                                showPermissionRationaleDialog();
                            } else {
                                //直接请求camera权限
                                ActivityCompat.requestPermissions(GMWebviewActivity.this, new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSIONS_REQUEST_CODE);
                            }
                        }
                        break;
                }
            }
        });

        if (Build.VERSION.SDK_INT >= 17) {
            dlgBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Dismissing without choosing an item, by back or an outside tap, cancels the
                    // HTML file input with null. The builder's dismiss listener is set only from
                    // API 17 up.
                    if (mPickImgByHtml && !mImgPickDialogOnClick) {
                        //取消h5 文件选择回调
                        uploadResultMessage(null);
                    }
                }
            });
        }
        AlertDialog dialog = dlgBuilder.create();
        // An outside tap closes the dialog, which runs the dismiss listener above.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Explains the camera need before asking. Confirm issues the same permission request as the
     * pick dialog. Cancel shows a toast and, in the HTML flow, answers the file callback with null
     * so the page's input is not left waiting.
     */
    private void showPermissionRationaleDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        String msg = getResources().getString(R.string.need_camera_permission);
        String sure = getResources().getString(R.string.camera_permission_sure);
        String cancel = getResources().getString(R.string.camera_permission_cancel);

        if (mI18n != null) {
            msg = mI18n.mNeedCameraPermission;
            sure = mI18n.mFloatAlertOk;
            cancel = mI18n.mFloatAlertCancel;
        }

        builder.setMessage(msg)
                .setPositiveButton(sure, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ActivityCompat.requestPermissions(GMWebviewActivity.this, new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSIONS_REQUEST_CODE);
                    }
                })
                .setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String toastText;
                        if (mI18n != null) {
                            toastText = mI18n.mPermissionNotAvailable;
                        } else {
                            toastText = getResources().getString(R.string.permission_tip);
                        }
                        Toast.makeText(GMWebviewActivity.this, toastText, Toast.LENGTH_SHORT).show();
                        if (mPickImgByHtml) {
                            //取消h5 文件选择回调
                            uploadResultMessage(null);
                        }
                    }
                });

        builder.create().show();
    }

    /**
     * 拍照
     */
    private void capture() {
        // Chooses a file path for the photo and passes its URI as EXTRA_OUTPUT so the camera
        // writes there; mCameraImgPath keeps that path for the result. The request code marks the
        // flow. If no URI can be built, no camera is launched.
        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        mCameraImgPath = FileUtil.getImgSavePath(this);

        NgLog.d(TAG, "mCameraImgPath = " + mCameraImgPath);

        Uri capturedImgUri = getFileUri(mCameraImgPath);
        if (capturedImgUri != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, capturedImgUri);
            startActivityForResult(intent, mPickImgByHtml ? REQUEST_CODE_PICK_FROM_CAMERA_HTML : REQUEST_CODE_PICK_FROM_CAMERA);
        }
    }

    /**
     * 相册选取
     */
    private void pick() {
        // Gallery picker limited to images; the chosen URI comes back as the result intent's data.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, mPickImgByHtml ? REQUEST_CODE_PICK_FROM_ALBUM_HTML : REQUEST_CODE_PICK_FROM_ALBUM);
    }

    /**
     * 计算变更后的位置和尺寸
     */
    private void updateViewSizeAndPosition(int width, int height, String align) {
        //窗口大小变化时，容器变化
        FrameLayout.LayoutParams contentViewLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        //计算上下margin
        int tbMargin = (mScreenHeight - height) / 2;
        // The margins center the box vertically and place it horizontally by align. On a 1080x1920
        // screen with an 864x960 box, top and bottom are (1920-960)/2 = 480. Left align gives left
        // 0 and right 216, right align the reverse, and any other value gives 108 on each side.
        contentViewLayoutParams.topMargin = tbMargin;
        contentViewLayoutParams.bottomMargin = tbMargin;

        //计算左右margin
        if ("left".equals(align)) {
            contentViewLayoutParams.leftMargin = 0;
            contentViewLayoutParams.rightMargin = mScreenWidth - width;
        } else if ("right".equals(align)) {
            contentViewLayoutParams.rightMargin = 0;
            contentViewLayoutParams.leftMargin = mScreenWidth - width;
        } else {
            int lrMargin = (mScreenWidth - width) / 2;
            contentViewLayoutParams.leftMargin = lrMargin;
            contentViewLayoutParams.rightMargin = lrMargin;
        }

        // New params replace the container's old ones, including any cutout margins set in
        // initWebView.
        mContentView.setLayoutParams(contentViewLayoutParams);
    }

    /**
     * 执行js回调，回调函数会被拼成js函数调用
     *
     * @param param    拼在小括号中的参数，为空也需传入""
     * @param callback 最前端显示的js函数
     */
    public void jsCallback(String param, String callback) {
        // Does nothing before initWebView has run.
        if (mWebView == null) {
            return;
        }
        // Builds a call with the value as one single-quoted string argument: param "1" with
        // callback gmbridge_screen_changed becomes javascript:gmbridge_screen_changed('1').
        String url = String.format("javascript:%s('%s')", callback, param);
        NgLog.d(TAG, "call js  :  %s", url);

        // evaluateJavascript exists from API 19 and reports the script's result, which is only
        // logged. Older versions run the same javascript: URL through loadUrl.
        if (Build.VERSION.SDK_INT >= 19) {
            mWebView.evaluateJavascript(url, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    NgLog.d(TAG, "valuateJavascript  return  :  %s", s);
                }
            });
        } else {
            //低版本无法获取返回值
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_PERMISSIONS_REQUEST_CODE) {
            // Only the first result is read, since the request names only CAMERA. A refusal shows
            // a toast and, in the HTML flow, cancels the page's file callback.
            if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                capture();
            } else {
                String toastText;
                if (mI18n != null) {
                    toastText = mI18n.mPermissionNotAvailable;
                } else {
                    toastText = getResources().getString(R.string.permission_tip);
                }
                Toast.makeText(this, toastText, Toast.LENGTH_SHORT).show();
                if (mPickImgByHtml) {
                    //取消h5 文件选择回调
                    uploadResultMessage(null);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is only logged; each branch decides from the returned data or the saved
        // camera path.
        NgLog.d(TAG, "ntOnActivityResult requestCode = %d,resultCode = %d", requestCode, resultCode);
        // Each request code maps to one flow. A gallery result with no data intent is ignored, the
        // camera result uploads the saved path, and both _HTML codes answer the page's file input.
        // The HTML camera case passes null so that uploadResultMessage reads mCameraImgPath.
        if (REQUEST_CODE_PICK_FROM_ALBUM == requestCode) {
            //图库
            if (data != null) {
                Uri uri = data.getData();
                startUpload(uri);
            }
        } else if (REQUEST_CODE_PICK_FROM_CAMERA == requestCode) {
            //相机
            startUpload(mCameraImgPath);
        } else if (REQUEST_CODE_PICK_FROM_ALBUM_HTML == requestCode) {
            //html图库
            uploadResultMessage(data);
        } else if (REQUEST_CODE_PICK_FROM_CAMERA_HTML == requestCode) {
            //html相机
            uploadResultMessage(null);
        }
    }

    private void startUpload(Object uri) {
        // Only the URL-triggered flow sets mRemoteUrl, so without an earlier csa/upload/image
        // request nothing is uploaded.
        if (TextUtils.isEmpty(mRemoteUrl)) {
            return;
        }

        // UploadInfo is built from the saved request URL and supplies the page callback name. The
        // page first gets 'uploading', then the file id, or 'cancel' when no id came back.
        final UploadInfo upInfo = UploadInfo.obtain(mRemoteUrl);
        NgLog.d(TAG, upInfo.toString());
        //上传前执行一下js回调
        jsCallback("uploading", upInfo.callback);
        // The finish listener clears mCameraImgPath, so a later camera flow starts without a stale
        // path.
        ImgManager.uploadImg(this, upInfo, uri, new IUploadFinishListener() {
            @Override
            public void onFinish(String fid, String callback) {
                //上传结束后,重置当前相机拍照路径
                mCameraImgPath = null;

                //没有得到图片id时回调cancel
                if (TextUtils.isEmpty(fid)) {
                    jsCallback("cancel", callback);
                } else {
                    jsCallback(fid, callback);
                }
            }
        });
    }

    /**
     * 给 html上传/拍照 执行结果回调
     *
     * @param data 回调的时候携带的结果信息
     */
    private void uploadResultMessage(Intent data) {
        NgLog.d(TAG, "uploadResultMessage >> ");

        // A gallery result uses the URI in data. A null data intent, from the camera result or a
        // gallery pick that returned nothing, falls back to the saved camera path. Either source
        // goes through ImgManager.createSuitableImgFile, and its output path is wrapped by
        // getFileUri.
        String okPath = null;
        if (data != null) {
            Uri uri = data.getData();
            if (uri != null) {
                //处理后的图片路径
                okPath = ImgManager.createSuitableImgFile(this, uri, 2097152);
            }
        } else {
            if (!TextUtils.isEmpty(mCameraImgPath)) {
                //处理后的图片路径
                okPath = ImgManager.createSuitableImgFile(this, mCameraImgPath, 2097152);
            }
        }

        NgLog.d(TAG, "okPath : " + okPath);
        Uri okUri = null;
        // An empty processed path leaves okUri null, which the page receives as a cancelled
        // choice.
        if (!TextUtils.isEmpty(okPath)) {
            okUri = getFileUri(okPath);
        }

        // The array callback from onShowFileChooser takes precedence; null is sent when no image
        // came through.
        if (mUploadMessageAboveL != null) {
            if (okUri != null) {
                mUploadMessageAboveL.onReceiveValue(new Uri[]{okUri});
            } else {
                mUploadMessageAboveL.onReceiveValue(null);
            }
            mUploadMessageAboveL = null;
        } else {
            mUploadMessage.onReceiveValue(okUri);
            mUploadMessage = null;
        }

        //上传结束后,重置当前相机拍照路径
        mCameraImgPath = null;

        // Resetting both flags ends the HTML flow, so the next dialog starts fresh.
        mPickImgByHtml = false;
        mImgPickDialogOnClick = false;
    }

    /**
     * Builds a URI for a file. Below API 24 this is a file URI. From API 24 it is a content URI
     * from GmFileProvider with authority <package>.gmbridge.fileprovider, for example
     * com.example.game.gmbridge.fileprovider for package com.example.game, falling back to a file
     * URI if that throws or gives null. Returns null for an empty path or when every attempt
     * fails.
     */
    private Uri getFileUri(String fileAbsolutePath) {
        if (TextUtils.isEmpty(fileAbsolutePath)) {
            return null;
        }

        Uri result = null;
        File file = new File(fileAbsolutePath);

        if (Build.VERSION.SDK_INT < 24) {
            try {
                result = Uri.fromFile(file);
            } catch (Exception e) {
                NgLog.e(TAG, "fromFile Exception : " + e.getMessage());
            }
        } else {
            String authority = getPackageName() + ".gmbridge.fileprovider";
            NgLog.d(TAG, "authority = " + authority);

            try {
                result = GmFileProvider.getUriForFile(this, authority, file);
            } catch (Exception e) {
                NgLog.e(TAG, "getUriForFile Exception : " + e.getMessage());
            }

            if (result == null) {
                try {
                    result = Uri.fromFile(file);
                } catch (Exception e) {
                    NgLog.e(TAG, "fromFile Exception : " + e.getMessage());
                }
            }
        }

        return result;
    }

    @Override
    protected void onDestroy() {
        // A receiver still waiting for its first battery broadcast is unregistered before the
        // activity goes away.
        if (mBatteryReceiver != null) {
            unregisterReceiver(mBatteryReceiver);
            mBatteryReceiver = null;
        }

        // The close listener fires on every onDestroy, whatever ended the activity.
        if (GmBridge.sWebCloseListener != null) {
            GmBridge.sWebCloseListener.onWebClose();
        }

        mPagescrollXMap.clear();
        mPagescrollYMap.clear();

        super.onDestroy();

        // Cleared after super.onDestroy, so getInstance still returns this activity during
        // teardown.
        sInstance = null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        NgLog.d(TAG, "onConfigurationChanged : " + newConfig.orientation);

        // While fullscreen video shows, a rotation changes nothing: the bars stay hidden and the
        // page is not told. Otherwise portrait shows the top bar and reports 2, and landscape
        // shows the right bar and reports 1.
        if (!mFullscreenVideoViewShowing) {
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                showTopNavigationBar();
                jsCallback("2", "gmbridge_screen_changed");
            } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                showRightNavigationBar();
                jsCallback("1", "gmbridge_screen_changed");
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the WebView and tells the page through gmbridge_enterbackground; mOnPause records
        // this so onResume acts only after a real pause.
        if (mWebView != null) {
            mWebView.onPause();
            NgLog.d(TAG, "mWebView.onPause()");

            jsCallback("", "gmbridge_enterbackground");
            mOnPause = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first onResume after onCreate has no pause before it, so it sends no
        // gmbridge_onresume.
        if (mWebView != null && mOnPause) {
            mWebView.onResume();
            NgLog.d(TAG, "mWebView.onResume()");
            jsCallback("", "gmbridge_onresume");
            mOnPause = false;
        }
    }

    /**
     * Scans every installed package for an exact package-name match; returns false if the list is
     * null.
     */
    private boolean isApplicationAvilible(String appPackageName) {
        PackageManager packageManager = getPackageManager();
        // 获取所有已安装程序的包信息
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (appPackageName.equals(pn)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Receives up() and down() from the helper set up in onCreate; they hide and show the right
     * bar's close button.
     */
    public interface KeyboardListener {
        public void up();

        public void down();
    }
}
