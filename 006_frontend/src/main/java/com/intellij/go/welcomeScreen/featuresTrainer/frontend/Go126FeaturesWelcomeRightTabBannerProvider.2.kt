package com.intellij.go.welcomeScreen.featuresTrainer.frontend

private const val GO_126_FEATURES_ONBOARDING_SHOULD_SHOW = "go.126.features.onboarding.should.show"

private const val GO_126_FEATURES_ONBOARDING_SHOWN_AT = "go.126.features.onboarding.shown.at"

/**
 * Thirty days in milliseconds: 30 * 24 * 60 * 60 * 1000 = 2,592,000,000, which needs the Long
 * suffix to avoid Int overflow.
 */
private const val GO_126_FEATURES_ONBOARDING_EXPIRATION = 30L * 24 * 60 * 60 * 1000
