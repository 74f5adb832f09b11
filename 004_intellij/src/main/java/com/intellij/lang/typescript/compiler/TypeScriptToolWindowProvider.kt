package com.intellij.lang.typescript.compiler

import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope

/** The TypeScript tool window's project-wide state: the scope its tabs run their work in. */
@Service(Service.Level.PROJECT)
class TypeScriptToolWindowProvider(private val project: Project, val cs: CoroutineScope)
