// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ide.hierarchy;

/** A hierarchy view. */
public interface HierarchyBrowser {
}
