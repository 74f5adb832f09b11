// Stand-in for the host IDE platform: only the members this project calls.
@file:JvmName("TargetsKt")

package com.intellij.execution.target

import com.intellij.openapi.project.Project

/** The target the profile runs on; null for the local machine (the stand-in host knows no project default target). */
fun TargetEnvironmentAwareRunProfile.getEffectiveTargetName(project: Project): String? = defaultTargetName
