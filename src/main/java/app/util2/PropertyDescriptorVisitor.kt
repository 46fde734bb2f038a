/*
 * Maps each descriptor passed to i or e to an accessor. e_2 descriptors always get a
 * FunctionAccessor. k0_2 descriptors get one of six property classes, picked by j0() and by how
 * many of f0() and l0() are non-null.
 */
package app.util2

import kotlin.reflect.jvm.internal.c_2
import kotlin.reflect.jvm.internal.impl.descriptors.e_2
import vl.k0_2
import xl.l_2

internal open class PropertyDescriptorVisitor(private val container: c_2) : l_2<Accessor<*>, Unit>() {
    override fun i(descriptor: e_2, data: Unit): Accessor<*> =
        FunctionAccessor(container, descriptor)

    override fun e(descriptor: k0_2, data: Unit): Accessor<*> {
        // Yields 0, 1 or 2; for example, f0() non-null and l0() null give 1, which selects
        // MemberProperty1 when j0() is false.
        val numberOfArguments =
            (if (descriptor.f0() == null) 0 else 1) + (if (descriptor.l0() == null) 0 else 1)

        return when {
            !descriptor.j0() -> {
                when (numberOfArguments) {
                    0 -> MemberProperty0(container, descriptor)
                    1 -> MemberProperty1(container, descriptor)
                    2 -> MemberProperty2(container, descriptor)
                    else -> throw UnsupportedPropertyException("Unsupported property: $descriptor")
                }
            }
            else -> {
                when (numberOfArguments) {
                    0 -> StaticProperty0(container, descriptor)
                    1 -> StaticProperty1(container, descriptor)
                    2 -> StaticProperty2(container, descriptor)
                    else -> throw UnsupportedPropertyException("Unsupported property: $descriptor")
                }
            }
        }
    }
}
