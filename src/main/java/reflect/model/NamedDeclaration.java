/*
 * Adds short and fully qualified names on top of annotations.
 */
package reflect.model;

import reflect.model.e_2;
import reflect.model.f_2;

public interface NamedDeclaration<T> extends f_2, Annotated, e_2 {

    String getShortName();

    String getFqName();
}
