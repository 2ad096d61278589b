package com.tallelio.chat;

import com.tallelio.AppContext;
import com.tallelio.bean.LoginUser;

/**
 * The seeded student the chat tests sign in as (stub/users.json: 10001 小明, talking with teacher
 * 20001 Anna).
 */
final class ChatTestUser {
    static final String STUDENT = "10001";
    static final String TEACHER = "20001";

    private ChatTestUser() {
    }

    static void login() {
        LoginUser user = new LoginUser();
        user.setUid(STUDENT);
        user.setName("小明");
        user.setAvatar("");
        user.setPassword("");
        AppContext.getInstance().saveUserInfo(user);
    }
}
