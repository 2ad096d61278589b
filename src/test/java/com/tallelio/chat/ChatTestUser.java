/*
 * Holds the student and teacher user ids that every chat test signs in as or talks with.
 */
package com.tallelio.chat;

/**
 * The seeded student the chat tests sign in as (stub/users.json: 20001 小明, talking with teacher
 * 10001 Emma Wilson).
 */
final class ChatTestUser {
    static final String STUDENT = "20001";
    static final String TEACHER = "10001";

    private ChatTestUser() {
    }
}
