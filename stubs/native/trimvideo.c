/*
 * Stand-in for the video editor's native library "trimvideo" (an ffmpeg-based editor, not had here).
 * Each edit runs Debian's ffmpeg and returns 0, or ffmpeg's exit code (negative when it cannot run):
 * trim cuts [start, end) ms; merge concatenates the JSON list's files (flags 1 drops audio, 2 drops
 * video); mixaudio mixes the audio file's [start, end) ms (looped when loop is set) into the video's
 * sound at the two volumes, or as their ratio; addaudio puts the audio under the video.
 * enableNativeLog(1) prints each command to stderr.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/wait.h>
#include <unistd.h>

static int native_log;

static int run(const char **argv)
{
    if (native_log) {
        for (int i = 0; argv[i]; i++) fprintf(stderr, "%s ", argv[i]);
        fprintf(stderr, "\n");
    }
    pid_t pid = fork();
    if (pid < 0) return -1;
    if (pid == 0) {
        execvp(argv[0], (char **) argv);
        _exit(127);
    }
    int status;
    if (waitpid(pid, &status, 0) < 0) return -1;
    return WIFEXITED(status) ? WEXITSTATUS(status) : -1;
}

/* A Java string as a malloc'd C string. */
static char *cstr(JNIEnv *env, jstring s)
{
    if (s == NULL) return strdup("");
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return copy;
}

static char *fmt(const char *f, ...)
{
    char *out;
    va_list ap;
    va_start(ap, f);
    if (vasprintf(&out, f, ap) < 0) out = NULL;
    va_end(ap);
    return out;
}

JNIEXPORT void JNICALL Java_com_netease_cc_videoedit_TrimVideo_enableNativeLog(JNIEnv *env, jobject self, jint enable)
{
    native_log = enable;
}

JNIEXPORT jint JNICALL Java_com_netease_cc_videoedit_TrimVideo_trim(JNIEnv *env, jobject self, jstring in, jstring out, jint start, jint end)
{
    if (end <= start) return -22;
    char *i = cstr(env, in), *o = cstr(env, out);
    char *ss = fmt("%.3f", start / 1000.0), *t = fmt("%.3f", (end - start) / 1000.0);
    const char *argv[] = {"ffmpeg", "-y", "-v", "error", "-ss", ss, "-i", i, "-t", t, o, NULL};
    int r = run(argv);
    free(i); free(o); free(ss); free(t);
    return r;
}

JNIEXPORT jint JNICALL Java_com_netease_cc_videoedit_TrimVideo_merge(JNIEnv *env, jobject self, jstring list, jstring out, jint flags)
{
    /* The list is JSON: {"first_file": a, "file_list_array": [b, ...]}, read with org.json. */
    jclass objCls = (*env)->FindClass(env, "org/json/JSONObject");
    jobject obj = (*env)->NewObject(env, objCls, (*env)->GetMethodID(env, objCls, "<init>", "(Ljava/lang/String;)V"), list);
    if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); return -22; }
    jmethodID getString = (*env)->GetMethodID(env, objCls, "optString", "(Ljava/lang/String;)Ljava/lang/String;");
    jobject arr = (*env)->CallObjectMethod(env, obj, (*env)->GetMethodID(env, objCls, "optJSONArray",
            "(Ljava/lang/String;)Lorg/json/JSONArray;"), (*env)->NewStringUTF(env, "file_list_array"));
    if (arr == NULL) return -22;
    jclass arrCls = (*env)->FindClass(env, "org/json/JSONArray");
    jint n = (*env)->CallIntMethod(env, arr, (*env)->GetMethodID(env, arrCls, "length", "()I"));
    jmethodID arrGet = (*env)->GetMethodID(env, arrCls, "optString", "(I)Ljava/lang/String;");

    char listPath[] = "/tmp/trimvideo-merge-XXXXXX";
    int fd = mkstemp(listPath);
    if (fd < 0) return -1;
    FILE *f = fdopen(fd, "w");
    for (jint k = -1; k < n; k++) {
        jstring s = k < 0 ? (*env)->CallObjectMethod(env, obj, getString, (*env)->NewStringUTF(env, "first_file"))
                          : (*env)->CallObjectMethod(env, arr, arrGet, k);
        char *path = cstr(env, s);
        fprintf(f, "file '%s'\n", path);
        free(path);
    }
    fclose(f);
    char *o = cstr(env, out);
    const char *argv[16] = {"ffmpeg", "-y", "-v", "error", "-f", "concat", "-safe", "0", "-i", listPath};
    int a = 10;
    if (flags & 1) argv[a++] = "-an";
    if (flags & 2) argv[a++] = "-vn";
    argv[a++] = "-c";
    argv[a++] = "copy";
    argv[a++] = o;
    argv[a] = NULL;
    int r = run(argv);
    unlink(listPath);
    free(o);
    return r;
}

JNIEXPORT jint JNICALL Java_com_netease_cc_videoedit_TrimVideo_mixaudio(JNIEnv *env, jobject self, jstring video, jstring audio,
        jstring out, jdouble original, jdouble bgm, jboolean isRatio, jlong start, jlong end, jint loop)
{
    if (isRatio) {
        double sum = original + bgm;
        if (sum <= 0) return -22;
        original /= sum;
        bgm /= sum;
    }
    char *v = cstr(env, video), *a = cstr(env, audio), *o = cstr(env, out);
    char *trim = end > start ? fmt("atrim=start=%.3f:end=%.3f,", start / 1000.0, end / 1000.0) : strdup("");
    char *filter = fmt("[0:a]volume=%.3f[a0];[1:a]%sasetpts=PTS-STARTPTS,volume=%.3f[a1];"
            "[a0][a1]amix=inputs=2:duration=first:normalize=0[a]", original, trim, bgm);
    const char *argv[24] = {"ffmpeg", "-y", "-v", "error", "-i", v};
    int k = 6;
    if (loop) { argv[k++] = "-stream_loop"; argv[k++] = "-1"; }
    argv[k++] = "-i"; argv[k++] = a;
    argv[k++] = "-filter_complex"; argv[k++] = filter;
    argv[k++] = "-map"; argv[k++] = "0:v"; argv[k++] = "-map"; argv[k++] = "[a]";
    argv[k++] = "-c:v"; argv[k++] = "copy"; argv[k++] = o; argv[k] = NULL;
    int r = run(argv);
    free(v); free(a); free(o); free(trim); free(filter);
    return r;
}

JNIEXPORT jint JNICALL Java_com_netease_cc_videoedit_TrimVideo_addaudio(JNIEnv *env, jobject self, jstring video, jstring audio, jstring out)
{
    char *v = cstr(env, video), *a = cstr(env, audio), *o = cstr(env, out);
    const char *argv[] = {"ffmpeg", "-y", "-v", "error", "-i", v, "-i", a, "-map", "0:v", "-map", "1:a",
            "-c:v", "copy", "-shortest", o, NULL};
    int r = run(argv);
    free(v); free(a); free(o);
    return r;
}
