/*
 * Checks that LocalDateWebViewActivity titles itself and loads the bundled asset page chosen by
 * its type and the JVM default locale. It is opened two ways: from the agreement dialog's two
 * links, or directly with a "type" extra. The first test follows the real path: SplashActivity
 * shows the AgreementDialog, each link click records an intent, and that intent is replayed into a
 * fresh activity. Both tests change the default locale, so the field captured at construction puts
 * it back after each test.
 */
package com.vallator.dvr.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.vallator.dvr.R;
import com.vallator.dvr.StandInDvr;
import com.vallator.dvr.ui.widget.AgreementDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

/** The agreement's two pages open in the bundled page of their type, in the phone's language. */
@RunWith(RobolectricTestRunner.class)
public class LocalDateWebViewActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Captured when JUnit builds the instance, before any test changes the default, so tearDown
     * can restore it. Without that, the forced locale would leak into later tests in the same JVM.
     */
    private final Locale phoneLocale = Locale.getDefault();

    @After
    public void tearDown() {
        Locale.setDefault(phoneLocale);
    }

    @Test
    public void agreementPagesOpenInThePhonesLanguageAndBackClosesThem() throws Exception {
        // Simplified Chinese for the mainland, so the expected pages carry the _zh suffix.
        Locale.setDefault(Locale.forLanguageTag("zh-Hans-CN"));
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(StandInDvr.await(() -> ShadowDialog.getLatestDialog() instanceof AgreementDialog));
        Dialog agreement = ShadowDialog.getLatestDialog();
        int[] links = {R.id.tv_user_agreement, R.id.tv_privacy_policy};
        int[] titles = {R.string.user_agreement, R.string.privacy_policy};
        String[] pages = {"use_agment_zh.html", "privacy_agreement_zh.html"};
        // Index i pairs a link with its title and page: 0 is the user agreement, 1 the privacy
        // policy.
        for (int i = 0; i < 2; i++) {
            agreement.findViewById(links[i]).performClick();
            // The click only records an intent on the application. The page is built from that
            // intent here, so it gets exactly the extras the real click sent.
            Intent intent = shadowOf(app).getNextStartedActivity();
            LocalDateWebViewActivity page = Robolectric.buildActivity(LocalDateWebViewActivity.class, intent).setup().get();
            assertEquals(app.getString(titles[i]), ((TextView) page.findViewById(R.id.tvTitle)).getText().toString());
            assertEquals("file:///android_asset/" + pages[i], shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
            // Opening and closing the asset proves the file named in the URL is really bundled,
            // because open throws if it is missing.
            app.getAssets().open(pages[i]).close();
            // Back must finish the page, not navigate within it.
            page.findViewById(R.id.img_back).performClick();
            assertTrue(page.isFinishing());
        }
    }

    @Test
    public void anUnlistedLanguageGetsTheEnglishPages() throws Exception {
        Locale.setDefault(Locale.US);
        String[] pages = {"use_agment_en.html", "privacy_agreement_en.html"};
        for (int type = 0; type < 2; type++) {
            // Here the extra is set by hand: type 0 gives the user agreement page and 1 the
            // privacy page, the same order as in the first test.
            Intent intent = new Intent(app, LocalDateWebViewActivity.class).putExtra("type", type);
            LocalDateWebViewActivity page = Robolectric.buildActivity(LocalDateWebViewActivity.class, intent).setup().get();
            assertEquals("file:///android_asset/" + pages[type], shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
            app.getAssets().open(pages[type]).close();
        }
    }
}
