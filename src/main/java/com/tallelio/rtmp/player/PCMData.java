package com.tallelio.rtmp.player;

/**
 * A 1024-element short array plus time and size integers.
 */
public class PCMData {
    public short[] pcmData = new short[1024];
    public int time;
    public int size; 
}
