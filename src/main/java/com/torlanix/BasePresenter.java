package com.torlanix;

/** A presenter that talks to one view between attachView and detachView. */
public interface BasePresenter<V> {
    void attachView(V view);

    void detachView();
}
