/*
 * Immutable description of one virtual code: its id, owning file, snapshot and mappings, mappings
 * keyed by associated script, plus optional nested embedded codes and linked mappings.
 */
package com.intellij.lang.typescript.kolar

import com.intellij.lang.typescript.kolar.sourceMap.KolarMapping
import com.intellij.openapi.vfs.VirtualFile

class KolarVirtualCode(
  val id: String,
  val fsVirtualFile: VirtualFile,
  val snapshot: KolarScriptSnapshot,
  val mappings: List<KolarMapping<KolarCodeInformation>>,
  val associatedScriptMappings: Map<String, List<KolarMapping<KolarCodeInformation>>>,
  val embeddedCodes: List<KolarVirtualCode> = emptyList(),
  val linkedCodeMappings: List<KolarMapping<Any>> = emptyList(),
)
