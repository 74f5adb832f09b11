// Stand-in for the host IDE platform: only the members this project calls.
@file:JvmName("InspectionProfileKt")

package com.intellij.codeInspection.ex

import com.intellij.openapi.project.Project

/** A profile holding exactly [wrappers], all enabled. */
fun createSimple(name: String, project: Project, wrappers: List<InspectionToolWrapper<*, *>>): InspectionProfileImpl =
  InspectionProfileImpl(name, wrappers)
