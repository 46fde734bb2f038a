package com.solvidor.timetocall.utils

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import wj.a_2
import wj.b_2

/**
 * Registers itself on the given lifecycle at construction, so callers need no separate addObserver
 * call.
 */
class RxJavaDisposablesHandler(lifecycle: Lifecycle) : DefaultLifecycleObserver {
    private var disposables: a_2

    init {
        lifecycle.addObserver(this)
        disposables = a_2()
    }

    fun addDisposable(disposable: b_2) {
        disposables.b(disposable)
    }

    /**
     * Runs once the observed lifecycle is destroyed; everything passed to addDisposable is
     * released together here.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        disposables.dispose()
    }
}
