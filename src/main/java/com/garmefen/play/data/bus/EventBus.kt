/*
 * Wraps an Rx subject as a typed bus, a PublishSubject by default, so only current subscribers get
 * events and observeEvents filters them by class.
 */
package com.garmefen.play.data.bus

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

open class EventBus<T>(private val subject : Subject<T>) {

    constructor() : this(PublishSubject.create<T>())

    fun <E : T> post(event: E) {
        subject.onNext(event!!)
    }

    open fun observe(): Observable<T> {
        return subject as Observable<T>
    }

    fun <E : T> observeEvents(eventClass : Class<E>): Observable<E> {
        return subject.ofType<E>(eventClass)
    }

    fun hasObservers(): Boolean {
        return subject.hasObservers()
    }

}
