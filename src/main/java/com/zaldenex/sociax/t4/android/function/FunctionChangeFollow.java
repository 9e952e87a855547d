/*
 * Runs the follow toggle for a user shown in a view. The direction is fixed from the user's
 * current state, the call runs on a new thread, and the outcome is posted back to the main thread
 * through the given view before the broadcast or toast. The user's following value is not changed
 * here, so a second call before it is refreshed repeats the same direction.
 */
package com.zaldenex.sociax.t4.android.function;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.zaldenex.sociax.api.Api;
import com.zaldenex.sociax.t4.android.video.ToastUtils;
import com.zaldenex.sociax.t4.exception.ApiException;
import com.zaldenex.sociax.t4.model.ModelSearchUser;

/**
 * Follows the user when its following is "0", else unfollows it, on the server. On success it
 * broadcasts notify_weibo with msg 关注成功 (followed) or the server's message (unfollowed); a
 * failure is toasted.
 */
public class FunctionChangeFollow {
    private final Activity activity;
    private final ModelSearchUser user;
    private final View view;

    public FunctionChangeFollow(Activity activity, ModelSearchUser user, View view) {
        this.activity = activity;
        this.user = user;
        this.view = view;
    }

    public void changeListFollow() {
        // Any value other than "0", null included, means unfollow.
        final boolean follow = "0".equals(user.getFollowing());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String msg = new Api.CheckinApi().changeFollow(user.getUid(), follow);
                    // view.post moves the broadcast onto the main thread.
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent("notify_weibo");
                            // A follow reports fixed text; an unfollow passes on the server's
                            // message.
                            intent.putExtra("msg", follow ? "关注成功" : msg);
                            activity.sendBroadcast(intent);
                        }
                    });
                } catch (final ApiException e) {
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast(e.getMessage());
                        }
                    });
                }
            }
        }).start();
    }
}
