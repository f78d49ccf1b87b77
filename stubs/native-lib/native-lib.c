/*
 * Stand-in for native-lib, the game's engine and renderer, which is not rebuilt here. It implements
 * the seven JNI functions that Natives declares; each writes one line through android.util.Log
 * (tag "native-lib") naming the call and its numeric arguments, so a run shows what reached the engine.
 */
#include <jni.h>
#include <stdio.h>

static void Say(JNIEnv *env, const char *line) {
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "native-lib"), (*env)->NewStringUTF(env, line));
}

#define NATIVE(name) JNIEXPORT void JNICALL Java_com_cytara_mahjongmaster_Natives_##name

NATIVE(OnGameInitialize)(JNIEnv *env, jclass cls, jobject context, jint width, jint height, jint navibarHeight, jint lowMemory, jobject assets) {
    char line[128];
    snprintf(line, sizeof line, "OnGameInitialize %d %d %d %d", width, height, navibarHeight, lowMemory);
    Say(env, line);
}

NATIVE(OnGameResume)(JNIEnv *env, jclass cls, jint width, jint height, jint navibarHeight, jobject assets) {
    char line[128];
    snprintf(line, sizeof line, "OnGameResume %d %d %d", width, height, navibarHeight);
    Say(env, line);
}

NATIVE(OnGameTouchEvent)(JNIEnv *env, jclass cls, jint touchID, jint action, jfloat x, jfloat y, jobject assets) {
    char line[128];
    snprintf(line, sizeof line, "OnGameTouchEvent %d %d %d %d", touchID, action, (int) x, (int) y);
    Say(env, line);
}

NATIVE(OnGamePause)(JNIEnv *env, jclass cls, jobject assets) { Say(env, "OnGamePause"); }
NATIVE(OnGameUpdate)(JNIEnv *env, jclass cls, jobject assets) { Say(env, "OnGameUpdate"); }
NATIVE(OnGameBack)(JNIEnv *env, jclass cls, jobject assets) { Say(env, "OnGameBack"); }
NATIVE(OnReloadOpenglObjects)(JNIEnv *env, jclass cls, jobject assets) { Say(env, "OnReloadOpenglObjects"); }
