/*
 * Describes a named field together with annotations attached as properties, each keyed by its
 * annotation type. The builder collects annotations into a mutable map and build copies it into an
 * unmodifiable map, so later addProperty calls leave descriptors already built unchanged; create
 * skips the builder and uses an empty map.
 */
package descriptor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class FieldDescriptor {
  @NonNull public static Builder builder(@NonNull String name) {
    return new Builder(name);
  }

  /** Creates a field descriptor by name alone. */
  @NonNull public static FieldDescriptor create(@NonNull String name) {
    return new FieldDescriptor(name, Collections.<Class<?>, Object>emptyMap());
  }

  private FieldDescriptor(String name, Map<Class<?>, Object> properties) {
    this.name = name;
    this.properties = properties;
  }

  private final String name;
  private final Map<Class<?>, Object> properties;

  @NonNull public String getName() {
    return name;
  }

  /** Returns the property stored under the given annotation type, or null if there is none. */
  @Nullable public <T extends Annotation> T getProperty(@NonNull Class<T> propertyType) {
    // The cast holds because addProperty stores each annotation under its own annotationType.
    return (T) properties.get(propertyType);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof FieldDescriptor)) {
      return false;
    }
    FieldDescriptor that = (FieldDescriptor) o;
    // Equal only when both names and property maps match, so one name with different annotations
    // gives different descriptors.
    return name.equals(that.name) && properties.equals(that.properties);
  }

  @Override
  public int hashCode() {
    return name.hashCode() * 31 + properties.hashCode();
  }

  @Override
  @NonNull public String toString() {
    return "FieldDescriptor{" + "name=" + name + ", properties=" + properties.values() + "}";
  }

  /** Fluent builder for constructing a field descriptor piecemeal. */
  public static final class Builder {
    Builder(String name) {
      this.name = name;
    }

    private final String name;

    /**
     * Stays null until the first addProperty, letting build use the shared empty map when nothing
     * was added.
     */
    private Map<Class<?>, Object> properties = null;

    @NonNull public FieldDescriptor build() {
      return new FieldDescriptor(
          name,
          properties == null
              ? Collections.emptyMap()
              : Collections.unmodifiableMap(new HashMap<>(properties)));
    }

    /** Adds an annotation as a property, keyed by its annotation type. */
    @NonNull public <T extends Annotation> Builder addProperty(@NonNull T annotation) {
      if (properties == null) {
        properties = new HashMap<>();
      }
      Class<?> type = annotation.annotationType();
      // A second annotation of the same type replaces the first.
      properties.put(type, annotation);
      return this;
    }
  }
}
