/*
 * Stand-in for the context SDK's native core (see necore.h): the engine. Sensors publish events on
 * their topics; the engine keeps the last event of each topic and hands every event to the
 * topic's subscribers on the publishing thread. A new subscriber, and a request, gets the topic's
 * last event at once. Filters are not applied and nothing is inferred, so only the topics that the
 * Kotlin sensors publish carry values. The hardware sensors read natively by the real core
 * (accelerometer, light, ...) are devices this stand-in does not have: they produce no readings.
 */
#include "necore.h"

#include <errno.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <sys/time.h>
#include <time.h>

typedef struct ne_sensor {
    char *topic;
    jweak self;
    int active, closed;
    struct ne_sensor *next;
} ne_sensor;

typedef struct ne_sub {
    jbyte uuid[16];
    char *topic;
    jobject callback; /* Engine.Callback, global; NULL once cancelled */
    ne_sensor *owner; /* the compound sensor that subscribed, or NULL */
    int linked;
    struct ne_sub *next;
} ne_sub;

typedef struct ne_last {
    char *topic;
    ne_event *event;
    struct ne_last *next;
} ne_last;

typedef struct ne_task {
    jbyte id[16];
    long long micros;
    jobject runnable; /* global */
    ne_sensor *owner;
    int cancelled;
    pthread_cond_t wake;
    struct ne_task *next;
} ne_task;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static ne_sensor *sensors;
static ne_sub *subs;
static ne_last *lasts;
static ne_task *tasks;
static int engine_object; /* the one engine's handle points here */
static unsigned long long next_id;

static void new_id(jbyte *id)
{
    unsigned long long n = ++next_id;
    memset(id, 0, 16);
    for (int i = 0; i < 8; i++) id[15 - i] = (jbyte)(n >> (8 * i));
    id[0] = 'N';
    id[1] = 'E';
}

static jbyteArray id_array(JNIEnv *env, const jbyte *id)
{
    jbyteArray a = (*env)->NewByteArray(env, 16);
    (*env)->SetByteArrayRegion(env, a, 0, 16, id);
    return a;
}

static int has_publisher(const char *topic)
{
    for (ne_sensor *s = sensors; s; s = s->next) {
        if (!s->closed && !strcmp(s->topic, topic)) return 1;
    }
    return 0;
}

static ne_last *last_of(const char *topic)
{
    for (ne_last *l = lasts; l; l = l->next) {
        if (!strcmp(l->topic, topic)) return l;
    }
    return NULL;
}

/* A new Java Event holding the topic's last event, or NULL. */
static jobject last_event(JNIEnv *env, const char *topic)
{
    ne_event *copy = NULL;
    pthread_mutex_lock(&lock);
    ne_last *l = last_of(topic);
    if (l) copy = ne_event_copy(l->event);
    pthread_mutex_unlock(&lock);
    if (!copy) return NULL;
    jobject e = ne_event_to_java(env, copy);
    ne_event_free(copy);
    return e;
}

static void call_back(JNIEnv *env, jobject callback, const char *topic, jobject event)
{
    jclass cc = (*env)->FindClass(env, "ai/numbereight/sdk/engine/Engine$Callback");
    jmethodID call = (*env)->GetMethodID(env, cc, "call", "(Ljava/lang/String;Lai/numbereight/sdk/types/event/Event;)V");
    jstring t = ne_jstr(env, topic);
    (*env)->CallVoidMethod(env, callback, call, t, event);
    /* A failing subscriber is reported and does not stop the others or the publisher. */
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionDescribe(env);
    (*env)->DeleteLocalRef(env, t);
    (*env)->DeleteLocalRef(env, cc);
}

/* Hands an event to every subscriber of its topic, outside the lock. */
static void deliver(JNIEnv *env, const char *topic, jobject event)
{
    int n = 0, k = 0;
    pthread_mutex_lock(&lock);
    for (ne_sub *s = subs; s; s = s->next) n += !strcmp(s->topic, topic);
    jobject *callbacks = calloc(n ? n : 1, sizeof *callbacks);
    for (ne_sub *s = subs; s; s = s->next) {
        if (!strcmp(s->topic, topic)) callbacks[k++] = (*env)->NewLocalRef(env, s->callback);
    }
    pthread_mutex_unlock(&lock);
    for (int i = 0; i < k; i++) {
        call_back(env, callbacks[i], topic, event);
        (*env)->DeleteLocalRef(env, callbacks[i]);
    }
    free(callbacks);
}

static ne_sub *add_sub(JNIEnv *env, jstring topic, jobject callback, ne_sensor *owner)
{
    ne_sub *s = calloc(1, sizeof *s);
    new_id(s->uuid);
    s->topic = ne_jdup(env, topic);
    s->callback = (*env)->NewGlobalRef(env, callback);
    s->owner = owner;
    s->linked = 1;
    pthread_mutex_lock(&lock);
    s->next = subs;
    subs = s;
    pthread_mutex_unlock(&lock);
    return s;
}

/* Called with the lock held. */
static void unlink_sub(JNIEnv *env, ne_sub *s)
{
    if (!s->linked) return;
    for (ne_sub **p = &subs; *p; p = &(*p)->next) {
        if (*p == s) {
            *p = s->next;
            break;
        }
    }
    s->linked = 0;
    (*env)->DeleteGlobalRef(env, s->callback);
    s->callback = NULL;
}

static void free_sub(ne_sub *s)
{
    free(s->topic);
    free(s);
}

/* Removes the subscriptions a compound sensor made, on one topic or (topic NULL) on all. */
static void remove_owned(JNIEnv *env, ne_sensor *owner, const char *topic)
{
    pthread_mutex_lock(&lock);
    for (ne_sub **p = &subs; *p;) {
        ne_sub *s = *p;
        if (s->owner == owner && (!topic || !strcmp(s->topic, topic))) {
            unlink_sub(env, s);
            free_sub(s);
        } else {
            p = &s->next;
        }
    }
    pthread_mutex_unlock(&lock);
}

static void subscribe_with_last(JNIEnv *env, jstring topic, jobject callback, ne_sensor *owner, ne_sub **out)
{
    ne_sub *s = add_sub(env, topic, callback, owner);
    if (out) *out = s;
    jobject last = last_event(env, s->topic);
    if (last) {
        call_back(env, callback, s->topic, last);
        (*env)->DeleteLocalRef(env, last);
    }
}

/* ---- Engine ---- */

NE_FN(void, engine_Engine, create)(JNIEnv *env, jobject self) { ne_set_handle(env, self, &engine_object); }
NE_FN(void, engine_Engine, destroy)(JNIEnv *env, jobject self) { ne_set_handle(env, self, NULL); }
/* There is no inference to start or stop. */
NE_FN(void, engine_Engine, startInference)(JNIEnv *env, jobject self) {}
NE_FN(void, engine_Engine, stopInference)(JNIEnv *env, jobject self) {}

NE_FN(jboolean, engine_Engine, publisherExists)(JNIEnv *env, jobject self, jstring topic)
{
    char *t = ne_jdup(env, topic);
    pthread_mutex_lock(&lock);
    int exists = t && has_publisher(t);
    pthread_mutex_unlock(&lock);
    free(t);
    return exists ? JNI_TRUE : JNI_FALSE;
}

NE_FN(jobject, engine_Engine, get)(JNIEnv *env, jobject self, jstring topic, jstring filter)
{
    char *t = ne_jdup(env, topic);
    jobject e = t ? last_event(env, t) : NULL;
    free(t);
    return e;
}

NE_FN(jobject, engine_Engine, subscribe)(JNIEnv *env, jobject self, jstring topic, jstring filter, jobject qos,
                                         jobject qos_callback, jobject callback)
{
    ne_sub *s;
    jclass sc = (*env)->FindClass(env, "ai/numbereight/sdk/engine/Engine$Subscription");
    jobject sub = (*env)->NewObject(env, sc, (*env)->GetMethodID(env, sc, "<init>", "(Lai/numbereight/sdk/engine/Engine;)V"), self);
    if (!sub) return NULL;
    subscribe_with_last(env, topic, callback, NULL, &s);
    ne_set_handle(env, sub, s);
    return sub;
}

NE_FN(jboolean, engine_Engine, request)(JNIEnv *env, jobject self, jstring topic, jstring filter, jobject callback)
{
    char *t = ne_jdup(env, topic);
    jobject last = t ? last_event(env, t) : NULL;
    if (last) {
        call_back(env, callback, t, last);
        (*env)->DeleteLocalRef(env, last);
    }
    free(t);
    return last ? JNI_TRUE : JNI_FALSE;
}

/* ---- Engine.Subscription ---- */

#define SUB ((ne_sub *)ne_handle(env, self))

NE_FN(jbyteArray, engine_Engine_00024Subscription, getUuid)(JNIEnv *env, jobject self) { return id_array(env, SUB->uuid); }
NE_FN(jstring, engine_Engine_00024Subscription, getTopic)(JNIEnv *env, jobject self) { return ne_jstr(env, SUB->topic); }

NE_FN(void, engine_Engine_00024Subscription, cancel)(JNIEnv *env, jobject self)
{
    ne_sub *s = SUB;
    pthread_mutex_lock(&lock);
    unlink_sub(env, s);
    pthread_mutex_unlock(&lock);
}

NE_FN(void, engine_Engine_00024Subscription, destroy)(JNIEnv *env, jobject self)
{
    ne_sub *s = SUB;
    if (!s) return;
    pthread_mutex_lock(&lock);
    unlink_sub(env, s);
    pthread_mutex_unlock(&lock);
    free_sub(s);
    ne_set_handle(env, self, NULL);
}

/* ---- Sensor and CompoundSensor ---- */

#define SENSOR ((ne_sensor *)ne_handle(env, self))

static void sensor_create(JNIEnv *env, jobject self, jstring topic)
{
    ne_sensor *s = calloc(1, sizeof *s);
    s->topic = ne_jdup(env, topic);
    s->self = (*env)->NewWeakGlobalRef(env, self);
    pthread_mutex_lock(&lock);
    s->next = sensors;
    sensors = s;
    pthread_mutex_unlock(&lock);
    ne_set_handle(env, self, s);
}

static void call_void(JNIEnv *env, jobject self, const char *name)
{
    jclass c = (*env)->GetObjectClass(env, self);
    jmethodID m = (*env)->GetMethodID(env, c, name, "()V");
    if (m) (*env)->CallVoidMethod(env, self, m);
    (*env)->DeleteLocalRef(env, c);
}

/* The stand-in starts a sensor as soon as it is initialised, so its first value is there early. */
static void sensor_start(JNIEnv *env, jobject self, ne_sensor *s)
{
    if (s->active || s->closed) return;
    s->active = 1;
    call_void(env, self, "onStart");
}

static void cancel_tasks_of(ne_sensor *owner);

static void sensor_destroy(JNIEnv *env, jobject self)
{
    ne_sensor *s = SENSOR;
    if (!s) return;
    remove_owned(env, s, NULL);
    cancel_tasks_of(s);
    pthread_mutex_lock(&lock);
    for (ne_sensor **p = &sensors; *p; p = &(*p)->next) {
        if (*p == s) {
            *p = s->next;
            break;
        }
    }
    pthread_mutex_unlock(&lock);
    (*env)->DeleteWeakGlobalRef(env, s->self);
    free(s->topic);
    free(s);
    ne_set_handle(env, self, NULL);
}

NE_FN(void, engine_sensor_Sensor, create)(JNIEnv *env, jobject self, jobject engine, jstring topic) { sensor_create(env, self, topic); }
NE_FN(void, engine_sensor_Sensor, destroy)(JNIEnv *env, jobject self) { sensor_destroy(env, self); }
NE_FN(void, engine_sensor_Sensor, init)(JNIEnv *env, jobject self) { sensor_start(env, self, SENSOR); }

NE_FN(void, engine_sensor_Sensor, publish)(JNIEnv *env, jobject self, jobject event)
{
    ne_sensor *s = SENSOR;
    ne_event *e = event ? ne_handle(env, event) : NULL;
    if (s->closed) {
        ne_throw(env, "ai/numbereight/sdk/common/exceptions/ChannelClosed", s->topic);
        return;
    }
    if (!e) return;
    pthread_mutex_lock(&lock);
    ne_last *l = last_of(s->topic);
    if (!l) {
        l = calloc(1, sizeof *l);
        l->topic = ne_strdup(s->topic);
        l->next = lasts;
        lasts = l;
    }
    ne_event_free(l->event);
    l->event = ne_event_copy(e);
    pthread_mutex_unlock(&lock);
    deliver(env, s->topic, event);
}

/* Closing ends the sensor's subscriptions and tasks; publishing afterwards throws ChannelClosed. */
NE_FN(void, engine_sensor_Sensor, close)(JNIEnv *env, jobject self)
{
    ne_sensor *s = SENSOR;
    if (s->closed) return;
    s->closed = 1;
    s->active = 0;
    remove_owned(env, s, NULL);
    cancel_tasks_of(s);
    call_void(env, self, "onStop");
}

NE_FN(void, engine_sensor_CompoundSensor, create)(JNIEnv *env, jobject self, jobject engine, jstring topic) { sensor_create(env, self, topic); }
NE_FN(void, engine_sensor_CompoundSensor, destroy)(JNIEnv *env, jobject self) { sensor_destroy(env, self); }

NE_FN(void, engine_sensor_CompoundSensor, init)(JNIEnv *env, jobject self)
{
    call_void(env, self, "prepareDependencies");
    if (!(*env)->ExceptionCheck(env)) sensor_start(env, self, SENSOR);
}

NE_FN(void, engine_sensor_CompoundSensor, subscribe)(JNIEnv *env, jobject self, jstring topic, jstring filter, jobject handler)
{
    subscribe_with_last(env, topic, handler, SENSOR, NULL);
}

NE_FN(jboolean, engine_sensor_CompoundSensor, optional)(JNIEnv *env, jobject self, jstring topic, jstring filter, jobject handler)
{
    if (!Java_ai_numbereight_sdk_engine_Engine_publisherExists(env, NULL, topic)) return JNI_FALSE;
    subscribe_with_last(env, topic, handler, SENSOR, NULL);
    return JNI_TRUE;
}

NE_FN(void, engine_sensor_CompoundSensor, require)(JNIEnv *env, jobject self, jstring topic, jstring filter, jobject handler)
{
    if (!Java_ai_numbereight_sdk_engine_sensor_CompoundSensor_optional(env, self, topic, filter, handler)) {
        char *t = ne_jdup(env, topic);
        ne_throw(env, "ai/numbereight/sdk/common/exceptions/RequirementNotFound", t ? t : "");
        free(t);
    }
}

NE_FN(void, engine_sensor_CompoundSensor, removeSubscriptions)(JNIEnv *env, jobject self, jstring topic)
{
    char *t = ne_jdup(env, topic);
    if (t) remove_owned(env, SENSOR, t);
    free(t);
}

/* ---- repeating tasks (Sensor.every) ---- */

/* Called with the lock held. */
static void unlink_task(ne_task *t)
{
    for (ne_task **p = &tasks; *p; p = &(*p)->next) {
        if (*p == t) {
            *p = t->next;
            break;
        }
    }
    t->cancelled = 1;
    pthread_cond_signal(&t->wake);
}

static void cancel_tasks_of(ne_sensor *owner)
{
    pthread_mutex_lock(&lock);
    for (ne_task *t = tasks, *next; t; t = next) {
        next = t->next;
        if (t->owner == owner) unlink_task(t);
    }
    pthread_mutex_unlock(&lock);
}

/* Runs the task every interval, the first time one interval after it was scheduled. */
static void *task_loop(void *arg)
{
    ne_task *t = arg;
    JNIEnv *env;
    if ((*ne_vm)->AttachCurrentThreadAsDaemon(ne_vm, (void **)&env, NULL) != JNI_OK) return NULL;
    jclass rc = (*env)->FindClass(env, "java/lang/Runnable");
    jmethodID run = (*env)->GetMethodID(env, rc, "run", "()V");
    pthread_mutex_lock(&lock);
    while (!t->cancelled) {
        struct timeval now;
        struct timespec until;
        gettimeofday(&now, NULL);
        long long end = (long long)now.tv_sec * 1000000 + now.tv_usec + t->micros;
        until.tv_sec = (time_t)(end / 1000000);
        until.tv_nsec = (long)(end % 1000000) * 1000;
        while (!t->cancelled && pthread_cond_timedwait(&t->wake, &lock, &until) != ETIMEDOUT) {
        }
        if (t->cancelled) break;
        pthread_mutex_unlock(&lock);
        (*env)->CallVoidMethod(env, t->runnable, run);
        if ((*env)->ExceptionCheck(env)) (*env)->ExceptionDescribe(env);
        pthread_mutex_lock(&lock);
    }
    pthread_mutex_unlock(&lock);
    (*env)->DeleteGlobalRef(env, t->runnable);
    pthread_cond_destroy(&t->wake);
    free(t);
    (*ne_vm)->DetachCurrentThread(ne_vm);
    return NULL;
}

NE_FN(jbyteArray, engine_sensor_Sensor, everyMicros)(JNIEnv *env, jobject self, jlong micros, jobject task)
{
    pthread_t thread;
    ne_task *t = calloc(1, sizeof *t);
    t->micros = micros > 0 ? micros : 1;
    t->runnable = (*env)->NewGlobalRef(env, task);
    t->owner = SENSOR;
    pthread_cond_init(&t->wake, NULL);
    pthread_mutex_lock(&lock);
    new_id(t->id);
    t->next = tasks;
    tasks = t;
    pthread_mutex_unlock(&lock);
    jbyteArray id = id_array(env, t->id);
    if (pthread_create(&thread, NULL, task_loop, t) == 0) pthread_detach(thread);
    return id;
}

NE_FN(void, engine_sensor_Sensor, cancelTask)(JNIEnv *env, jobject self, jbyteArray id)
{
    jbyte want[16];
    if (!id || (*env)->GetArrayLength(env, id) != 16) return;
    (*env)->GetByteArrayRegion(env, id, 0, 16, want);
    pthread_mutex_lock(&lock);
    for (ne_task *t = tasks; t; t = t->next) {
        if (!memcmp(t->id, want, 16)) {
            unlink_task(t);
            break;
        }
    }
    pthread_mutex_unlock(&lock);
}

/* ---- hardware sensors read by the real core: no device here, so no readings ---- */

#define HARDWARE_SENSOR(T)                                                                                 \
    NE_FN(void, platform_sensors_##T, create)(JNIEnv * env, jobject self, jobject engine, jobject context) {} \
    NE_FN(void, platform_sensors_##T, destroy)(JNIEnv * env, jobject self) {}

HARDWARE_SENSOR(Accelerometer)
HARDWARE_SENSOR(AmbientLight)
HARDWARE_SENSOR(GravitySensor)
HARDWARE_SENSOR(Gyroscope)
HARDWARE_SENSOR(Humidity)
HARDWARE_SENSOR(LinearAccelerationSensor)
HARDWARE_SENSOR(Magnetometer)
HARDWARE_SENSOR(Pressure)
HARDWARE_SENSOR(Proximity)
HARDWARE_SENSOR(Temperature)
