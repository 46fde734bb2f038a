/*
 * Pairs a Kotlin type with a flag saying whether it is nullable.
 */
package app.descriptors

import types.KotlinType

@Suppress("unused")
class NullableType(val type: KotlinType, val isNullable: Boolean)
