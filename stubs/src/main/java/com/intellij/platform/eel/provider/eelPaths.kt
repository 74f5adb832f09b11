// Stand-in for the host IDE platform: only the members this project calls.
@file:JvmName("EelPathsKt")

package com.intellij.platform.eel.provider

import com.intellij.openapi.project.Project
import com.intellij.platform.eel.EelDescriptor
import com.intellij.platform.eel.path.EelPath
import java.nio.file.Path

fun Path.asEelPath(): EelPath = EelPath.parse(toAbsolutePath().toString(), LocalEelDescriptor)

fun Path.asEelPath(descriptor: EelDescriptor): EelPath = EelPath.parse(toAbsolutePath().toString(), descriptor)

fun EelPath.asNioPath(): Path = Path.of(toString())

/** The environment a project's files live in: the local machine. */
fun Project.getEelDescriptor(): EelDescriptor = LocalEelDescriptor
