/*
 * Extension properties that unwrap a KotlinType and test it for flexibility or pick one of its
 * bounds; a simple type serves as its own lower and upper bound.
 */
package types

val KotlinType.isFlexible: Boolean
    get() = unwrap() is FlexibleType

val KotlinType.asFlexibleType: FlexibleType
    get() = unwrap() as FlexibleType

val KotlinType.lowerIfFlexible: SimpleType
    get() {
        return when (val type = unwrap()) {
            is SimpleType -> type
            is FlexibleType -> type.lowerBound
        }
    }

val KotlinType.upperIfFlexible: SimpleType
    get() {
        return when (val type = unwrap()) {
            is SimpleType -> type
            is FlexibleType -> type.upperBound
        }
    }
