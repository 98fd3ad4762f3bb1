/*
 * Checks the scripted chat screen. Opening it reports the device's username with
 * ChatFakePassedInsert_ and shows one of four fixed partner names. Scripted lines then arrive on
 * timers measured on the looper clock, and the user's second message brings up the expiry dialog,
 * whose button finishes the chat and shows MainActivity's store tab.
 */
package com.gartemex.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gartemex.chat.ui.chat.ChatFake;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ChatFakeTest extends AppTest {

    @Test
    public void theScriptedPartnerAnswersUntilTheLimitThenTheExpiryDialogOpensTheStore() throws Exception {
        MainActivity main = launchSignedUp("Me", app.getString(R.string.jensiat_male), "o");
        ChatFake fake = Robolectric.buildActivity(ChatFake.class).setup().get();
        assertEquals(deviceId, lastSent("ChatFakePassedInsert_").getString("username"));
        assertTrue(List.of("بهار", "نگار", "محدیث", "سحر").contains(((TextView) fake.findViewById(R.id.profile_name)).getText().toString()));

        // 6.1 seconds of looper time lets both opening lines arrive in the partner's rows.
        idle(6100);
        RecyclerView messages = fake.findViewById(R.id.recyclerView_Messages);
        assertEquals(List.of("سلام", "خوبی؟"), rowTexts(messages, R.id.text_target));
        ((EditText) fake.findViewById(R.id.edt_message)).setText("hi");
        fake.findViewById(R.id.btn_send).performClick();
        // Three more seconds produce the scripted answer, so four rows exist: two opening lines,
        // the user's text at index 2 and the answer at index 3.
        idle(3100);
        assertEquals(4, messages.getAdapter().getItemCount());
        assertEquals("hi", ((TextView) messages.getChildAt(2).findViewById(R.id.text_me)).getText().toString());
        assertEquals("اصل میدی؟", ((TextView) messages.getChildAt(3).findViewById(R.id.text_target)).getText().toString());

        ((EditText) fake.findViewById(R.id.edt_message)).setText("again");
        fake.findViewById(R.id.btn_send).performClick();
        waitForDialogWith(R.id.btnGo).findViewById(R.id.btnGo).performClick();
        assertTrue(fake.isFinishing());
        idle(600);
        assertTrue(main.StoreFragment.isVisible());
    }
}
