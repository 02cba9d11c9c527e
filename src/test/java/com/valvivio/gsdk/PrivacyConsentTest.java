/*
 * Checks the consent dialog of a first launch. Setup points both policy links at the backend's
 * pages before start, so the dialog that init shows links to them. Setup does not wait, because
 * init answers only after consent. One test drives the buttons and the tick box and then
 * relaunches; the other clicks each link in the dialog text.
 */
package com.valvivio.gsdk;

import static com.valvivio.example.CocosHost.INIT_OK;
import static com.valvivio.example.CocosHost.callbacks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valvivio.example.CocosHost;
import com.valvivio.gsdk.dialog.PrivacyDialog;
import com.valvivio.gsdk.dialog.WebPolicyDialog;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** The consent dialog of a first launch, its links, and the relaunch that skips it. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyConsentTest {
    private static final String TOAST = "请查看并同意隐私政策才能进入游戏哦~";
    private BackendServer backend;
    private CocosHost host;

    @Before
    public void launchWithPolicyUrls() throws Exception {
        backend = BackendServer.start(0);
        LWSDK.setPrivacyUrl(backend.host() + "/privacy.html");
        LWSDK.setUserAgreementUrl(backend.host() + "/agreement.html");
        host = new CocosHost().withAppKeys();
        host.start(backend.host());
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void firstLaunchNeedsTheTickThenRelaunchSkipsTheDialog() throws Exception {
        // start left the consent dialog open, so it is the latest dialog shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PrivacyDialog && dialog.isShowing());
        TextView enter = dialog.findViewById(R.id.btn_enter);
        TextView exit = dialog.findViewById(R.id.btn_exit);
        CheckBox agree = dialog.findViewById(R.id.agree_checkbox);
        assertEquals("进入游戏", enter.getText().toString());
        assertEquals("退出", exit.getText().toString());
        assertEquals("我已阅读并同意", agree.getText().toString());

        // Without the tick, both buttons leave the dialog open and each shows a toast, so the
        // count reaches 2 while init still has not answered.
        enter.performClick();
        assertEquals(TOAST, ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        exit.performClick();
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(dialog.isShowing());
        assertTrue(callbacks(INIT_OK).isEmpty());

        // Tick first, then enter: the dialog closes and init goes on to answer INIT_OK.
        agree.performClick();
        enter.performClick();
        assertFalse(dialog.isShowing());
        CocosHost.awaitCallback(INIT_OK, 1);
        // Consent is stored in the data_cache preferences under isShowPrivacy.
        assertTrue(host.activity.getSharedPreferences("data_cache", 0).getBoolean("isShowPrivacy", false));

        // Counting shown dialogs before the second init proves the relaunch opens none.
        int dialogs = ShadowDialog.getShownDialogs().size();
        JSONArray relaunch = host.init(backend.host());
        assertEquals(INIT_OK, relaunch.getInt(0));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void eachBlueLinkOpensItsPolicyPage() {
        TextView look = ShadowDialog.getLatestDialog().findViewById(R.id.tv_privacy_btn);
        Spanned text = (Spanned) look.getText();
        int blue = host.activity.getResources().getColor(R.color.colorBlue);
        String[] keys = {"《隐私政策》", "《用户协议》"};
        String[] pages = {"/privacy.html", "/agreement.html"};
        for (int i = 0; i < keys.length; i++) {
            // The span range comes from the title's first index in the text.
            int start = text.toString().indexOf(keys[i]);
            ClickableSpan[] links = text.getSpans(start, start + keys[i].length(), ClickableSpan.class);
            // Exactly one link covers each title and begins at its first character, and that
            // character is coloured colorBlue.
            assertEquals(1, links.length);
            assertEquals(start, text.getSpanStart(links[0]));
            assertEquals(blue, text.getSpans(start, start + 1, ForegroundColorSpan.class)[0].getForegroundColor());

            // Clicking the span opens a WebPolicyDialog whose WebView, the first child of its
            // container, has loaded the backend page for that title.
            links[0].onClick(look);
            Dialog page = ShadowDialog.getLatestDialog();
            assertTrue(page instanceof WebPolicyDialog && page.isShowing());
            WebView web = (WebView) ((FrameLayout) page.findViewById(R.id.web_view_container)).getChildAt(0);
            assertEquals(backend.host() + pages[i], shadowOf(web).getLastLoadedUrl());
            TextView close = page.findViewById(R.id.btn_close);
            assertEquals("关闭", close.getText().toString());
            // Closing hides the page dialog, so the next pass finds its own newest dialog.
            close.performClick();
            assertFalse(page.isShowing());
        }
    }
}
