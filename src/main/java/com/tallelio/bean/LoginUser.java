/*
 * Plain holder of the account's id, name, avatar and password, with a getter and setter for each.
 */
package com.tallelio.bean;

/**
 * The signed-in account as AppContext keeps it in its preferences.
 */
public class LoginUser {
    /**
     * Every field starts as an empty string, so a new object returns non-null values until a
     * setter stores null.
     */
    private String uid = "";
    private String name = "";
    private String avatar = "";
    private String password = "";

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
