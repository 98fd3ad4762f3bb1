/*
 * Checks how the app starts and how MainActivity handles its tabs. It covers the launcher
 * forwarding to MainActivity, whose MainService connects the socket, and asking for permissions
 * again after a refusal. It also covers a browser link routed through IntentFromBrowser, bottom
 * navigation and fragment visibility, including after recreation, the double back press to leave,
 * and the rating dialog on the fourth launch. Tests that need a user call signUpThisDevice and
 * build MainActivity directly, skipping the launcher.
 */
package com.gartemex.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.Menu;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.gartemex.chat.socket.IOSocket;
import com.gartemex.chat.ui.IntentFromBrowser;
import com.gartemex.chat.ui.permission;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.willy.ratingbar.ScaleRatingBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTest {

    @Test
    public void launcherOpensMainActivityWhoseServiceConnectsTheSocket() {
        permission launcher = Robolectric.buildActivity(permission.class).setup().get();
        // With no setup beyond AppTest, the launcher finishes during setup.
        assertTrue(launcher.isFinishing());
        MainActivity main = follow(launcher, MainActivity.class);
        // Robolectric only records startService, so MainService is created here from the recorded
        // intent before the test waits on the socket.
        Robolectric.buildService(com.gartemex.chat.socket.MainService.class, shadowOf(app).getNextStartedService()).create();

        BottomNavigationView bar = main.findViewById(R.id.nav_view);
        // Friends is the tab selected on start.
        assertEquals(R.id.navigation_friends, bar.getSelectedItemId());
        assertTrue(main.FriendsFragment.isVisible());
        waitFor("the socket to connect", () -> IOSocket.getInstance().getIoSocket().connected());
    }

    @Test
    public void permissionAsksAgainAfterARefusalAndOpensMainActivityOnALaterGrant() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        permission launcher = Robolectric.buildActivity(permission.class).setup().get();
        // The launcher asks during setup, with request code 101.
        assertEquals(101, shadowOf(launcher).getLastRequestedPermission().requestCode);
        String[] asked = shadowOf(launcher).getLastRequestedPermission().requestedPermissions;

        // A rationale that can still be shown means the refusal may be asked about again, so a new
        // request must follow.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        Object first = shadowOf(launcher).getLastRequestedPermission();
        // The first permission is granted and the second refused; the launcher must stay open and
        // issue a new request, again for both.
        answerPermissions(launcher, asked, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED);
        assertFalse(launcher.isFinishing());
        assertNotSame(first, shadowOf(launcher).getLastRequestedPermission());
        assertEquals(2, shadowOf(launcher).getLastRequestedPermission().requestedPermissions.length);

        // A permanent refusal answers at once: asking again would loop.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, false);
        Object second = shadowOf(launcher).getLastRequestedPermission();
        answerPermissions(launcher, asked, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED);
        // The same last request proves that no new one was made.
        assertSame(second, shadowOf(launcher).getLastRequestedPermission());

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // With both permissions granted, the launcher moves on to MainActivity.
        answerPermissions(launcher, asked, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED);
        follow(launcher, MainActivity.class);
    }

    @Test
    public void aBrowserLinkOpensIntentFromBrowserWhichPassesOnToPermission() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("gbwats://open")).addCategory(Intent.CATEGORY_BROWSABLE);
        // The gbwats scheme with the browsable category must resolve, through the manifest, to
        // IntentFromBrowser.
        assertEquals(IntentFromBrowser.class.getName(),
                app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        IntentFromBrowser opened = Robolectric.buildActivity(IntentFromBrowser.class, link).setup().get();
        assertTrue(opened.isFinishing());
        // It finishes during setup after starting the launcher.
        assertEquals(permission.class.getName(), shadowOf(opened).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theBottomBarSwitchesTabsUnderPersianTitlesAndTheStoreLoadsThisDevice() throws Exception {
        signUpThisDevice("Sara", "x", "y");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Menu menu = ((BottomNavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // The titles are compared as literal strings, in menu order.
        assertEquals("پروفایل", menu.getItem(0).getTitle().toString());
        assertEquals("اشتراک", menu.getItem(1).getTitle().toString());
        assertEquals("ایجاد چت", menu.getItem(2).getTitle().toString());
        assertEquals("دوستان", menu.getItem(3).getTitle().toString());

        main.changeNavigationBottomItemTo_newchat();
        // idle lets the fragment transaction run before visibility is read.
        idle(10);
        assertTrue(main.NewChatFragment.isVisible());
        assertFalse(main.FriendsFragment.isVisible());
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_profile);
        idle(10);
        assertTrue(main.ProfileFragment.isVisible());
        main.changeNavigationBottomItemTo_expire();
        idle(10);
        assertTrue(main.StoreFragment.isVisible());
        assertFalse(main.ProfileFragment.isVisible());

        WebView store = main.StoreFragment.getView().findViewById(R.id.webView);
        // The store page carries this device's id as the username query parameter.
        assertEquals("http://localhost:5000/store?username=" + deviceId, shadowOf(store).getLastLoadedUrl());
    }

    @Test
    public void aRecreatedMainActivityHoldsEachTabOnce() throws Exception {
        signUpThisDevice("Sara", "x", "y");
        // recreate() destroys and rebuilds the activity, whose fragment manager restores the old
        // fragments; a count of four means the tabs were reused, not added again.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        assertEquals(4, main.getSupportFragmentManager().getFragments().size());
        assertTrue(main.FriendsFragment.isVisible());
        main.changeNavigationBottomItemTo_newchat();
        idle(10);
        // After the switch, only the new-chat tab may be visible.
        assertEquals(1, main.getSupportFragmentManager().getFragments().stream().filter(Fragment::isVisible).count());
    }

    @Test
    public void backMustBePressedTwiceWithinTwoSecondsToLeave() throws Exception {
        signUpThisDevice("Sara", "x", "y");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first press only shows the toast and opens the two-second window.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals("جهت خروج مجدد کلید برگشت را بزنید", ShadowToast.getTextOfLatestToast());
        // 2.1 seconds lets the window lapse, so the next press opens a new one and only the third
        // press, inside it, finishes.
        idle(2100);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void theFourthLaunchAsksForARatingOnceAndAGoodOneOpensTheStoreListing() throws Exception {
        signUpThisDevice("Sara", "x", "y");
        // Launches are counted across separate MainActivity instances; no dialog may appear on the
        // first three.
        for (int launch = 1; launch <= 3; launch++) {
            Robolectric.buildActivity(MainActivity.class).setup();
            assertEquals(null, ShadowDialog.getLatestDialog());
        }
        MainActivity fourth = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertNotNull(rate);
        ((ScaleRatingBar) rate.findViewById(R.id.ratingBar)).setRating(5);
        rate.findViewById(R.id.btnGo).performClick();
        // A rating of 5 sends the user to the market listing.
        assertEquals("market://details?id=com.gbwats.app1", shadowOf(fourth).getNextStartedActivity().getDataString());

        Robolectric.buildActivity(MainActivity.class).setup();
        // A fifth launch shows no new dialog, so the prompt comes only once.
        assertEquals(rate, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aRatingBelowFourIsThanked() throws Exception {
        signUpThisDevice("Sara", "x", "y");
        // Four launches bring up the dialog, as in the test above.
        for (int launch = 1; launch <= 4; launch++) Robolectric.buildActivity(MainActivity.class).setup();
        Dialog rate = ShadowDialog.getLatestDialog();
        ((ScaleRatingBar) rate.findViewById(R.id.ratingBar)).setRating(3);
        rate.findViewById(R.id.btnGo).performClick();
        // A rating of 3 gets a thank-you toast instead, and the dialog closes.
        assertEquals("بابت نظر شما بسیار سپاسگذاریم", ShadowToast.getTextOfLatestToast());
        assertFalse(rate.isShowing());
    }
}
