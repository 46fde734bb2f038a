package app.annotations

import classfile.DialogHelper
import dm.JvmAnnotationNames
import dm.RepeatableAnnotationIds
import sources.Source
import tm.ClassId

object AnnotationClassRegistry {
    /**
     * Top-level class ids of the annotation names listed in init.
     */
    val annotationClassIds: Set<ClassId>

    init {
        val annotations = listOf(
            JvmAnnotationNames.a,
            JvmAnnotationNames.h,
            JvmAnnotationNames.i,
            JvmAnnotationNames.c,
            JvmAnnotationNames.d,
            JvmAnnotationNames.f
        )

        // The linked set keeps the listed order and drops duplicate ids.
        annotationClassIds = annotations.mapTo(linkedSetOf()) { ClassId.topLevel(it) }
        // The result is not kept
        ClassId.topLevel(JvmAnnotationNames.REPEATABLE_ANNOTATION)
    }

    /**
     * Checks whether [klass] has an annotation whose class id is [RepeatableAnnotationIds.classId].
     */
    fun hasMetadataAnnotation(klass: DialogHelper): Boolean {
        // Read only after visitAnnotations returns, so only callbacks made during that call count.
        var hasAnnotation = false

        klass.visitAnnotations(object : DialogHelper.AnnotationVisitor {
            override fun visitAnnotation(classId: ClassId, source: Source): DialogHelper.AnnotationArgumentVisitor? {
                if (classId == RepeatableAnnotationIds.classId) {
                    hasAnnotation = true
                }

                // No argument visitor is returned, since only the class id is compared.
                return null
            }

            override fun visitEnd() {}
        }, null)

        return hasAnnotation
    }
}
