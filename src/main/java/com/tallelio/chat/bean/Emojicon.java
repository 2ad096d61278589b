/*
 * Holds one emoji name, fixed at construction; getValue wraps it in brackets, so "ttw_emoji_07"
 * gives "[ttw_emoji_07]".
 */
package com.tallelio.chat.bean;

/**
 * One emoji of the keyboard. In message text it stands as its token, "[" + name + "]", which
 * InputHelper draws as an image.
 */
public class Emojicon {
    private final String name;

    public Emojicon(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * The text that stands for this emoji in a message.
     */
    public String getValue() {
        return "[" + name + "]";
    }
}
