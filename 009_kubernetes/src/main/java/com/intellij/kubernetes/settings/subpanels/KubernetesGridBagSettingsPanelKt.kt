/*
 * Helpers that place components in a GridBagLayout container through a shared GridBag cursor.
 * Every helper starts a new line and moves past its first cell before placing anything. Labelled
 * rows put the label there with a right gap and let the field fill the remaining width. Create the
 * cursor with createGridBag for west anchoring, and reuse one cursor per container so rows keep
 * advancing.
 */
@file:JvmName("KubernetesGridBagSettingsPanelKt")

package com.intellij.kubernetes.settings.subpanels

import com.intellij.ui.components.JBLabel
import com.intellij.util.ui.GridBag
import com.intellij.util.ui.JBUI
import java.awt.Component
import java.awt.Container
import java.awt.GridBagConstraints

fun createGridBag(): GridBag = GridBag().setDefaultAnchor(GridBagConstraints.WEST)

fun Container.coverLineLargeVGap(component: Component, gridBag: GridBag) {
  // Spans the rest of the line with a 12-pixel top gap, which separates groups of rows.
  add(component, gridBag.nextLine().next().coverLine().insets(JBUI.insetsTop(12)))
}

fun Container.coverLineDefaultVGap(component: Component, gridBag: GridBag) {
  add(component, gridBag.nextLine().next().coverLine().insets(JBUI.insetsTop(4)))
}

fun Container.addToFieldColumnDefaultVGap(component: Component, gridBag: GridBag) {
  // Skips the label cell, so the component lines up under fields added by the labelled add.
  add(component, gridBag.nextLine().next().next().insets(JBUI.insetsTop(4)))
}

fun Container.add(labelText: String, component: Component, gridBag: GridBag) =
  add(
    JBLabel(labelText).also { it.labelFor = component },
    component, gridBag)

fun Container.add(componentLabel: Component, component: Component, gridBag: GridBag) {
  add(componentLabel, gridBag.nextLine().next().insets(JBUI.insetsRight(10)))
  // weightx 1.0 gives this cell the extra horizontal space, so the field stretches while the label
  // keeps its size.
  add(component, gridBag.next().fillCellHorizontally().weightx(1.0))
}
