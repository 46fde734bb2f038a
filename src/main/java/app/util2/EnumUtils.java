package app.util2;

/**
 * Util class for working with enums
 */
class EnumUtils {
    public static Object parseEnum(Class<? extends Enum<?>> enumClass, String value) {
        return Enum.valueOf((Class) enumClass, value);
    }
}
