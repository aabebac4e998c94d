/*
 * Shows one web page in a WebView with a spinning loading overlay, taking the address from the
 * webUrl intent extra and otherwise using a fixed default. initParams binds the views and picks
 * the URL, initView configures the WebView and loads it, and onKeyDown lets the back key walk back
 * through the page history before closing. onDestroy detaches the WebView and destroys it.
 */
package com.vallator.dvr.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.vallator.dvr.BaseActivity;
import com.vallator.dvr.R;
import com.vallator.dvr.constant.AppConstants;
import com.vallator.dvr.utils.LogUtils;

public class VallatorWebViewActivity extends BaseActivity  {
    @Bind(R.id.web_view)
    WebView mWebView;
    @Bind(R.id.web_rootLayout)
    RelativeLayout mRootLayout;
    @Bind(R.id.web_loading)
    RelativeLayout mLoadingPage;
    @Bind(R.id.web_loading_iv)
    ImageView mLoadingView;

    /**
     * Default address, replaced in initParams by a non-empty webUrl extra.
     */
    private String homeUrl = "http://www.baidu.com/";

    @Override
    protected void initView() {
        WebSettings webSettings = mWebView.getSettings();
        // Turns off password saving, turns on JavaScript and the zoom controls, and makes the
        // WebView use the page's viewport width.
        webSettings.setSavePassword(false);
        webSettings.setJavaScriptEnabled(true); // 支持javascript
        webSettings.setBuiltInZoomControls(true); // 设置显示缩放按钮
        webSettings.setUseWideViewPort(true);
        // 移除系统默认注入的 Javascript 接口
        mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
        mWebView.removeJavascriptInterface("accessibility");
        mWebView.removeJavascriptInterface("accessibilityTraversal");

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Hides the overlay once the page has loaded; onPageStarted shows it again for
                // each new page.
                mLoadingPage.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mLoadingPage.setVisibility(View.VISIBLE);
                Animation loadAnimation = AnimationUtils.loadAnimation(VallatorWebViewActivity.this, R.anim.loading_animation);
                mLoadingView.startAnimation(loadAnimation);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning the default result keeps link navigation inside this WebView instead
                // of handing it to another app.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            //加载进度回调
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Any progress report hides the overlay, so it can disappear before onPageFinished
                // fires.
                mLoadingPage.setVisibility(View.GONE);

            }
        });
        // Loads homeUrl as replaced from the intent in initParams. That method must run
        // before this one for the extra to take effect.
        mWebView.loadUrl(homeUrl);
    }

    @Override
    protected void initListener() {
        setTitleBarEnabled(true);
        setLeftButton(0, null, true, null);
        setTitleText("", true);
        setRightButton(0, null, false, null);
    }

    @Override
    protected void initParams() {
        setContentView(R.layout.activity_web);
        ButterKnife.bind(this);
        Intent intent = getIntent();
        String stringExtra = intent.getStringExtra(AppConstants.ExtraKeys.webUrl);
        LogUtils.debug(stringExtra);
        // A null or empty extra keeps the default address.
        if (!TextUtils.isEmpty(stringExtra)) {
            homeUrl = stringExtra;
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is taken out of its parent layout before destroy(), so it is not destroyed
        // while still attached.
        mRootLayout.removeView(mWebView);
        mWebView.destroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //改写物理按键——返回的逻辑
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();//返回上一页面
            return true;
        }
        // Back on the first page finishes the activity; other keys keep their usual handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();//退出Activity
        }
        return super.onKeyDown(keyCode, event);
    }

}
