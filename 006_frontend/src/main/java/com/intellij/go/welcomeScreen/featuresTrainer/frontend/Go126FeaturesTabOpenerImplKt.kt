/*
 * Private constants for the local page's host and URL scheme, plus a theme placeholder token.
 */
@file:JvmName("Go126FeaturesTabOpenerImplKt")

package com.intellij.go.welcomeScreen.featuresTrainer.frontend

private const val LOCALHOST = "localhost"

private const val GO_FEATURES_SCHEME = "go-features"

private const val THEME_PLACEHOLDER = "\$__VISION_PAGE_SETTINGS_THEME__\$"
