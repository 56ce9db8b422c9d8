/*
 * Stand-in for the native library image_editor_core (OpenCV based) that
 * com.melsabex.kit.imageeditor.ImageEditorNative loads. Built for the host the tests run on by the
 * Maven build (gcc, see pom.xml). It holds only the native the code calls:
 * find2BitmapVerticalBestMatchPosition, the vertical best match of two pictures.
 */
#include <jni.h>
#include <stdlib.h>

/* Reads the bitmap's width x height ARGB pixels through Bitmap.getPixels; NULL on failure. */
static jint *read_pixels(JNIEnv *env, jobject bitmap, jint *width, jint *height) {
    jclass cls = (*env)->GetObjectClass(env, bitmap);
    jmethodID getWidth = (*env)->GetMethodID(env, cls, "getWidth", "()I");
    jmethodID getHeight = (*env)->GetMethodID(env, cls, "getHeight", "()I");
    jmethodID getPixels = (*env)->GetMethodID(env, cls, "getPixels", "([IIIIIII)V");
    if (getWidth == NULL || getHeight == NULL || getPixels == NULL) {
        return NULL;
    }
    *width = (*env)->CallIntMethod(env, bitmap, getWidth);
    *height = (*env)->CallIntMethod(env, bitmap, getHeight);
    jsize count = *width * *height;
    jintArray array = (*env)->NewIntArray(env, count);
    if (array == NULL) {
        return NULL;
    }
    (*env)->CallVoidMethod(env, bitmap, getPixels, array, 0, *width, 0, 0, *width, *height);
    if ((*env)->ExceptionCheck(env)) {
        return NULL;
    }
    jint *pixels = malloc(sizeof(jint) * (count > 0 ? count : 1));
    if (pixels != NULL) {
        (*env)->GetIntArrayRegion(env, array, 0, count, pixels);
    }
    (*env)->DeleteLocalRef(env, array);
    return pixels;
}

static int channel_diff(jint p, jint q) {
    int d = 0;
    for (int shift = 0; shift < 24; shift += 8) {
        int a = (p >> shift) & 0xFF;
        int b = (q >> shift) & 0xFF;
        d += a > b ? a - b : b - a;
    }
    return d;
}

/*
 * Finds the vertical shift at which bitmap2 best continues bitmap1: row y of bitmap1 shows what
 * row y - shift of bitmap2 shows. Every shift that leaves the two pictures some rows in common
 * is tried; the one with the least mean colour difference wins, and on a tie the one with the
 * larger overlap. Returns {y1, y2}: a row in the middle of the overlap, in bitmap1 and
 * the matching row in bitmap2.
 */
JNIEXPORT jintArray JNICALL
Java_com_melsabex_kit_imageeditor_ImageEditorNative_find2BitmapVerticalBestMatchPosition(
        JNIEnv *env, jclass clazz, jobject bitmap1, jobject bitmap2) {
    jint w1, h1, w2, h2;
    jint *p1 = read_pixels(env, bitmap1, &w1, &h1);
    jint *p2 = p1 == NULL ? NULL : read_pixels(env, bitmap2, &w2, &h2);
    if (p2 == NULL) {
        free(p1);
        return NULL;
    }
    int width = w1 < w2 ? w1 : w2;
    int bestShift = 0;
    int bestOverlap = 0;
    double bestCost = -1;
    for (int shift = 1 - h2; shift <= h1 - 1; shift++) {
        int from = shift > 0 ? shift : 0;
        int to = h1 < h2 + shift ? h1 : h2 + shift;
        int overlap = to - from;
        long long sum = 0;
        for (int y = from; y < to; y++) {
            const jint *row1 = p1 + (long) y * w1;
            const jint *row2 = p2 + (long) (y - shift) * w2;
            for (int x = 0; x < width; x++) {
                sum += channel_diff(row1[x], row2[x]);
            }
        }
        double cost = (double) sum / ((double) overlap * width);
        if (bestCost < 0 || cost < bestCost || (cost == bestCost && overlap > bestOverlap)) {
            bestCost = cost;
            bestShift = shift;
            bestOverlap = overlap;
        }
    }
    free(p1);
    free(p2);
    int from = bestShift > 0 ? bestShift : 0;
    int y1 = from + bestOverlap / 2;
    jint result[2] = {y1, y1 - bestShift};
    jintArray array = (*env)->NewIntArray(env, 2);
    if (array != NULL) {
        (*env)->SetIntArrayRegion(env, array, 0, 2, result);
    }
    return array;
}
