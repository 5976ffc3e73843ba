/*
 * Stand-in for the native ffmpeg library "ijkffmpeg" (an ffmpeg build, not had here). It holds the
 * probe entry FFmpegCmd calls: the command's arguments are run as a program (Debian's ffprobe) and
 * its standard output is returned, or null when it cannot run or fails.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <sys/wait.h>
#include <unistd.h>

JNIEXPORT jstring JNICALL Java_com_netease_cc_videoedit_ffmpeg_FFmpegCmd_handleProbe(JNIEnv *env, jclass cls, jobjectArray command)
{
    jsize n = (*env)->GetArrayLength(env, command);
    if (n == 0) return NULL;
    char **argv = calloc(n + 1, sizeof(char *));
    for (jsize i = 0; i < n; i++) {
        jstring s = (jstring) (*env)->GetObjectArrayElement(env, command, i);
        const char *c = (*env)->GetStringUTFChars(env, s, NULL);
        argv[i] = strdup(c);
        (*env)->ReleaseStringUTFChars(env, s, c);
    }
    int fds[2];
    char *out = NULL;
    size_t len = 0;
    int status = -1;
    if (pipe(fds) == 0) {
        pid_t pid = fork();
        if (pid == 0) {
            dup2(fds[1], 1);
            close(fds[0]);
            close(fds[1]);
            execvp(argv[0], argv);
            _exit(127);
        }
        close(fds[1]);
        char buf[4096];
        ssize_t r;
        while ((r = read(fds[0], buf, sizeof buf)) > 0) {
            out = realloc(out, len + r + 1);
            memcpy(out + len, buf, r);
            len += r;
        }
        close(fds[0]);
        if (pid > 0) waitpid(pid, &status, 0);
    }
    for (jsize i = 0; i < n; i++) free(argv[i]);
    free(argv);
    jstring result = NULL;
    if (out && WIFEXITED(status) && WEXITSTATUS(status) == 0) {
        out[len] = 0;
        result = (*env)->NewStringUTF(env, out);
    }
    free(out);
    return result;
}
