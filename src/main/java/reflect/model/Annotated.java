/*
 * Exposes the list of annotations attached to a described element.
 */
package reflect.model;

import java.lang.annotation.Annotation;
import java.util.List;

public interface Annotated {
  List<Annotation> getAnnotations();
}
