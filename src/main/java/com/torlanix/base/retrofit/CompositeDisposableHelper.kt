package com.torlanix.base.retrofit

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/** Holds a screen's running Rx requests, so they are all cancelled when the screen goes away. */
class CompositeDisposableHelper(private val disposables: CompositeDisposable = CompositeDisposable()) {

    fun add(disposable: Disposable) {
        disposables.add(disposable)
    }

    fun clear() = disposables.clear()
}
