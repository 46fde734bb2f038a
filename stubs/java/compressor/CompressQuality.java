/*
 * Stand-in (see Compressor): the compression levels.
 */
package compressor;

public enum CompressQuality {
    LOW,
    MEDIUM,
    HIGH
}
