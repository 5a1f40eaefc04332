/* Stand-in for the device's EGL: the JNI side of the framework's EGLImpl and GLImpl, answering as a
 * phone with no display. EGLContext and EGLImpl load outside Robolectric's sandbox, so no shadow
 * reaches them; HostRunner loads this library for them. */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_google_android_gles_1jni_EGLImpl__1nativeClassInit(JNIEnv *env, jclass cls) {
}

JNIEXPORT void JNICALL Java_com_google_android_gles_1jni_GLImpl__1nativeClassInit(JNIEnv *env, jclass cls) {
}

JNIEXPORT jlong JNICALL Java_com_google_android_gles_1jni_EGLImpl__1eglGetDisplay(JNIEnv *env, jobject self, jobject display) {
    return 0;
}

JNIEXPORT jboolean JNICALL Java_com_google_android_gles_1jni_EGLImpl_eglInitialize(JNIEnv *env, jobject self, jobject display, jintArray version) {
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_google_android_gles_1jni_EGLImpl_eglGetConfigs(JNIEnv *env, jobject self, jobject display,
        jobjectArray configs, jint size, jintArray count) {
    if (count != NULL && (*env)->GetArrayLength(env, count) > 0) {
        jint zero = 0;
        (*env)->SetIntArrayRegion(env, count, 0, 1, &zero);
    }
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_google_android_gles_1jni_EGLImpl_eglTerminate(JNIEnv *env, jobject self, jobject display) {
    return JNI_FALSE;
}
