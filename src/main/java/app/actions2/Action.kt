package app.actions2

import app.logging.Logger2.LogCategory
import app.logging.LoggerProvider
import io.reactivex.rxjava3.subjects.PublishSubject

abstract class Action<Value>(
    val actionId: String?,
    val params: Map<String, Any?>?,
    val triggers: List<String>,
    private val valuesSubject: PublishSubject<Value> = PublishSubject.create()) {

    /**
     * Runs execute and passes its result to valuesSubject. A Throwable from execute or onNext is
     * logged instead, so execute errors do not escape publish and the subject stays open for the
     * next run.
     */
    fun publish() {
        try {
            valuesSubject.onNext(execute())
        } catch (t: Throwable) {
            LoggerProvider.getLogger().logErrorWithException(LogCategory.GENERAL, "Action:publish exception ${t.message}", t)
        }
    }

    protected abstract fun execute(): Value

    /**
     * Equality uses the concrete class, actionId, params and triggers only. valuesSubject is
     * ignored, and hashCode uses the same fields.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Action<*>

        if (actionId != other.actionId) return false
        if (params != other.params) return false
        if (triggers != other.triggers) return false

        return true
    }

    override fun hashCode(): Int {
        var result = actionId?.hashCode() ?: 0
        result = 31 * result + (params?.hashCode() ?: 0)
        result = 31 * result + triggers.hashCode()
        return result
    }
}
