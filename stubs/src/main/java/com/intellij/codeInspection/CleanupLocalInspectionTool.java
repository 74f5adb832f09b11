// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInspection;

/** Marks an inspection whose fixes are safe to apply in code cleanup. */
public interface CleanupLocalInspectionTool {
}
