/*
 * Enumerates two scope values, SUPERTYPE and COMMON, with no extra data.
 */
package scope;

public enum ClassScope
    {
        SUPERTYPE,
        COMMON
    }
