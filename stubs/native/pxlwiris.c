/*
 * Stand-in for the Iris display-chip SDK's native library "pxlwiris" (vendor code, not had here).
 * It records what RenderAMClient hands it: each event goes to android.util.Log with tag "IrisNative"
 * as "event 0x<hex>", so a run shows them; init and uninit are logged the same way.
 */
#include <jni.h>
#include <stdio.h>

static int initialised;

static void log_line(JNIEnv *env, const char *text)
{
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "IrisNative"), (*env)->NewStringUTF(env, text));
}

JNIEXPORT jboolean JNICALL Java_com_prinovik_iris_mvdlibrary_RenderAMClient_checkProp(JNIEnv *env, jclass cls)
{
    return initialised ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_prinovik_iris_mvdlibrary_RenderAMClient_initJNILib(JNIEnv *env, jclass cls)
{
    initialised = 1;
    log_line(env, "init");
}

JNIEXPORT void JNICALL Java_com_prinovik_iris_mvdlibrary_RenderAMClient_uninitJNILib(JNIEnv *env, jclass cls)
{
    initialised = 0;
    log_line(env, "uninit");
}

JNIEXPORT void JNICALL Java_com_prinovik_iris_mvdlibrary_RenderAMClient_eventHandler(JNIEnv *env, jclass cls, jint event)
{
    char text[32];
    snprintf(text, sizeof text, "event 0x%x", (unsigned) event);
    log_line(env, text);
}
