/* Stands in for the CC native voice engine behind com.netease.cc.voice.CCVoiceEngine: keeps the
 * engine's state (started, debug, audio format, the orders it was given per channel) and answers
 * each JNI call from it. Built by the Maven build as libAudioEngineJni.so. */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define CHANNELS 8

static int started, debug, format, orders;
static char last[CHANNELS][256];

static jobject ret(JNIEnv *env, int code, const char *data)
{
    jclass cls = (*env)->FindClass(env, "com/netease/cc/voice/JNIRetObject");
    jobject obj = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
    (*env)->SetIntField(env, obj, (*env)->GetFieldID(env, cls, "code", "I"), code);
    (*env)->SetObjectField(env, obj, (*env)->GetFieldID(env, cls, "data", "Ljava/lang/String;"),
                           (*env)->NewStringUTF(env, data));
    return obj;
}

/* appends s to out as a JSON string */
static void quote(char *out, size_t size, const char *s)
{
    size_t n = strlen(out);
    for (out[n++] = '"'; *s && n + 3 < size; s++) {
        if (*s == '"' || *s == '\\')
            out[n++] = '\\';
        out[n++] = *s;
    }
    out[n++] = '"';
    out[n] = 0;
}

JNIEXPORT jint JNICALL Java_com_netease_cc_voice_CCVoiceEngine_StartCCMiniJNI(JNIEnv *env, jclass c, jobject ctx, jboolean dbg)
{
    if (started)
        return 1;
    started = 1;
    debug = dbg;
    orders = 0;
    memset(last, 0, sizeof last);
    if (debug)
        fprintf(stderr, "ccvoice: started\n");
    return 0;
}

JNIEXPORT jint JNICALL Java_com_netease_cc_voice_CCVoiceEngine_CloseCCMiniJNI(JNIEnv *env, jclass c)
{
    if (!started)
        return 1;
    started = 0;
    if (debug)
        fprintf(stderr, "ccvoice: closed after %d orders\n", orders);
    return 0;
}

JNIEXPORT jobject JNICALL Java_com_netease_cc_voice_CCVoiceEngine_ControlMiniJNI(JNIEnv *env, jclass c, jstring order, jint channel)
{
    if (!started)
        return ret(env, 1, "{\"error\":\"engine not started\"}");
    if (order == NULL || channel < 0 || channel >= CHANNELS)
        return ret(env, 2, "{\"error\":\"bad order or channel\"}");
    const char *s = (*env)->GetStringUTFChars(env, order, NULL);
    snprintf(last[channel], sizeof last[channel], "%s", s);
    (*env)->ReleaseStringUTFChars(env, order, s);
    orders++;
    if (debug)
        fprintf(stderr, "ccvoice: channel %d order %s\n", (int)channel, last[channel]);
    char out[512];
    snprintf(out, sizeof out, "{\"channel\":%d,\"order\":", (int)channel);
    quote(out, sizeof out - 1, last[channel]);
    strcat(out, "}");
    return ret(env, 0, out);
}

JNIEXPORT jobject JNICALL Java_com_netease_cc_voice_CCVoiceEngine_GetJsonDataJNI(JNIEnv *env, jclass c)
{
    char out[CHANNELS * 600 + 100];
    snprintf(out, sizeof out, "{\"started\":%s,\"format\":%d,\"orders\":%d,\"last\":{",
             started ? "true" : "false", format, orders);
    for (int i = 0, first = 1; i < CHANNELS; i++) {
        if (!last[i][0])
            continue;
        snprintf(out + strlen(out), 16, "%s\"%d\":", first ? "" : ",", i);
        quote(out, sizeof out - 3, last[i]);
        first = 0;
    }
    strcat(out, "}}");
    return ret(env, started ? 0 : 1, out);
}

JNIEXPORT jint JNICALL Java_com_netease_cc_voice_CCVoiceEngine_SetAudioFormatJNI(JNIEnv *env, jclass c, jint f)
{
    if (f < 0)
        return -1;
    format = f;
    return 0;
}
