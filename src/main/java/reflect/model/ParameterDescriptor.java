package reflect.model;

/**
 * Describes one parameter by its name, type, default presence and kind.
 */
public interface ParameterDescriptor extends Annotated {
  boolean isExtension();

  ParameterDescriptor.ParameterKind getKind();

  String getName();

  TypeDescriptor getType();

  boolean hasDefault();

  /**
   * Kinds distinguish an instance receiver, an extension receiver and an ordinary value parameter.
   */
  public static enum ParameterKind {
    INSTANCE,
    EXTENSION_RECEIVER,
    VALUE;

    private ParameterKind() {
    }
  }
}
