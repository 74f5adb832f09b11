package com.intellij.kubernetes.view.vfs

import com.intellij.testFramework.LightVirtualFile
import org.jetbrains.yaml.YAMLFileType

/** The YAML of a resource read from a cluster, held in memory. */
open class KubernetesVirtualFile(name: String, content: CharSequence) : LightVirtualFile(name, YAMLFileType.YML, content)

/** A file name with the characters file systems refuse replaced by '_'. */
fun sanitizeFileName(name: String): String = name.replace(Regex("[\\\\/:*?\"<>|\\s]"), "_")
