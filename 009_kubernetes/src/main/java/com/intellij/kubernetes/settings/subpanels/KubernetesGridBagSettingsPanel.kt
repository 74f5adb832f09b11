/*
 * Base settings subpanel whose content is laid out by GridBagLayout.
 */
package com.intellij.kubernetes.settings.subpanels

import java.awt.GridBagLayout

abstract class KubernetesGridBagSettingsPanel : KubernetesSettingsPanel(GridBagLayout())
