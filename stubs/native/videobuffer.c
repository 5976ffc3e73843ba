/*
 * Stand-in for the native UI frame buffer "videobuffer" behind NewCCWrapperBackGround (not had here).
 * A double buffer of RGBA frames: the game engine writes the back buffer with videobuffer_write
 * (its C entry); swapBuffer makes it the front; getData copies the front into the given direct
 * buffer, getDataWidth/getDataHeight give its size (0 when there is none); destroyData frees both.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>

typedef struct { unsigned char *data; int width, height; } frame;
static frame front, back;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

void videobuffer_write(const unsigned char *rgba, int width, int height)
{
    pthread_mutex_lock(&lock);
    back.data = realloc(back.data, (size_t) width * height * 4);
    memcpy(back.data, rgba, (size_t) width * height * 4);
    back.width = width;
    back.height = height;
    pthread_mutex_unlock(&lock);
}

#define FN(name) Java_com_netease_NewPlayer_NewCCWrapperBackGround_##name

JNIEXPORT void JNICALL FN(swapBuffer)(JNIEnv *env, jobject self)
{
    pthread_mutex_lock(&lock);
    if (back.data) {
        frame t = front;
        front = back;
        back = t;
        free(back.data);
        back.data = NULL;
        back.width = back.height = 0;
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL FN(getData)(JNIEnv *env, jobject self, jobject buffer)
{
    pthread_mutex_lock(&lock);
    void *dst = buffer ? (*env)->GetDirectBufferAddress(env, buffer) : NULL;
    size_t size = (size_t) front.width * front.height * 4;
    if (dst && front.data && (*env)->GetDirectBufferCapacity(env, buffer) >= (jlong) size) memcpy(dst, front.data, size);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL FN(getDataWidth)(JNIEnv *env, jobject self) { return front.width; }
JNIEXPORT jint JNICALL FN(getDataHeight)(JNIEnv *env, jobject self) { return front.height; }

JNIEXPORT void JNICALL FN(destroyData)(JNIEnv *env, jobject self)
{
    pthread_mutex_lock(&lock);
    free(front.data);
    free(back.data);
    memset(&front, 0, sizeof front);
    memset(&back, 0, sizeof back);
    pthread_mutex_unlock(&lock);
}
