/*
 * Runs the new-chat tab's searches against two users that start() registers in a province unique
 * to the run. Each search taps a row of NewChatFragment, builds the SearchingActivity that the
 * click started, waits until it finishes, and takes the activity it started next. results() then
 * builds that SearchedActivity and reads the names in its list. The custom search goes through a
 * bottom sheet whose filters become intent extras; the random search leads to ChatFake first and,
 * once the fake chat is passed, to chat.
 */
package com.gartemex.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.gartemex.chat.ui.chat.ChatFake;
import com.gartemex.chat.ui.chat.chat;
import com.gartemex.chat.ui.newchat.SearchedActivity;
import com.gartemex.chat.ui.newchat.SearchingActivity;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SearchTest extends AppTest {
    /**
     * The nanoTime suffix keeps users from other tests or runs out of this province, so the
     * province and location results can be compared exactly.
     */
    private final String province = "province-" + System.nanoTime();
    /**
     * Set by start() and swapped in the random test; search() clicks on whichever activity it
     * holds.
     */
    private MainActivity main;

    private MainActivity start() throws Exception {
        // Leila, female and 27, and Kian, male and 40, differ in the two fields that the custom
        // search filters on.
        otherDevice("leila-" + province, "Leila", "27", app.getString(R.string.jensiat_female), province);
        otherDevice("kian-" + province, "Kian", "40", app.getString(R.string.jensiat_male), province);
        main = launchSignedUp("Me", app.getString(R.string.jensiat_male), province);
        return main;
    }

    /** Taps a row of the new-chat tab and goes through SearchingActivity to the screen it opens. */
    private Intent search(int row) {
        main.NewChatFragment.getView().findViewById(row).performClick();
        return searchWith(shadowOf(main).getNextStartedActivity());
    }

    private Intent searchWith(Intent intent) {
        SearchingActivity searching = Robolectric.buildActivity(SearchingActivity.class, intent).setup().get();
        // SearchingActivity finishes once it has the reply; the activity it started then is where
        // the search led.
        waitFor("the search reply", searching::isFinishing);
        return shadowOf(searching).getNextStartedActivity();
    }

    private List<String> results(Intent searched) {
        // Fails here if the search led anywhere but the list, such as ChatFake.
        assertEquals(SearchedActivity.class.getName(), searched.getComponent().getClassName());
        SearchedActivity list = Robolectric.buildActivity(SearchedActivity.class, searched).setup().get();
        return rowTexts(list.findViewById(R.id.recyclerView), R.id.name);
    }

    @Test
    public void onlineProvinceAndLocationSearchesListTheMatchingUsers() throws Exception {
        start();
        // The online search uses containsAll because other online users may be listed; province
        // and location must give exactly these two, with Leila first.
        assertTrue(results(search(R.id.action_online)).containsAll(List.of("Leila", "Kian")));
        assertEquals(List.of("Leila", "Kian"), results(search(R.id.action_ostan)));
        assertEquals(List.of("Leila", "Kian"), results(search(R.id.action_location)));
    }

    @Test
    public void theCustomSearchSendsTheSheetsFilters() throws Exception {
        start();
        main.NewChatFragment.getView().findViewById(R.id.action_custom).performClick();
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        ((RadioGroup) sheet.findViewById(R.id.radio_male_female)).check(R.id.female);
        ((EditText) sheet.findViewById(R.id.edittext_age_min)).setText("20");
        ((EditText) sheet.findViewById(R.id.edittext_age_max)).setText("30");
        ((SwitchCompat) sheet.findViewById(R.id.hamshahri_checkbox)).setChecked(true);
        sheet.findViewById(R.id.btn_search).performClick();
        assertFalse(sheet.isShowing());
        Intent custom = shadowOf(main).getNextStartedActivity();
        // The gender goes as the localized string, not as the radio id.
        assertEquals(app.getString(R.string.jensiat_female), custom.getStringExtra("male_female"));
        // Female, aged 20 to 30, leaves Leila at 27 and excludes Kian.
        assertEquals(List.of("Leila"), results(searchWith(custom)));

        main.NewChatFragment.getView().findViewById(R.id.action_custom).performClick();
        sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        ((RadioGroup) sheet.findViewById(R.id.radio_male_female)).check(R.id.male);
        ((EditText) sheet.findViewById(R.id.edittext_age_min)).setText("0");
        sheet.findViewById(R.id.btn_search).performClick();
        Intent wide = shadowOf(main).getNextStartedActivity();
        assertEquals("0", wide.getStringExtra("age_min"));
        assertEquals("99999", wide.getStringExtra("age_max"));
        assertNull(wide.getStringExtra("ostan"));
        // contains is used because a search this wide may match other male users.
        assertTrue(results(searchWith(wide)).contains("Kian"));
    }

    @Test
    public void aFirstRandomSearchOpensTheFakeChatAndALaterOneAChatWithOneResult() throws Exception {
        start();
        Intent first = search(R.id.action_random);
        // The first random search must go to ChatFake, before my_ChatFakePassed is set.
        assertEquals(ChatFake.class.getName(), first.getComponent().getClassName());
        Robolectric.buildActivity(ChatFake.class, first).setup();
        // Building ChatFake must lead to a ChatFakePassedInsert_ event; each entry in sent holds
        // the event name first.
        waitFor("ChatFakePassedInsert_", () -> sent.stream().anyMatch(e -> e[0].equals("ChatFakePassedInsert_")));

        MainActivity again = launchMain();
        // After a fresh MainActivity, the test waits for my_ChatFakePassed in prefs before
        // searching from it.
        waitFor("the new flag", () -> prefs().getBoolean("my_ChatFakePassed", false));
        main = again;
        Intent searched = search(R.id.action_random);
        assertEquals("random", searched.getStringExtra("action"));
        SearchedActivity list = Robolectric.buildActivity(SearchedActivity.class, searched).setup().get();
        // With a single random result, SearchedActivity finishes during setup and opens chat
        // directly, naming data_searched.json as its data file.
        assertTrue(list.isFinishing());
        Intent chatIntent = shadowOf(list).getNextStartedActivity();
        assertEquals(chat.class.getName(), chatIntent.getComponent().getClassName());
        assertEquals("data_searched.json", chatIntent.getStringExtra("data_file"));
    }

    @Test
    public void cancellingASearchOpensNothing() throws Exception {
        start();
        main.NewChatFragment.getView().findViewById(R.id.action_online).performClick();
        SearchingActivity searching = Robolectric.buildActivity(SearchingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Back is ignored while searching; only the cancel button finishes the activity.
        searching.onBackPressed();
        assertFalse(searching.isFinishing());
        searching.findViewById(R.id.btn_cancel).performClick();
        assertTrue(searching.isFinishing());
        // The reply is still written after cancelling; the 3-second idle gives it time to act, yet
        // nothing may be started.
        waitFor("the reply", () -> app.getFileStreamPath("data_searched.json").exists());
        idle(3000);
        assertNull(shadowOf(searching).getNextStartedActivity());
    }
}
