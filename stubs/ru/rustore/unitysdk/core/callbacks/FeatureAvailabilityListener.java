/*
 * Stand-in for RuStore's Unity SDK listener (ru.rustore.unitysdk.core.callbacks.FeatureAvailabilityListener)
 * that answers whether purchases are available. The RuStore SDK is not served as a package.
 */
package ru.rustore.unitysdk.core.callbacks;

import ru.rustore.sdk.core.feature.model.FeatureAvailabilityResult;

public interface FeatureAvailabilityListener {
    void OnSuccess(FeatureAvailabilityResult result);

    void OnFailure(Throwable throwable);
}
