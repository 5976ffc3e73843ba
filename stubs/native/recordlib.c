/*
 * Stand-in for the native recorder library "recordlib" (not had here), behind
 * com.netease.cc.videoedit.RecordLib. It keeps the settings it is given; GetConfig(name) answers
 * the number kept under that name (cacheMs, globalCount, highlightCount, deathReplayCount,
 * enableCloudStorage, signedAppId, width, height, fps, bitrate, sampleRate, channels) and, for the
 * text settings (dir, token, playerId, recordPath, uploadPath, command), their length; -1 for an
 * unknown name. The recording entry points write what they are given under the record dir:
 * StartRecord opens <dir>/<baseName>.<outputType>, initVideoSpsPps and addVideoFrame append the
 * video bytes, addAudioFrame appends to <dir>/<baseName>.audio, StopRecord closes both files (and
 * deletes them unless the recording succeeded); RecordBattleList writes <dir>/battle_list.json.
 * It also holds com.netease.cc.recordlib.RecordLib's natives (see below).
 */
#define _GNU_SOURCE
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#define NUM_KEYS 12
static const char *num_keys[NUM_KEYS] = {"cacheMs", "globalCount", "highlightCount", "deathReplayCount",
        "enableCloudStorage", "signedAppId", "width", "height", "fps", "bitrate", "sampleRate", "channels"};
static int num_values[NUM_KEYS];
static char *dir, *token, *player_id, *record_path, *upload_path, *command;
static FILE *video_file, *audio_file;
static char *video_name, *audio_name;

static void set_num(const char *key, int value)
{
    for (int i = 0; i < NUM_KEYS; i++) if (!strcmp(num_keys[i], key)) num_values[i] = value;
}

static void keep(JNIEnv *env, char **slot, jstring s)
{
    free(*slot);
    *slot = NULL;
    if (s == NULL) return;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    *slot = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
}

static int len(const char *s) { return s ? (int) strlen(s) : 0; }

#define FN(name) Java_com_netease_cc_videoedit_RecordLib_##name

JNIEXPORT void JNICALL FN(Command)(JNIEnv *env, jclass c, jstring s) { keep(env, &command, s); }
JNIEXPORT void JNICALL FN(SetCacheMs)(JNIEnv *env, jclass c, jint v) { set_num("cacheMs", v); }
JNIEXPORT void JNICALL FN(SetRecordDir)(JNIEnv *env, jclass c, jstring s) { keep(env, &dir, s); }
JNIEXPORT void JNICALL FN(SetToken)(JNIEnv *env, jclass c, jstring s) { keep(env, &token, s); }
JNIEXPORT void JNICALL FN(EnableCloudStorage)(JNIEnv *env, jclass c, jboolean v) { set_num("enableCloudStorage", v); }

JNIEXPORT void JNICALL FN(SetMaxFileCount)(JNIEnv *env, jclass c, jint global, jint highlight, jint death)
{
    set_num("globalCount", global);
    set_num("highlightCount", highlight);
    set_num("deathReplayCount", death);
}

JNIEXPORT void JNICALL FN(SetPlayerId)(JNIEnv *env, jclass c, jstring s, jint appId)
{
    keep(env, &player_id, s);
    set_num("signedAppId", appId);
}

JNIEXPORT void JNICALL FN(Init)(JNIEnv *env, jclass c, jboolean log, jstring recordPath, jstring uploadPath)
{
    keep(env, &record_path, recordPath);
    keep(env, &upload_path, uploadPath);
}

JNIEXPORT void JNICALL FN(initRecordParam)(JNIEnv *env, jclass c, jint w, jint h, jint fps, jint bitrate, jint rate, jint ch)
{
    set_num("width", w); set_num("height", h); set_num("fps", fps);
    set_num("bitrate", bitrate); set_num("sampleRate", rate); set_num("channels", ch);
}

JNIEXPORT jint JNICALL FN(GetConfig)(JNIEnv *env, jclass c, jstring name)
{
    const char *n = (*env)->GetStringUTFChars(env, name, NULL);
    int r = -1;
    for (int i = 0; i < NUM_KEYS; i++) if (!strcmp(num_keys[i], n)) r = num_values[i];
    if (!strcmp(n, "dir")) r = len(dir);
    else if (!strcmp(n, "token")) r = len(token);
    else if (!strcmp(n, "playerId")) r = len(player_id);
    else if (!strcmp(n, "recordPath")) r = len(record_path);
    else if (!strcmp(n, "uploadPath")) r = len(upload_path);
    else if (!strcmp(n, "command")) r = len(command);
    (*env)->ReleaseStringUTFChars(env, name, n);
    return r;
}

static void close_files(int keep_files)
{
    if (video_file) fclose(video_file);
    if (audio_file) fclose(audio_file);
    video_file = audio_file = NULL;
    if (!keep_files) {
        if (video_name) unlink(video_name);
        if (audio_name) unlink(audio_name);
    }
    free(video_name); free(audio_name);
    video_name = audio_name = NULL;
}

JNIEXPORT void JNICALL FN(StartRecord)(JNIEnv *env, jclass c, jint source, jstring d, jstring base, jint w, jint h,
        jint capacity, jlong baseNum, jlong startPts, jstring outputType)
{
    close_files(1);
    const char *dd = (*env)->GetStringUTFChars(env, d, NULL);
    const char *bb = (*env)->GetStringUTFChars(env, base, NULL);
    const char *tt = (*env)->GetStringUTFChars(env, outputType, NULL);
    if (asprintf(&video_name, "%s/%s.%s", dd, bb, tt) > 0) video_file = fopen(video_name, "wb");
    if (asprintf(&audio_name, "%s/%s.audio", dd, bb) > 0) audio_file = fopen(audio_name, "wb");
    (*env)->ReleaseStringUTFChars(env, d, dd);
    (*env)->ReleaseStringUTFChars(env, base, bb);
    (*env)->ReleaseStringUTFChars(env, outputType, tt);
    set_num("width", w);
    set_num("height", h);
}

JNIEXPORT void JNICALL FN(TestPlaceHolder)(JNIEnv *env, jclass c, jint source, jstring d, jstring base, jint w, jint h,
        jint capacity, jlong baseNum, jlong startPts, jstring outputType)
{
}

JNIEXPORT void JNICALL FN(StopRecord)(JNIEnv *env, jclass c, jint success) { close_files(success); }
JNIEXPORT void JNICALL FN(UnInitRecord)(JNIEnv *env, jclass c) { close_files(1); }

static void append(JNIEnv *env, FILE *f, jbyteArray data, jint length)
{
    if (!f || !data) return;
    jbyte *b = (*env)->GetByteArrayElements(env, data, NULL);
    fwrite(b, 1, length, f);
    (*env)->ReleaseByteArrayElements(env, data, b, JNI_ABORT);
}

JNIEXPORT jint JNICALL FN(initVideoSpsPps)(JNIEnv *env, jclass c, jbyteArray data, jint length)
{
    if (!video_file) return -1;
    append(env, video_file, data, length);
    return 0;
}

JNIEXPORT void JNICALL FN(addVideoFrame)(JNIEnv *env, jclass c, jbyteArray data, jint length, jlong ts, jlong cts, jboolean key)
{
    append(env, video_file, data, length);
}

JNIEXPORT void JNICALL FN(addAudioFrame)(JNIEnv *env, jclass c, jbyteArray data, jint length, jlong ts, jlong cts)
{
    append(env, audio_file, data, length);
}

JNIEXPORT void JNICALL FN(RecordBattleList)(JNIEnv *env, jclass c, jstring list)
{
    if (!dir) return;
    char *path;
    if (asprintf(&path, "%s/battle_list.json", dir) < 0) return;
    FILE *f = fopen(path, "w");
    if (f) {
        const char *s = (*env)->GetStringUTFChars(env, list, NULL);
        fputs(s, f);
        (*env)->ReleaseStringUTFChars(env, list, s);
        fclose(f);
    }
    free(path);
}

/*
 * com.netease.cc.recordlib.RecordLib: the capture encoder's output. SPS/PPS is kept (and written
 * first into an open recording); each frame is appended to the open recording. Both are logged with
 * tag "RecordLibNative" ("spspps <size>", "frame <size> pts=<ms> dts=<ms> key=<0|1>").
 */
static unsigned char *sps_pps;
static int sps_pps_size;

static void log_line(JNIEnv *env, const char *text)
{
    jclass log = (*env)->FindClass(env, "android/util/Log");
    (*env)->CallStaticIntMethod(env, log, (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I"),
            (*env)->NewStringUTF(env, "RecordLibNative"), (*env)->NewStringUTF(env, text));
}

static unsigned char *bytes_of(JNIEnv *env, jobject buffer, jint offset, jint size)
{
    unsigned char *base = buffer ? (*env)->GetDirectBufferAddress(env, buffer) : NULL;
    if (!base || offset < 0 || size < 0 || offset + size > (*env)->GetDirectBufferCapacity(env, buffer)) return NULL;
    return base + offset;
}

JNIEXPORT jint JNICALL Java_com_netease_cc_recordlib_RecordLib_initVideoSpsPps(JNIEnv *env, jclass c, jobject buffer, jint offset, jint size)
{
    unsigned char *b = bytes_of(env, buffer, offset, size);
    if (!b) return -1;
    free(sps_pps);
    sps_pps = malloc(size);
    memcpy(sps_pps, b, size);
    sps_pps_size = size;
    if (video_file) fwrite(sps_pps, 1, size, video_file);
    char text[48];
    snprintf(text, sizeof text, "spspps %d", size);
    log_line(env, text);
    return 0;
}

JNIEXPORT void JNICALL Java_com_netease_cc_recordlib_RecordLib_addVideoFrame(JNIEnv *env, jclass c, jobject buffer, jint offset, jint size,
        jlong pts, jlong dts, jboolean key)
{
    unsigned char *b = bytes_of(env, buffer, offset, size);
    if (!b) return;
    if (video_file) fwrite(b, 1, size, video_file);
    char text[96];
    snprintf(text, sizeof text, "frame %d pts=%lld dts=%lld key=%d", size, (long long) pts, (long long) dts, key ? 1 : 0);
    log_line(env, text);
}
