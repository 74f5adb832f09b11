// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.editor.event;

public enum EditorMouseEventArea { EDITING_AREA, LINE_NUMBERS_AREA, LINE_MARKERS_AREA, ANNOTATIONS_AREA, FOLDING_OUTLINE_AREA }
