/*
 * On API 21 and later, build turns the held attributes into platform AudioAttributes for a
 * SoundPool.Builder; earlier levels use the deprecated constructor with the stream type that
 * AudioAttributesCompat derives from the same attributes.
 */
package helpers;

import android.annotation.TargetApi;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Build;

/**
 * Builds a SoundPool on every API level through the nested Builder.
 */
public final class SoundPoolCompat {
    @TargetApi(21)
    @SuppressWarnings("deprecation")
    public static final class Builder {
        /**
         * Null until set, and build then falls back to media usage on API 21+ or, through
         * toLegacyStreamType, to the music stream before it.
         */
        private AudioAttributesCompat mAttributes;
        private int mMaxStreams;

        public Builder() {
            // Only one sound plays at a time unless more streams are set.
            mMaxStreams = 1;
        }

        public SoundPool build() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AudioAttributes audioAttributes;
                AudioAttributes.Builder builder = new AudioAttributes.Builder();
                if (mAttributes != null) {
                    audioAttributes = builder
                            .setContentType(mAttributes.mContentType)
                            .setFlags(mAttributes.mFlags)
                            .setUsage(mAttributes.mUsage)
                            .build();
                } else {
                    audioAttributes = builder.setUsage(AudioAttributes.USAGE_MEDIA).build();
                }
                SoundPool.Builder poolBuilder = new SoundPool.Builder();
                poolBuilder.setMaxStreams(mMaxStreams);
                poolBuilder.setAudioAttributes(audioAttributes);
                return poolBuilder.build();
            }
            // The last argument is the sample-rate converter quality, which has no effect; 0 is
            // the default.
            return new SoundPool(mMaxStreams, AudioAttributesCompat.toLegacyStreamType(mAttributes), 0);
        }
    }
}
