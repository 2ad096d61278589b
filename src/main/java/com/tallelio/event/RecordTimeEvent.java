/*
 * create makes one shared instance on its first call and returns it after that, so every caller
 * shares the same time field.
 */
package com.tallelio.event;

public class RecordTimeEvent{

    static RecordTimeEvent instance;

    public String time;

    public static RecordTimeEvent create(){
        if(instance == null){
            instance = new RecordTimeEvent();
        }
        return instance;
    }

}
