/*
 * Stand-in for the native game (libcocos2dlua.so): implements every MQHelper.Native* method,
 * keeps the config items it is given and the last argument of each Native*End call (under the
 * method's name), counts NativeDestroy and NativeOnLowMemory, answers NativeGetConfigItem from
 * them, and prints each call on stderr.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAX_ITEMS 256

static char *keys[MAX_ITEMS];
static char *values[MAX_ITEMS];
static int count;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static void put(const char *key, size_t keylen, const char *value)
{
    int i;
    pthread_mutex_lock(&lock);
    for (i = 0; i < count; i++) {
        if (strlen(keys[i]) == keylen && strncmp(keys[i], key, keylen) == 0) {
            break;
        }
    }
    if (i == count) {
        if (count == MAX_ITEMS) {
            pthread_mutex_unlock(&lock);
            return;
        }
        keys[count++] = strndup(key, keylen);
    } else {
        free(values[i]);
    }
    values[i] = strdup(value);
    pthread_mutex_unlock(&lock);
}

/* Items come as "key=value|key=value"; a key ends at its first '='. */
static void put_items(JNIEnv *env, jstring content)
{
    const char *text = (*env)->GetStringUTFChars(env, content, NULL);
    char *copy = strdup(text), *save = NULL, *item;
    for (item = strtok_r(copy, "|", &save); item != NULL; item = strtok_r(NULL, "|", &save)) {
        char *eq = strchr(item, '=');
        if (eq != NULL) {
            put(item, eq - item, eq + 1);
        }
    }
    free(copy);
    (*env)->ReleaseStringUTFChars(env, content, text);
}

static void keep(JNIEnv *env, const char *name, jstring data)
{
    const char *text = data == NULL ? "" : (*env)->GetStringUTFChars(env, data, NULL);
    fprintf(stderr, "[native] %s(%s)\n", name, text);
    put(name, strlen(name), text);
    if (data != NULL) {
        (*env)->ReleaseStringUTFChars(env, data, text);
    }
}

static void tally(const char *name)
{
    char number[32];
    int i, n = 0;
    pthread_mutex_lock(&lock);
    for (i = 0; i < count; i++) {
        if (strcmp(keys[i], name) == 0) {
            n = atoi(values[i]);
        }
    }
    pthread_mutex_unlock(&lock);
    snprintf(number, sizeof number, "%d", n + 1);
    put(name, strlen(name), number);
    fprintf(stderr, "[native] %s() #%s\n", name, number);
}

#define END_CALL(name) \
    JNIEXPORT void JNICALL Java_com_garririx_sdk_MQHelper_##name(JNIEnv *env, jclass cls, jstring data) \
    { keep(env, #name, data); }

END_CALL(NativeLoginEnd)
END_CALL(NativeLogoutEnd)
END_CALL(NativeRechargeEnd)
END_CALL(NativeShareEnd)

JNIEXPORT void JNICALL Java_com_garririx_sdk_MQHelper_NativeDestroy(JNIEnv *env, jclass cls)
{
    tally("NativeDestroy");
}

JNIEXPORT void JNICALL Java_com_garririx_sdk_MQHelper_NativeOnLowMemory(JNIEnv *env, jclass cls)
{
    tally("NativeOnLowMemory");
}

JNIEXPORT void JNICALL Java_com_garririx_sdk_MQHelper_NativeSetConfigItems(JNIEnv *env, jclass cls, jstring content)
{
    keep(env, "NativeSetConfigItems", content);
    put_items(env, content);
}

JNIEXPORT void JNICALL Java_com_garririx_sdk_MQHelper_NativeSetConfigItemsEx(JNIEnv *env, jclass cls, jstring content)
{
    keep(env, "NativeSetConfigItemsEx", content);
    put_items(env, content);
}

JNIEXPORT jstring JNICALL Java_com_garririx_sdk_MQHelper_NativeGetConfigItem(JNIEnv *env, jclass cls, jstring key)
{
    const char *name = (*env)->GetStringUTFChars(env, key, NULL);
    jstring result = NULL;
    int i;
    pthread_mutex_lock(&lock);
    for (i = 0; i < count; i++) {
        if (strcmp(keys[i], name) == 0) {
            result = (*env)->NewStringUTF(env, values[i]);
        }
    }
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, key, name);
    return result == NULL ? (*env)->NewStringUTF(env, "") : result;
}
