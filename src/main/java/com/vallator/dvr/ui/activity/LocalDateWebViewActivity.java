/*
 * Shows a bundled HTML agreement page chosen from the intent and the device language. onCreate
 * hides the action bar, styles the status bar, binds views and sets the title from the "title"
 * extra. It then maps the language and the "type" extra to one file under android_asset and calls
 * setupWebView, which turns on zoom without on-screen controls, JavaScript and wide viewport
 * before loading that file. The back image finishes the activity.
 */
package com.vallator.dvr.ui.activity;

import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gyf.immersionbar.ImmersionBar;
import com.vallator.dvr.R;
import com.vallator.dvr.utils.LanguageUtils;

public class LocalDateWebViewActivity extends AppCompatActivity {

    @Bind(R.id.tvTitle)
    TextView tvTitle;
    @Bind(R.id.webView)
    WebView webView;
    /**
     * Set by onCreate before setupWebView reads it; it stays empty only when onCreate returns
     * early, and then it is never loaded.
     */
    String url = "";

    private void setupWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);//缩小页面填满全屏
        webView.loadUrl(url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_date_web_view);
        getSupportActionBar().hide();
        //初始化状态栏
        ImmersionBar.with(this).titleBar(R.id.titileBar).statusBarDarkFont(false).statusBarColor(R.color.new_blue).init();
        ButterKnife.bind(this);
        String title = getIntent().getStringExtra("title");
        // Concatenating with "" shows the text "null" when no title extra is sent.
        tvTitle.setText("" + title);
        // Type 0, also the default when the extra is missing, selects the user agreement; any
        // other value selects the privacy agreement.
        int type = getIntent().getIntExtra("type", 0);
        this.url = "";
        String language = LanguageUtils.getLanguage();
        // Without a language the method stops here, so setupWebView never runs and the WebView
        // stays empty.
        if (null == language) {
            return;
        }
        Log.e("language", language);
        // Checks run in order using contains, so the first match wins; for example "ja-CN-" with
        // type 1 loads privacy_agreement_ja.html.
        if (language.contains("zh-CN-Hans")) {
            if (type == 0) {
                this.url = "file:///android_asset/use_agment_zh.html";
            } else {
                this.url = "file:///android_asset/privacy_agreement_zh.html";
            }
        } else if (language.contains("zh-CN-Hant")) {
            if (type == 0) {
                this.url = "file:///android_asset/use_agment_tw.html";
            } else {
                this.url = "file:///android_asset/privacy_agreement_tw.html";
            }
        } else if (language.contains("ja-CN-")) {
            if (type == 0) {
                this.url = "file:///android_asset/use_agment_ja.html";
            } else {
                this.url = "file:///android_asset/privacy_agreement_ja.html";
            }
        } else if (language.contains("ru-CN-")) {
            if (type == 0) {
                this.url = "file:///android_asset/use_agment_ru.html";
            } else {
                this.url = "file:///android_asset/privacy_agreement_ru.html";
            }
        } else if (language.contains("th-CN-")) {
            if (type == 0) {
                this.url = "file:///android_asset/use_agment_th.html";
            } else {
                this.url = "file:///android_asset/privacy_agreement_th.html";
            }
        } else if (language.contains("vi-CN-")) {
            if (type == 0) {
                this.url = "file:///android_asset/use_agment_vi.html";
            } else {
                this.url = "file:///android_asset/privacy_agreement_vi.html";
            }
        } else {
            if (type == 0) {
                this.url = "file:///android_asset/use_agment_en.html";
            } else {
                this.url = "file:///android_asset/privacy_agreement_en.html";
            }

        }
        setupWebView();
    }

    @OnClick(R.id.img_back)
    public void onViewClicked() {
        finish();
    }
}
