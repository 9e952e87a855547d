/*
 * Carries a user's numeric uid and a following flag string. Plain setters rewrite both, so callers
 * decide which values the flag holds.
 */
package com.zaldenex.sociax.t4.model;

/**
 * A user to follow or unfollow; following is "1" when the signed-in user follows it, else "0".
 */
public class ModelSearchUser extends SociaxItem {
    private int uid;
    private String following;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getFollowing() {
        return following;
    }

    public void setFollowing(String following) {
        this.following = following;
    }
}
