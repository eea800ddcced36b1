/*
 * Tests the about and upgrade dialogs, the purchase flow and what it unlocks, the ad banner and
 * the website menu item on an activity run under Robolectric. Purchases are added to BillingClient
 * as static test purchases, before or during a test, and the @After method clears them after each
 * test. Most tests start the app through AppStarter, click a menu item through the activity's
 * shadow, press the dialog's Done button and settle. They then read the pro state, the PROKEY
 * preference, the ad container and the menu. Dragging a pan slider is the visible check of whether
 * pro is unlocked.
 */
package com.velmevel.soundgenerator;

import static com.velmevel.soundgenerator.AppStarter.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdView;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * About, upgrade and purchase, the ad banner and the website.
 */
@RunWith(RobolectricTestRunner.class)
public class ProTest {

    /**
     * The product id of the pro upgrade. In onlyTheProProductUnlocksAndAnOwnedOneCounts, a
     * purchase with another id leaves pro locked.
     */
    private static final String PRO = "com.velmevel.soundgenerator.pro";

    @After
    public void forgetPurchases() {
        // The test purchases are static, so without this they would carry into the next test.
        BillingClient.clearTestPurchases();
    }

    /** Whether the window's options menu shows Upgrade. */
    private static boolean upgradeVisible(SoundGenerator app) {
        // optionsMenu is a private field of the activity, so it is read by reflection.
        return ((Menu) AppStarter.field(app, "optionsMenu")).findItem(ResourceIds.menuUpgrade).isVisible();
    }

    private static boolean adShowing(SoundGenerator app) {
        android.widget.LinearLayout container = app.getAdContainer();
        // The ad counts as showing only when the container is visible and holds exactly one AdView
        // that has been laid out with a height above zero.
        return container.getVisibility() == View.VISIBLE && container.getChildCount() == 1
                && container.getChildAt(0) instanceof AdView && container.getChildAt(0).getHeight() > 0;
    }

    private static String text(Dialog dialog, int id) {
        // Trimmed so that leading or trailing whitespace in a text does not affect the
        // comparisons.
        return ((TextView) dialog.findViewById(id)).getText().toString().trim();
    }

    /** Drags the pan slider of the panel from the centre to a quarter. */
    private static void dragPan(GeneratorView panel) {
        TickSlider pan = panel.panSlider;
        // Presses where the thumb stands and lifts at the position thumbAt gives for 0.25, with no
        // move events in between.
        touch(panel, MotionEvent.ACTION_DOWN, pan.thumbX, pan.bounds.centerY());
        touch(panel, MotionEvent.ACTION_UP, AppStarter.thumbAt(pan, 0.25), pan.bounds.centerY());
    }

    @Test
    public void helpShowsTheAboutTextsAsHtml() {
        SoundGenerator app = AppStarter.start().get();
        shadowOf(app).clickMenuItem(ResourceIds.menuHelp);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AboutDialog);
        assertEquals("About Sound Generator", shadowOf(dialog).getTitle().toString());
        // A Spanned text shows that the message was parsed as HTML, not set as a plain string.
        assertTrue(((TextView) dialog.findViewById(ResourceIds.messageText)).getText() instanceof Spanned);
        assertTrue(text(dialog, ResourceIds.messageText).startsWith("Sound Generator"));
        assertTrue(text(dialog, ResourceIds.detailText).contains("Press Play"));
        // Raw paragraph tags must not appear in the detail text either.
        assertFalse(text(dialog, ResourceIds.detailText).contains("<p>"));
    }

    @Test
    public void upgradeAppearsWithThePriceAndItsFlowAnswersUnpaid() {
        // The activity is only created, not started, so the menu is checked before the start has
        // run.
        ActivityController<SoundGenerator> controller = Robolectric.buildActivity(SoundGenerator.class).create();
        SoundGenerator app = controller.get();
        // The test builds the menu itself, since no window menu exists before start.
        Menu menu = new RoboMenu(app);
        app.onCreateOptionsMenu(menu);
        app.onPrepareOptionsMenu(menu);
        assertFalse(menu.findItem(ResourceIds.menuUpgrade).isVisible());
        controller.start().resume().visible();
        AppStarter.settle();
        // After start and settle, Upgrade is visible.
        assertTrue(upgradeVisible(app));

        shadowOf(app).clickMenuItem(ResourceIds.menuUpgrade);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof InfoDialog);
        assertEquals("Upgrade to Pro", shadowOf(dialog).getTitle().toString());
        // The headline must equal the price constant that BillingClient supplies.
        assertEquals(BillingClient.PRICE, text(dialog, ResourceIds.headlineText));
        assertTrue(text(dialog, ResourceIds.infoText).contains("pan slider"));
        assertTrue(text(dialog, ResourceIds.bodyText).contains("one-time purchase"));
        assertTrue(text(dialog, ResourceIds.footerText).contains("Upgrade"));

        // With no test purchase registered, Done ends with response code 3 and the debug message
        // shown in the toast.
        dialog.findViewById(ResourceIds.doneButton).performClick();
        AppStarter.settle();
        assertFalse(dialog.isShowing());
        assertEquals("Response Code: 3, Debug Message: No payment was made", ShadowToast.getTextOfLatestToast());
        assertFalse(app.isProUnlocked());
        // The failed flow changes nothing: pro stays locked and the ad stays.
        assertTrue(adShowing(app));

        // Without a headline the dialog still fills its footer and Done still starts the flow.
        app.proState.headline = null;
        shadowOf(app).clickMenuItem(ResourceIds.menuUpgrade);
        Dialog bare = ShadowDialog.getLatestDialog();
        // A null headline shows as empty text.
        assertEquals("", text(bare, ResourceIds.headlineText));
        assertTrue(text(bare, ResourceIds.footerText).contains("Upgrade"));
        bare.findViewById(ResourceIds.doneButton).performClick();
        assertFalse(bare.isShowing());
    }

    @Test
    public void aPurchaseUnlocksProRemovesTheAdAndShowsThePanSlider() {
        SoundGenerator app = AppStarter.start().get();
        GeneratorView panel = app.getGeneratorView();
        // Without pro, the drag leaves rightGain at 1.0.
        dragPan(panel);
        assertEquals(1.0, panel.getVoice().rightGain, 0);

        // The purchase is registered before Done is pressed, so the flow returns it.
        Purchase purchase = new Purchase(PRO, Purchase.PurchaseState.PURCHASED, "token-1");
        BillingClient.addTestPurchase(purchase);
        shadowOf(app).clickMenuItem(ResourceIds.menuUpgrade);
        ShadowDialog.getLatestDialog().findViewById(ResourceIds.doneButton).performClick();
        AppStarter.settle();

        assertTrue(app.isProUnlocked());
        // The unlock is stored under PROKEY in the activity's private preferences.
        assertTrue(app.getPreferences(Context.MODE_PRIVATE).getBoolean("PROKEY", false));
        assertTrue(purchase.isAcknowledged());
        assertFalse(adShowing(app));
        assertFalse(upgradeVisible(app));
        // With pro, the quarter position gives rightGain 0.5, within 0.02, and leaves leftGain at
        // 1.0.
        dragPan(panel);
        assertEquals(0.5, panel.getVoice().rightGain, 0.02);
        assertEquals(1.0, panel.getVoice().leftGain, 0);

        // The stored key unlocks the next start without asking billing.
        SoundGenerator next = AppStarter.start().get();
        assertTrue(next.isProUnlocked());
        assertFalse(adShowing(next));
    }

    @Test
    public void aPurchaseFoundAtStartUnlocksPro() {
        // Registered before the app starts, so the start finds the purchase without any upgrade
        // click.
        Purchase purchase = new Purchase(PRO, Purchase.PurchaseState.PURCHASED, "token-5");
        BillingClient.addTestPurchase(purchase);
        SoundGenerator app = AppStarter.start().get();
        assertTrue(app.isProUnlocked());
        assertTrue(purchase.isAcknowledged());
        assertFalse(adShowing(app));
        assertFalse(upgradeVisible(app));
        // The third panel shows that the unlock reaches more panels than the first.
        GeneratorView panel = app.getGeneratorView2();
        dragPan(panel);
        assertEquals(0.5, panel.getVoice().rightGain, 0.02);
    }

    @Test
    public void aPendingPurchaseRemovesTheAdAndUnlocksNothing() {
        SoundGenerator app = AppStarter.start().get();
        BillingClient.addTestPurchase(new Purchase(PRO, Purchase.PurchaseState.PENDING, "token-2"));
        shadowOf(app).clickMenuItem(ResourceIds.menuUpgrade);
        ShadowDialog.getLatestDialog().findViewById(ResourceIds.doneButton).performClick();
        AppStarter.settle();
        assertFalse(app.isProUnlocked());
        assertFalse(adShowing(app));
        assertFalse(upgradeVisible(app));
        // The toast text must match exactly.
        assertEquals("Your purchase is now pending. Its state will be checked again on every app restart.",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onlyTheProProductUnlocksAndAnOwnedOneCounts() {
        SoundGenerator app = AppStarter.start().get();
        // The listener is an inner class, so it is built on the activity instance and called
        // directly, with no dialog or flow.
        SoundGenerator.PurchaseUpdateListener listener = app.new PurchaseUpdateListener();
        BillingResult ok = new BillingResult(BillingClient.BillingResponseCode.OK, "");
        // An OK result for another product id leaves pro locked and the ad in place.
        listener.onPurchasesUpdated(ok, Collections.singletonList(
                new Purchase("com.velmevel.soundgenerator.other", Purchase.PurchaseState.PURCHASED, "token-3")));
        assertFalse(app.isProUnlocked());
        assertTrue(adShowing(app));

        // ITEM_ALREADY_OWNED with the pro id unlocks just as a new purchase does.
        BillingResult owned = new BillingResult(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED, "");
        listener.onPurchasesUpdated(owned, Collections.singletonList(
                new Purchase(PRO, Purchase.PurchaseState.PURCHASED, "token-4")));
        // Settled before the asserts, so anything posted to the main looper has run.
        AppStarter.settle();
        assertTrue(app.isProUnlocked());
        assertFalse(adShowing(app));
    }

    @Test
    public void withoutANetworkNoAdIsLoaded() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clears the active network's capabilities, and with that the start adds no ad view to the
        // container.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), null);
        SoundGenerator app = AppStarter.start().get();
        assertEquals(0, app.getAdContainer().getChildCount());
    }

    @Test
    public void websiteOpensTheSiteInABrowser() {
        SoundGenerator app = AppStarter.start().get();
        shadowOf(app).clickMenuItem(ResourceIds.menuWebsite);
        // The cast selects the activity shadow, which records the intents the activity starts.
        Intent intent = shadowOf((Activity) app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://soundapps.example/", intent.getDataString());
    }
}
