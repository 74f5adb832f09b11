package com.selradex.project;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.util.ThreeState;

/** Lets other plugins say whether the GOPATH sources of a project are indexed: NO turns them off. */
public interface GoRootsProvider {
  ExtensionPointName<GoRootsProvider> EP_NAME = ExtensionPointName.create("com.selradex.rootsProvider");

  ThreeState indexGoPathSources(Project project);
}
