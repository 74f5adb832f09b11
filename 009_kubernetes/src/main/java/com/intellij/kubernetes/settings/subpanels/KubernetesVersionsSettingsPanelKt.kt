/*
 * Defines the combo label for the latest API version: the localized text wrapped in angle
 * brackets, so "X" becomes "<X>".
 */
@file:JvmName("KubernetesVersionsSettingsPanelKt")

package com.intellij.kubernetes.settings.subpanels

import com.intellij.kubernetes.i18n.KubernetesBundle

internal val LATEST_API_VERSION_ITEM = "<${KubernetesBundle.message("KubernetesSettings.latersApiVersion.item")}>"
