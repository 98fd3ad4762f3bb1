package com.gartemex.chat.model;

/**
 * A user row with its last message; the name, username and photo are those of a suggested user.
 */
public class FriendsModel extends SuggestedModel {
    private String online, last_message_text, last_message_time;

    public String getOnline() {
        return online;
    }

    public void setOnline(String online) {
        this.online = online;
    }

    public String getLast_message_text() {
        return last_message_text;
    }

    public void setLast_message_text(String last_message_text) {
        this.last_message_text = last_message_text;
    }

    public String getLast_message_time() {
        return last_message_time;
    }

    public void setLast_message_time(String last_message_time) {
        this.last_message_time = last_message_time;
    }
}
