/*
 * Supplies the feature switches by returning the shared FeaturesManager instance.
 */
package app.features;

import com.solvidor.timetocall.features.FeaturesManager;

import app.chat.OverridableLoader;

public class FeaturesProvider extends OverridableLoader<Features> {
    public Features getFeatures() {
        return FeaturesManager.INSTANCE;
    }
}
