/*
 * Stand-in (see compressor.Compressor): the compression settings, kept as given.
 */
package compressorconfig;

import compressor.CompressQuality;

public class CompressConfig {
    public CompressConfig(CompressQuality quality, boolean isMinBitrateCheckEnabled, boolean keepOriginalResolution,
                          Double videoHeight, Double videoWidth, Integer videoBitrate) {
    }
}
