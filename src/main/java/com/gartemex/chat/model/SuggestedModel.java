/*
 * Holds a user's display name, username and profile photo URL as three strings, each with a plain
 * getter and setter; a field never set stays null.
 */
package com.gartemex.chat.model;

public class SuggestedModel {
    private String name, username, profile_url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getProfile_url() {
        return profile_url;
    }

    public void setProfile_url(String profile_url) {
        this.profile_url = profile_url;
    }
}
