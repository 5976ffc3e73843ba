/*
 * Stand-in for the game's native main library "androidmainruns" (not had here).
 * NSHMActivity only loads it. It also holds CCWebSocketClient's natives: createConnection makes the
 * client's CCWebSocketClientImpl for the URL, keeps it in mClient and connects; sendWebSocketMessage
 * and closeConnection go through it. The on*CallBack natives keep the last event they were handed and
 * log it with android.util.Log (tag "CCWebSocketNative"), so a run shows what the game would receive.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static char last_event[4096];

static void keep_event(JNIEnv *env, const char *kind, jlong client, jint code, jstring message)
{
    const char *text = message ? (*env)->GetStringUTFChars(env, message, NULL) : NULL;
    if (code)
        snprintf(last_event, sizeof last_event, "%s client=%lld code=%d %s", kind, (long long) client, code, text ? text : "null");
    else
        snprintf(last_event, sizeof last_event, "%s client=%lld %s", kind, (long long) client, text ? text : "");
    if (text) (*env)->ReleaseStringUTFChars(env, message, text);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "CCWebSocketNative"),
            (*env)->NewStringUTF(env, last_event));
}

static jobject client_of(JNIEnv *env, jobject self)
{
    jclass c = (*env)->GetObjectClass(env, self);
    return (*env)->GetObjectField(env, self,
            (*env)->GetFieldID(env, c, "mClient", "Lorg/java_websocket/client/WebSocketClient;"));
}

JNIEXPORT void JNICALL Java_com_netease_cc_cclivedatasdk_CCWebSocketClient_createConnection(JNIEnv *env, jobject self, jstring url)
{
    jclass uriClass = (*env)->FindClass(env, "java/net/URI");
    jobject uri = (*env)->NewObject(env, uriClass,
            (*env)->GetMethodID(env, uriClass, "<init>", "(Ljava/lang/String;)V"), url);
    if ((*env)->ExceptionCheck(env)) return;
    jclass impl = (*env)->FindClass(env, "com/netease/cc/cclivedatasdk/CCWebSocketClientImpl");
    jobject client = (*env)->NewObject(env, impl, (*env)->GetMethodID(env, impl, "<init>",
            "(Lcom/netease/cc/cclivedatasdk/CCWebSocketClient;Ljava/net/URI;)V"), self, uri);
    if ((*env)->ExceptionCheck(env)) return;
    jclass c = (*env)->GetObjectClass(env, self);
    (*env)->SetObjectField(env, self,
            (*env)->GetFieldID(env, c, "mClient", "Lorg/java_websocket/client/WebSocketClient;"), client);
    (*env)->CallVoidMethod(env, client, (*env)->GetMethodID(env, impl, "connect", "()V"));
}

JNIEXPORT void JNICALL Java_com_netease_cc_cclivedatasdk_CCWebSocketClient_sendWebSocketMessage(JNIEnv *env, jobject self, jstring msg)
{
    jobject client = client_of(env, self);
    if (client == NULL) return;
    jclass c = (*env)->GetObjectClass(env, client);
    (*env)->CallVoidMethod(env, client, (*env)->GetMethodID(env, c, "send", "(Ljava/lang/String;)V"), msg);
}

JNIEXPORT void JNICALL Java_com_netease_cc_cclivedatasdk_CCWebSocketClient_closeConnection(JNIEnv *env, jobject self)
{
    jobject client = client_of(env, self);
    if (client == NULL) return;
    jclass c = (*env)->GetObjectClass(env, client);
    (*env)->CallVoidMethod(env, client, (*env)->GetMethodID(env, c, "close", "()V"));
}

JNIEXPORT void JNICALL Java_com_netease_cc_cclivedatasdk_CCWebSocketClient_onMessageCallBack(JNIEnv *env, jobject self, jlong client, jstring message)
{
    keep_event(env, "message", client, 0, message);
}

JNIEXPORT void JNICALL Java_com_netease_cc_cclivedatasdk_CCWebSocketClient_onConnectCallBack(JNIEnv *env, jobject self, jlong client)
{
    keep_event(env, "connect", client, 0, NULL);
}

JNIEXPORT void JNICALL Java_com_netease_cc_cclivedatasdk_CCWebSocketClient_onDisconnectCallBack(JNIEnv *env, jobject self, jlong client, jstring message)
{
    keep_event(env, "disconnect", client, 0, message);
}

JNIEXPORT void JNICALL Java_com_netease_cc_cclivedatasdk_CCWebSocketClient_onErrorCallBack(JNIEnv *env, jobject self, jlong client, jint code, jstring message)
{
    keep_event(env, "error", client, code, message);
}
