/*
 * Wraps a com.tencent.smtt.sdk WebView inside a RelativeLayout and configures it in init, which
 * all three constructors call once the context is stored. init installs a WebViewClient that keeps
 * every link inside the view and tells PageListener when a page finishes. It also installs a
 * WebChromeClient that shows a horizontal or circular progress view while loading and passes
 * file-chooser requests to OpenFileChooserCallBack. The progress view is inflated on the first
 * progress report below 100 and reused after that. Most public methods forward to the inner view
 * or its settings, and setWebViewClient, setWebViewClientEx and setWebChromeClient replace the
 * built-in clients along with their behaviour.
 */
package com.fentalio.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.fentalio.qt.R;
import com.fentalio.qt.activity.MainActivity;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.Map;

/**
 * 自定义WebView。
 */
public class LJWebView extends RelativeLayout {

    /**
     * Only the WebViewClient installed in init calls this listener.
     */
    private PageListener pageListener;

    private Context context = null;

    /**
     * progressStyle is compared only with Horizontal, so any other value, not just Circle, takes
     * the circular branch.
     */
    public  static int Circle = 1;// 原生样式圆圈
    public static int Horizontal = 2;// 带进度百分比样式
    private int progressStyle = Horizontal;// 默认是水平
    /**
     * When this is null, file-chooser requests from the page are not forwarded anywhere.
     */
    private OpenFileChooserCallBack mOpenFileChooserCallBack;


    private CustomWebView mWebView = null;
    private ProgressBar progressBar = null;
    private RelativeLayout progressBar_circle = null;
    /**
     * The height in pixels of the horizontal bar, read only at the moment the bar is first
     * inflated.
     */
    private int barHeight = 8;
    /**
     * Becomes true once the progress view is inflated and added, and is never reset. Later loads
     * reuse that view, so style or height changes made afterwards do not rebuild it.
     */
    private boolean isAdd = false;// 防止多次进度条出现

    /**
     * 自定义WebView。
     */
    public LJWebView(Context context) {
        super(context);
        // context must be set before init, which creates the web view from it and later uses it
        // for the progress inflater.
        this.context = context;
        init();
    }

    /**
     * 自定义WebView。
     */
    public LJWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * 自定义WebView。
     */
    public LJWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    /**
     * 初始化WebView
     */
    @SuppressLint("JavascriptInterface")
    @SuppressWarnings("deprecation")
    private void init() {

        mWebView = new CustomWebView(context){
            @Override
            public void loadUrl(String url) {
                super.loadUrl(url);
            }

            @Override
            public void postUrl(String url, byte[] postData) {
                super.postUrl(url, postData);
            }
        };
        // The WebView fills this layout; progress views added later sit on top of it.
        addView(mWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAppCacheEnabled(true);// 是否使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);// 使用缓存
        webSettings.setUseWideViewPort(true);// 是否使用viewport
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);

        webSettings.setSupportZoom(false); // 是否可以缩放，默认true
        webSettings.setBuiltInZoomControls(false); // 是否显示缩放按钮，默认false
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setSaveFormData(false); // 不保存表单数据
        webSettings.setSavePassword(false);

        // Replacing the client with setWebViewClient or setWebViewClientEx drops both this in-view
        // navigation and the PageListener call.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            // 点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every URL, whatever its scheme, is loaded into this same view, and returning
                // true tells the engine the navigation was handled here.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if(pageListener != null) {
                    pageListener.onPageFinished();
                }
            }

            @Override
            public void onLoadResource(WebView view, String url) {

            }
        });

        mWebView.setInitialScale(1);
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.setScrollbarFadingEnabled(false);
        // Each new instance starts with empty history and form data. Passing false to clearCache
        // clears cached pages but leaves the disk files.
        mWebView.clearHistory();
        mWebView.clearFormData();
        mWebView.clearCache(false); // 清理缓存
        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // setWebChromeClient replaces this client, which removes both the progress view handling
        // and the file-chooser forwarding.
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override

            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                try {
                    // For example, on the first load progress 10 inflates the view and shows 10,
                    // 60 updates it and 100 hides it. A later load at 5 shows the same view again
                    // without inflating a new one.
                    if (newProgress == 100) {
                        if (isAdd) {
                            if (progressStyle == Horizontal) {
                                progressBar.setVisibility(GONE);
                            } else {
                                progressBar_circle.setVisibility(GONE);
                            }
                        }
                    } else {
                        if (!isAdd) {
                            if (progressStyle == Horizontal) {
                                LayoutInflater inflater = LayoutInflater.from(context);// 这个方法中只需要context参数就能得到一个LayoutInflater对像
                                // The view is inflated with no parent, so the addView call below
                                // supplies its layout params.
                                progressBar = (ProgressBar) inflater.inflate(R.layout.progress_horizontal, null);
                                progressBar.setMax(100);
                                progressBar.setProgress(0);
                                // addView(View, int, int) takes pixels: full width and barHeight
                                // tall. Added after the web view, the bar draws over the top of
                                // the page.
                                addView(progressBar, LayoutParams.MATCH_PARENT, barHeight);
                            } else {
                                LayoutInflater inflater = LayoutInflater.from(context);
                                progressBar_circle = (RelativeLayout) inflater.inflate(R.layout.progress_circle, null);
                                addView(progressBar_circle, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                            }
                            isAdd = true;
                        }
                        if (progressStyle == Horizontal) {
                            progressBar.setVisibility(VISIBLE);
                            progressBar.setProgress(newProgress);
                        } else {
                            progressBar_circle.setVisibility(VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    // Any exception during progress handling is printed and goes no further, so it
                    // never reaches the engine's callback.
                    e.printStackTrace();
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                super.onShowFileChooser(webView, filePathCallback, fileChooserParams);

                if(mOpenFileChooserCallBack != null) {
                    mOpenFileChooserCallBack.onShowFileChooser(webView, filePathCallback, fileChooserParams);
                }
                // Returns true even when no callback is registered, which claims the request. The
                // registered callback is then expected to call filePathCallback, and its own
                // boolean result is ignored.
                return true;

            }

            // These overloads carry no @Override and are the older single-Uri file-chooser hooks;
            // all of them end in this two-argument form.
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {

                if(mOpenFileChooserCallBack != null) {
                    mOpenFileChooserCallBack.openFileChooserCallBack(valueCallback, acceptType);
                }


            }

            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                // With no accept type given, an empty string is passed on.
                openFileChooser(valueCallback, "");
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                // The capture argument is dropped.
                openFileChooser(valueCallback, acceptType);
            }
        });
    }

    public void setOpenFileChooserCallBack(OpenFileChooserCallBack openFileChooserCallBack) {
        this.mOpenFileChooserCallBack = openFileChooserCallBack;
    }

    public void setPageListener(PageListener pageListener){
        this.pageListener = pageListener;
    }

    /** 设置进度条高度 */
    public void setBarHeight(int height) {
        barHeight = height;
    }

    /** 设置进度条的样式 Circle 或 Horizontal */
    public void setProgressStyle(int style) {
        progressStyle = style;
    }

    @Override
    public void setClickable(boolean clickable) {
        // Only the inner web view's clickable state changes, because super is not called and this
        // layout's own state stays as it was.
        mWebView.setClickable(clickable);
    }

    public void setUseWideViewPort(boolean isUseWideViewPort) {
        mWebView.getSettings().setUseWideViewPort(isUseWideViewPort);
    }

    // 是否显示网络图片
    public void setNetworkImage(boolean display) {
        // The flag is inverted because the setting blocks images: display true means block false.
        mWebView.getSettings().setBlockNetworkImage(!display);
    }

    // 是否支持缩放
    public void setSupportZoom(boolean support) {
        mWebView.getSettings().setSupportZoom(support); // 支持缩放
    }

    // 是否显示缩放按钮
    public void setBuiltInZoomControls(boolean builtin) {
        mWebView.getSettings().setBuiltInZoomControls(builtin);
    }

    public void setJavaScriptEnabled(boolean enable) {
        mWebView.getSettings().setJavaScriptEnabled(enable);
    }

    // 是否支持js调网页 新弹一个window打开
    public void setJavaScriptCanOpenWindowsAutomatically(boolean enable) {
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(enable);
    }

    // 是否适配屏幕分辨率
    public void setLoadWithOverviewMode(boolean enable) {
        mWebView.getSettings().setLoadWithOverviewMode(enable);
    }

    // 是否支持多窗口
    public void setSupportMultipleWindows(boolean support) {
        mWebView.getSettings().setSupportMultipleWindows(support);
    }

    // 是否自动加载图片
    public void setLoadsImagesAutomatically(boolean automatically) {
        mWebView.getSettings().setLoadsImagesAutomatically(automatically);
    }

    // 是否启用dom存储
    public void setDomStorageEnabled(boolean enable) {
        mWebView.getSettings().setDomStorageEnabled(enable);
    }

    public void setWebChromeClient(WebChromeClient webChromeClient) {
        mWebView.setWebChromeClient(webChromeClient);
    }

    public void setWebViewClient(WebViewClient webViewClient) {
        mWebView.setWebViewClient(webViewClient);
    }

    public void setMediaPlaybackRequiresUserGesture(boolean setPlaybackRequiresUserGesture) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // On SDK levels below JELLY_BEAN_MR1 this call does nothing.
            mWebView.getSettings().setMediaPlaybackRequiresUserGesture(setPlaybackRequiresUserGesture);
        }
    }

    public void addJavascriptInterface(MainActivity.JsObject jsObject, String position) {
        // position is the name under which the object is exposed to page JavaScript; the second
        // overload forwards the same way.
        mWebView.addJavascriptInterface(jsObject, position);
    }

    public void addJavascriptInterface(MainActivity.JsInterface jsInterface, String position) {
        mWebView.addJavascriptInterface(jsInterface, position);
    }

    public void setLightTouchEnabled(boolean enabled) {
        mWebView.getSettings().setLightTouchEnabled(enabled);
    }

    public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
        mWebView.evaluateJavascript(script, resultCallback);
    }


    @SuppressLint("NewApi")
    public void setDomStorageEnabled(boolean enabled, String appCachePath) {

        // One flag switches DOM storage, file access and the app cache on or off together.
        mWebView.getSettings().setDomStorageEnabled(enabled);
        mWebView.getSettings().setAppCachePath(appCachePath);
        mWebView.getSettings().setAllowFileAccess(enabled);// 允许访问文件
        mWebView.getSettings().setAppCacheEnabled(enabled);
    }

    public void setCacheMode(int cacheMode) {
        mWebView.getSettings().setCacheMode(cacheMode);
    }

    public void setWebViewClientEx(WebViewClient webViewClient) {
        // This has the same effect as setWebViewClient.
        mWebView.setWebViewClient(webViewClient);
    }

    @SuppressLint("JavascriptInterface")
    public boolean canGoBack() {
        return mWebView.canGoBack();
    }

    public void goBack() {
        mWebView.goBack();
    }

    public boolean requestFocusForWebView() {
        return mWebView.requestFocus();
    }

    public void reload() {
        mWebView.reload();
    }

    public void loadUrl(String url) {
        mWebView.loadUrl(url);
    }

    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        mWebView.loadUrl(url, additionalHttpHeaders);
    }

    public void postUrl(String url, byte[] postData) {
        mWebView.postUrl(url, postData);
    }

    /**
     * Inner web view that forces the keyboard action key to Next for page input fields.
     */
    private static class CustomWebView extends WebView {

        public CustomWebView(Context context) {
            super(context);
        }

        @Override
        public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
            // 将输入法的动作键改为“下一项”
            InputConnection connection = super.onCreateInputConnection(outAttrs);
            if (outAttrs != null) {
                // The five clears zero the low three bits, where these action values live, so the
                // OR leaves IME_ACTION_NEXT (5). For example, DONE (6) drops to 4, then 0, and
                // becomes 5.
                outAttrs.imeOptions &= ~EditorInfo.IME_ACTION_GO;
                outAttrs.imeOptions &= ~EditorInfo.IME_ACTION_SEARCH;
                outAttrs.imeOptions &= ~EditorInfo.IME_ACTION_SEND;
                outAttrs.imeOptions &= ~EditorInfo.IME_ACTION_DONE;
                outAttrs.imeOptions &= ~EditorInfo.IME_ACTION_NONE;
                outAttrs.imeOptions |= EditorInfo.IME_ACTION_NEXT;
            }
            return connection;
        }
    }

    /**
     * Called after each page finishes, but only while the WebViewClient from init is still
     * installed.
     */
    public interface PageListener {
        void onPageFinished();
    }

    /**
     * openFileChooserCallBack serves the older single-Uri hooks, and onShowFileChooser serves the
     * Uri-array path. The chrome client ignores the boolean that onShowFileChooser returns.
     */
    public interface OpenFileChooserCallBack {
        void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType);

        boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                  WebChromeClient.FileChooserParams fileChooserParams);
    }


}
