/*
 * Stand-in for the native MAGT library "magt" (vendor code, not had here).
 * initMAGTNativeData checks the init data it is handed: 0 when the package name and the signature
 * are present, -1 without a package name, -2 without a signature.
 */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_mediatek_magt_NativeLib_initMAGTNativeData(JNIEnv *env, jclass cls, jobject init)
{
    if (init == NULL) return -1;
    jclass c = (*env)->GetObjectClass(env, init);
    jstring name = (jstring) (*env)->GetObjectField(env, init,
            (*env)->GetFieldID(env, c, "packageName", "Ljava/lang/String;"));
    if (name == NULL || (*env)->GetStringUTFLength(env, name) == 0) return -1;
    jbyteArray sig = (jbyteArray) (*env)->GetObjectField(env, init,
            (*env)->GetFieldID(env, c, "signature", "[B"));
    if (sig == NULL || (*env)->GetArrayLength(env, sig) == 0) return -2;
    return 0;
}
