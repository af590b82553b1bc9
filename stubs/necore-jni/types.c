/*
 * Stand-in for the context SDK's native core (see necore.h): the value types that the Kotlin
 * sensors publish, NEType, Event and Glimpse, and the helpers the other files share.
 */
#include "necore.h"

#include <math.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/time.h>
#include <time.h>

JavaVM *ne_vm;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    (void)reserved;
    ne_vm = vm;
    return JNI_VERSION_1_6;
}

/* ---- helpers ---- */

static jfieldID handle_field(JNIEnv *env, jobject obj)
{
    jclass cls = (*env)->GetObjectClass(env, obj);
    jfieldID f = (*env)->GetFieldID(env, cls, "mNativeHandle", "J");
    (*env)->DeleteLocalRef(env, cls);
    return f;
}

void *ne_handle(JNIEnv *env, jobject obj)
{
    jfieldID f = handle_field(env, obj);
    return f ? (void *)(intptr_t)(*env)->GetLongField(env, obj, f) : NULL;
}

void ne_set_handle(JNIEnv *env, jobject obj, void *p)
{
    jfieldID f = handle_field(env, obj);
    if (f) (*env)->SetLongField(env, obj, f, (jlong)(intptr_t)p);
}

char *ne_strdup(const char *s)
{
    size_t n = strlen(s) + 1;
    char *r = malloc(n);
    memcpy(r, s, n);
    return r;
}

char *ne_jdup(JNIEnv *env, jstring s)
{
    if (!s) return NULL;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    if (!c) return NULL;
    char *r = ne_strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

jstring ne_jstr(JNIEnv *env, const char *s)
{
    return (*env)->NewStringUTF(env, s ? s : "");
}

void ne_throw(JNIEnv *env, const char *cls, const char *msg)
{
    jclass c = (*env)->FindClass(env, cls);
    if (c) (*env)->ThrowNew(env, c, msg);
}

jobject ne_new_list(JNIEnv *env)
{
    jclass cls = (*env)->FindClass(env, "java/util/ArrayList");
    return (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
}

void ne_list_add(JNIEnv *env, jobject list, jobject item)
{
    jclass cls = (*env)->GetObjectClass(env, list);
    (*env)->CallBooleanMethod(env, list, (*env)->GetMethodID(env, cls, "add", "(Ljava/lang/Object;)Z"), item);
    (*env)->DeleteLocalRef(env, cls);
}

void nb_add(ne_buf *b, const char *s)
{
    size_t n = strlen(s);
    if (b->n + n + 1 > b->cap) {
        b->cap = (b->n + n + 1) * 2;
        b->p = realloc(b->p, b->cap);
    }
    memcpy(b->p + b->n, s, n + 1);
    b->n += n;
}

void nb_addf(ne_buf *b, const char *fmt, ...)
{
    char tmp[256];
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(tmp, sizeof tmp, fmt, ap);
    va_end(ap);
    nb_add(b, tmp);
}

void nb_json(ne_buf *b, const char *s)
{
    char one[8];
    nb_add(b, "\"");
    for (; *s; s++) {
        unsigned char c = (unsigned char)*s;
        if (c == '"' || c == '\\') {
            snprintf(one, sizeof one, "\\%c", c);
        } else if (c < 0x20) {
            snprintf(one, sizeof one, "\\u%04x", c);
        } else {
            one[0] = (char)c;
            one[1] = 0;
        }
        nb_add(b, one);
    }
    nb_add(b, "\"");
}

jstring nb_take(JNIEnv *env, ne_buf *b)
{
    jstring s = ne_jstr(env, b->p ? b->p : "");
    free(b->p);
    b->p = NULL;
    b->n = b->cap = 0;
    return s;
}

/* Splits a copy of s at commas into at most max parts; returns the number of parts. */
static int split(char *copy, char **parts, int max)
{
    int n = 0;
    char *p = copy;
    while (n < max) {
        parts[n++] = p;
        p = strchr(p, ',');
        if (!p) break;
        *p++ = 0;
    }
    return p ? max + 1 : n;
}

/* ---- values ---- */

enum { NE_DOUBLE, NE_INTEGER, NE_CONNECTION, NE_SIGNAL, NE_REACHABILITY, NE_MOVEMENT, NE_LOCK_STATUS, NE_KINDS };

static const char *const KIND_NAMES[NE_KINDS] = {
    "NEDouble", "NEInteger", "NEConnection", "NESignal", "NEReachability", "NEMovement", "NELockStatus"
};

/*
 * Serialized forms, in the order of the Kotlin enums. They are the tokens that the audience rules
 * in audiences/live/ContextCategories.java match.
 */
static const char *const CONNECTION[] = {"unknown", "disconnected", "connected", NULL};
static const char *const LOCK_STATUS[] = {"unknown", "locked", "unlocked", NULL};
static const char *const MOVEMENT[] = {"unknown", "moving", "stationary", NULL};
static const char *const CELL[] = {"cell-unknown", "cell-off", "no-service", "cell", NULL};
static const char *const CELL_DATA[] = {"cell-data-unknown", "cell-data-off", "no-cell-data", "cell-data", NULL};
static const char *const WIFI[] = {"wifi-unknown", "wifi-off", "no-wifi", "wifi", NULL};

/* NEReachability.Flags */
#define HAS_INTERNET 0x01
#define SLOW_CONNECTION 0x02
#define IS_METERED 0x04

/*
 * d: NEDouble. i[0]: NEInteger, the state of NEConnection, NEMovement and NELockStatus, the
 * strength of NESignal. NEReachability: i[0] cell, i[1] cell data, i[2] Wi-Fi, i[3] flags.
 * s[0..3]: NESignal's base station, local, gateway and remote addresses.
 */
struct neval {
    int kind;
    double d;
    int i[4];
    char *s[4];
};

static const char *token(const char *const *table, int i)
{
    int n = 0;
    while (table[n]) n++;
    return table[i >= 0 && i < n ? i : 0];
}

static int find_token(const char *const *table, const char *s)
{
    for (int i = 0; table[i]; i++) {
        if (!strcmp(table[i], s)) return i;
    }
    return -1;
}

static neval *neval_new(int kind)
{
    neval *v = calloc(1, sizeof *v);
    v->kind = kind;
    if (kind == NE_SIGNAL) {
        for (int k = 0; k < 4; k++) v->s[k] = ne_strdup("");
    }
    return v;
}

neval *neval_copy(const neval *v)
{
    neval *c = malloc(sizeof *c);
    *c = *v;
    for (int k = 0; k < 4; k++) {
        if (v->s[k]) c->s[k] = ne_strdup(v->s[k]);
    }
    return c;
}

void neval_free(neval *v)
{
    if (!v) return;
    for (int k = 0; k < 4; k++) free(v->s[k]);
    free(v);
}

neval *neval_of(JNIEnv *env, jobject value)
{
    return value ? ne_handle(env, value) : NULL;
}

jobject neval_to_java(JNIEnv *env, const neval *v)
{
    char name[64];
    snprintf(name, sizeof name, "ai/numbereight/sdk/types/%s", KIND_NAMES[v->kind]);
    jclass cls = (*env)->FindClass(env, name);
    if (!cls) return NULL;
    jobject obj = (*env)->AllocObject(env, cls);
    if (obj) ne_set_handle(env, obj, neval_copy(v));
    (*env)->DeleteLocalRef(env, cls);
    return obj;
}

void neval_serialize(const neval *v, ne_buf *b)
{
    switch (v->kind) {
    case NE_DOUBLE: nb_addf(b, "%.15g", v->d); break;
    case NE_INTEGER: nb_addf(b, "%d", v->i[0]); break;
    case NE_CONNECTION: nb_add(b, token(CONNECTION, v->i[0])); break;
    case NE_MOVEMENT: nb_add(b, token(MOVEMENT, v->i[0])); break;
    case NE_LOCK_STATUS: nb_add(b, token(LOCK_STATUS, v->i[0])); break;
    case NE_SIGNAL:
        nb_addf(b, "%d", v->i[0]);
        for (int k = 0; k < 4; k++) {
            nb_add(b, ",");
            nb_add(b, v->s[k]);
        }
        break;
    case NE_REACHABILITY:
        nb_addf(b, "%s,%s,%s,%c%c%c", token(CELL, v->i[0]), token(CELL_DATA, v->i[1]), token(WIFI, v->i[2]),
                v->i[3] & IS_METERED ? 'm' : '-', v->i[3] & SLOW_CONNECTION ? 's' : '-',
                v->i[3] & HAS_INTERNET ? 'i' : '-');
        break;
    }
}

/* The inverse of neval_serialize; NULL when s is not a value of this kind. */
static neval *neval_parse(int kind, const char *s)
{
    neval *v = neval_new(kind);
    char *copy = ne_strdup(s), *end, *p[5];
    int ok = 1;
    switch (kind) {
    case NE_DOUBLE: v->d = strtod(s, &end); ok = end != s && !*end; break;
    case NE_INTEGER: v->i[0] = (int)strtol(s, &end, 10); ok = end != s && !*end; break;
    case NE_CONNECTION: ok = (v->i[0] = find_token(CONNECTION, s)) >= 0; break;
    case NE_MOVEMENT: ok = (v->i[0] = find_token(MOVEMENT, s)) >= 0; break;
    case NE_LOCK_STATUS: ok = (v->i[0] = find_token(LOCK_STATUS, s)) >= 0; break;
    case NE_SIGNAL:
        ok = split(copy, p, 5) == 5;
        if (ok) {
            v->i[0] = (int)strtol(p[0], &end, 10);
            ok = end != p[0] && !*end;
            for (int k = 0; k < 4; k++) {
                free(v->s[k]);
                v->s[k] = ne_strdup(p[k + 1]);
            }
        }
        break;
    case NE_REACHABILITY:
        ok = split(copy, p, 4) == 4 && strlen(p[3]) == 3;
        if (ok) {
            v->i[0] = find_token(CELL, p[0]);
            v->i[1] = find_token(CELL_DATA, p[1]);
            v->i[2] = find_token(WIFI, p[2]);
            ok = v->i[0] >= 0 && v->i[1] >= 0 && v->i[2] >= 0;
            v->i[3] = (p[3][0] == 'm' ? IS_METERED : 0) | (p[3][1] == 's' ? SLOW_CONNECTION : 0) |
                      (p[3][2] == 'i' ? HAS_INTERNET : 0);
        }
        break;
    }
    free(copy);
    if (!ok) {
        neval_free(v);
        return NULL;
    }
    return v;
}

static jstring serialized(JNIEnv *env, const neval *v)
{
    ne_buf b = {0};
    neval_serialize(v, &b);
    return nb_take(env, &b);
}

static jobject unserialize(JNIEnv *env, jclass cls, int kind, jstring s)
{
    char *c = ne_jdup(env, s);
    neval *v = c ? neval_parse(kind, c) : NULL;
    free(c);
    if (!v) {
        ne_throw(env, "java/lang/IllegalArgumentException", "Not a serialized value of this type");
        return NULL;
    }
    jobject obj = (*env)->AllocObject(env, cls);
    if (obj) ne_set_handle(env, obj, v);
    else neval_free(v);
    return obj;
}

static jobject enum_at(JNIEnv *env, const char *cls, int ordinal)
{
    char sig[128];
    jclass c = (*env)->FindClass(env, cls);
    if (!c) return NULL;
    snprintf(sig, sizeof sig, "()[L%s;", cls);
    jobjectArray all = (*env)->CallStaticObjectMethod(env, c, (*env)->GetStaticMethodID(env, c, "values", sig));
    jsize n = (*env)->GetArrayLength(env, all);
    return (*env)->GetObjectArrayElement(env, all, ordinal >= 0 && ordinal < n ? ordinal : 0);
}

static int enum_ordinal(JNIEnv *env, jobject e)
{
    jclass c = (*env)->FindClass(env, "java/lang/Enum");
    return (*env)->CallIntMethod(env, e, (*env)->GetMethodID(env, c, "ordinal", "()I"));
}

/* create, destroy and unserialize of each type */
#define TYPE(T, KIND)                                                                        \
    NE_FN(void, types_##T, create)(JNIEnv * env, jobject self)                               \
    {                                                                                        \
        ne_set_handle(env, self, neval_new(KIND));                                           \
    }                                                                                        \
    NE_FN(void, types_##T, destroy)(JNIEnv * env, jobject self)                              \
    {                                                                                        \
        neval_free(ne_handle(env, self));                                                    \
        ne_set_handle(env, self, NULL);                                                      \
    }                                                                                        \
    NE_FN(jobject, types_##T, unserialize)(JNIEnv * env, jclass cls, jstring s)              \
    {                                                                                        \
        return unserialize(env, cls, KIND, s);                                               \
    }

TYPE(NEDouble, NE_DOUBLE)
TYPE(NEInteger, NE_INTEGER)
TYPE(NEConnection, NE_CONNECTION)
TYPE(NESignal, NE_SIGNAL)
TYPE(NEReachability, NE_REACHABILITY)
TYPE(NEMovement, NE_MOVEMENT)
TYPE(NELockStatus, NE_LOCK_STATUS)

#define V ((neval *)ne_handle(env, self))

#define INT_FIELD(T, GET, SET, IDX, JT)                                                      \
    NE_FN(JT, types_##T, GET)(JNIEnv * env, jobject self) { return (JT)V->i[IDX]; }          \
    NE_FN(void, types_##T, SET)(JNIEnv * env, jobject self, JT x) { V->i[IDX] = (int)x; }

#define ENUM_FIELD(T, GET, SET, IDX, ENUM)                                                   \
    NE_FN(jobject, types_##T, GET)(JNIEnv * env, jobject self)                               \
    {                                                                                        \
        return enum_at(env, "ai/numbereight/sdk/types/" #T "$" ENUM, V->i[IDX]);             \
    }                                                                                        \
    NE_FN(void, types_##T, SET)(JNIEnv * env, jobject self, jobject e)                       \
    {                                                                                        \
        V->i[IDX] = enum_ordinal(env, e);                                                    \
    }

#define STRING_FIELD(T, GET, SET, IDX)                                                       \
    NE_FN(jstring, types_##T, GET)(JNIEnv * env, jobject self) { return ne_jstr(env, V->s[IDX]); } \
    NE_FN(void, types_##T, SET)(JNIEnv * env, jobject self, jstring x)                       \
    {                                                                                        \
        char *c = ne_jdup(env, x);                                                           \
        free(V->s[IDX]);                                                                     \
        V->s[IDX] = c ? c : ne_strdup("");                                                   \
    }

#define FLAG(GET, SET, BIT)                                                                  \
    NE_FN(jboolean, types_NEReachability, GET)(JNIEnv * env, jobject self)                   \
    {                                                                                        \
        return (V->i[3] & BIT) != 0;                                                         \
    }                                                                                        \
    NE_FN(void, types_NEReachability, SET)(JNIEnv * env, jobject self, jboolean on)          \
    {                                                                                        \
        V->i[3] = on ? V->i[3] | BIT : V->i[3] & ~BIT;                                       \
    }

NE_FN(jdouble, types_NEDouble, getValue)(JNIEnv *env, jobject self) { return V->d; }
NE_FN(void, types_NEDouble, setValue)(JNIEnv *env, jobject self, jdouble x) { V->d = x; }
INT_FIELD(NEInteger, getValue, setValue, 0, jint)
INT_FIELD(NEConnection, getStateNative, setStateNative, 0, jint)
ENUM_FIELD(NEMovement, getState, setState, 0, "State")
ENUM_FIELD(NELockStatus, getState, setState, 0, "State")
INT_FIELD(NESignal, getStrength, setStrength, 0, jint)
STRING_FIELD(NESignal, getBaseStationID, setBaseStationID, 0)
STRING_FIELD(NESignal, getLocalAddress, setLocalAddress, 1)
STRING_FIELD(NESignal, getGatewayAddress, setGatewayAddress, 2)
STRING_FIELD(NESignal, getRemoteAddress, setRemoteAddress, 3)
ENUM_FIELD(NEReachability, getCellState, setCellState, 0, "CellState")
ENUM_FIELD(NEReachability, getCellDataState, setCellDataState, 1, "CellDataState")
ENUM_FIELD(NEReachability, getWifiState, setWifiState, 2, "WifiState")
INT_FIELD(NEReachability, getFlags, setFlags, 3, jbyte)
FLAG(hasInternet, setInternet, HAS_INTERNET)
FLAG(isSlow, setSlow, SLOW_CONNECTION)
FLAG(isMetered, setMetered, IS_METERED)

/* Good: reaches the internet and is not slow. A radio is on once it is Disconnected or Connected. */
NE_FN(jboolean, types_NEReachability, isGood)(JNIEnv *env, jobject self)
{
    return (V->i[3] & HAS_INTERNET) && !(V->i[3] & SLOW_CONNECTION);
}
NE_FN(jboolean, types_NEReachability, isCellStateOn)(JNIEnv *env, jobject self) { return V->i[0] >= 2; }
NE_FN(jboolean, types_NEReachability, isCellDataStateOn)(JNIEnv *env, jobject self) { return V->i[1] >= 2; }
NE_FN(jboolean, types_NEReachability, isWifiStateOn)(JNIEnv *env, jobject self) { return V->i[2] >= 2; }

NE_FN(jstring, types_NEType, getType)(JNIEnv *env, jobject self) { return ne_jstr(env, KIND_NAMES[V->kind]); }
NE_FN(jstring, types_NEType, serialize)(JNIEnv *env, jobject self) { return serialized(env, V); }
NE_FN(jstring, types_NEType, toString)(JNIEnv *env, jobject self) { return serialized(env, V); }
NE_FN(jobject, types_NEType, clone)(JNIEnv *env, jobject self) { return neval_to_java(env, V); }

static unsigned hash_of(const neval *v)
{
    ne_buf b = {0};
    unsigned h = 5381u + (unsigned)v->kind;
    neval_serialize(v, &b);
    for (const char *p = b.p; *p; p++) h = h * 33u + (unsigned char)*p;
    free(b.p);
    return h;
}

static int same_value(const neval *a, const neval *b)
{
    ne_buf x = {0}, y = {0};
    int same;
    if (a->kind != b->kind) return 0;
    neval_serialize(a, &x);
    neval_serialize(b, &y);
    same = !strcmp(x.p, y.p);
    free(x.p);
    free(y.p);
    return same;
}

NE_FN(jint, types_NEType, hashCode)(JNIEnv *env, jobject self) { return (jint)hash_of(V); }

NE_FN(jboolean, types_NEType, equals)(JNIEnv *env, jobject self, jobject other)
{
    jclass type = (*env)->FindClass(env, "ai/numbereight/sdk/types/NEType");
    if (!other || !(*env)->IsInstanceOf(env, other, type)) return JNI_FALSE;
    return same_value(V, neval_of(env, other));
}

/* ---- events ---- */

struct ne_event {
    char *source;
    char time[40];
    double uptime;
    int n;
    neval **values;
    double *conf;
};

/* Event times are UTC, ISO 8601 with microseconds, so they sort as strings. */
static void now_iso(char *out, size_t size)
{
    struct timeval tv;
    struct tm tm;
    char base[32];
    gettimeofday(&tv, NULL);
    gmtime_r(&tv.tv_sec, &tm);
    strftime(base, sizeof base, "%Y-%m-%dT%H:%M:%S", &tm);
    snprintf(out, size, "%s.%06ldZ", base, (long)tv.tv_usec);
}

/* Reads a List of Event.ValuePair or Glimpse.ValuePair into values and confidences. */
static int read_pairs(JNIEnv *env, jobject list, const char *pair_cls, const char *value_sig, neval ***values,
                      double **conf)
{
    jclass lc = (*env)->FindClass(env, "java/util/List");
    jclass pc = (*env)->FindClass(env, pair_cls);
    jmethodID size = (*env)->GetMethodID(env, lc, "size", "()I");
    jmethodID get = (*env)->GetMethodID(env, lc, "get", "(I)Ljava/lang/Object;");
    jmethodID value = (*env)->GetMethodID(env, pc, "getValue", value_sig);
    jmethodID confidence = (*env)->GetMethodID(env, pc, "getConfidence", "()D");
    int n = (*env)->CallIntMethod(env, list, size), k = 0;
    *values = calloc(n > 0 ? n : 1, sizeof **values);
    *conf = calloc(n > 0 ? n : 1, sizeof **conf);
    for (int i = 0; i < n; i++) {
        jobject pair = (*env)->CallObjectMethod(env, list, get, i);
        jobject v = (*env)->CallObjectMethod(env, pair, value);
        neval *nv = neval_of(env, v);
        if (nv) {
            (*values)[k] = neval_copy(nv);
            (*conf)[k++] = (*env)->CallDoubleMethod(env, pair, confidence);
        }
        (*env)->DeleteLocalRef(env, v);
        (*env)->DeleteLocalRef(env, pair);
    }
    return k;
}

static void event_create(JNIEnv *env, jobject self, jstring source, jobject list, double uptime)
{
    ne_event *e = calloc(1, sizeof *e);
    e->source = ne_jdup(env, source);
    if (!e->source) e->source = ne_strdup("");
    now_iso(e->time, sizeof e->time);
    e->uptime = uptime;
    e->n = read_pairs(env, list, "ai/numbereight/sdk/types/event/Event$ValuePair",
                      "()Lai/numbereight/sdk/types/NEType;", &e->values, &e->conf);
    ne_set_handle(env, self, e);
}

JNIEXPORT void JNICALL Java_ai_numbereight_sdk_types_event_Event_create__Ljava_lang_String_2Ljava_util_List_2(
    JNIEnv *env, jobject self, jstring source, jobject list)
{
    event_create(env, self, source, list, -INFINITY);
}

JNIEXPORT void JNICALL Java_ai_numbereight_sdk_types_event_Event_create__Ljava_lang_String_2Ljava_util_List_2D(
    JNIEnv *env, jobject self, jstring source, jobject list, jdouble uptime)
{
    event_create(env, self, source, list, uptime);
}

ne_event *ne_event_copy(const ne_event *e)
{
    ne_event *c = malloc(sizeof *c);
    *c = *e;
    c->source = ne_strdup(e->source);
    c->values = calloc(e->n > 0 ? e->n : 1, sizeof *c->values);
    c->conf = calloc(e->n > 0 ? e->n : 1, sizeof *c->conf);
    for (int i = 0; i < e->n; i++) {
        c->values[i] = neval_copy(e->values[i]);
        c->conf[i] = e->conf[i];
    }
    return c;
}

void ne_event_free(ne_event *e)
{
    if (!e) return;
    for (int i = 0; i < e->n; i++) neval_free(e->values[i]);
    free(e->values);
    free(e->conf);
    free(e->source);
    free(e);
}

jobject ne_event_to_java(JNIEnv *env, const ne_event *e)
{
    jclass cls = (*env)->FindClass(env, "ai/numbereight/sdk/types/event/Event");
    jobject obj = cls ? (*env)->AllocObject(env, cls) : NULL;
    if (obj) ne_set_handle(env, obj, ne_event_copy(e));
    return obj;
}

#define E ((ne_event *)ne_handle(env, self))

static void values_json(ne_buf *b, int n, neval *const *values, const double *conf)
{
    nb_add(b, "\"values\":[");
    for (int i = 0; i < n; i++) {
        ne_buf v = {0};
        neval_serialize(values[i], &v);
        nb_add(b, i ? ",{\"value\":" : "{\"value\":");
        nb_json(b, v.p);
        nb_addf(b, ",\"confidence\":%.15g}", conf[i]);
        free(v.p);
    }
    nb_add(b, "]");
}

static jstring event_json(JNIEnv *env, const ne_event *e)
{
    ne_buf b = {0};
    nb_add(&b, "{\"source\":");
    nb_json(&b, e->source);
    nb_add(&b, ",\"timestamp\":");
    nb_json(&b, e->time);
    nb_add(&b, ",\"type\":");
    nb_json(&b, e->n ? KIND_NAMES[e->values[0]->kind] : "");
    if (isfinite(e->uptime)) nb_addf(&b, ",\"sensorUptime\":%.15g", e->uptime);
    nb_add(&b, ",");
    values_json(&b, e->n, e->values, e->conf);
    nb_add(&b, "}");
    return nb_take(env, &b);
}

NE_FN(void, types_event_Event, destroy)(JNIEnv *env, jobject self)
{
    ne_event_free(E);
    ne_set_handle(env, self, NULL);
}

/* Confidence.NONE, LOW, MED and HIGH by quarters. */
NE_FN(jint, types_event_Event, getConfidenceLevel)(JNIEnv *env, jobject self, jdouble c)
{
    (void)env;
    (void)self;
    return c >= 0.75 ? 3 : c >= 0.5 ? 2 : c >= 0.25 ? 1 : 0;
}

NE_FN(jstring, types_event_Event, source)(JNIEnv *env, jobject self) { return ne_jstr(env, E->source); }
NE_FN(jstring, types_event_Event, timestamp)(JNIEnv *env, jobject self) { return ne_jstr(env, E->time); }
NE_FN(jstring, types_event_Event, serialize)(JNIEnv *env, jobject self) { return event_json(env, E); }
NE_FN(jstring, types_event_Event, toString)(JNIEnv *env, jobject self) { return event_json(env, E); }

NE_FN(jstring, types_event_Event, getType)(JNIEnv *env, jobject self)
{
    ne_event *e = E;
    return ne_jstr(env, e->n ? KIND_NAMES[e->values[0]->kind] : "");
}

static int in_range(JNIEnv *env, int i, int n)
{
    if (i >= 0 && i < n) return 1;
    ne_throw(env, "java/lang/IndexOutOfBoundsException", "No such possibility");
    return 0;
}

NE_FN(jobject, types_event_Event, value)(JNIEnv *env, jobject self, jint i)
{
    ne_event *e = E;
    return in_range(env, i, e->n) ? neval_to_java(env, e->values[i]) : NULL;
}

NE_FN(jdouble, types_event_Event, confidence)(JNIEnv *env, jobject self, jint i)
{
    ne_event *e = E;
    return in_range(env, i, e->n) ? e->conf[i] : 0.0;
}

NE_FN(jobject, types_event_Event, values)(JNIEnv *env, jobject self)
{
    ne_event *e = E;
    jobject list = ne_new_list(env);
    jclass pc = (*env)->FindClass(env, "ai/numbereight/sdk/types/event/Event$ValuePair");
    jmethodID init = (*env)->GetMethodID(env, pc, "<init>", "(Lai/numbereight/sdk/types/NEType;D)V");
    for (int i = 0; i < e->n; i++) {
        jobject v = neval_to_java(env, e->values[i]);
        jobject pair = (*env)->NewObject(env, pc, init, v, e->conf[i]);
        ne_list_add(env, list, pair);
        (*env)->DeleteLocalRef(env, pair);
        (*env)->DeleteLocalRef(env, v);
    }
    return list;
}

/* ---- glimpses ---- */

typedef struct {
    char *topic;
    double uptime;
    jlong created;
    int n;
    neval **values;
    double *conf;
} ne_glimpse;

#define G ((ne_glimpse *)ne_handle(env, self))

NE_FN(void, types_event_Glimpse, create)(JNIEnv *env, jobject self, jobject list, jstring topic, jdouble uptime)
{
    ne_glimpse *g = calloc(1, sizeof *g);
    struct timeval tv;
    gettimeofday(&tv, NULL);
    g->created = (jlong)tv.tv_sec * 1000 + tv.tv_usec / 1000;
    g->topic = ne_jdup(env, topic);
    g->uptime = uptime;
    g->n = read_pairs(env, list, "ai/numbereight/sdk/types/event/Glimpse$ValuePair", "()Ljava/lang/Object;",
                      &g->values, &g->conf);
    ne_set_handle(env, self, g);
}

NE_FN(void, types_event_Glimpse, destroy)(JNIEnv *env, jobject self)
{
    ne_glimpse *g = G;
    if (!g) return;
    for (int i = 0; i < g->n; i++) neval_free(g->values[i]);
    free(g->values);
    free(g->conf);
    free(g->topic);
    free(g);
    ne_set_handle(env, self, NULL);
}

NE_FN(jobject, types_event_Glimpse, getPossibilitiesNative)(JNIEnv *env, jobject self)
{
    ne_glimpse *g = G;
    jobject list = ne_new_list(env);
    jclass pc = (*env)->FindClass(env, "ai/numbereight/sdk/types/event/Glimpse$ValuePair");
    jmethodID init = (*env)->GetMethodID(env, pc, "<init>", "(Ljava/lang/Object;D)V");
    for (int i = 0; i < g->n; i++) {
        jobject v = neval_to_java(env, g->values[i]);
        jobject pair = (*env)->NewObject(env, pc, init, v, g->conf[i]);
        ne_list_add(env, list, pair);
        (*env)->DeleteLocalRef(env, pair);
        (*env)->DeleteLocalRef(env, v);
    }
    return list;
}

NE_FN(jstring, types_event_Glimpse, getTopic)(JNIEnv *env, jobject self)
{
    ne_glimpse *g = G;
    return g->topic ? ne_jstr(env, g->topic) : NULL;
}

NE_FN(jobject, types_event_Glimpse, getCreatedAt)(JNIEnv *env, jobject self)
{
    jclass dc = (*env)->FindClass(env, "java/util/Date");
    return (*env)->NewObject(env, dc, (*env)->GetMethodID(env, dc, "<init>", "(J)V"), G->created);
}

NE_FN(jdouble, types_event_Glimpse, getSensorUptime)(JNIEnv *env, jobject self) { return G->uptime; }

static jstring glimpse_json(JNIEnv *env, const ne_glimpse *g)
{
    ne_buf b = {0};
    nb_add(&b, "{\"topic\":");
    nb_json(&b, g->topic ? g->topic : "");
    nb_addf(&b, ",\"createdAt\":%lld,", (long long)g->created);
    values_json(&b, g->n, g->values, g->conf);
    nb_add(&b, "}");
    return nb_take(env, &b);
}

NE_FN(jstring, types_event_Glimpse, serialize)(JNIEnv *env, jobject self) { return glimpse_json(env, G); }
NE_FN(jstring, types_event_Glimpse, toString)(JNIEnv *env, jobject self) { return glimpse_json(env, G); }
