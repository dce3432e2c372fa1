/*
 * Drives Website645922 as its WebView would, by calling the WebViewClient, WebChromeClient and
 * DownloadListener that the activity registered on the shadow WebView. It then checks what the
 * activity did: the URL it loaded, the intent it started, the toast or dialog it showed, or
 * whether it finished. The helpers build fake requests and errors, install other apps that resolve
 * intents, and render a started intent as text for comparison. After addApp, an intent that
 * resolves to no app throws instead of being recorded, which is how the tests reach the toast
 * paths.
 */
package com.mivorio.dev518376.app500149;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.*;
import android.widget.ProgressBar;
import android.widget.TextView;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Website645922 from the manifest; its WebView callbacks are driven as the WebView would. */
@RunWith(RobolectricTestRunner.class)
public class WebsiteTest {
    static final String PAGE = "https://example.com/page";

    /**
     * Passing a saved Bundle replays it through onCreate, as happens when the activity is
     * recreated.
     */
    static ActivityController<Website645922> start(Intent intent, Bundle saved) {
        var c = Robolectric.buildActivity(Website645922.class, intent);
        return saved == null ? c.setup() : c.setup(saved);
    }

    static Website645922 start() {
        return start(new Intent(), null).get();
    }

    static WebViewClient client(Website645922 a) {
        return shadowOf(a.webView).getWebViewClient();
    }

    static String loaded(Website645922 a) {
        return shadowOf(a.webView).getLastLoadedUrl();
    }

    static WebResourceRequest req(String url) {
        // The proxy answers only getUrl; every other method returns null. A method with a
        // primitive return type, such as isForMainFrame, would therefore throw
        // NullPointerException if the activity called it.
        return (WebResourceRequest) Proxy.newProxyInstance(WebsiteTest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (p, m, x) -> "getUrl".equals(m.getName()) ? Uri.parse(url) : null);
    }

    static boolean follow(Website645922 a, String url) {
        // true means the activity handled the link itself; false leaves the WebView to load it.
        return client(a).shouldOverrideUrlLoading(a.webView, req(url));
    }

    static void loadError(Website645922 a, String url) {
        client(a).onReceivedError(a.webView, req(url), new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return ""; }
        });
    }

    /** Installs an app for action, scheme (and type); unresolved intents now throw. */
    static void addApp(Website645922 a, String action, String scheme, String type) throws Exception {
        shadowOf(a.getApplication()).checkActivities(true);
        // The component name is built from scheme and type; a null type is appended as the text
        // "null", for example other.app.telnull.
        ComponentName app = new ComponentName("other.app", "other.app." + scheme + type);
        IntentFilter f = type == null ? new IntentFilter(action) : IntentFilter.create(action, type);
        // Implicit intents passed to startActivity carry CATEGORY_DEFAULT, so the filter needs it
        // to match.
        f.addCategory(Intent.CATEGORY_DEFAULT);
        f.addDataScheme(scheme);
        shadowOf(a.getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(a.getPackageManager()).addIntentFilterForActivity(app, f);
    }

    static String next(Website645922 a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // Consumes the next started intent and renders it as "action data [type]", or null if none
        // started; for example "android.intent.action.DIAL tel:555-0100".
        return i == null ? null : i.getAction() + " " + i.getDataString() + (i.getType() == null ? "" : " " + i.getType());
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void opensItsPageWithTheSettingsGiven() {
        var a = start();
        assertEquals(a.getString(R.string.Website645922_webview_content), loaded(a));
        WebSettings s = a.webView.getSettings();
        assertTrue(s.getJavaScriptEnabled() && s.getDomStorageEnabled() && CookieManager.getInstance().acceptCookie());
        assertTrue(s.getBuiltInZoomControls() && s.supportZoom() && s.getUseWideViewPort() && !s.getDisplayZoomControls());
    }

    @Test
    public void navigationPageOfTheExtraElseSavedHistoryIsLoaded() {
        var first = start(new Intent(), null);
        // The pushed history entry is what saveInstanceState records, so the second start restores
        // PAGE. The NAVIGATION_PAGE extra takes precedence over the saved state and resolves
        // "/index.html" under the Website645922 asset folder.
        shadowOf(first.get().webView).pushEntryToHistory(PAGE);
        Bundle saved = new Bundle();
        first.saveInstanceState(saved);
        assertEquals(PAGE, loaded(start(new Intent(), saved).get()));
        Intent nav = new Intent().putExtra("com.mivorio.dev518376.app500149.NAVIGATION_PAGE", "/index.html");
        assertEquals("file:///android_asset/Website645922/index.html", loaded(start(nav, saved).get()));
    }

    @Test
    public void refreshReloadsTheLastStartedPageElseTheCurrentOne() {
        var a = start();
        // Before any page has started, refresh falls back to reload(). After PAGE and then
        // about:blank have started, refresh loads PAGE again, so about:blank is not counted as the
        // last started page and the reload count stays at 1.
        shadowOf(a).clickMenuItem(R.id.refresh);
        assertEquals(1, shadowOf(a.webView).getReloadInvocations());
        client(a).onPageStarted(a.webView, PAGE, null);
        client(a).onPageStarted(a.webView, "about:blank", null);
        shadowOf(a).clickMenuItem(R.id.refresh);
        assertEquals(PAGE, loaded(a));
        assertEquals(1, shadowOf(a.webView).getReloadInvocations());
    }

    @Test
    public void refreshItemShowsProgressWhileLoading() {
        var a = start();
        MenuItem first = a.refreshItem;
        client(a).onPageStarted(a.webView, PAGE, null);
        assertTrue(MenuItemCompat.getActionView(first) instanceof ProgressBar);
        // Rebuilding the menu creates a new refreshItem, which must pick up the loading state too;
        // idling runs the posted rebuild.
        a.invalidateOptionsMenu(); // a menu made while loading shows progress too
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(first, a.refreshItem);
        assertTrue(MenuItemCompat.getActionView(a.refreshItem) instanceof ProgressBar);
        client(a).onPageFinished(a.webView, PAGE);
        assertNull(MenuItemCompat.getActionView(a.refreshItem));
    }

    @Test
    public void internalLinksOpenTheNamedScreenElseToast() {
        var a = start();
        // A mivorio: link names the screen class to open; an unknown name starts nothing and shows
        // the toast.
        assertTrue(follow(a, "mivorio:Gallery67153"));
        assertEquals(Gallery67153.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(follow(a, "mivorio:NoSuchScreen"));
        assertNull(next(a));
        assertEquals("Failed to open mivorio:NoSuchScreen", toast());
    }

    @Test
    public void telGoesToTheDialerElseToast() throws Exception {
        var a = start();
        shadowOf(a.getApplication()).checkActivities(true);
        assertTrue(follow(a, "tel:555-0100"));
        assertNull(next(a));
        assertEquals("No dialer available", toast());
        addApp(a, Intent.ACTION_DIAL, "tel", null);
        // The "//" after tel: is expected to be dropped, so the dial intent's data reads
        // tel:555-0100.
        assertTrue(follow(a, "tel://555-0100"));
        assertEquals(Intent.ACTION_DIAL + " tel:555-0100", next(a));
    }

    @Test
    public void smsLinksGoToTheirAppElseToast() throws Exception {
        var a = start();
        addApp(a, Intent.ACTION_SENDTO, "smsto", null);
        assertTrue(follow(a, "smsto:555-0100"));
        assertEquals(Intent.ACTION_SENDTO + " smsto:555-0100", next(a));
        // Only smsto has an installed app here, so sms: resolves to nothing and falls into the
        // toast path.
        assertTrue(follow(a, "sms:555-0100"));
        assertNull(next(a));
        assertEquals("No app found to open this link", toast());
    }

    @Test
    public void appLinksGoToTheirAppElseToast() throws Exception {
        var a = start();
        addApp(a, Intent.ACTION_VIEW, "mailto", null);
        assertTrue(follow(a, "mailto:me@example.com"));
        assertEquals(Intent.ACTION_VIEW + " mailto:me@example.com", next(a));
        assertTrue(follow(a, "geo:0,0?q=Paris"));
        assertNull(next(a));
        assertEquals("No app found to open this map location", toast());
    }

    @Test
    public void otherLinksLoadInTheWebViewAndAboutBlankReplaysTheLast() throws Exception {
        var a = start();
        // Web links are left to the WebView. about:blank is caught and replays the last link
        // followed, here PAGE.
        assertFalse(follow(a, PAGE));
        assertTrue(follow(a, "about:blank"));
        assertEquals(PAGE, loaded(a));
        addApp(a, Intent.ACTION_DIAL, "tel", null); // a custom link replays through the link handling
        // The next() call discards the first dial intent, so the assertion below sees only the one
        // replayed by about:blank. The WebView keeps PAGE, because a tel: link is never loaded in
        // it.
        follow(a, "tel:555-0100");
        next(a);
        assertTrue(follow(a, "about:blank"));
        assertEquals(Intent.ACTION_DIAL + " tel:555-0100", next(a));
        assertEquals(PAGE, loaded(a));
    }

    @Test
    public void loadErrorOfTheCurrentPageShowsBlankAndDialogWithRetry() {
        var a = start();
        client(a).onPageStarted(a.webView, PAGE, null);
        // An error on the page being loaded swaps in about:blank. Only when that blank page
        // finishes is the history cleared and the dialog shown; Retry reloads PAGE once the posted
        // action runs.
        loadError(a, PAGE);
        assertEquals("about:blank", loaded(a));
        client(a).onPageStarted(a.webView, "about:blank", null);
        client(a).onPageFinished(a.webView, "about:blank");
        assertTrue(shadowOf(a.webView).wasClearHistoryCalled());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Please check your connection and try again.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PAGE, loaded(a));
    }

    @Test
    public void loadErrorOfAnotherUrlIsIgnoredAndWhilePausedNoDialogShows() {
        var c = start(new Intent(), null);
        var a = c.get();
        client(a).onPageStarted(a.webView, PAGE, null);
        // The error is for a resource other than the started page, so it is ignored and the
        // initial content stays.
        loadError(a, "https://example.com/ad.js");
        assertEquals(a.getString(R.string.Website645922_webview_content), loaded(a));
        c.pause();
        // While paused, the page still switches to about:blank, but no dialog is shown.
        loadError(a, PAGE);
        assertEquals("about:blank", loaded(a));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void downloadGoesToAnAppForUrlAndTypeElseTheUrlOpensOutside() throws Exception {
        var a = start();
        String pdf = PAGE + ".pdf";
        // Two apps are installed: one for https with type application/pdf, and one for https with
        // no type.
        addApp(a, Intent.ACTION_VIEW, "https", "application/pdf");
        addApp(a, Intent.ACTION_VIEW, "https", null);
        // The arguments are url, user agent, content disposition, MIME type and length. A type
        // some app handles is passed along with the URL; an unhandled type falls back to viewing
        // the URL alone.
        shadowOf(a.webView).getDownloadListener().onDownloadStart(pdf, "ua", "", "application/pdf", 10);
        assertEquals(Intent.ACTION_VIEW + " " + pdf + " application/pdf", next(a));
        shadowOf(a.webView).getDownloadListener().onDownloadStart(PAGE, "ua", "", "application/x-odd", 10);
        assertEquals(Intent.ACTION_VIEW + " " + PAGE, next(a));
    }

    @Test
    public void geolocationDeniedWhileOffAndPermissionResultAnswersAWaitingPromptOnce() throws Exception {
        var a = start();
        List<String> answers = new ArrayList<>();
        // Each answer is recorded as origin + allow + retain, so a denial reads PAGE +
        // "falsefalse".
        GeolocationPermissions.Callback answer = (o, allow, retain) -> answers.add(o + allow + retain);
        shadowOf(a.webView).getWebChromeClient().onGeolocationPermissionsShowPrompt(PAGE, answer);
        assertEquals(List.of(PAGE + "falsefalse"), answers);
        // only with geolocation on (no user can turn it on) does a prompt wait: flag set by reflection
        Field on = Website645922.class.getDeclaredField("geolocationEnabled");
        on.setAccessible(true);
        on.setBoolean(a, true);
        shadowOf(a.webView).getWebChromeClient().onGeolocationPermissionsShowPrompt(PAGE, answer);
        // With the flag on, the prompt waits for request code 1. Only the first permission result
        // answers it; the second finds no waiting prompt, which is why there is one "truefalse"
        // entry.
        assertEquals(1, shadowOf(a).getLastRequestedPermission().requestCode);
        String[] perms = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        a.onRequestPermissionsResult(1, perms, new int[] {0, 0});
        a.onRequestPermissionsResult(1, perms, new int[] {0, 0});
        assertEquals(List.of(PAGE + "falsefalse", PAGE + "truefalse"), answers);
    }

    @Test
    public void databaseQuotaIsDoubled() {
        long[] quota = {0};
        // The arguments are url, database id, current quota, estimated size, total quota and
        // updater; an estimate of 5,000,000 gives a new quota of 10,000,000.
        shadowOf(start().webView).getWebChromeClient().onExceededDatabaseQuota(PAGE, "db", 0, 5_000_000L, 0, q -> quota[0] = q);
        assertEquals(10_000_000L, quota[0]);
    }

    @Test
    public void backWalksTheWebHistoryThenLeaves() {
        var a = start();
        // With history, back calls goBack and the activity stays open; without history it
        // finishes. After onRenderProcessGone reports the crash as handled, back finishes as well.
        shadowOf(a.webView).setCanGoBack(true);
        back(a);
        assertEquals(1, shadowOf(a.webView).getGoBackInvocations());
        assertFalse(a.isFinishing());
        shadowOf(a.webView).setCanGoBack(false);
        back(a);
        assertEquals(1, shadowOf(a.webView).getGoBackInvocations());
        assertTrue(a.isFinishing());
        var b = start();
        assertTrue(client(b).onRenderProcessGone(b.webView, null));
        back(b);
        assertTrue(b.isFinishing());
    }

    static void back(Website645922 a) {
        // Both key events are sent because Activity runs back handling on the up event of a
        // tracked down event.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
