/* Stands in for the CC native voice engine behind com.netease.cc.voice.CCVoiceEngine: keeps the
 * engine's state (started, debug, audio format, the orders it was given per channel), answers
 * each JNI call from it, and, as the real engine does, runs the audio routing
 * (WebRtcAudioRouting) from start to close. Built by the Maven build as libAudioEngineJni.so. */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define CHANNELS 8
#define ROUTING "com/netease/cc/org/webrtc/voiceengine/WebRtcAudioRouting"

static int started, debug, format, orders;
static char *last[CHANNELS];
static jobject routing;

static jobject ret(JNIEnv *env, int code, const char *data)
{
    jclass cls = (*env)->FindClass(env, "com/netease/cc/voice/JNIRetObject");
    jobject obj = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
    (*env)->SetIntField(env, obj, (*env)->GetFieldID(env, cls, "code", "I"), code);
    (*env)->SetObjectField(env, obj, (*env)->GetFieldID(env, cls, "data", "Ljava/lang/String;"),
                           (*env)->NewStringUTF(env, data));
    return obj;
}

/* appends s to out as a JSON string; out has room for 2 * strlen(s) + 3 more bytes */
static void quote(char *out, const char *s)
{
    size_t n = strlen(out);
    for (out[n++] = '"'; *s; s++) {
        if (*s == '"' || *s == '\\')
            out[n++] = '\\';
        out[n++] = *s;
    }
    out[n++] = '"';
    out[n] = 0;
}

static void forget(void)
{
    for (int i = 0; i < CHANNELS; i++) {
        free(last[i]);
        last[i] = NULL;
    }
}

static void call(JNIEnv *env, jobject obj, const char *name)
{
    (*env)->CallVoidMethod(env, obj, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, obj), name, "()V"));
}

JNIEXPORT jint JNICALL Java_com_netease_cc_voice_CCVoiceEngine_StartCCMiniJNI(JNIEnv *env, jclass c, jobject ctx, jboolean dbg)
{
    if (started)
        return 1;
    started = 1;
    debug = dbg;
    orders = 0;
    forget();
    jclass cls = (*env)->FindClass(env, ROUTING);
    jobject obj = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "(Landroid/content/Context;)V"), ctx);
    routing = (*env)->NewGlobalRef(env, obj);
    call(env, routing, "init");
    if (debug)
        fprintf(stderr, "ccvoice: started\n");
    return 0;
}

JNIEXPORT jint JNICALL Java_com_netease_cc_voice_CCVoiceEngine_CloseCCMiniJNI(JNIEnv *env, jclass c)
{
    if (!started)
        return 1;
    started = 0;
    call(env, routing, "dispose");
    (*env)->DeleteGlobalRef(env, routing);
    routing = NULL;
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
    free(last[channel]);
    last[channel] = strdup(s);
    (*env)->ReleaseStringUTFChars(env, order, s);
    orders++;
    if (debug)
        fprintf(stderr, "ccvoice: channel %d order %s\n", (int)channel, last[channel]);
    char *out = malloc(2 * strlen(last[channel]) + 40);
    sprintf(out, "{\"channel\":%d,\"order\":", (int)channel);
    quote(out, last[channel]);
    strcat(out, "}");
    jobject r = ret(env, 0, out);
    free(out);
    return r;
}

JNIEXPORT jobject JNICALL Java_com_netease_cc_voice_CCVoiceEngine_GetJsonDataJNI(JNIEnv *env, jclass c)
{
    size_t size = 100;
    for (int i = 0; i < CHANNELS; i++)
        size += last[i] ? 2 * strlen(last[i]) + 20 : 0;
    char *out = malloc(size);
    sprintf(out, "{\"started\":%s,\"format\":%d,\"orders\":%d,\"last\":{",
            started ? "true" : "false", format, orders);
    for (int i = 0, first = 1; i < CHANNELS; i++) {
        if (!last[i])
            continue;
        sprintf(out + strlen(out), "%s\"%d\":", first ? "" : ",", i);
        quote(out, last[i]);
        first = 0;
    }
    strcat(out, "}}");
    jobject r = ret(env, started ? 0 : 1, out);
    free(out);
    return r;
}

JNIEXPORT jint JNICALL Java_com_netease_cc_voice_CCVoiceEngine_SetAudioFormatJNI(JNIEnv *env, jclass c, jint f)
{
    if (f < 0)
        return -1;
    format = f;
    return 0;
}
