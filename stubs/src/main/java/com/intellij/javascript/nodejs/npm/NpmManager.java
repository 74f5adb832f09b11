// Stand-in for the Node.js interpreter and package infrastructure: only the members this project calls.
package com.intellij.javascript.nodejs.npm;

import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.javascript.nodejs.util.NodePackage;
import com.intellij.javascript.nodejs.util.NodePackageRef;
import com.intellij.openapi.project.Project;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The project's package manager: npm unless set otherwise; its package lies in the node_modules beside the interpreter. */
public final class NpmManager {
  private static final Map<Project, NpmManager> ourManagers = new ConcurrentHashMap<>();
  private volatile NodePackageRef myPackageRef = NodePackageRef.create("npm");

  public static NpmManager getInstance(Project project) {
    return ourManagers.computeIfAbsent(project, p -> new NpmManager());
  }

  public NodePackageRef getPackageRef() {
    return myPackageRef;
  }

  public void setPackageRef(NodePackageRef packageRef) {
    myPackageRef = packageRef;
  }

  /** The package manager's package for [interpreter], or null when it is not installed there. */
  public NodePackage getPackage(NodeJsInterpreter interpreter) {
    NodePackage constant = myPackageRef.getConstantPackage();
    if (constant != null) return constant;
    if (interpreter == null) return null;
    File bin = new File(interpreter.getInterpreterSystemDependentPath()).getParentFile();
    if (bin == null || bin.getParentFile() == null) return null;
    for (File dir : new File[]{new File(bin.getParentFile(), "lib/node_modules/" + myPackageRef.getIdentifier()),
                               new File(bin, "node_modules/" + myPackageRef.getIdentifier())}) {
      if (new File(dir, "package.json").isFile()) return new NodePackage(dir.getPath());
    }
    return null;
  }
}
