// Stand-in for the Node.js interpreter and package infrastructure: only the members this project calls.
package com.intellij.javascript.nodejs.util;

import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Which packages (by name) a package chooser looks for. */
public class NodePackageDescriptor {
  private final List<String> myPackageNames;

  public NodePackageDescriptor(String... packageNames) {
    myPackageNames = Arrays.asList(packageNames);
  }

  public List<String> getPackageNames() {
    return myPackageNames;
  }

  /**
   * The packages of these names in node_modules of the project folder (or of the context folder); with an interpreter, also in
   * the global node_modules beside it.
   */
  public List<NodePackage> listAvailable(Project project, NodeJsInterpreter interpreter, VirtualFile contextFileOrDirectory,
                                         boolean directDependenciesInsideProject) {
    List<NodePackage> result = new ArrayList<>();
    List<File> roots = new ArrayList<>();
    String base = contextFileOrDirectory != null ? contextFileOrDirectory.getPath() : project.getBasePath();
    if (base != null) roots.add(new File(base, "node_modules"));
    if (interpreter != null) {
      File bin = new File(interpreter.getInterpreterSystemDependentPath()).getParentFile();
      if (bin != null && bin.getParentFile() != null) roots.add(new File(bin.getParentFile(), "lib/node_modules"));
    }
    for (File root : roots) {
      for (String name : myPackageNames) {
        File dir = new File(root, name);
        if (new File(dir, "package.json").isFile()) result.add(createPackage(dir.getPath()));
      }
    }
    return result;
  }

  public NodePackage createPackage(String path) {
    return new NodePackage(path);
  }

  public NodePackage findFirstDirectDependencyPackage(Project project, NodeJsInterpreter interpreter, VirtualFile contextFileOrDirectory) {
    List<NodePackage> packages = listAvailable(project, interpreter, contextFileOrDirectory, true);
    return packages.isEmpty() ? createPackage("") : packages.get(0);
  }
}
