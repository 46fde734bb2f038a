/*
 * Pairs an expanded type, kept as the delegate, with the abbreviation it was written as; every
 * nullability, annotation, delegate or refinement change builds a new AbbreviatedType rather than
 * altering this one.
 */
package types

import kotlin.reflect.jvm.internal.impl.descriptors.annotations.Annotations
import kotlin.reflect.jvm.internal.impl.types.checker.KotlinTypeRefiner

class AbbreviatedType internal constructor(override val delegate: SimpleType, val abbreviation: SimpleType) : DelegatingSimpleType() {

    override fun refineType(kotlinTypeRefiner: KotlinTypeRefiner): UnwrappedType = refineAbbreviatedType(kotlinTypeRefiner)

    override fun makeNullableAs(nullable: Boolean): SimpleType = withNullability(nullable)

    /**
     * Nullability is applied to both the expansion and the abbreviation so the two stay
     * consistent.
     */
    override fun withNullability(nullable: Boolean): AbbreviatedType =
            AbbreviatedType(delegate.makeNullableAs(nullable), abbreviation.makeNullableAs(nullable))

    override fun replaceAnnotations(newAnnotations: Annotations): SimpleType = withNewAnnotations(newAnnotations)


    /**
     * New annotations go only on the expanded delegate; the abbreviation is kept unchanged.
     */
    override fun withNewAnnotations(newAnnotations: Annotations): AbbreviatedType = AbbreviatedType(delegate.replaceAnnotations(newAnnotations), abbreviation)
    override fun replaceDelegate(delegate: SimpleType) = AbbreviatedType(delegate, abbreviation)

    val expandedType: SimpleType
        get() = delegate

    /**
     * Both parts are refined separately and cast back to SimpleType; the cast throws if the
     * refiner returns another kind of type.
     */
    override fun refineAbbreviatedType(kotlinTypeRefiner: KotlinTypeRefiner): AbbreviatedType {
        return AbbreviatedType(
            delegate = kotlinTypeRefiner.refineType(delegate) as SimpleType,
            abbreviation = kotlinTypeRefiner.refineType(abbreviation) as SimpleType
        )
    }
}
