// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.workspaceModel.core.fileIndex.impl

import com.intellij.workspaceModel.core.fileIndex.WorkspaceFileSetData

/** Marks a file set as source roots of a module or library. */
interface ModuleOrLibrarySourceRootData : WorkspaceFileSetData
