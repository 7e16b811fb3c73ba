/* Stand-in for the vendor's native recognition engine libBCREngine: reads a card's fields from the JPEG's comment segments. */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static int sInited = 0;
/* The template must exist; the key and ids are not checked here (the SDK checks the licence first). */
JNIEXPORT jint JNICALL Java_com_pelrofen_nativelib_BCREngine_InitEngineByPath(JNIEnv *env, jclass cls,
        jobject context, jstring dataPath, jstring appKey, jstring serial, jstring vendor, jstring device)
{
    if (dataPath == NULL)
        return -9;
    const char *path = (*env)->GetStringUTFChars(env, dataPath, NULL);
    FILE *f = fopen(path, "rb");
    (*env)->ReleaseStringUTFChars(env, dataPath, path);
    if (f == NULL)
        return -9;
    fclose(f);
    sInited = 1;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_pelrofen_nativelib_BCREngine_SetLanguage(JNIEnv *env, jclass cls, jintArray languages)
{
    return languages == NULL ? -1 : 0;
}

JNIEXPORT jstring JNICALL Java_com_pelrofen_nativelib_BCREngine_GetVersion(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, "1.0.0-standin");
}

/* Reads the whole file; returns its bytes (to free) or NULL. */
static unsigned char *readFile(JNIEnv *env, jstring jpath, long *size)
{
    if (jpath == NULL)
        return NULL;
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    FILE *f = fopen(path, "rb");
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    if (f == NULL)
        return NULL;
    fseek(f, 0, SEEK_END);
    *size = ftell(f);
    fseek(f, 0, SEEK_SET);
    unsigned char *data = malloc(*size + 1);
    if (data != NULL && fread(data, 1, *size, f) != (size_t) *size) {
        free(data);
        data = NULL;
    }
    fclose(f);
    return data;
}

/* Joins the JPEG's COM segments (marker FFFE) before the scan data, one per line. */
static char *jpegComments(const unsigned char *d, long size)
{
    char *text = calloc(size + 1, 1);
    long pos = 2, len = 0;
    if (text == NULL || size < 4 || d[0] != 0xFF || d[1] != 0xD8)
        return text;
    while (pos + 4 <= size && d[pos] == 0xFF && d[pos + 1] != 0xDA && d[pos + 1] != 0xD9) {
        long seg = (d[pos + 2] << 8) | d[pos + 3];
        if (seg < 2 || pos + 2 + seg > size)
            break;
        if (d[pos + 1] == 0xFE) {
            memcpy(text + len, d + pos + 4, seg - 2);
            len += seg - 2;
            text[len++] = '\n';
        }
        pos += 2 + seg;
    }
    text[len] = 0;
    return text;
}

/* Each "style:content" line of the comments becomes one ResultItem. */
JNIEXPORT jint JNICALL Java_com_pelrofen_nativelib_BCREngine_RecognizeCard(JNIEnv *env, jclass cls,
        jstring imagePath, jobject res, jint mode)
{
    if (!sInited)
        return -1;
    long size = 0;
    unsigned char *data = readFile(env, imagePath, &size);
    if (data == NULL)
        return -2;
    char *text = jpegComments(data, size);
    free(data);
    if (text == NULL)
        return -2;

    int max = 1;
    for (char *p = text; *p; p++)
        max += *p == '\n';
    long *styles = malloc(max * sizeof(long));
    char **contents = malloc(max * sizeof(char *));
    int n = 0;
    char *rest = NULL;
    for (char *line = strtok_r(text, "\r\n", &rest); line != NULL && styles != NULL && contents != NULL;
            line = strtok_r(NULL, "\r\n", &rest)) {
        char *end;
        styles[n] = strtol(line, &end, 10);
        if (end != line && *end == ':' && end[1] != 0)
            contents[n++] = end + 1;
    }

    jclass itemClass = (*env)->FindClass(env, "com/pelrofen/nativelib/BCREngine$ResultItem");
    jmethodID ctor = (*env)->GetMethodID(env, itemClass, "<init>", "()V");
    jfieldID contentField = (*env)->GetFieldID(env, itemClass, "Content", "Ljava/lang/String;");
    jfieldID styleField = (*env)->GetFieldID(env, itemClass, "AttrbStyle", "I");
    jobjectArray items = (*env)->NewObjectArray(env, n, itemClass, NULL);
    for (int i = 0; i < n; i++) {
        jobject item = (*env)->NewObject(env, itemClass, ctor);
        jstring content = (*env)->NewStringUTF(env, contents[i]);
        (*env)->SetObjectField(env, item, contentField, content);
        (*env)->SetIntField(env, item, styleField, (jint) styles[i]);
        (*env)->SetObjectArrayElement(env, items, i, item);
        (*env)->DeleteLocalRef(env, content);
        (*env)->DeleteLocalRef(env, item);
    }
    free(styles);
    free(contents);
    free(text);
    if (n == 0)
        return -3;

    jclass resultClass = (*env)->GetObjectClass(env, res);
    (*env)->SetObjectField(env, res, (*env)->GetFieldID(env, resultClass, "items",
            "[Lcom/pelrofen/nativelib/BCREngine$ResultItem;"), items);
    (*env)->SetIntField(env, res, (*env)->GetFieldID(env, resultClass, "rotateAngle", "I"), 0);
    return 0;
}

/* Copies the input image to the output path. */
static jint copyImage(JNIEnv *env, jstring in, jstring out)
{
    long size = 0;
    unsigned char *data = readFile(env, in, &size);
    if (data == NULL || out == NULL) {
        free(data);
        return -1;
    }
    const char *path = (*env)->GetStringUTFChars(env, out, NULL);
    FILE *f = fopen(path, "wb");
    (*env)->ReleaseStringUTFChars(env, out, path);
    int ok = f != NULL && fwrite(data, 1, size, f) == (size_t) size;
    if (f != NULL && fclose(f) != 0)
        ok = 0;
    free(data);
    return ok ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_pelrofen_nativelib_BCREngine_ScaleImage(JNIEnv *env, jclass cls, jstring input,
        jint rotateDegree, jfloat resizeScale, jint qualityScale, jstring output)
{
    return copyImage(env, input, output);
}

JNIEXPORT jint JNICALL Java_com_pelrofen_nativelib_BCREngine_ImageProcess(JNIEnv *env, jclass cls, jstring input,
        jstring output)
{
    return copyImage(env, input, output);
}
