// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.editor;

/** The strip left of an editor's text that shows line markers. */
public interface EditorGutter {
}
