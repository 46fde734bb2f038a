/*
 * Ties an RxJava CompositeDisposable to an Android Lifecycle so that subscriptions are released
 * together. The handler registers itself as an observer when it is built, and disposes every added
 * Disposable when the owner is destroyed.
 */
package com.solvidor.timetocall.utils

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable

class RxJavaDisposablesHandler(lifecycle: Lifecycle) : DefaultLifecycleObserver {
    private var disposables: CompositeDisposable

    init {
        lifecycle.addObserver(this)
        disposables = CompositeDisposable()
    }

    /**
     * Once onDestroy has disposed the container, RxJava disposes any later addition at once
     * instead of keeping it.
     */
    fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        disposables.dispose()
    }
}
