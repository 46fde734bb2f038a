package app.util2;

/**
 * Marker interface without methods or constants.
 */
public interface MarkerInterface {
}
