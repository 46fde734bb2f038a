/*
 * Defines a property descriptor built from a getter, an optional setter and an overridden
 * property: it passes on the overridden property's name, the getter's visibility and source, and
 * whether a setter exists.
 */
package app.descriptors

import descriptors.ClassDescriptor
import descriptors.PropertyDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.b_2
import kotlin.reflect.jvm.internal.impl.descriptors.h_2
import kotlin.reflect.jvm.internal.impl.descriptors.annotations.g_2

class OverridingPropertyDescriptor(
    ownerDescriptor: ClassDescriptor,
    getterMethod: h_2,
    setterMethod: h_2?,
    overriddenProperty: PropertyDescriptor
) :
    PropertyDescriptorImpl(
        ownerDescriptor,
        g_2.l.b(),
        getterMethod.j(),
        getterMethod.visibility,
        setterMethod != null,
        overriddenProperty.name,
        getterMethod.source,
        null,
        b_2.a_2.DECLARATION,
        false,
        null
    ) {
}
