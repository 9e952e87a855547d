/*
 * Shows one chat room and sends messages to it. onCreate reads room_id and the title from the
 * intent, binds the messages list to a SimpleAdapter, then calls request(null) to load the
 * history. The send button calls request with the trimmed text. Each request runs the blocking
 * Api.CheckinApi call on a new thread and hands the outcome back through runOnUiThread, so
 * messages and the views are touched only on the main thread.
 */
package com.zaldenex.tschat.chat;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldenex.sociax.api.Api;
import com.zaldenex.sociax.t4.exception.ApiException;
import com.zaldenex.tschat.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A one-to-one chat room (extra room_id) titled with the other user's name (extra uname): lists
 * the room's messages and sends typed text to it. Network calls run off the main thread.
 */
public class ActivityChatDetail extends Activity {
    /**
     * Backs the adapter; each map supplies the uname and content keys bound below. It is only ever
     * appended to, and only from the main thread.
     */
    private final List<Map<String, String>> messages = new ArrayList<Map<String, String>>();
    private SimpleAdapter adapter;
    private String room_id;
    private EditText text_chat_context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_chatdetail);
        // Read once here; every later load and send uses this id.
        room_id = getIntent().getStringExtra("room_id");
        ((TextView) findViewById(R.id.tv_title_center)).setText(getIntent().getStringExtra("uname"));
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        adapter = new SimpleAdapter(this, messages, R.layout.chat_item_text,
                new String[]{"uname", "content"}, new int[]{R.id.tv_chat_user_name, R.id.tv_chat_content});
        ((ListView) findViewById(R.id.listView)).setAdapter(adapter);
        text_chat_context = (EditText) findViewById(R.id.text_chat_context);
        findViewById(R.id.btn_send_chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed so that input made only of spaces counts as empty and sends nothing.
                final String content = text_chat_context.getText().toString().trim();
                if (!"".equals(content)) {
                    request(content);
                }
            }
        });
        // A null content selects the history load rather than a send.
        request(null);
    }

    /**
     * Loads the room's messages when content is null, else sends content; the result is applied
     * on the main thread.
     */
    private void request(final String content) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Results gather in this local list so that the shared messages list is
                    // changed only on the main thread.
                    final List<Map<String, String>> result = new ArrayList<Map<String, String>>();
                    if (content == null) {
                        result.addAll(new Api.CheckinApi().chatMessages(room_id));
                    } else {
                        result.add(new Api.CheckinApi().sendMessage(room_id, content));
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Loaded history and a sent message are both appended after what is
                            // shown; the load runs only once, from onCreate.
                            messages.addAll(result);
                            adapter.notifyDataSetChanged();
                            // The input is cleared only after a send succeeds; on an ApiException
                            // the typed text stays for another try.
                            if (content != null) {
                                text_chat_context.setText("");
                            }
                        }
                    });
                } catch (final ApiException e) {
                    // An ApiException shows its message as a short toast and leaves the list as it
                    // was.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ActivityChatDetail.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }
}
