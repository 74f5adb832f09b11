package com.intellij.kubernetes.model

import com.intellij.ui.JBColor

/**
 * Color to indicate a lookup item for an object found in the cluster.
 */
val inClusterObjectIndication = JBColor(1603059711, 1603059711)
