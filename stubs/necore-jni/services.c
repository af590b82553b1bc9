/*
 * Stand-in for the context SDK's native core (see necore.h): the platform services. Consent, the
 * API key, logging and the HTTP request and response peers. HTTP requests go to the base URL set
 * by the Java system property necore.baseUrl (or the environment variable NECORE_BASE_URL), and
 * their transport is HTTPService.httpRequest; without a base URL a request carries only its path,
 * which that transport answers as a failure.
 */
#include "necore.h"

#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* ---- registration: the services need no native state here ---- */

#define REGISTER(CLS) \
    NE_FN(void, CLS, register)(JNIEnv * env, jobject self) {}

REGISTER(platform_LooperAsyncService)
REGISTER(platform_AuthService)
REGISTER(platform_CacheService)
REGISTER(platform_ConsentService)
REGISTER(platform_DatabaseService)
REGISTER(platform_DemographicsService)
REGISTER(platform_HTTPService)
REGISTER(platform_LocaleService)
REGISTER(platform_ParametersService)
REGISTER(platform_UUIDService)
REGISTER(platform_VersionService)
REGISTER(common_Log)

/* No model parameters to load, no engine files to keep. */
NE_FN(void, platform_ParametersService, init)(JNIEnv *env, jobject self) {}
NE_FN(void, platform_FileService, register)(JNIEnv *env, jobject self, jstring models, jstring persistence, jstring cache) {}

/* ---- consent ---- */

/* One bit per ConsentOptionsProperty, by ordinal. */
#define CONSENT_OPTIONS 9
#define CONSENT_ALL ((1u << CONSENT_OPTIONS) - 1)

static pthread_mutex_t consent_lock = PTHREAD_MUTEX_INITIALIZER;
static unsigned current_consent; /* none until the app sets it */

#define OPTIONS ((unsigned *)ne_handle(env, self))

static jobject consent_java(JNIEnv *env, unsigned flags)
{
    jclass cls = (*env)->FindClass(env, "ai/numbereight/sdk/ConsentOptions");
    jobject obj = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
    if (obj) *(unsigned *)ne_handle(env, obj) = flags;
    return obj;
}

/* The serialized form: one '1' or '0' per option, by ordinal. */
NE_FN(void, ConsentOptions, create)(JNIEnv *env, jobject self, jstring serialized)
{
    unsigned *flags = calloc(1, sizeof *flags);
    char *s = ne_jdup(env, serialized);
    for (int i = 0; s && s[i] && i < CONSENT_OPTIONS; i++) {
        if (s[i] == '1') *flags |= 1u << i;
    }
    free(s);
    ne_set_handle(env, self, flags);
}

NE_FN(void, ConsentOptions, destroy)(JNIEnv *env, jobject self)
{
    free(OPTIONS);
    ne_set_handle(env, self, NULL);
}

NE_FN(jstring, ConsentOptions, serialize)(JNIEnv *env, jobject self)
{
    char s[CONSENT_OPTIONS + 1];
    for (int i = 0; i < CONSENT_OPTIONS; i++) s[i] = (*OPTIONS >> i) & 1 ? '1' : '0';
    s[CONSENT_OPTIONS] = 0;
    return ne_jstr(env, s);
}

NE_FN(jboolean, ConsentOptions, getNative)(JNIEnv *env, jobject self, jint key)
{
    return key >= 0 && key < CONSENT_OPTIONS && (*OPTIONS >> key) & 1;
}

NE_FN(void, ConsentOptions, setNative)(JNIEnv *env, jobject self, jint key, jboolean value)
{
    if (key < 0 || key >= CONSENT_OPTIONS) return;
    if (value) *OPTIONS |= 1u << key;
    else *OPTIONS &= ~(1u << key);
}

NE_FN(jint, ConsentOptions, hashCode)(JNIEnv *env, jobject self) { return (jint)*OPTIONS; }

NE_FN(jboolean, ConsentOptions, equals)(JNIEnv *env, jobject self, jobject other)
{
    jclass cls = (*env)->FindClass(env, "ai/numbereight/sdk/ConsentOptions");
    if (!other || !(*env)->IsInstanceOf(env, other, cls)) return JNI_FALSE;
    return *OPTIONS == *(unsigned *)ne_handle(env, other);
}

NE_FN(jobject, ConsentOptions, clone)(JNIEnv *env, jobject self) { return consent_java(env, *OPTIONS); }
NE_FN(jobject, ConsentOptions, withConsentToAll)(JNIEnv *env, jclass cls) { return consent_java(env, CONSENT_ALL); }
NE_FN(jobject, ConsentOptions, withConsentToNone)(JNIEnv *env, jclass cls) { return consent_java(env, 0); }

NE_FN(jobject, platform_ConsentService, getNative)(JNIEnv *env, jobject self)
{
    pthread_mutex_lock(&consent_lock);
    unsigned flags = current_consent;
    pthread_mutex_unlock(&consent_lock);
    return consent_java(env, flags);
}

/* A change of consent is announced through ConsentService.onConsentChange. */
NE_FN(void, platform_ConsentService, setNative)(JNIEnv *env, jobject self, jobject options)
{
    unsigned flags = options ? *(unsigned *)ne_handle(env, options) : 0;
    pthread_mutex_lock(&consent_lock);
    int changed = flags != current_consent;
    current_consent = flags;
    pthread_mutex_unlock(&consent_lock);
    if (!changed) return;
    jclass cls = (*env)->GetObjectClass(env, self);
    jmethodID m = (*env)->GetStaticMethodID(env, cls, "onConsentChange", "(Lai/numbereight/sdk/ConsentOptions;)V");
    jobject copy = consent_java(env, flags);
    if (m && copy) (*env)->CallStaticVoidMethod(env, cls, m, copy);
}

/* ---- API key ---- */

static pthread_mutex_t key_lock = PTHREAD_MUTEX_INITIALIZER;
static char *api_key;

NE_FN(void, platform_AuthService, setApiKey)(JNIEnv *env, jobject self, jstring key)
{
    char *k = ne_jdup(env, key);
    pthread_mutex_lock(&key_lock);
    free(api_key);
    api_key = k;
    pthread_mutex_unlock(&key_lock);
}

NE_FN(jstring, platform_AuthService, getApiKey)(JNIEnv *env, jobject self)
{
    pthread_mutex_lock(&key_lock);
    jstring s = ne_jstr(env, api_key);
    pthread_mutex_unlock(&key_lock);
    return s;
}

/*
 * There is no key server to ask, so the only check is that a key was given at all. The answer goes
 * to AuthCallback.authUpdated; a refused key carries no AuthException, which the caller reads as
 * an invalid key.
 */
NE_FN(void, platform_AuthService, checkApiKeyNative)(JNIEnv *env, jobject self, jstring key, jobject callback)
{
    char *k = ne_jdup(env, key);
    int ok = 0;
    for (char *p = k; p && *p; p++) ok |= *p != ' ' && *p != '\t' && *p != '\n';
    free(k);
    jclass cls = (*env)->FindClass(env, "ai/numbereight/sdk/platform/AuthService$AuthCallback");
    jmethodID m = (*env)->GetMethodID(env, cls, "authUpdated", "(ZLai/numbereight/sdk/common/exceptions/AuthException;)V");
    (*env)->CallVoidMethod(env, callback, m, ok ? JNI_TRUE : JNI_FALSE, NULL);
}

/* ---- log ---- */

static int writing_to_file;

/* Messages go to Log.forwardHandlers, which writes them to the Android log and the handlers. */
NE_FN(jint, common_Log, printlnNative)(JNIEnv *env, jobject self, jint priority, jstring tag, jstring msg, jstring meta)
{
    jclass cls = (*env)->GetObjectClass(env, self);
    jmethodID m = (*env)->GetMethodID(env, cls, "forwardHandlers", "(ILjava/lang/String;Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, self, m, priority, tag, msg);
    return msg ? (*env)->GetStringUTFLength(env, msg) : 0;
}

/* The stand-in keeps no log file; it only remembers whether one was asked for. */
NE_FN(jboolean, common_Log, getWritingToFile)(JNIEnv *env, jobject self) { return writing_to_file ? JNI_TRUE : JNI_FALSE; }
NE_FN(void, common_Log, writeToFile)(JNIEnv *env, jobject self) { writing_to_file = 1; }
NE_FN(void, common_Log, unsetFile)(JNIEnv *env, jobject self) { writing_to_file = 0; }

/* ---- HTTP ---- */

typedef struct {
    int n;
    char **key, **value;
} ne_headers;

typedef struct {
    int method;
    char *host, *path, *data;
    ne_headers headers;
} ne_request;

typedef struct {
    int status;
    double time;
    char *data;
    ne_headers headers;
    jobject request; /* global */
} ne_response;

/* By NEHTTPMethod ordinal. */
static const char *const METHODS[] = {"GET", "HEAD", "POST", "DELETE", "PUT", "CONNECT", "OPTIONS", "TRACE", "PATCH"};

static void headers_clear(ne_headers *h)
{
    for (int i = 0; i < h->n; i++) {
        free(h->key[i]);
        free(h->value[i]);
    }
    free(h->key);
    free(h->value);
    memset(h, 0, sizeof *h);
}

static void headers_put(ne_headers *h, char *key, char *value)
{
    for (int i = 0; i < h->n; i++) {
        if (!strcmp(h->key[i], key)) {
            free(key);
            free(h->value[i]);
            h->value[i] = value;
            return;
        }
    }
    h->key = realloc(h->key, (h->n + 1) * sizeof *h->key);
    h->value = realloc(h->value, (h->n + 1) * sizeof *h->value);
    h->key[h->n] = key;
    h->value[h->n++] = value;
}

static jobject headers_java(JNIEnv *env, const ne_headers *h)
{
    jclass cls = (*env)->FindClass(env, "java/util/HashMap");
    jobject map = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
    jmethodID put = (*env)->GetMethodID(env, cls, "put", "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;");
    for (int i = 0; i < h->n; i++) {
        jstring k = ne_jstr(env, h->key[i]), v = ne_jstr(env, h->value[i]);
        jobject old = (*env)->CallObjectMethod(env, map, put, k, v);
        (*env)->DeleteLocalRef(env, old);
        (*env)->DeleteLocalRef(env, k);
        (*env)->DeleteLocalRef(env, v);
    }
    return map;
}

static void headers_from_java(JNIEnv *env, ne_headers *h, jobject map)
{
    headers_clear(h);
    if (!map) return;
    jclass mc = (*env)->FindClass(env, "java/util/Map");
    jclass ec = (*env)->FindClass(env, "java/util/Map$Entry");
    jclass ic = (*env)->FindClass(env, "java/util/Iterator");
    jclass sc = (*env)->FindClass(env, "java/util/Set");
    jobject entries = (*env)->CallObjectMethod(env, map, (*env)->GetMethodID(env, mc, "entrySet", "()Ljava/util/Set;"));
    jobject it = (*env)->CallObjectMethod(env, entries, (*env)->GetMethodID(env, sc, "iterator", "()Ljava/util/Iterator;"));
    jmethodID has_next = (*env)->GetMethodID(env, ic, "hasNext", "()Z");
    jmethodID next = (*env)->GetMethodID(env, ic, "next", "()Ljava/lang/Object;");
    jmethodID get_key = (*env)->GetMethodID(env, ec, "getKey", "()Ljava/lang/Object;");
    jmethodID get_value = (*env)->GetMethodID(env, ec, "getValue", "()Ljava/lang/Object;");
    while ((*env)->CallBooleanMethod(env, it, has_next)) {
        jobject e = (*env)->CallObjectMethod(env, it, next);
        jstring k = (*env)->CallObjectMethod(env, e, get_key), v = (*env)->CallObjectMethod(env, e, get_value);
        char *key = ne_jdup(env, k), *value = ne_jdup(env, v);
        if (key) headers_put(h, key, value ? value : ne_strdup(""));
        else free(value);
        (*env)->DeleteLocalRef(env, k);
        (*env)->DeleteLocalRef(env, v);
        (*env)->DeleteLocalRef(env, e);
    }
}

static char *base_url(JNIEnv *env)
{
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring name = ne_jstr(env, "necore.baseUrl");
    char *url = ne_jdup(env, (*env)->CallStaticObjectMethod(env, sys, get, name));
    if (!url && getenv("NECORE_BASE_URL")) url = ne_strdup(getenv("NECORE_BASE_URL"));
    return url ? url : ne_strdup("");
}

static void set_string(char **field, char *value)
{
    free(*field);
    *field = value ? value : ne_strdup("");
}

#define REQ ((ne_request *)ne_handle(env, self))
#define RESP ((ne_response *)ne_handle(env, self))

NE_FN(void, platform_HTTPRequest, create)(JNIEnv *env, jobject self)
{
    ne_request *r = calloc(1, sizeof *r);
    r->host = ne_strdup("");
    r->path = ne_strdup("");
    r->data = ne_strdup("");
    ne_set_handle(env, self, r);
}

NE_FN(void, platform_HTTPRequest, destroy)(JNIEnv *env, jobject self)
{
    ne_request *r = REQ;
    if (!r) return;
    free(r->host);
    free(r->path);
    free(r->data);
    headers_clear(&r->headers);
    free(r);
    ne_set_handle(env, self, NULL);
}

/* A GET request to the base URL. */
NE_FN(jobject, platform_HTTPRequest_00024Companion, newNERequest)(JNIEnv *env, jobject self)
{
    jclass cls = (*env)->FindClass(env, "ai/numbereight/sdk/platform/HTTPRequest");
    jobject request = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
    if (request) set_string(&((ne_request *)ne_handle(env, request))->host, base_url(env));
    return request;
}

NE_FN(jint, platform_HTTPRequest, getMethodNative)(JNIEnv *env, jobject self) { return REQ->method; }
NE_FN(void, platform_HTTPRequest, setMethodNative)(JNIEnv *env, jobject self, jint m) { REQ->method = m >= 0 && m < 9 ? m : 0; }
NE_FN(jstring, platform_HTTPRequest, getMethodStr)(JNIEnv *env, jobject self) { return ne_jstr(env, METHODS[REQ->method]); }
NE_FN(jstring, platform_HTTPRequest, getPath)(JNIEnv *env, jobject self) { return ne_jstr(env, REQ->path); }
NE_FN(void, platform_HTTPRequest, setPath)(JNIEnv *env, jobject self, jstring s) { set_string(&REQ->path, ne_jdup(env, s)); }
NE_FN(jstring, platform_HTTPRequest, getData)(JNIEnv *env, jobject self) { return ne_jstr(env, REQ->data); }
NE_FN(void, platform_HTTPRequest, setData)(JNIEnv *env, jobject self, jstring s) { set_string(&REQ->data, ne_jdup(env, s)); }
NE_FN(jobject, platform_HTTPRequest, getHeaders)(JNIEnv *env, jobject self) { return headers_java(env, &REQ->headers); }
NE_FN(void, platform_HTTPRequest, setHeaders)(JNIEnv *env, jobject self, jobject map) { headers_from_java(env, &REQ->headers, map); }

NE_FN(void, platform_HTTPRequest, setHeader)(JNIEnv *env, jobject self, jstring key, jstring value)
{
    char *k = ne_jdup(env, key), *v = ne_jdup(env, value);
    if (k) headers_put(&REQ->headers, k, v ? v : ne_strdup(""));
    else free(v);
}

/* The base URL joined to the path with one slash. */
NE_FN(jstring, platform_HTTPRequest, getUrl)(JNIEnv *env, jobject self)
{
    ne_request *r = REQ;
    ne_buf b = {0};
    const char *path = r->path;
    nb_add(&b, r->host);
    if (*r->host && *path) {
        while (b.n && b.p[b.n - 1] == '/') b.p[--b.n] = 0;
        while (*path == '/') path++;
        nb_add(&b, "/");
    }
    nb_add(&b, path);
    return nb_take(env, &b);
}

NE_FN(void, platform_HTTPResponse, create)(JNIEnv *env, jobject self)
{
    ne_response *r = calloc(1, sizeof *r);
    r->data = ne_strdup("");
    ne_set_handle(env, self, r);
}

NE_FN(void, platform_HTTPResponse, destroy)(JNIEnv *env, jobject self)
{
    ne_response *r = RESP;
    if (!r) return;
    free(r->data);
    headers_clear(&r->headers);
    if (r->request) (*env)->DeleteGlobalRef(env, r->request);
    free(r);
    ne_set_handle(env, self, NULL);
}

NE_FN(jint, platform_HTTPResponse, getStatusCode)(JNIEnv *env, jobject self) { return RESP->status; }
NE_FN(void, platform_HTTPResponse, setStatusCode)(JNIEnv *env, jobject self, jint s) { RESP->status = s; }
NE_FN(jdouble, platform_HTTPResponse, getRequestTime)(JNIEnv *env, jobject self) { return RESP->time; }
NE_FN(void, platform_HTTPResponse, setRequestTime)(JNIEnv *env, jobject self, jdouble t) { RESP->time = t; }
NE_FN(jstring, platform_HTTPResponse, getData)(JNIEnv *env, jobject self) { return ne_jstr(env, RESP->data); }
NE_FN(void, platform_HTTPResponse, setData)(JNIEnv *env, jobject self, jstring s) { set_string(&RESP->data, ne_jdup(env, s)); }
NE_FN(jobject, platform_HTTPResponse, getHeaders)(JNIEnv *env, jobject self) { return headers_java(env, &RESP->headers); }
NE_FN(void, platform_HTTPResponse, setHeaders)(JNIEnv *env, jobject self, jobject map) { headers_from_java(env, &RESP->headers, map); }
NE_FN(jobject, platform_HTTPResponse, getRequest)(JNIEnv *env, jobject self) { return RESP->request; }

NE_FN(void, platform_HTTPResponse, setRequest)(JNIEnv *env, jobject self, jobject request)
{
    ne_response *r = RESP;
    if (r->request) (*env)->DeleteGlobalRef(env, r->request);
    r->request = request ? (*env)->NewGlobalRef(env, request) : NULL;
}

NE_FN(jboolean, platform_HTTPResponse, ok)(JNIEnv *env, jobject self) { return RESP->status >= 200 && RESP->status < 300; }

/* A client error that sending again will not mend; a timeout or a rate limit may pass later. */
NE_FN(jboolean, platform_HTTPResponse, unacceptable)(JNIEnv *env, jobject self)
{
    int s = RESP->status;
    return s >= 400 && s < 500 && s != 408 && s != 429;
}

/* The transport is HTTPService.httpRequest, which answers through the callback. */
NE_FN(void, platform_HTTPService, request)(JNIEnv *env, jclass cls, jobject request, jobject callback)
{
    jobject service = (*env)->GetStaticObjectField(
        env, cls, (*env)->GetStaticFieldID(env, cls, "INSTANCE", "Lai/numbereight/sdk/platform/HTTPService;"));
    jmethodID m = (*env)->GetMethodID(
        env, cls, "httpRequest",
        "(Lai/numbereight/sdk/platform/HTTPRequest;Lai/numbereight/sdk/platform/HTTPService$RequestCallback;)V");
    if (service && m) (*env)->CallVoidMethod(env, service, m, request, callback);
}

/* Percent-encodes the UTF-8 bytes of a string, keeping the unreserved characters of RFC 3986. */
NE_FN(jstring, platform_HTTPService, encodeString)(JNIEnv *env, jclass cls, jstring value)
{
    if (!value) return ne_jstr(env, "");
    jclass sc = (*env)->FindClass(env, "java/lang/String");
    jstring charset = ne_jstr(env, "UTF-8");
    jbyteArray bytes = (*env)->CallObjectMethod(env, value, (*env)->GetMethodID(env, sc, "getBytes", "(Ljava/lang/String;)[B"), charset);
    if (!bytes) return NULL;
    jsize n = (*env)->GetArrayLength(env, bytes);
    jbyte *p = (*env)->GetByteArrayElements(env, bytes, NULL);
    ne_buf b = {0};
    nb_add(&b, "");
    for (jsize i = 0; i < n; i++) {
        unsigned char c = (unsigned char)p[i];
        if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || (c && strchr("-._~", c))) nb_addf(&b, "%c", c);
        else nb_addf(&b, "%%%02X", c);
    }
    (*env)->ReleaseByteArrayElements(env, bytes, p, JNI_ABORT);
    return nb_take(env, &b);
}
