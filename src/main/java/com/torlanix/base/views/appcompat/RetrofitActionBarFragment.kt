package com.torlanix.base.views.appcompat

/** The action-bar fragment the web pages and lists build on. */
open class RetrofitActionBarFragment : ActionBarFragment() {
    private val disposables = io.reactivex.disposables.CompositeDisposable()

    /** The same requests, for presenters and repositories that take a CompositeDisposableHelper. */
    @JvmField
    protected val mCompositeDisposableHelper = com.torlanix.base.retrofit.CompositeDisposableHelper(disposables)

    /** Keeps a request, to be cancelled when the fragment is destroyed. */
    fun addDisposable(disposable: io.reactivex.disposables.Disposable) {
        disposables.add(disposable)
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }
}
