/*
 * Stand-in for the native label-recognition core "avcore-wrapper" behind
 * com.torroren.avcore.legacy.CoreLegacy and NetworkControlLegacy. The real engine can't be had;
 * this one lets the app's code drive a session the way the real one is driven:
 * start() reports FindingLabel; a posted frame whose luminance bytes carry a printed label code
 * (a run of at least 8 of [0-9A-Z-]) is detected, reported as Authenticating and sent as JSON
 * through the network delegate to the first endpoint of the settings; the server's answer
 * (done/failed) moves the session to AuthenticationCompleted, UpdateRequired, Error or
 * NetworkError, and the getters answer from what the server sent. No verdict is made here.
 */
#include <jni.h>
#include <stdio.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define MIN_CODE 8

struct core {
    jobject delegate;
    jobject network;
    char api_key[256];
    char install_id[64];
    char endpoint[512];
    char session_id[64];
    char slid[128];
    char result_view_url[512];
    char campaign_url[512];
    char incident[256];
    int result;
    int searching;
    jlong pending;
};

static struct core *current;
static jlong next_request = 1;
static char error_log[256];

static void random_hex(char *out, int bytes) {
    for (int i = 0; i < bytes; i++) {
        sprintf(out + 2 * i, "%02x", rand() & 0xff);
    }
}

static void copy_jstring(JNIEnv *env, jobject obj, const char *field, char *out, size_t size) {
    jfieldID id = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), field, "Ljava/lang/String;");
    jstring value = (jstring) (*env)->GetObjectField(env, obj, id);
    out[0] = 0;
    if (value != NULL) {
        const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
        snprintf(out, size, "%s", chars);
        (*env)->ReleaseStringUTFChars(env, value, chars);
    }
}

/* The text of "key":"value" or "key":[...] in a flat JSON object; empty when absent. */
static void json_value(const char *json, const char *key, char *out, size_t size) {
    char pattern[64];
    out[0] = 0;
    snprintf(pattern, sizeof pattern, "\"%s\"", key);
    const char *at = strstr(json, pattern);
    if (at == NULL) {
        return;
    }
    at = strchr(at + strlen(pattern), ':');
    if (at == NULL) {
        return;
    }
    at++;
    while (*at == ' ') {
        at++;
    }
    const char *end;
    if (*at == '"') {
        at++;
        end = strchr(at, '"');
    } else if (*at == '[') {
        end = strchr(at, ']');
        if (end != NULL) {
            end++;
        }
    } else {
        end = at + strcspn(at, ",}");
    }
    if (end == NULL) {
        return;
    }
    size_t length = (size_t) (end - at) < size - 1 ? (size_t) (end - at) : size - 1;
    memcpy(out, at, length);
    out[length] = 0;
}

static struct core *get_core(JNIEnv *env, jobject self) {
    jfieldID id = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "corePtr", "J");
    return (struct core *) (intptr_t) (*env)->GetLongField(env, self, id);
}

static void report_state(JNIEnv *env, struct core *c, const char *state, jboolean exists_results) {
    jclass states = (*env)->FindClass(env, "com/torroren/avcore/legacy/dtos/StateLegacy");
    jfieldID id = (*env)->GetStaticFieldID(env, states, state, "Lcom/torroren/avcore/legacy/dtos/StateLegacy;");
    jobject value = (*env)->GetStaticObjectField(env, states, id);
    jmethodID changed = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, c->delegate), "stateChanged",
            "(Lcom/torroren/avcore/legacy/dtos/StateLegacy;Z)V");
    (*env)->CallVoidMethod(env, c->delegate, changed, value, exists_results);
}

static void report_busy(JNIEnv *env, struct core *c, jboolean busy) {
    jmethodID method = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, c->delegate), "networkBusyStateChanged", "(Z)V");
    (*env)->CallVoidMethod(env, c->delegate, method, busy);
}

static void call_delegate(JNIEnv *env, struct core *c, const char *name) {
    jmethodID method = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, c->delegate), name, "()V");
    (*env)->CallVoidMethod(env, c->delegate, method);
}

/* Looks for a printed label code in the frame's luminance bytes and, when found, asks the server. */
static void look_for_label(JNIEnv *env, struct core *c, const unsigned char *luma, long size) {
    if (c == NULL || !c->searching || c->pending != 0) {
        return;
    }
    long start = 0;
    for (long i = 0; i <= size; i++) {
        int code_char = i < size && ((luma[i] >= '0' && luma[i] <= '9') || (luma[i] >= 'A' && luma[i] <= 'Z') || luma[i] == '-');
        if (code_char) {
            continue;
        }
        if (i - start >= MIN_CODE && (size_t) (i - start) < sizeof c->slid) {
            memcpy(c->slid, luma + start, (size_t) (i - start));
            c->slid[i - start] = 0;
            c->searching = 0;
            call_delegate(env, c, "labelDetected");
            report_state(env, c, "Authenticating", JNI_FALSE);
            char url[600];
            char body[1024];
            snprintf(url, sizeof url, "%s/authenticate", c->endpoint);
            snprintf(body, sizeof body, "{\"api_key\":\"%s\",\"install_id\":\"%s\",\"session_id\":\"%s\",\"code\":\"%s\"}",
                    c->api_key, c->install_id, c->session_id, c->slid);
            c->pending = next_request++;
            report_busy(env, c, JNI_TRUE);
            jbyteArray data = (*env)->NewByteArray(env, (jsize) strlen(body));
            (*env)->SetByteArrayRegion(env, data, 0, (jsize) strlen(body), (const jbyte *) body);
            jmethodID send = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, c->network), "sendNetworkRequest", "(JLjava/lang/String;[B)V");
            (*env)->CallVoidMethod(env, c->network, send, c->pending, (*env)->NewStringUTF(env, url), data);
            return;
        }
        start = i + 1;
    }
}

JNIEXPORT jstring JNICALL Java_com_torroren_avcore_legacy_CoreLegacy_getVersion(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "6.0.0-standin");
}

JNIEXPORT jstring JNICALL Java_com_torroren_avcore_legacy_CoreLegacy_getBuildInformation(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "stand-in core, built from stubs/native");
}

JNIEXPORT jstring JNICALL Java_com_torroren_avcore_legacy_CoreLegacy_getThirdPartyLicenses(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT void JNICALL Java_com_torroren_avcore_legacy_CoreLegacy_compressSequencePack(JNIEnv *env, jclass cls, jstring path, jstring out) {
}

JNIEXPORT jstring JNICALL Java_com_torroren_avcore_legacy_CoreLegacy_getErrorLog(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, error_log);
}

JNIEXPORT void JNICALL Java_com_torroren_avcore_legacy_CoreLegacy_nativeConstructor(JNIEnv *env, jobject self, jobject init,
        jobject delegate, jobject network, jobject camera) {
    struct core *c = calloc(1, sizeof *c);
    char settings[2048];
    srand((unsigned) time(NULL) ^ (unsigned) (intptr_t) c);
    c->delegate = (*env)->NewGlobalRef(env, delegate);
    c->network = (*env)->NewGlobalRef(env, network);
    copy_jstring(env, init, "apiKey", c->api_key, sizeof c->api_key);
    copy_jstring(env, init, "settings", settings, sizeof settings);
    json_value(settings, "install_id", c->install_id, sizeof c->install_id);
    char endpoints[1024];
    json_value(settings, "endpoints", endpoints, sizeof endpoints);
    if (endpoints[0] == '[') {
        const char *first = strchr(endpoints, '"');
        const char *end = first != NULL ? strchr(first + 1, '"') : NULL;
        if (end != NULL && (size_t) (end - first - 1) < sizeof c->endpoint) {
            memcpy(c->endpoint, first + 1, (size_t) (end - first - 1));
            c->endpoint[end - first - 1] = 0;
        }
    }
    for (char *slash = strstr(c->endpoint, "\\/"); slash != NULL; slash = strstr(slash, "\\/")) {
        memmove(slash, slash + 1, strlen(slash));
    }
    if (c->install_id[0] == 0) {
        random_hex(c->install_id, 16);
    }
    jfieldID id = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "corePtr", "J");
    (*env)->SetLongField(env, self, id, (jlong) (intptr_t) c);
    current = c;
}

JNIEXPORT void JNICALL Java_com_torroren_avcore_legacy_CoreLegacy_finalize(JNIEnv *env, jobject self) {
    struct core *c = get_core(env, self);
    if (c == NULL) {
        return;
    }
    jfieldID id = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "corePtr", "J");
    (*env)->SetLongField(env, self, id, 0);
    if (current == c) {
        current = NULL;
    }
    (*env)->DeleteGlobalRef(env, c->delegate);
    (*env)->DeleteGlobalRef(env, c->network);
    free(c);
}

JNIEXPORT void JNICALL Java_com_torroren_avcore_legacy_CoreLegacy_start(JNIEnv *env, jobject self) {
    struct core *c = get_core(env, self);
    random_hex(c->session_id, 16);
    c->searching = 1;
    c->pending = 0;
    c->result = 0;
    c->slid[0] = 0;
    report_state(env, c, "FindingLabel", JNI_FALSE);
}

JNIEXPORT void JNICALL Java_com_torroren_avcore_legacy_CoreLegacy_configureRecording(JNIEnv *env, jobject self, jstring path,
        jlong max, jobjectArray header, jboolean copy) {
}

JNIEXPORT jint JNICALL Java_com_torroren_avcore_legacy_CoreLegacy_nativeGetAuthenticationResult(JNIEnv *env, jobject self) {
    return get_core(env, self)->result;
}

JNIEXPORT jstring JNICALL Java_com_torroren_avcore_legacy_CoreLegacy_getSlid(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, get_core(env, self)->slid);
}

JNIEXPORT jstring JNICALL Java_com_torroren_avcore_legacy_CoreLegacy_getInstallId(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, get_core(env, self)->install_id);
}

JNIEXPORT jstring JNICALL Java_com_torroren_avcore_legacy_CoreLegacy_getSessionId(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, get_core(env, self)->session_id);
}

JNIEXPORT jstring JNICALL Java_com_torroren_avcore_legacy_CoreLegacy_getIncidentConfiguration(JNIEnv *env, jobject self) {
    struct core *c = get_core(env, self);
    char config[300] = "";
    if (c->incident[0] != 0) {
        snprintf(config, sizeof config, "{\"incident\":%s}", c->incident);
    }
    return (*env)->NewStringUTF(env, config);
}

JNIEXPORT jobject JNICALL Java_com_torroren_avcore_legacy_CoreLegacy_getCampaignConfiguration(JNIEnv *env, jobject self) {
    struct core *c = get_core(env, self);
    jclass cls = (*env)->FindClass(env, "com/torroren/avcore/legacy/CoreLegacy$CampaignConfiguration");
    jmethodID constructor = (*env)->GetMethodID(env, cls, "<init>", "(Ljava/lang/String;Ljava/lang/String;)V");
    return (*env)->NewObject(env, cls, constructor, (*env)->NewStringUTF(env, c->result_view_url),
            (*env)->NewStringUTF(env, c->campaign_url));
}

JNIEXPORT jint JNICALL Java_com_torroren_avcore_legacy_CoreLegacy_nativeGetCodeRawType(JNIEnv *env, jobject self) {
    return get_core(env, self)->slid[0] != 0 ? 1 : 0;
}

JNIEXPORT jbyteArray JNICALL Java_com_torroren_avcore_legacy_CoreLegacy_getCodeRawData(JNIEnv *env, jobject self) {
    struct core *c = get_core(env, self);
    jbyteArray data = (*env)->NewByteArray(env, (jsize) strlen(c->slid));
    (*env)->SetByteArrayRegion(env, data, 0, (jsize) strlen(c->slid), (const jbyte *) c->slid);
    return data;
}

JNIEXPORT void JNICALL Java_com_torroren_avcore_legacy_CoreLegacy_setLocation(JNIEnv *env, jobject self, jfloat lat, jfloat lon, jobject source) {
}

JNIEXPORT void JNICALL Java_com_torroren_avcore_legacy_CoreLegacy_postFrameBufferBased(JNIEnv *env, jobject self, jobject encoding,
        jobject y, jobject u, jobject v, jint width, jint height, jobject viewport, jboolean portrait) {
    const unsigned char *luma = (*env)->GetDirectBufferAddress(env, y);
    if (luma != NULL) {
        look_for_label(env, get_core(env, self), luma, (long) (*env)->GetDirectBufferCapacity(env, y));
    }
}

JNIEXPORT void JNICALL Java_com_torroren_avcore_legacy_CoreLegacy_postFrame(JNIEnv *env, jobject self, jobject encoding,
        jbyteArray data, jint width, jint height, jobject viewport, jboolean portrait) {
    jsize size = (*env)->GetArrayLength(env, data);
    long luma_size = (long) width * height < size ? (long) width * height : size;
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    look_for_label(env, get_core(env, self), (const unsigned char *) bytes, luma_size);
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
}

JNIEXPORT void JNICALL Java_com_torroren_avcore_legacy_CoreLegacy_telemetryEvent(JNIEnv *env, jobject self, jstring event) {
}

JNIEXPORT void JNICALL Java_com_torroren_avcore_legacy_CoreLegacy_telemetryEventValue(JNIEnv *env, jobject self, jstring key, jstring value) {
}

JNIEXPORT void JNICALL Java_com_torroren_avcore_legacy_CoreLegacy_telemetryStart(JNIEnv *env, jobject self, jstring event) {
}

JNIEXPORT void JNICALL Java_com_torroren_avcore_legacy_CoreLegacy_telemetryStop(JNIEnv *env, jobject self, jstring event) {
}

JNIEXPORT void JNICALL Java_com_torroren_avcore_legacy_NetworkControlLegacy_done(JNIEnv *env, jclass cls, jlong request, jbyteArray data) {
    struct core *c = current;
    if (c == NULL || request != c->pending) {
        return;
    }
    c->pending = 0;
    char reply[2048];
    jsize size = (*env)->GetArrayLength(env, data);
    if (size >= (jsize) sizeof reply) {
        size = sizeof reply - 1;
    }
    (*env)->GetByteArrayRegion(env, data, 0, size, (jbyte *) reply);
    reply[size] = 0;
    char result[16];
    json_value(reply, "result", result, sizeof result);
    report_busy(env, c, JNI_FALSE);
    if (result[0] == 0) {
        snprintf(error_log, sizeof error_log, "reply without result: %.200s", reply);
        report_state(env, c, "Error", JNI_FALSE);
        return;
    }
    c->result = atoi(result);
    json_value(reply, "result_view_url", c->result_view_url, sizeof c->result_view_url);
    json_value(reply, "campaign_url", c->campaign_url, sizeof c->campaign_url);
    json_value(reply, "incident", c->incident, sizeof c->incident);
    report_state(env, c, "AuthenticationCompleted", JNI_TRUE);
}

JNIEXPORT void JNICALL Java_com_torroren_avcore_legacy_NetworkControlLegacy_failed(JNIEnv *env, jclass cls, jlong request, jobject code, jint status) {
    struct core *c = current;
    if (c == NULL || request != c->pending) {
        return;
    }
    c->pending = 0;
    report_busy(env, c, JNI_FALSE);
    report_state(env, c, status == 426 ? "UpdateRequired" : "NetworkError", JNI_FALSE);
}
