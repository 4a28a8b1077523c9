package helpers;

import android.media.AudioAttributes;
import android.media.AudioManager;

/**
 * Audio attributes that can be held on every API level. Before API 21 a SoundPool takes a legacy
 * stream type instead, which toLegacyStreamType derives from the attributes.
 */
public final class AudioAttributesCompat {
    // Hidden in AudioAttributes and AudioManager, so their values are repeated here.
    private static final int FLAG_SCO = 1 << 2;
    private static final int STREAM_BLUETOOTH_SCO = 6;
    private static final int STREAM_SYSTEM_ENFORCED = 7;

    int mContentType;
    int mFlags;
    int mUsage;

    /**
     * Maps the attributes to a stream the way Android does: the flags for enforced audibility and
     * SCO win over the usage, the usage picks the stream otherwise, and the content type does not
     * change it. Null attributes, an unknown usage and the media-like usages give the music
     * stream.
     */
    static int toLegacyStreamType(AudioAttributesCompat attributes) {
        if (attributes == null) {
            return AudioManager.STREAM_MUSIC;
        }
        if ((attributes.mFlags & AudioAttributes.FLAG_AUDIBILITY_ENFORCED) != 0) {
            return STREAM_SYSTEM_ENFORCED;
        }
        if ((attributes.mFlags & FLAG_SCO) != 0) {
            return STREAM_BLUETOOTH_SCO;
        }
        switch (attributes.mUsage) {
            case AudioAttributes.USAGE_VOICE_COMMUNICATION:
                return AudioManager.STREAM_VOICE_CALL;
            case AudioAttributes.USAGE_VOICE_COMMUNICATION_SIGNALLING:
                return AudioManager.STREAM_DTMF;
            case AudioAttributes.USAGE_ASSISTANCE_SONIFICATION:
                return AudioManager.STREAM_SYSTEM;
            case AudioAttributes.USAGE_ALARM:
                return AudioManager.STREAM_ALARM;
            case AudioAttributes.USAGE_NOTIFICATION_RINGTONE:
                return AudioManager.STREAM_RING;
            case AudioAttributes.USAGE_NOTIFICATION:
            case AudioAttributes.USAGE_NOTIFICATION_COMMUNICATION_REQUEST:
            case AudioAttributes.USAGE_NOTIFICATION_COMMUNICATION_INSTANT:
            case AudioAttributes.USAGE_NOTIFICATION_COMMUNICATION_DELAYED:
            case AudioAttributes.USAGE_NOTIFICATION_EVENT:
                return AudioManager.STREAM_NOTIFICATION;
            case AudioAttributes.USAGE_ASSISTANCE_ACCESSIBILITY:
                return AudioManager.STREAM_ACCESSIBILITY;
            default:
                // USAGE_UNKNOWN, USAGE_MEDIA, USAGE_GAME, USAGE_ASSISTANT and navigation guidance.
                return AudioManager.STREAM_MUSIC;
        }
    }
}
