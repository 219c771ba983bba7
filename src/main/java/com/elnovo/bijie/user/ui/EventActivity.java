/*
 * Shows an event page in a WebView and, under it, two counts fetched from the server: the user's
 * rewards and the user's invitations. onCreate finds the views, attaches click handlers, then runs
 * init. init configures the WebView, loads the event URL built from the server location, the fixed
 * event id and the stored user id, and starts both count requests. Each request handle is kept in
 * mHttpHandlerList so onDestroy can cancel them. The page calls back into native code through
 * AppJsInterface to open a share popup, while the Chrome client drives the progress bar and hides
 * the bottom bar once the WebView has history to go back to.
 */
package com.elnovo.bijie.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.elnovo.bijie.R;
import com.elnovo.bijie.common.BaseActivity;
import com.elnovo.bijie.common.config.API;
import com.elnovo.bijie.common.config.APPConfig;
import com.elnovo.bijie.common.config.SharedPreferencesManager;
import com.elnovo.bijie.common.utils.MyHttpUtils;
import com.elnovo.bijie.common.utils.ToastManager;
import com.elnovo.bijie.user.model.MyInvitationModel;
import com.elnovo.bijie.user.model.MyRewardModel;
import com.elnovo.bijie.user.view.SharePopupwindow;

import java.util.ArrayList;

/**
 * 活动详情
 */
public class EventActivity extends BaseActivity {
    /**
     * Name under which page JavaScript reaches the AppJsInterface object, e.g.
     * window.appJsInterface.share(...).
     */
    private static final String INTERFACE_NAME = "appJsInterface";
    /**
     * Event id sent in the page URL and in both count requests, so all three refer to the same
     * event.
     */
    private static final String EVENT_ID = "1";
    private WebView mWebView;
    /**
     * Handles of the requests started by getMyReward and getInvitation; the list is created in
     * init, and onDestroy's loop depends on that.
     */
    private ArrayList<HttpHandler<String>> mHttpHandlerList;
    private HttpUtils mHttpUtils;
    private Gson gson;
    private TextView mRewardTextView;
    private TextView mInvitationTextView;
    private View mBottomView;
    private View mBackView;
    private View mBackgroudView;
    private RelativeLayout mRewardRelativeLayout;
    private RelativeLayout mInviteRelativeLayout;
    private ProgressBar mProgressBar;
    /**
     * Shared by init and the Chrome client, which toggles network image blocking on it while a
     * page loads.
     */
    private WebSettings mWebSettings;
    private AppJsInterface appJsInterface;
    private SharePopupwindow mPopupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_event);

        // Order matters: initListener needs the views found by initView, and init needs mWebView
        // and creates the handler list used by the request methods.
        initView();
        initListener();
        init();
    }

    @Override
    protected void onDestroy() {
        // Cancels each count request this activity started before it is torn down.
        for (HttpHandler<String> httpHandler : mHttpHandlerList) {
            httpHandler.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The back key first walks back through the page history; only on the first page does it
        // close the activity.
        if (mWebView.canGoBack()){
            mWebView.goBack();
        }else {
            finish();
        }

    }

    private void initView() {
        mBackView = findViewById(R.id.head_left_click);
        mBackgroudView = findViewById(R.id.backgroudView);
        mBottomView = findViewById(R.id.ll_bottom);
        mProgressBar = (ProgressBar) findViewById(R.id.progress);
        mWebView = (WebView) findViewById(R.id.webView);
        mRewardRelativeLayout = (RelativeLayout) findViewById(R.id.rl_reward);
        mInviteRelativeLayout = (RelativeLayout) findViewById(R.id.rl_invite);
        mRewardTextView = (TextView) findViewById(R.id.tv_reward);
        mInvitationTextView = (TextView) findViewById(R.id.tv_invitation);
    }

    private void initListener() {
        mBackView.setOnClickListener(this);
        mRewardRelativeLayout.setOnClickListener(this);
        mInviteRelativeLayout.setOnClickListener(this);
    }

    private void init() {
        mHttpUtils = MyHttpUtils.getHttpUtils();
        mHttpHandlerList = new ArrayList<>();
        gson = new Gson();
        mWebSettings = mWebView.getSettings();

        appJsInterface = new AppJsInterface();
        //接口传递给h5调用
        mWebSettings = mWebView.getSettings();
        // Registered before loadUrl at the end of init, so the object is present for the event
        // page; JavaScript must also be enabled for the page to call it.
        mWebView.addJavascriptInterface(appJsInterface, INTERFACE_NAME);
        mWebSettings.setJavaScriptEnabled(true);

        mWebView.setWebChromeClient(mWebChromeClient);

        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded inside this WebView instead of an external browser, so it
                // joins the history used by onBackPressed and by the bottom-bar check in
                // onProgressChanged.
                view.loadUrl(url);
                return true;
            }
        });


        //设置支持缩放
        mWebSettings.setSupportZoom(true);
        //启用内置缩放装置
        mWebSettings.setBuiltInZoomControls(true);
        //设置布局算法
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //设置用户缩放时或手动缩放时是否显示缩放工具
        mWebSettings.setDisplayZoomControls(false);
        //设置WebView缓存
        mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        //是否允许支持多窗口
        mWebSettings.setSupportMultipleWindows(true);
        //设置此属性，可任意比例缩放大视图
        mWebSettings.setUseWideViewPort(true);
        //设置图片可以充满屏幕显示
        mWebSettings.setLoadWithOverviewMode(true);
        //提高渲染的优先级
        mWebSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        //设置字体大小
        mWebSettings.setTextSize(WebSettings.TextSize.NORMAL);
        //缩放比例，自适应屏幕
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int mDensity = metrics.densityDpi;
        WebSettings.ZoomDensity zoomDensity;
        // Default zoom from screen density: 120 dpi gives CLOSE, 160 gives MEDIUM, and 240 or any
        // other value, e.g. 320 or 480, gives FAR.
        switch (mDensity) {
            case 120:
                zoomDensity = WebSettings.ZoomDensity.CLOSE;
                break;
            case 160:
                zoomDensity = WebSettings.ZoomDensity.MEDIUM;
                break;
            case 240:
                zoomDensity = WebSettings.ZoomDensity.FAR;
                break;
            default:
                zoomDensity = WebSettings.ZoomDensity.FAR;
                break;
        }
        mWebSettings.setDefaultZoom(zoomDensity);

        // URL is server location + event page path + query, e.g. ...?eventId=1&userId=<stored id>;
        // the count requests start right after, alongside the page load.
        mWebView.loadUrl(APPConfig.SERVER_LOCATION + API.EVENT_HTML5 + "?eventId=" + EVENT_ID + "&userId=" + SharedPreferencesManager.getUserId());
        getData();
    }

    private void getData() {
        //我的配额
        getMyReward();

        //我的邀请
        getInvitation();
    }

    private void getMyReward() {

        // Same three query parameters as getInvitation; only the endpoint and the target text view
        // differ.
        RequestParams rp = new RequestParams();
        rp.addQueryStringParameter("eventId", EVENT_ID);
        rp.addQueryStringParameter("token", SharedPreferencesManager.getTOKEN());
        rp.addQueryStringParameter("userId", SharedPreferencesManager.getUserId());
        HttpHandler<String> httpHandler = mHttpUtils.send(HttpRequest.HttpMethod.GET, APPConfig.SERVER_LOCATION + API.MY_REWARD, rp, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (responseInfo.result != null) {
                    try {
                        // The response is parsed as a JSON array and only its size is shown, e.g.
                        // an array of three rewards displays "3"; a parse error is caught and
                        // leaves the old text.
                        ArrayList<MyRewardModel> rewardList = gson.fromJson(responseInfo.result, new TypeToken<ArrayList<MyRewardModel>>() {
                        }.getType());
                        if (rewardList != null) {
                            mRewardTextView.setText(rewardList.size() + "");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A network failure only shows a toast; the count keeps its previous text.
                ToastManager.show(EventActivity.this, "我的配额获取失败");
            }
        });
        // Kept so onDestroy can cancel the request.
        mHttpHandlerList.add(httpHandler);
    }

    private void getInvitation() {
        RequestParams rp = new RequestParams();
        rp.addQueryStringParameter("eventId", EVENT_ID);
        rp.addQueryStringParameter("token", SharedPreferencesManager.getTOKEN());
        rp.addQueryStringParameter("userId", SharedPreferencesManager.getUserId());
        HttpHandler<String> httpHandler = mHttpUtils.send(HttpRequest.HttpMethod.GET, APPConfig.SERVER_LOCATION + API.MY_INVITAION, rp, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (responseInfo.result != null) {
                    try {
                        // As in getMyReward, only the list size is shown, e.g. two invitations
                        // display "2".
                        ArrayList<MyInvitationModel> invitationList = gson.fromJson(responseInfo.result, new TypeToken<ArrayList<MyInvitationModel>>() {
                        }.getType());
                        if (invitationList != null) {
                            mInvitationTextView.setText(invitationList.size() + "");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                ToastManager.show(EventActivity.this, "我的邀请获取失败");
            }
        });
        mHttpHandlerList.add(httpHandler);
    }

    @Override
    public void onClick(View v) {
        // The header back button closes the screen at once, skipping the page history that
        // onBackPressed walks; the two count rows open their detail screens.
        switch (v.getId()) {
            case R.id.head_left_click:
                finish();
                break;
            case R.id.rl_reward:
                Intent intentReward = new Intent(this, RewardActivity.class);
                startActivity(intentReward);
                break;
            case R.id.rl_invite:
                Intent intentInvitation = new Intent(this, MyInvitationActivity.class);
                startActivity(intentInvitation);
                break;
            default:
                break;
        }
    }

    /**
     * Called on each progress step of a page load; it also decides whether the bottom bar is
     * visible.
     */
    private WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            mProgressBar.setProgress(newProgress);
            // At 100 the bottom bar is shown only when there is no back history, i.e. on the first
            // page; images blocked during loading are released and the progress bar hidden.
            if (newProgress == 100) {
                if (mWebView.canGoBack()) {
                    //不显示
                    mBottomView.setVisibility(View.INVISIBLE);
                } else {
                    mBottomView.setVisibility(View.VISIBLE);
                }
                mWebSettings.setBlockNetworkImage(false);
                mProgressBar.setVisibility(View.INVISIBLE);
            } else {
                // Blocking images and showing the bar happen once per load, when the bar is not
                // yet visible, so later progress steps below 100 skip this work.
                if (mProgressBar.getVisibility() != View.VISIBLE) {
                    mWebSettings.setBlockNetworkImage(true);
                    mProgressBar.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    public class AppJsInterface {
        /**
         * js调用
         *
         * @param title    标题
         * @param content  内容
         */
        @JavascriptInterface
        public void share(final String title, final String content, final String imgUrl, final String shareUrl) {
            // Bridge calls arrive on a background thread, so the popup is built and shown on the
            // UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Each call builds a new popup, replacing the field, and anchors it at the
                    // bottom of the background view.
                    mPopupWindow = new SharePopupwindow(EventActivity.this, mBackgroudView, title, content, imgUrl, shareUrl);
                    mPopupWindow.showAtLocation(mBackgroudView, Gravity.BOTTOM, 0, 0);
                    mPopupWindow.update();
                }
            });
        }
    }
}
