/*
 * Opens CDummyWebViewActivity with a title and URL and tests three things on its inner WebView.
 * The "eventCall" bridge opens a linked page, a JS confirm() is answered through the app's
 * CCustomDialog, and a tel: link with no dialer installed is handled. Robolectric shadows stand in
 * for the web engine and the started activities.
 */
package common.UI.Component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.JsResult;
import android.webkit.WebView;

import common.UI.CDummyWebViewActivity;
import common.UI.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The web view screen (CDummyWebViewActivity) with its "eventCall" bridge, and a page's
 * JS confirm() answered through the app's OK/Cancel dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class CWebViewTest {

    private static CDummyWebViewActivity open(String url) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CDummyWebViewActivity.class);
        i.putExtra(CDummyWebViewActivity.VIEW_TITLE, "이벤트");
        i.putExtra(CDummyWebViewActivity.VIEW_URL, url);
        return Robolectric.buildActivity(CDummyWebViewActivity.class, i).setup().get();
    }

    private static WebView web(CDummyWebViewActivity a) {
        // The WebView is the first child of the CWebView container.
        return (WebView) ((CWebView) a.findViewById(R.id.common_webview)).getChildAt(0);
    }

    @Test
    public void bridgeOpensLinkedPage() {
        CDummyWebViewActivity a = open("http://www.service.example/event.html");
        assertEquals("http://www.service.example/event.html", shadowOf(web(a)).getLastLoadedUrl());

        // The bridge is looked up under the name the page's script uses.
        CBaseJavaScript bridge = (CBaseJavaScript) shadowOf(web(a)).getJavascriptInterface("eventCall");
        bridge.callWebViewLink("공지", "http://www.service.example/notice.html", "event");
        // Calling the bridge must start a fresh CDummyWebViewActivity carrying the link's URL and
        // mode as extras.
        Intent link = shadowOf(a).getNextStartedActivity();
        assertEquals(CDummyWebViewActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("http://www.service.example/notice.html", link.getStringExtra("view_url"));
        assertEquals("event", link.getStringExtra("view_mode"));
    }

    /** A JsResult whose receiver records that the page's dialog was answered. */
    static JsResult answer(boolean[] done) {
        // Only the receiver passed to JsResult sets done[0], so the flag shows the dialog's answer
        // reached the result.
        return new JsResult(result -> done[0] = true);
    }

    @Test
    public void jsConfirmReturnsTheChosenButton() {
        CDummyWebViewActivity a = open("http://www.service.example/event.html");
        WebView w = web(a);

        boolean[] answered = new boolean[1];
        JsResult yes = answer(answered);
        // A true return means the app shows its own dialog in place of the default one.
        assertTrue(shadowOf(w).getWebChromeClient().onJsConfirm(w, w.getUrl(), "참여하시겠습니까?", yes));
        CCustomDialog d = (CCustomDialog) ShadowDialog.getLatestDialog();
        d.getPositiveButton().performClick();
        // Draining the main looper runs any work the button click posted before the result is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(answered[0]);
        assertTrue(yes.getResult());

        // Cancel: the dialog closes without marking OK, so the page's confirm() gets false
        JsResult no = answer(new boolean[1]);
        shadowOf(w).getWebChromeClient().onJsConfirm(w, w.getUrl(), "참여하시겠습니까?", no);
        CCustomDialog d2 = (CCustomDialog) ShadowDialog.getLatestDialog();
        d2.getNagativeButton().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(d2.isShowing());
        assertFalse(d2.isOK());
        assertFalse(no.getResult());
    }

    /** A phone link tapped on a device with no dialer (a Wi-Fi tablet) is taken without a crash. */
    @Test
    public void phoneLinkWithoutDialerIsTakenQuietly() {
        CDummyWebViewActivity a = open("http://www.service.example/event.html");
        WebView w = web(a);
        // With checkActivities on, starting an activity that nothing resolves throws, which is the
        // case a tablet without a dialer hits.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // A true return means the WebView does not load the tel: URL itself.
        assertTrue(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "tel:0212345678"));
    }
}
