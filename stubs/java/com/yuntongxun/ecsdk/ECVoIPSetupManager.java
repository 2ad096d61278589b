/* Stand-in for the Yuntongxun ECSDK's ECVoIPSetupManager (not served): keeps the call settings; the
 * mute and loudspeaker getters answer what was last set. No audio device is touched. */
package com.yuntongxun.ecsdk;

public class ECVoIPSetupManager {

    public enum AudioType {
        AUDIO_EC
    }

    public enum AudioMode {
        EC_Conference
    }

    private boolean incomingSound = true;
    private boolean outgoingSound = true;
    private boolean disconnectSound = true;
    private AudioType audioType;
    private boolean audioEnabled;
    private AudioMode audioMode;
    private boolean loudSpeaker;
    private boolean mute;

    ECVoIPSetupManager() {
    }

    public void setIncomingSoundEnabled(boolean enabled) {
        incomingSound = enabled;
    }

    public void setOutgoingSoundEnabled(boolean enabled) {
        outgoingSound = enabled;
    }

    public void setDisconnectSoundEnabled(boolean enabled) {
        disconnectSound = enabled;
    }

    public void setAudioConfigEnabled(AudioType type, boolean enabled, AudioMode mode) {
        audioType = type;
        audioEnabled = enabled;
        audioMode = mode;
    }

    public void enableLoudSpeaker(boolean enable) {
        loudSpeaker = enable;
    }

    public boolean getLoudSpeakerStatus() {
        return loudSpeaker;
    }

    public void setMute(boolean on) {
        mute = on;
    }

    public boolean getMuteStatus() {
        return mute;
    }
}
