/*
 * Stand-in for libmyapplication.so, the app's native library (NDK) that NDKService loads with
 * System.loadLibrary("myapplication"). The real library runs the app's websocket client; it is
 * not available, so this one keeps the same JNI interface and does a small real job in its place:
 *
 *   startWSClient(logPath)  starts a worker thread that appends a line to logPath at once
 *                           ("started") and then one a second ("alive") until it is stopped;
 *                           a second start while it runs does nothing.
 *   stopWSClient()          stops the worker, which appends "stopped", and waits for it.
 *
 * Built for the JVM that runs the app under Robolectric (stubs/ndk/build.sh).
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t wake = PTHREAD_COND_INITIALIZER;
static pthread_t worker;
static int running = 0;
static int stop_requested = 0;
static char *log_path = NULL;

static void append_line(const char *path, const char *what) {
    FILE *f = fopen(path, "a");
    if (f == NULL) return;
    fprintf(f, "%ld wsclient %s\n", (long) time(NULL), what);
    fclose(f);
}

static void *run(void *arg) {
    (void) arg;
    pthread_mutex_lock(&lock);
    append_line(log_path, "started");
    while (!stop_requested) {
        struct timespec until;
        clock_gettime(CLOCK_REALTIME, &until);
        until.tv_sec += 1;
        pthread_cond_timedwait(&wake, &lock, &until);
        if (!stop_requested) append_line(log_path, "alive");
    }
    append_line(log_path, "stopped");
    pthread_mutex_unlock(&lock);
    return NULL;
}

JNIEXPORT void JNICALL
Java_com_fentalia_service_NDKService_startWSClient(JNIEnv *env, jobject thiz, jstring path) {
    (void) thiz;
    if (path == NULL) return;
    const char *chars = (*env)->GetStringUTFChars(env, path, NULL);
    if (chars == NULL) return;
    pthread_mutex_lock(&lock);
    if (running) {
        pthread_mutex_unlock(&lock);
        (*env)->ReleaseStringUTFChars(env, path, chars);
        return;
    }
    free(log_path);
    log_path = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, path, chars);
    stop_requested = 0;
    running = pthread_create(&worker, NULL, run, NULL) == 0;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL
Java_com_fentalia_service_NDKService_stopWSClient(JNIEnv *env, jobject thiz) {
    (void) env;
    (void) thiz;
    pthread_mutex_lock(&lock);
    if (!running) {
        pthread_mutex_unlock(&lock);
        return;
    }
    stop_requested = 1;
    pthread_cond_signal(&wake);
    pthread_mutex_unlock(&lock);
    pthread_join(worker, NULL);
    pthread_mutex_lock(&lock);
    running = 0;
    pthread_mutex_unlock(&lock);
}
