/*
 * Holds one chat message as four strings: its text, its time, and the usernames of its sender and
 * receiver. Each field is read and written through its own getter and setter pair, and any field
 * never set stays null.
 */
package com.gartemex.chat.model;

public class ChatModel {
    private String text, time, username_sender, username_receiver;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getUsername_sender() {
        return username_sender;
    }

    public void setUsername_sender(String username_sender) {
        this.username_sender = username_sender;
    }

    public String getUsername_receiver() {
        return username_receiver;
    }

    public void setUsername_receiver(String username_receiver) {
        this.username_receiver = username_receiver;
    }
}
