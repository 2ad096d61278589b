/*
 * Java side of a native speex codec: constructing it loads the library named speex and opens the
 * codec at compression 4, after which frame size, encode, decode and close run in native code.
 */
package com.tallelio.rtmp;

public class Speex {
    private static final int DEFAULT_COMPRESSION = 4;

    public Speex()
    {
        init();
    }

    public void init()
    {
        load();
        open(DEFAULT_COMPRESSION);
        com.tallelio.util.TLog.log("speex opened");
    }
    /**
     * A failed load is only printed, and the native open call in init then throws
     * UnsatisfiedLinkError.
     */
    private void load() {
        try {
            System.loadLibrary("speex");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public native int open(int compression);

    public native int getFrameSize();

    public native int decode(byte encoded[], short lin[], int size);

    public native int encode(short lin[], int offset, byte encoded[], int size);

    public native void close();

}
