/*
 * Tests the chat screen opened from the first doctor's page. Each test calls openChat, which
 * leaves a chat activity whose list already holds its first two messages. The list's items are
 * maps read through their content key.
 */
package com.zaldenex.tschat.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldenex.sociax.android.R;
import com.zaldenex.sociax.t4.android.xsj.AppTestBase;

import org.junit.Test;

import java.util.Map;

public class ChatTest extends AppTestBase {

    /**
     * Waits for the doctor page to start an activity before next(page) takes it, so the title and
     * the two loaded messages are checked on the chat activity itself.
     */
    private Activity openChat() throws Exception {
        Activity page = openDoctor(0);
        click(page, R.id.bt_chat);
        waitUntil(() -> shadowOf(page).peekNextStartedActivity() != null);
        Activity chat = next(page);
        assertEquals("李明医生", ((TextView) chat.findViewById(R.id.tv_title_center)).getText().toString());
        waitUntil(() -> messages(chat).getCount() >= 2);
        return chat;
    }

    private static ListView messages(Activity chat) {
        return chat.findViewById(R.id.listView);
    }

    @SuppressWarnings("unchecked")
    private static String content(Activity chat, int position) {
        // Assumes every adapter item is a Map; position 1 is the second message.
        return ((Map<String, String>) messages(chat).getItemAtPosition(position)).get("content");
    }

    @Test
    public void chatListsTheRoomAndSendsText() throws Exception {
        Activity chat = openChat();
        assertEquals("您好，请先说说最近的测量结果。", content(chat, 1));
        EditText field = chat.findViewById(R.id.text_chat_context);
        field.setText("一般是150/95");
        click(chat, R.id.btn_send_chat);
        // Both conditions together show the send finished: the new entry was appended and the
        // field was cleared.
        waitUntil(() -> messages(chat).getCount() == 3 && field.getText().length() == 0);
        // A fresh activity built from the same intent must load the sent text as the third entry,
        // so it outlives the first activity.
        Activity again = start(chat.getIntent());
        waitUntil(() -> messages(again).getCount() == 3);
        assertEquals("一般是150/95", content(again, 2));
    }

    @Test
    public void emptyTextIsNotSent() throws Exception {
        Activity chat = openChat();
        ((EditText) chat.findViewById(R.id.text_chat_context)).setText("  ");
        click(chat, R.id.btn_send_chat);
        // Nothing is expected to change here, so there is no condition to wait for; it idles a
        // fixed 20 rounds and then checks that the whitespace-only text added nothing.
        for (int i = 0; i < 20; i++) {
            idle();
            Thread.sleep(10);
        }
        assertEquals(2, messages(chat).getCount());
    }
}
