/*
 * Stand-in for the live-data SDK's native library "MelteFenDataSdk" (not had here).
 * jniControl checks that a command is well-formed JSON (org.json, through JNI) and keeps it: 0, or -1
 * for a malformed command and -2 for none. jniGetData returns the commands applied since the last
 * call as a JSON array text and empties the list.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

static char *pending;
static size_t pending_len;

JNIEXPORT jint JNICALL Java_com_netease_cc_cclivedatasdk_MelteFenDataSdk_jniControl(JNIEnv *env, jclass cls, jstring command)
{
    if (command == NULL) return -2;
    jclass tokener = (*env)->FindClass(env, "org/json/JSONTokener");
    jobject t = (*env)->NewObject(env, tokener,
            (*env)->GetMethodID(env, tokener, "<init>", "(Ljava/lang/String;)V"), command);
    jobject value = (*env)->CallObjectMethod(env, t,
            (*env)->GetMethodID(env, tokener, "nextValue", "()Ljava/lang/Object;"));
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return -1;
    }
    jclass object = (*env)->FindClass(env, "org/json/JSONObject");
    jclass array = (*env)->FindClass(env, "org/json/JSONArray");
    if (!(*env)->IsInstanceOf(env, value, object) && !(*env)->IsInstanceOf(env, value, array)) return -1;

    const char *text = (*env)->GetStringUTFChars(env, command, NULL);
    size_t n = strlen(text);
    pending = realloc(pending, pending_len + n + 2);
    if (pending_len) pending[pending_len++] = ',';
    memcpy(pending + pending_len, text, n);
    pending_len += n;
    pending[pending_len] = 0;
    (*env)->ReleaseStringUTFChars(env, command, text);
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_netease_cc_cclivedatasdk_MelteFenDataSdk_jniGetData(JNIEnv *env, jclass cls)
{
    char *out = malloc(pending_len + 3);
    out[0] = '[';
    if (pending_len) memcpy(out + 1, pending, pending_len);
    out[pending_len + 1] = ']';
    out[pending_len + 2] = 0;
    jstring s = (*env)->NewStringUTF(env, out);
    free(out);
    free(pending);
    pending = NULL;
    pending_len = 0;
    return s;
}
