/*
 * Holds one value behind a read-write property delegate; setValue stores a new value only when
 * beforeChange returns true, then calls afterChange with the old and new values.
 */
package delegates

import reflect.model.VariableDescriptor

internal abstract class ObservableProperty<V>(private var value: V) : ReadWriteProperty<Any?, V> {

    override fun getValue(thisRef: Any?, property: VariableDescriptor<*>): V {
        return value
    }

    override fun setValue(thisRef: Any?, property: VariableDescriptor<*>, value: V) {
        val oldValue = this.value
        if (!beforeChange(property, oldValue, value)) {
            return
        }
        this.value = value
        afterChange(property, oldValue, value)
    }

    /**
     * The default accepts every change, so values are stored unless a subclass vetoes them here.
     */
    protected open fun beforeChange(property: VariableDescriptor<*>, oldValue: V, newValue: V): Boolean = true

    protected open fun afterChange(property: VariableDescriptor<*>, oldValue: V, newValue: V) {}

}
