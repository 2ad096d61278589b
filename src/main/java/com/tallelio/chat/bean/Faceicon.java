/*
 * Immutable pair of a face picture's name and its path, both fixed at construction and only read
 * afterwards.
 */
package com.tallelio.chat.bean;

/**
 * One picture of a face category folder.
 */
public class Faceicon {
    private final String name;
    private final String path;

    public Faceicon(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
