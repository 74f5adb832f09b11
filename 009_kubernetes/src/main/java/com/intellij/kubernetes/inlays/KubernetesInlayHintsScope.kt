package com.intellij.kubernetes.inlays

import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope

/** The scope the inlay providers' update loops run in; it ends with the project. */
@Service(Service.Level.PROJECT)
class KubernetesInlayHintsService(private val project: Project, val coroutineScope: CoroutineScope)
