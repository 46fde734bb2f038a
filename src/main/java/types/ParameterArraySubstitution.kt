/*
 * Maps type parameters to arguments by position: getProjection reads a type parameter's index and
 * returns the argument at that index when the parameter stored there has the same type
 * constructor.
 */
package types

import descriptors.TypeParameterDescriptor

internal class ParameterArraySubstitution(
        val parameters: Array<out TypeParameterDescriptor>,
        val arguments: Array<out TypeProjection>,
        private val approximationAllowed: Boolean = false) : TypeSubstitution() {

    init {
        // Each parameter needs exactly one argument at the same position; this is checked only
        // when assertions are enabled.
        assert(parameters.size == arguments.size)
    }

    override fun isEmpty() = arguments.isEmpty()

    override fun isApproximationAllowed() = approximationAllowed

    override fun getProjection(key: KotlinType): TypeProjection? {
        // Keys whose constructor does not declare a type parameter have no projection.
        val descriptor = key.constructor.declarationDescriptor as? TypeParameterDescriptor ?: return null
        val index = descriptor.index
        // A matching index alone is not enough; the type constructor must match too. Otherwise no projection
        // is returned.
        if (index >= parameters.size || parameters[index].typeConstructor != descriptor.typeConstructor) {
            return null
        }
        return arguments[index]
    }

    /**
     * The list form copies both lists into arrays and leaves approximation disallowed.
     */
    constructor(parameters: List<TypeParameterDescriptor>,
            argumentsList: List<TypeProjection>) :
            this(parameters.toTypedArray(), argumentsList.toTypedArray())
}
