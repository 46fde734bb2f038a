/*
 * Declares protobuf-lite extension fields on Kotlin metadata messages and registers them, so a
 * parser that is given the registry can read them. Most are repeated AnnotationProto lists at
 * field 150 on class, constructor, function, property, enum entry, value parameter, type and type
 * parameter messages. PropertyProto also has annotation lists at 152 and 153 and a single argument
 * value at 151, and PackageProto has an int32 at 151. Every field is a static constant built when
 * the class loads, and registerAllExtensions adds all twelve to the registry passed in.
 */
package app.proto;

import java.util.List;

import kotlin.reflect.jvm.internal.impl.protobuf.ExtensionRegistryLite;
import kotlin.reflect.jvm.internal.impl.protobuf.GeneratedMessageLite;
import kotlin.reflect.jvm.internal.impl.protobuf.WireFormat;

import metadata.AnnotationProto;
import metadata.ClassProto;
import metadata.ConstructorProto;
import metadata.EnumEntryProto;
import metadata.FunctionProto;
import metadata.PackageProto;
import metadata.PropertyProto;
import metadata.TypeParameterProto;
import metadata.TypeProto;
import metadata.ValueParameterProto;

public final class ProtoExtensions {
    /**
     * Singular int32 field 151 on PackageProto; reading it when absent yields the default 0. The
     * two nulls mean there is no nested message prototype and no enum map.
     */
    public static final GeneratedMessageLite.GeneratedExtension<PackageProto,
                Integer> int32Extension151 = GeneratedMessageLite.newSingularGeneratedExtension(
            PackageProto.getDefaultInstance(),
            0,
            null,
            null,
            151,
            WireFormat.FieldType.INT32,
            Integer.class);

    /**
     * Repeated, unpacked message field 150 on ClassProto; each element is parsed as an
     * AnnotationProto, with its default instance as the prototype. The null means no enum map
     * applies.
     */
    public static final GeneratedMessageLite.GeneratedExtension<ClassProto,
            List<AnnotationProto>> classMessagesExtension150 = GeneratedMessageLite.newRepeatedGeneratedExtension(
            ClassProto.getDefaultInstance(),
            AnnotationProto.getDefaultInstance(),
            null,
            150,
            WireFormat.FieldType.MESSAGE,
            false,
            AnnotationProto.class);

    /**
     * Same field number 150 as on ClassProto; numbers only have to be unique within one containing
     * type.
     */
    public static final GeneratedMessageLite.GeneratedExtension<ConstructorProto,
            List<AnnotationProto>> constructorMessagesExtension150 = GeneratedMessageLite.newRepeatedGeneratedExtension(
            ConstructorProto.getDefaultInstance(),
            AnnotationProto.getDefaultInstance(),
            null,
            150,
            WireFormat.FieldType.MESSAGE,
            false,
            AnnotationProto.class);

    public static final GeneratedMessageLite.GeneratedExtension<FunctionProto,
            List<AnnotationProto>> functionMessagesExtension150 = GeneratedMessageLite.newRepeatedGeneratedExtension(
            FunctionProto.getDefaultInstance(),
            AnnotationProto.getDefaultInstance(),
            null,
            150,
            WireFormat.FieldType.MESSAGE,
            false,
            AnnotationProto.class);

    public static final GeneratedMessageLite.GeneratedExtension<PropertyProto,
            List<AnnotationProto>> propertyMessagesExtension150 = GeneratedMessageLite.newRepeatedGeneratedExtension(
            PropertyProto.getDefaultInstance(),
            AnnotationProto.getDefaultInstance(),
            null,
            150,
            WireFormat.FieldType.MESSAGE,
            false,
            AnnotationProto.class);

    /**
     * PropertyProto carries three separate annotation lists at 150, 152 and 153, kept apart only
     * by field number. Changing a number would read data into the wrong list.
     */
    public static final GeneratedMessageLite.GeneratedExtension<PropertyProto,
            List<AnnotationProto>> propertyMessagesExtension152 = GeneratedMessageLite.newRepeatedGeneratedExtension(
            PropertyProto.getDefaultInstance(),
            AnnotationProto.getDefaultInstance(),
            null,
            152,
            WireFormat.FieldType.MESSAGE,
            false,
            AnnotationProto.class);

    public static final GeneratedMessageLite.GeneratedExtension<PropertyProto,
            List<AnnotationProto>> propertyMessagesExtension153 = GeneratedMessageLite.newRepeatedGeneratedExtension(
            PropertyProto.getDefaultInstance(),
            AnnotationProto.getDefaultInstance(),
            null,
            153,
            WireFormat.FieldType.MESSAGE,
            false,
            AnnotationProto.class);

    /**
     * Singular message field 151 on PropertyProto. The default value and the prototype are both
     * the Argument.Value default instance, so an absent field reads as that empty value rather
     * than null.
     */
    public static final GeneratedMessageLite.GeneratedExtension<PropertyProto,
                AnnotationProto.Argument.Value> propertyMessageExtension151 = GeneratedMessageLite.newSingularGeneratedExtension(
            PropertyProto.getDefaultInstance(),
            AnnotationProto.Argument.Value.getDefaultInstance(),
            AnnotationProto.Argument.Value.getDefaultInstance(),
            null,
            151,
            WireFormat.FieldType.MESSAGE,
            AnnotationProto.Argument.Value.class);

    public static final GeneratedMessageLite.GeneratedExtension<EnumEntryProto,
            List<AnnotationProto>> enumEntryMessagesExtension150 = GeneratedMessageLite.newRepeatedGeneratedExtension(
            EnumEntryProto.getDefaultInstance(),
            AnnotationProto.getDefaultInstance(),
            null,
            150,
            WireFormat.FieldType.MESSAGE,
            false,
            AnnotationProto.class);

    public static final GeneratedMessageLite.GeneratedExtension<ValueParameterProto,
            List<AnnotationProto>> valueParameterMessagesExtension150 = GeneratedMessageLite.newRepeatedGeneratedExtension(
            ValueParameterProto.getDefaultInstance(),
            AnnotationProto.getDefaultInstance(),
            null,
            150,
            WireFormat.FieldType.MESSAGE,
            false,
            AnnotationProto.class);

    public static final GeneratedMessageLite.GeneratedExtension<TypeProto,
            List<AnnotationProto>> typeMessagesExtension150 = GeneratedMessageLite.newRepeatedGeneratedExtension(
            TypeProto.getDefaultInstance(),
            AnnotationProto.getDefaultInstance(),
            null,
            150,
            WireFormat.FieldType.MESSAGE,
            false,
            AnnotationProto.class);

    public static final GeneratedMessageLite.GeneratedExtension<TypeParameterProto,
            List<AnnotationProto>> typeParameterMessagesExtension150 = GeneratedMessageLite.newRepeatedGeneratedExtension(
            TypeParameterProto.getDefaultInstance(),
            AnnotationProto.getDefaultInstance(),
            null,
            150,
            WireFormat.FieldType.MESSAGE,
            false,
            AnnotationProto.class);

    /**
     * Call this on the registry before parsing; without it these fields are not available through
     * getExtension on parsed messages.
     */
    public static void registerAllExtensions(
            ExtensionRegistryLite registry) {
        // Each add is keyed by containing type and field number, so the order of these calls does
        // not affect lookup.
        registry.add(int32Extension151);
        registry.add(classMessagesExtension150);
        registry.add(constructorMessagesExtension150);
        registry.add(functionMessagesExtension150);
        registry.add(propertyMessagesExtension150);
        registry.add(propertyMessagesExtension152);
        registry.add(propertyMessagesExtension153);
        registry.add(propertyMessageExtension151);
        registry.add(enumEntryMessagesExtension150);
        registry.add(valueParameterMessagesExtension150);
        registry.add(typeMessagesExtension150);
        registry.add(typeParameterMessagesExtension150);
    }
}
