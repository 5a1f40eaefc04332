/* Stand-in for the photo filter library's native image processor: ARGB pixel operations. */
#include <jni.h>

static int clamp(float v) {
    return v < 0 ? 0 : v > 255 ? 255 : (int) (v + 0.5f);
}

#define LOOP(body) \
    jint n = (*env)->GetArrayLength(env, arr); \
    jint *p = (*env)->GetIntArrayElements(env, arr, NULL); \
    for (jint i = 0; i < n; i++) { \
        unsigned int c = (unsigned int) p[i]; \
        float r = (c >> 16) & 255, g = (c >> 8) & 255, b = c & 255; \
        body \
        p[i] = (jint) ((c & 0xff000000u) | (clamp(r) << 16) | (clamp(g) << 8) | clamp(b)); \
    } \
    (*env)->ReleaseIntArrayElements(env, arr, p, 0);

JNIEXPORT void JNICALL Java_com_zomato_photofilters_imageprocessors_NativeImageProcessor_applyBrightness(
        JNIEnv *env, jclass cls, jintArray arr, jint value) {
    LOOP(r += value; g += value; b += value;)
}

JNIEXPORT void JNICALL Java_com_zomato_photofilters_imageprocessors_NativeImageProcessor_applyContrast(
        JNIEnv *env, jclass cls, jintArray arr, jfloat value) {
    LOOP(r = (r - 128) * value + 128; g = (g - 128) * value + 128; b = (b - 128) * value + 128;)
}

JNIEXPORT void JNICALL Java_com_zomato_photofilters_imageprocessors_NativeImageProcessor_applySaturation(
        JNIEnv *env, jclass cls, jintArray arr, jfloat level) {
    LOOP(float y = 0.299f * r + 0.587f * g + 0.114f * b;
         r = y + (r - y) * level; g = y + (g - y) * level; b = y + (b - y) * level;)
}

JNIEXPORT void JNICALL Java_com_zomato_photofilters_imageprocessors_NativeImageProcessor_applyColorOverlay(
        JNIEnv *env, jclass cls, jintArray arr, jint depth, jfloat red, jfloat green, jfloat blue) {
    LOOP(r += depth * red; g += depth * green; b += depth * blue;)
}
