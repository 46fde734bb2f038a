package velverex

import android.animation.ValueAnimator

import java.lang.ref.WeakReference

/**
 * Collects animators, held weakly, and starts them together once batchSize have been added. Any
 * that were collected meanwhile are skipped.
 */
object ValueAnimatorBatcher {

    private val pendingAnimators: MutableList<WeakReference<ValueAnimator>> = mutableListOf()
    private var batchSize = 0

    fun addAnimator(anim: ValueAnimator) {
        pendingAnimators.add(WeakReference(anim))
        // Reaching or passing batchSize triggers the start. With batchSize 0, or a size below the
        // pending count, the pending animators start at once.
        if (pendingAnimators.size >= batchSize) {
            pendingAnimators.forEach {
                it.get()?.start()
            }
            pendingAnimators.clear()
        }
    }

    fun setBatchSize(size: Int) {
        batchSize = size
    }
}
