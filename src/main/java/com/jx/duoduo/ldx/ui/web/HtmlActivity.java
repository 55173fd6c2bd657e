package com.jx.duoduo.ldx.ui.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.jx.duoduo.ldx.R;
import com.jx.duoduo.ldx.ui.base.BaseActivity;
import com.jx.duoduo.ldx.util.StatusBarUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class HtmlActivity extends BaseActivity {
    /**
     * Static, so it outlives any one instance; it is set through Companion and set back to null by
     * every finish().
     */
    private static WebHelper.WebLoadCallBack webLoadCallBack;
    public static final Companion Companion = new Companion(null);
    private String mInitTitle;
    private String mUrl;
    /**
     * Set from the payment gateway URL's query and loaded once in onResume, then cleared, so
     * returning from the payment app lands on that page.
     */
    private String redirect_url;
    /**
     * Guards the token injection so the reload it triggers does not inject and reload again
     * without end.
     */
    private boolean isLoad = false;

    /**
     * Must run before the first loadUrl, which initViewsAndEvents ensures; it attaches both
     * clients and exposes this activity to page script as "android", making goMain callable from
     * the page.
     */
    @SuppressLint({"JavascriptInterface"})
    private final void initWebView() {
        WebSettings webSettings = ((WebView) _$_findCachedViewById(R.id.webView)).getSettings();
        Intrinsics.checkNotNullExpressionValue(webSettings, "webView.settings");
        // 让WebView能够执行javaScript
        webSettings.setJavaScriptEnabled(true);
        // 开启本地DOM存储
        webSettings.setDomStorageEnabled(true);
        ((WebView) _$_findCachedViewById(R.id.webView)).setWebViewClient(webClien);
        ((WebView) _$_findCachedViewById(R.id.webView)).setWebChromeClient(webChomrClient);
        // 让JavaScript可以自动打开windows
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // 设置缓存模式
        webSettings.setAppCacheEnabled(false);
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//优先使用缓存内容
        // 设置可以支持缩放
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true); //支持viewport
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); // 支持内容重新布局
        webSettings.setDisplayZoomControls(true); //显示原生的缩放控件
        webSettings.setDefaultFontSize(12);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote inspection of the pages (and the token they hold) only in a debuggable build.
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        ((WebView) _$_findCachedViewById(R.id.webView)).addJavascriptInterface(this, "android");
    }

    public final void getBundleExtras(Bundle bundle) {
        Intrinsics.checkNotNullParameter(bundle, "extras");
        // Missing keys become empty strings, so a launch without "url" loads nothing and never
        // injects the token, because isSameOriginAsInitialUrl rejects an empty start URL.
        this.mUrl = bundle.getString("url", "");
        this.mInitTitle = bundle.getString("title", "");
    }

    public final WebChromeClient getWebChomrClient() {
        return this.webChomrClient;
    }

    public final WebViewClient getWebClien() {
        return this.webClien;
    }

    @JavascriptInterface
    public final void goMain() {
        // Callable from page script as android.goMain(); it reports RESULT_OK with an empty Intent
        // to the caller, then closes.
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    public void initData() {
        // With no extras, mUrl stays null, and initViewsAndEvents still sets up the views but
        // skips loading because TextUtils.isEmpty(null) is true.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            getBundleExtras(extras);
        }
        initViewsAndEvents();
    }

    public final void initLisenter() {
        ((ImageView) _$_findCachedViewById(R.id.iv_back)).setOnClickListener(view -> {
            finish();
        });
    }

    public final void initViewsAndEvents() {
        StatusBarUtil.INSTANCE.setPaddingSmart(this, (RelativeLayout) _$_findCachedViewById(R.id.rl_top));
        StatusBarUtil.INSTANCE.darkMode(this, true);
        initWebView();
        if (!TextUtils.isEmpty(this.mUrl)) {
            WebView webView = (WebView) _$_findCachedViewById(R.id.webView);
            Intrinsics.checkNotNull(webView);
            String url = this.mUrl;
            Intrinsics.checkNotNull(url);
            webView.loadUrl(url);
        }
        initLisenter();
    }

    public final boolean isWeixinAvilible(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        PackageManager packageManager = context.getPackageManager();
        Intrinsics.checkNotNullExpressionValue(packageManager, "context.packageManager");
        // Walks every installed package and returns true on the first whose name matches exactly;
        // an empty or null list gives false.
        List<PackageInfo> installedPackages = packageManager.getInstalledPackages(0);
        if (installedPackages != null) {
            int size = installedPackages.size();
            for (int i = 0; i < size; i++) {
                if (Intrinsics.areEqual(installedPackages.get(i).packageName, "com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any exception from teardown is swallowed so it cannot escape onDestroy.
        try {
            WebView webView = (WebView) _$_findCachedViewById(R.id.webView);
            Intrinsics.checkNotNull(webView);
            webView.removeAllViews();
            webView.destroy();
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always closes the screen rather than stepping back through WebView history; the key
        // is still passed on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((WebView) _$_findCachedViewById(R.id.webView)).resumeTimers();
        ((WebView) _$_findCachedViewById(R.id.webView)).onResume();
        // Runs after the timers and WebView are resumed, so the saved redirect loads in a live
        // WebView.
        if (!TextUtils.isEmpty(this.redirect_url)) {
            WebView webView = (WebView) _$_findCachedViewById(R.id.webView);
            String redirectUrl = this.redirect_url;
            Intrinsics.checkNotNull(redirectUrl);
            webView.loadUrl(redirectUrl);
            this.redirect_url = null;
        }
    }

    public static final void setWebLoadCallBack(WebHelper.WebLoadCallBack callBack) {
        Companion.setWebLoadCallBack(callBack);
    }

    @Override
    public void finish() {
        super.finish();
        // Cleared after super.finish(), so the back button, the top-bar arrow and goMain all drop
        // the static callback.
        webLoadCallBack = null;
    }

    @Override
    public int setLayoutId() {
        return 2131427369;
    }

    private final WebChromeClient webChomrClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView webView, String title) {
            super.onReceivedTitle(webView, title);
            TextView textView = (TextView) _$_findCachedViewById(R.id.tv_title);
            Intrinsics.checkNotNull(textView);
            textView.setText(title);
        }
    };
    private final WebViewClient webClien = new WebViewClient() {
        @Override
        public void onPageFinished(WebView webView, String url) {
            // Pages on other origins finish without touching the token, so it is only written into
            // the starting site's storage.
            if (!isSameOriginAsInitialUrl(url)) {
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (!isLoad()) {
                    ((WebView) _$_findCachedViewById(R.id.webView)).evaluateJavascript("window.localStorage.setItem('token','" + SPUtils.getInstance().getString("token") + "');", null);
                    ((WebView) _$_findCachedViewById(R.id.webView)).reload();
                    // Set only after the reload is requested; the reload fires onPageFinished
                    // again, and this flag makes that second pass do nothing.
                    setLoad(true);
                }
            } else if (!isLoad()) {
                ((WebView) _$_findCachedViewById(R.id.webView)).loadUrl("javascript:(function(){window.localStorage.setItem('token','" + SPUtils.getInstance().getString("token") + "')})()");
                ((WebView) _$_findCachedViewById(R.id.webView)).reload();
                setLoad(true);
            }
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            Intrinsics.checkNotNullParameter(sslErrorHandler, "sslErrorHandler");
            // Any certificate error stops the load instead of continuing past it.
            sslErrorHandler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            Intrinsics.checkNotNullParameter(webView, "wv");
            Intrinsics.checkNotNullParameter(url, "url");
            try {
                // For the gateway prefix, the redirect_url query value is saved for onResume and
                // the same URL is reloaded with a Referer header added.
                if (url.startsWith("https://wx.tenpay.com/cgi-bin")) {
                    redirect_url = Uri.parse(url).getQueryParameter("redirect_url");
                    HashMap headers = new HashMap();
                    headers.put("Referer", "https://h5.example/yql/");
                    ((WebView) _$_findCachedViewById(R.id.webView)).loadUrl(url, headers);
                    return true;
                } else if (url.startsWith("weixin://wap/pay?")) {
                    // Hands the pay URL to whatever app handles it; if none is installed,
                    // startActivity throws and the catch below shows a toast and steps back.
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    return true;
                } else {
                    ((WebView) _$_findCachedViewById(R.id.webView)).loadUrl(url);
                }
            } catch (Exception e) {
                ToastUtils.showShort("检测到您还未安装微信");
                ((WebView) _$_findCachedViewById(R.id.webView)).goBack();
            }
            // Returning true means the WebView never loads the URL on its own; every branch has
            // already loaded or handed it off.
            return true;
        }
    };

    @Override
    public void initView(Bundle savedInstanceState) {

    }

    public final boolean isLoad() {
        return isLoad;
    }

    private boolean isSameOriginAsInitialUrl(String url) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(this.mUrl)) {
            return false;
        }
        Uri page = Uri.parse(url);
        Uri initial = Uri.parse(this.mUrl);
        String host = initial.getHost();
        return host != null
                && host.equalsIgnoreCase(page.getHost())
                && initial.getScheme() != null
                && initial.getScheme().equalsIgnoreCase(page.getScheme())
                && initial.getPort() == page.getPort();
    }

    public final void setLoad(boolean load) {
        isLoad = load;
    }

    public Map<Integer, View> _$_findViewCache = new LinkedHashMap();

    @Override
    public void _$_clearFindViewByIdCache() {
        _$_findViewCache.clear();
    }

    /**
     * Only successful lookups are cached; an id not found returns null and is searched again on
     * the next call.
     */
    @Override
    public View _$_findCachedViewById(int id) {
        View found;
        Map<Integer, View> map = this._$_findViewCache;
        View view = map.get(Integer.valueOf(id));
        if (view == null) {
            found = findViewById(id);
            if (found != null) {
                map.put(Integer.valueOf(id), found);
            } else {
                found = null;
            }
        } else {
            found = view;
        }
        return found;
    }

    /**
     * Writes the static callback that HtmlActivity.setWebLoadCallBack forwards to.
     */
    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final void setWebLoadCallBack(WebHelper.WebLoadCallBack webLoadCallBack) {
            HtmlActivity.webLoadCallBack = webLoadCallBack;
        }
    }
}
