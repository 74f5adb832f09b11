// Stand-in for the Node.js interpreter and package infrastructure: only the members this project calls.
package com.intellij.javascript.nodejs.util;

import com.intellij.javascript.nodejs.PackageJsonData;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.PathUtil;
import com.intellij.util.text.SemVer;

import java.nio.file.Path;
import java.util.Objects;

/** A Node.js package folder; its name and version come from its package.json. */
public class NodePackage {
  private final String mySystemIndependentPath;

  public NodePackage(String path) {
    mySystemIndependentPath = PathUtil.toSystemIndependentName(path);
  }

  public NodePackage(Path path) {
    this(path.toString());
  }

  public String getSystemIndependentPath() {
    return mySystemIndependentPath;
  }

  public String getSystemDependentPath() {
    return mySystemIndependentPath.replace('/', java.io.File.separatorChar);
  }

  public String getPresentablePath() {
    return getSystemDependentPath();
  }

  public boolean isBundled() {
    return false;
  }

  /** The name in package.json, else the folder name. */
  public String getName() {
    PackageJsonData data = getPackageJsonData();
    String name = data != null ? data.getName() : null;
    return name != null ? name : mySystemIndependentPath.substring(mySystemIndependentPath.lastIndexOf('/') + 1);
  }

  public SemVer getVersion() {
    PackageJsonData data = getPackageJsonData();
    return data != null ? data.getVersion() : null;
  }

  /** A package is valid when its folder holds a package.json. */
  public boolean isValid(Project project, NodeJsInterpreter interpreter) {
    return findPackageJson() != null;
  }

  private VirtualFile findPackageJson() {
    if (mySystemIndependentPath.isEmpty()) return null;
    return LocalFileSystem.getInstance().findFileByPath(mySystemIndependentPath + "/package.json");
  }

  private PackageJsonData getPackageJsonData() {
    VirtualFile packageJson = findPackageJson();
    return packageJson != null ? PackageJsonData.getOrCreate(packageJson) : null;
  }

  @Override
  public boolean equals(Object o) {
    return this == o || o != null && getClass() == o.getClass() && mySystemIndependentPath.equals(((NodePackage)o).mySystemIndependentPath);
  }

  @Override
  public int hashCode() {
    return Objects.hash(mySystemIndependentPath);
  }

  @Override
  public String toString() {
    return mySystemIndependentPath;
  }
}
