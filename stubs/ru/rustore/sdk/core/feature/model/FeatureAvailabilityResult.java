/*
 * Stand-in for RuStore SDK's FeatureAvailabilityResult (ru.rustore.sdk.core.feature.model), the
 * answer of an availability check. The RuStore SDK is not served as a package; the caller only
 * receives it, so it carries nothing.
 */
package ru.rustore.sdk.core.feature.model;

public class FeatureAvailabilityResult {
}
