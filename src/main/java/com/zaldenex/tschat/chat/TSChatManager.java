/*
 * Opens a one-to-one chat. It asks the server for the room shared with a user on a background
 * thread, then starts ActivityChatDetail with that room_id and the user's name as extras.
 */
package com.zaldenex.tschat.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.zaldenex.sociax.api.Api;
import com.zaldenex.sociax.t4.exception.ApiException;

/**
 * The chat module's entry point.
 */
public class TSChatManager {

    /**
     * Gets the one-to-one room with the user from the server, off the main thread, then opens the
     * chat screen for it titled with the user's name.
     */
    public static void createSingleChat(final Context context, final int uid, final String uname, String head) {
        // Bound to the main looper so the activity start and the toast run on the main thread,
        // whichever thread called in.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Blocking network call, which is why it runs on this worker thread.
                    final String room_id = new Api.CheckinApi().chatRoom(uid);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(context, ActivityChatDetail.class);
                            intent.putExtra("room_id", room_id);
                            intent.putExtra("uname", uname);
                            context.startActivity(intent);
                        }
                    });
                } catch (final ApiException e) {
                    // On failure no screen opens; the exception message shows as a short toast
                    // instead.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }
}
