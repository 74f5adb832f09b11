// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.vfs;

import java.util.HashSet;

/** A set of virtual files. */
public class VirtualFileSet extends HashSet<VirtualFile> {
}
