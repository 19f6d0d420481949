/*
 * Host stand-in for libAMIDPostProcess, the device-only native effects library that
 * view.AMIDesignerForVideoActivity loads with System.loadLibrary("AMIDPostProcess").
 * It is not the real DSP: the effect presets are only recorded, one per category.
 * nativeAudioProcessor copies the input to the output, zeroes it while muted and
 * doubles the 16-bit little-endian samples (clipped) while the volume booster is on.
 * Depends on nothing but jni.h and libc.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

/* Preset ids; 0 (PRESET_NONE) means the category is bypassed. */
enum {
    PRESET_NONE = 0,

    /* Convolution (reverb) presets. */
    CONV_CAR_PARKING = 1,
    CONV_CINEMA_ROOM,
    CONV_CONCERT_HALL,
    CONV_ECHO_PLATES,
    CONV_GATED_CHAMBER,
    CONV_HILL_SIDE,
    CONV_LARGE_HALL,
    CONV_LARGE_WOODEN_ROOM,
    CONV_MUSIC_ROOM,
    CONV_MY_DREAM,
    CONV_NORTH_CHURCH,
    CONV_SHORT_HALL,
    CONV_SMALL_HALL,

    /* Combo presets; the Auto PEQ ones share the combo list and its bypass. */
    CONS_ACOUSTIC = 1,
    CONS_BASS_BOOST,
    CONS_BLUES,
    CONS_DANCE,
    CONS_FULL_BASS,
    CONS_FULL_TREBLE,
    CONS_HEAD_PHONE,
    CONS_JAZZ,
    CONS_STEREO_WIDEN,
    CONS_SWING,
    CONS_TECHNO,
    CONS_WHISLES,
    AUTO_PEQ_ATTACK,
    AUTO_PEQ_HEART_BEAT,
    AUTO_PEQ_HYPER_BUZZ,
    AUTO_PEQ_JUKE_BOX,
    AUTO_PEQ_METAL_PLATE,
    AUTO_PEQ_STUDIO,

    /* Mixer (special) presets. */
    SPEC_CHORUS_GARGLE = 1,
    SPEC_CHORUS_VIBRATO,
    SPEC_CHORUS_VOCAL_SPREAD,
    SPEC_DOUBLER,
    SPEC_ECHO,
    SPEC_FEEDBACK,
    SPEC_FLANGER_GENTLE,
    SPEC_VOICE_CHANGER_DOWN,
    SPEC_VOICE_CHANGER_UP
};

/* Preset calls come from the UI and the convolution thread while the playback loop runs. */
static volatile int sampleRate = 0;
static volatile int muted = 0;
static volatile int volumeBooster = 0;
static volatile int convPreset = PRESET_NONE;
static volatile int consPreset = PRESET_NONE;
static volatile int specPreset = PRESET_NONE;

JNIEXPORT void JNICALL
Java_view_AMIDesignerForVideoActivity_nativeAudioInit(JNIEnv *env, jobject thiz, jint rate)
{
    sampleRate = rate;
    muted = 0;
    volumeBooster = 0;
    convPreset = PRESET_NONE;
    consPreset = PRESET_NONE;
    specPreset = PRESET_NONE;
}

/*
 * Processes min(audioBytes, both array lengths) bytes of 16-bit little-endian PCM and returns
 * that count. The input is read into a buffer first, so the same array may be input and output.
 */
JNIEXPORT jint JNICALL
Java_view_AMIDesignerForVideoActivity_nativeAudioProcessor(JNIEnv *env, jobject thiz,
        jbyteArray rawAudio, jbyteArray processedAudio, jint audioBytes)
{
    jsize count;
    jsize i;
    jbyte *buffer;

    if (rawAudio == NULL || processedAudio == NULL || audioBytes <= 0) {
        return 0;
    }
    count = audioBytes;
    if ((*env)->GetArrayLength(env, rawAudio) < count) {
        count = (*env)->GetArrayLength(env, rawAudio);
    }
    if ((*env)->GetArrayLength(env, processedAudio) < count) {
        count = (*env)->GetArrayLength(env, processedAudio);
    }
    if (count <= 0) {
        return 0;
    }
    buffer = malloc((size_t) count);
    if (buffer == NULL) {
        return 0;
    }
    if (muted) {
        memset(buffer, 0, (size_t) count);
    } else {
        (*env)->GetByteArrayRegion(env, rawAudio, 0, count, buffer);
        if (volumeBooster) {
            for (i = 0; i + 1 < count; i += 2) {
                unsigned char *bytes = (unsigned char *) buffer + i;
                int sample = (short) (bytes[0] | (bytes[1] << 8));
                sample *= 2;
                if (sample > 32767) {
                    sample = 32767;
                } else if (sample < -32768) {
                    sample = -32768;
                }
                bytes[0] = (unsigned char) (sample & 0xFF);
                bytes[1] = (unsigned char) ((sample >> 8) & 0xFF);
            }
        }
    }
    (*env)->SetByteArrayRegion(env, processedAudio, 0, count, buffer);
    free(buffer);
    return count;
}

JNIEXPORT void JNICALL
Java_view_AMIDesignerForVideoActivity_nativeMuteOutput(JNIEnv *env, jobject thiz)
{
    muted = 1;
}

JNIEXPORT void JNICALL
Java_view_AMIDesignerForVideoActivity_nativeResumeOutput(JNIEnv *env, jobject thiz)
{
    muted = 0;
}

JNIEXPORT void JNICALL
Java_view_AMIDesignerForVideoActivity_nativeEnableVolumeBooster(JNIEnv *env, jobject thiz)
{
    volumeBooster = 1;
}

JNIEXPORT void JNICALL
Java_view_AMIDesignerForVideoActivity_nativeDisableVolumeBooster(JNIEnv *env, jobject thiz)
{
    volumeBooster = 0;
}

/* General bypass: no preset in any category. */
JNIEXPORT void JNICALL
Java_view_AMIDesignerForVideoActivity_nativeBypassEffects(JNIEnv *env, jobject thiz)
{
    convPreset = PRESET_NONE;
    consPreset = PRESET_NONE;
    specPreset = PRESET_NONE;
}

/* One preset call per id; NAME is the Java method name after "native". */
#define PRESET_CALL(NAME, CATEGORY, ID) \
    JNIEXPORT void JNICALL \
    Java_view_AMIDesignerForVideoActivity_native##NAME(JNIEnv *env, jobject thiz) \
    { \
        CATEGORY = ID; \
    }

PRESET_CALL(ConvBypassOthers, convPreset, PRESET_NONE)
PRESET_CALL(ConvCarParking, convPreset, CONV_CAR_PARKING)
PRESET_CALL(ConvCinemaRoom, convPreset, CONV_CINEMA_ROOM)
PRESET_CALL(ConvConcertHall, convPreset, CONV_CONCERT_HALL)
PRESET_CALL(ConvEchoPlates, convPreset, CONV_ECHO_PLATES)
PRESET_CALL(ConvGatedChamber, convPreset, CONV_GATED_CHAMBER)
PRESET_CALL(ConvHillSide, convPreset, CONV_HILL_SIDE)
PRESET_CALL(ConvLargeHall, convPreset, CONV_LARGE_HALL)
PRESET_CALL(ConvLargeWoodenRoom, convPreset, CONV_LARGE_WOODEN_ROOM)
PRESET_CALL(ConvMusicRoom, convPreset, CONV_MUSIC_ROOM)
PRESET_CALL(ConvMyDream, convPreset, CONV_MY_DREAM)
PRESET_CALL(ConvNorthChurch, convPreset, CONV_NORTH_CHURCH)
PRESET_CALL(ConvShortHall, convPreset, CONV_SHORT_HALL)
PRESET_CALL(ConvSmallHall, convPreset, CONV_SMALL_HALL)

PRESET_CALL(ConsBypassOthers, consPreset, PRESET_NONE)
PRESET_CALL(ConsAcoustic, consPreset, CONS_ACOUSTIC)
PRESET_CALL(ConsBassBoost, consPreset, CONS_BASS_BOOST)
PRESET_CALL(ConsBlues, consPreset, CONS_BLUES)
PRESET_CALL(ConsDance, consPreset, CONS_DANCE)
PRESET_CALL(ConsFullBass, consPreset, CONS_FULL_BASS)
PRESET_CALL(ConsFullTreble, consPreset, CONS_FULL_TREBLE)
PRESET_CALL(ConsHeadPhone, consPreset, CONS_HEAD_PHONE)
PRESET_CALL(ConsJazz, consPreset, CONS_JAZZ)
PRESET_CALL(ConsStereoWiden, consPreset, CONS_STEREO_WIDEN)
PRESET_CALL(ConsSwing, consPreset, CONS_SWING)
PRESET_CALL(ConsTechno, consPreset, CONS_TECHNO)
PRESET_CALL(ConsWhisles, consPreset, CONS_WHISLES)
PRESET_CALL(AutoPEQAttack, consPreset, AUTO_PEQ_ATTACK)
PRESET_CALL(AutoPEQHeartBeat, consPreset, AUTO_PEQ_HEART_BEAT)
PRESET_CALL(AutoPEQHyperBuzz, consPreset, AUTO_PEQ_HYPER_BUZZ)
PRESET_CALL(AutoPEQJukeBox, consPreset, AUTO_PEQ_JUKE_BOX)
PRESET_CALL(AutoPEQMetalPlate, consPreset, AUTO_PEQ_METAL_PLATE)
PRESET_CALL(AutoPEQStudio, consPreset, AUTO_PEQ_STUDIO)

PRESET_CALL(SpecBypassOthers, specPreset, PRESET_NONE)
PRESET_CALL(SpecChorusGargle, specPreset, SPEC_CHORUS_GARGLE)
PRESET_CALL(SpecChorusVibrato, specPreset, SPEC_CHORUS_VIBRATO)
PRESET_CALL(SpecChorusVocalSpread, specPreset, SPEC_CHORUS_VOCAL_SPREAD)
PRESET_CALL(SpecDoubler, specPreset, SPEC_DOUBLER)
PRESET_CALL(SpecEcho, specPreset, SPEC_ECHO)
PRESET_CALL(SpecFeedback, specPreset, SPEC_FEEDBACK)
PRESET_CALL(SpecFlangerGentle, specPreset, SPEC_FLANGER_GENTLE)
PRESET_CALL(SpecVoiceChangerDown, specPreset, SPEC_VOICE_CHANGER_DOWN)
PRESET_CALL(SpecVoiceChangerUp, specPreset, SPEC_VOICE_CHANGER_UP)
