package com.torlanix.base.retrofit

import io.reactivex.subscribers.DisposableSubscriber

/** A subscriber for the API calls: subclasses take onNext; a failure is reported unless handled. */
abstract class NySubscriber<T> : DisposableSubscriber<T>() {
    override fun onError(t: Throwable) {
        ApiErrorHandler.handle(t)
    }

    override fun onComplete() {
    }
}

/** A NySubscriber that hands each value to onNext. */
fun <T> nySubscriber(onNext: (T) -> Unit): NySubscriber<T> = object : NySubscriber<T>() {
    override fun onNext(t: T) = onNext(t)
}
