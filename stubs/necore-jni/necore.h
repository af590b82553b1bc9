/*
 * Stand-in for the context SDK's native core (libnecore-jni), written from its Kotlin callers in
 * src/main/java/ai/numbereight. It holds only what the app's jobs reach: service registration,
 * consent, the API-key check, logging, the HTTP request and response peers (the transport stays in
 * HTTPService.httpRequest), the value types that the Kotlin sensors publish, events, glimpses, and
 * an engine that hands published events to subscribers. No networking and no inference.
 *
 * Every Kotlin peer keeps its native object in its `mNativeHandle` field.
 */
#ifndef NECORE_H
#define NECORE_H

#include <jni.h>
#include <stddef.h>

#define NE_FN(ret, cls, name) JNIEXPORT ret JNICALL Java_ai_numbereight_sdk_##cls##_##name

extern JavaVM *ne_vm;

void *ne_handle(JNIEnv *env, jobject obj);
void ne_set_handle(JNIEnv *env, jobject obj, void *p);
char *ne_strdup(const char *s);
char *ne_jdup(JNIEnv *env, jstring s); /* malloc'd copy, NULL for a null string */
jstring ne_jstr(JNIEnv *env, const char *s);
void ne_throw(JNIEnv *env, const char *cls, const char *msg);
jobject ne_new_list(JNIEnv *env);
void ne_list_add(JNIEnv *env, jobject list, jobject item);

/* A growing string, for serialized forms and JSON. */
typedef struct { char *p; size_t n, cap; } ne_buf;
void nb_add(ne_buf *b, const char *s);
void nb_addf(ne_buf *b, const char *fmt, ...);
void nb_json(ne_buf *b, const char *s); /* a quoted JSON string */
jstring nb_take(JNIEnv *env, ne_buf *b);

/* Values held by the Kotlin NEType subclasses. */
typedef struct neval neval;
neval *neval_of(JNIEnv *env, jobject value);
neval *neval_copy(const neval *v);
void neval_free(neval *v);
jobject neval_to_java(JNIEnv *env, const neval *v);
void neval_serialize(const neval *v, ne_buf *b);

/* Events: a source, a time and values with their confidences. */
typedef struct ne_event ne_event;
ne_event *ne_event_copy(const ne_event *e);
void ne_event_free(ne_event *e);
jobject ne_event_to_java(JNIEnv *env, const ne_event *e);

#endif
