/*
 * Stand-in for the native Engine library (libEngine): it draws nothing. Each JNI method of
 * com.welnerix.paperback.nativeinterface.NativeInterface writes one line with its arguments to
 * android.util.Log (tag "Engine"), called back through JNI, so a run or a test sees what reached
 * the engine.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

#define JNI_NAME(name) Java_com_welnerix_paperback_nativeinterface_NativeInterface_##name

static void engine_log(JNIEnv *env, const char *format, ...)
{
    char line[1024];
    va_list args;
    va_start(args, format);
    vsnprintf(line, sizeof line, format, args);
    va_end(args);

    jclass log = (*env)->FindClass(env, "android/util/Log");
    if (log == NULL) return; /* exception pending */
    jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
    if (d != NULL) {
        jstring tag = (*env)->NewStringUTF(env, "Engine");
        jstring message = (*env)->NewStringUTF(env, line);
        (*env)->CallStaticIntMethod(env, log, d, tag, message);
        (*env)->DeleteLocalRef(env, tag);
        (*env)->DeleteLocalRef(env, message);
    }
    (*env)->DeleteLocalRef(env, log);
}

/* Logs a name followed by two Java strings. */
static void log_strings(JNIEnv *env, const char *name, jstring first, jstring second)
{
    const char *a = first ? (*env)->GetStringUTFChars(env, first, NULL) : NULL;
    const char *b = second ? (*env)->GetStringUTFChars(env, second, NULL) : NULL;
    engine_log(env, "%s %s %s", name, a ? a : "null", b ? b : "null");
    if (a) (*env)->ReleaseStringUTFChars(env, first, a);
    if (b) (*env)->ReleaseStringUTFChars(env, second, b);
}

JNIEXPORT void JNICALL JNI_NAME(nativeOnPrefChanged)(JNIEnv *env, jclass cls, jstring name, jstring value)
{
    log_strings(env, "nativeOnPrefChanged", name, value);
}

JNIEXPORT void JNICALL JNI_NAME(nativeOneTimeInit)(JNIEnv *env, jobject self, jstring apkPath, jstring dataPath,
        jobject context)
{
    log_strings(env, "nativeOneTimeInit", apkPath, dataPath);
}

#define NO_ARGS(name) \
    JNIEXPORT void JNICALL JNI_NAME(name)(JNIEnv *env, jobject self) { engine_log(env, #name); }

NO_ARGS(nativeCreateClient)
NO_ARGS(nativeDestroyClient)
NO_ARGS(nativeRender)
NO_ARGS(nativePause)
NO_ARGS(nativeResume)
NO_ARGS(nativeCreateGL)

JNIEXPORT void JNICALL JNI_NAME(nativeResize)(JNIEnv *env, jobject self, jint w, jint h, jint rotation)
{
    engine_log(env, "nativeResize %d %d %d", (int) w, (int) h, (int) rotation);
}

#define POINT(name) \
    JNIEXPORT void JNICALL JNI_NAME(name)(JNIEnv *env, jobject self, jfloat x, jfloat y) \
    { engine_log(env, #name " %.1f %.1f", (double) x, (double) y); }

POINT(nativeOnGestureSingleTapUp)
POINT(nativeOnGestureDoubleTap)
POINT(nativeOnGestureSingleTapConfirmed)
POINT(nativeOnGestureDown)
POINT(nativeOnGestureScroll)
POINT(nativeOnGestureLongPress)

JNIEXPORT void JNICALL JNI_NAME(nativeOnOffsetsChanged)(JNIEnv *env, jobject self, jfloat x, jfloat y,
        jfloat xStep, jfloat yStep, jint xPixels, jint yPixels)
{
    engine_log(env, "nativeOnOffsetsChanged %.2f %.2f %.2f %.2f %d %d", (double) x, (double) y,
            (double) xStep, (double) yStep, (int) xPixels, (int) yPixels);
}
