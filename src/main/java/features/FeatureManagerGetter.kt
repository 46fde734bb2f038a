package features

import com.solvidor.timetocall.features.FeaturesManager
import javax.inject.Inject

/**
 * Hands screens the account's feature manager through injection.
 */
class FeatureManagerGetter @Inject constructor() {
    fun getFeatureManager(): FeaturesManager = FeaturesManager
}
