/* Stand-in for the czt MP3Recorder (not served; the microphone is plain): start() creates the file and notes
 * the time, stop() fills it with silence for the time elapsed, as MPEG-1 Layer III frames (32 kHz, 32 kbit/s,
 * mono, 144 bytes and 36 ms each: a header, all-zero side information and no audio data), so the file plays
 * as a silent MP3 of about the recorded length. getVolume() is always 0. */
package com.czt.mp3recorder;

import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MP3Recorder {

    private static final int FRAME_BYTES = 144;
    private static final long FRAME_MS = 36;
    /** Sync, MPEG-1, Layer III, no CRC; 32 kbit/s, 32 kHz, no padding; mono. */
    private static final byte[] FRAME_HEADER = {(byte) 0xFF, (byte) 0xFB, (byte) 0x18, (byte) 0xC0};

    private final File file;
    private FileOutputStream out;
    private long startTime;

    public MP3Recorder(File file) {
        this.file = file;
    }

    public void start() throws IOException {
        if (out != null) {
            return;
        }
        out = new FileOutputStream(file);
        startTime = SystemClock.elapsedRealtime();
    }

    public void stop() {
        if (out == null) {
            return;
        }
        long elapsed = SystemClock.elapsedRealtime() - startTime;
        long frames = Math.max(1, (elapsed + FRAME_MS - 1) / FRAME_MS);
        byte[] frame = new byte[FRAME_BYTES];
        System.arraycopy(FRAME_HEADER, 0, frame, 0, FRAME_HEADER.length);
        try {
            for (long i = 0; i < frames; i++) {
                out.write(frame);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            out = null;
        }
    }

    public boolean isRecording() {
        return out != null;
    }

    public int getVolume() {
        return 0;
    }
}
