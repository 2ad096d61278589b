/*
 * A 1024-byte array plus time and size integers, zero by default.
 */
package com.tallelio.rtmp.player;

public class EncodedData {
    public byte[] encoded = new byte[1024];
    public int time;
    public int size; 
}
