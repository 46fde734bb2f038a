/*
 * Describes a type by its argument list and its classifier, plus annotations.
 */
package reflect.model;

import java.util.List;

import reflect.model.e_2;
import reflect.model.q_2;

public interface TypeDescriptor extends Annotated {
  List<q_2> getArguments();

  e_2 getClassifier();
}
