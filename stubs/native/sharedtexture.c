/*
 * Stand-in for the shared-texture native library "sharedtexture" (GPU buffer sharing, not had here).
 * CCHBuffer and CCVkImage handles point at plain RGBA buffers of their size; pushes copy into them
 * (0, or -1 for a size past the buffer); GetHardwareBuffer hands out one android.hardware
 * .HardwareBuffer of that size per handle; GetVkImage answers the handle's image id (its pixel
 * address). SharedTexture binding logs the buffer and texture (tag "SharedTexture") and answers 0.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    int width, height;
    unsigned char *pixels;
    jobject hardware_buffer;
} image;

static jlong create(int width, int height)
{
    if (width <= 0 || height <= 0) return 0;
    image *img = calloc(1, sizeof(image));
    img->width = width;
    img->height = height;
    img->pixels = calloc((size_t) width * height, 4);
    return (jlong) (intptr_t) img;
}

static jobject hardware_buffer(JNIEnv *env, jlong handle)
{
    image *img = (image *) (intptr_t) handle;
    if (!img) return NULL;
    if (!img->hardware_buffer) {
        jclass hb = (*env)->FindClass(env, "android/hardware/HardwareBuffer");
        jmethodID create = (*env)->GetStaticMethodID(env, hb, "create", "(IIIIJ)Landroid/hardware/HardwareBuffer;");
        /* RGBA_8888, one layer, CPU writes and GPU sampling */
        jobject buffer = (*env)->CallStaticObjectMethod(env, hb, create, img->width, img->height, 1, 1, (jlong) (0x30 | 0x100));
        if ((*env)->ExceptionCheck(env) || !buffer) return NULL;
        img->hardware_buffer = (*env)->NewGlobalRef(env, buffer);
    }
    return img->hardware_buffer;
}

static void destroy(JNIEnv *env, jlong handle)
{
    image *img = (image *) (intptr_t) handle;
    if (!img) return;
    if (img->hardware_buffer) {
        jclass hb = (*env)->GetObjectClass(env, img->hardware_buffer);
        (*env)->CallVoidMethod(env, img->hardware_buffer, (*env)->GetMethodID(env, hb, "close", "()V"));
        (*env)->DeleteGlobalRef(env, img->hardware_buffer);
    }
    free(img->pixels);
    free(img);
}

static jint push(image *img, const void *src, jint size)
{
    if (!img || !src || size < 0 || (size_t) size > (size_t) img->width * img->height * 4) return -1;
    memcpy(img->pixels, src, size);
    return 0;
}

JNIEXPORT jlong JNICALL Java_com_netease_cc_ccvkimage_CCHBuffer_nCreate(JNIEnv *env, jobject self, jint w, jint h)
{
    return create(w, h);
}

JNIEXPORT jobject JNICALL Java_com_netease_cc_ccvkimage_CCHBuffer_nGetHardwareBuffer(JNIEnv *env, jobject self, jlong handle)
{
    return hardware_buffer(env, handle);
}

JNIEXPORT jint JNICALL Java_com_netease_cc_ccvkimage_CCHBuffer_nPushRGBABuffer(JNIEnv *env, jobject self, jlong handle, jobject buffer, jint size)
{
    void *src = buffer ? (*env)->GetDirectBufferAddress(env, buffer) : NULL;
    return push((image *) (intptr_t) handle, src, size);
}

JNIEXPORT jint JNICALL Java_com_netease_cc_ccvkimage_CCHBuffer_nPushRGBA(JNIEnv *env, jobject self, jlong handle, jbyteArray px, jint size)
{
    if (!px || size > (*env)->GetArrayLength(env, px)) return -1;
    jbyte *b = (*env)->GetByteArrayElements(env, px, NULL);
    jint r = push((image *) (intptr_t) handle, b, size);
    (*env)->ReleaseByteArrayElements(env, px, b, JNI_ABORT);
    return r;
}

JNIEXPORT void JNICALL Java_com_netease_cc_ccvkimage_CCHBuffer_nDestroy(JNIEnv *env, jobject self, jlong handle)
{
    destroy(env, handle);
}

JNIEXPORT jlong JNICALL Java_com_netease_cc_ccvkimage_CCVkImage_nCreate(JNIEnv *env, jobject self, jlong vkContext, jint w, jint h)
{
    return vkContext == 0 ? 0 : create(w, h);
}

JNIEXPORT void JNICALL Java_com_netease_cc_ccvkimage_CCVkImage_nDestroy(JNIEnv *env, jobject self, jlong handle)
{
    destroy(env, handle);
}

JNIEXPORT jlong JNICALL Java_com_netease_cc_ccvkimage_CCVkImage_nGetVkImage(JNIEnv *env, jobject self, jlong handle)
{
    image *img = (image *) (intptr_t) handle;
    return img ? (jlong) (intptr_t) img->pixels : 0;
}

JNIEXPORT jobject JNICALL Java_com_netease_cc_ccvkimage_CCVkImage_nGetHardwareBuffer(JNIEnv *env, jobject self, jlong handle)
{
    return hardware_buffer(env, handle);
}

JNIEXPORT jint JNICALL Java_com_netease_cc_sharedtexture_SharedTexture_nBindToTexture(JNIEnv *env, jclass cls, jobject buffer, jint texture)
{
    char text[96];
    jclass hb = (*env)->GetObjectClass(env, buffer);
    jint w = (*env)->CallIntMethod(env, buffer, (*env)->GetMethodID(env, hb, "getWidth", "()I"));
    jint h = (*env)->CallIntMethod(env, buffer, (*env)->GetMethodID(env, hb, "getHeight", "()I"));
    snprintf(text, sizeof text, "bind %dx%d buffer to texture %d", w, h, texture);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    (*env)->CallStaticIntMethod(env, log, (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I"),
            (*env)->NewStringUTF(env, "SharedTexture"), (*env)->NewStringUTF(env, text));
    return 0;
}
