package com.intellij.go.performance.escapeAnalysis.editor.highlighting

import com.intellij.go.performance.escapeAnalysis.events.GoEscapeAnalysisEventType
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ex.MarkupModelEx
import com.intellij.openapi.editor.ex.util.EditorUtil
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Key
import java.awt.Color

val ESCAPE_HIGHLIGHT_KEY: Key<Boolean> = Key.create("GO_ESCAPE_ANALYSIS_HIGHLIGHT")

val ESCAPE_DETAIL_KEY: Key<String> = Key.create("GO_ESCAPE_ANALYSIS_DETAIL")

val ESCAPE_CATEGORIES_KEY: Key<List<GoEscapeAnalysisEventType>> = Key.create("GO_ESCAPE_ANALYSIS_CATEGORIES")

val ESCAPE_ORIGINAL_COLOR_KEY: Key<Color> = Key.create("GO_ESCAPE_ANALYSIS_ORIGINAL_COLOR")

val ESCAPE_HOVER_COLOR_KEY: Key<Color> = Key.create("GO_ESCAPE_ANALYSIS_HOVER_COLOR")

internal val ESCAPE_PRE_HOVER_COLOR_KEY: Key<Color> = Key.create("GO_ESCAPE_ANALYSIS_PRE_HOVER_COLOR")

internal val HOVERED_HIGHLIGHTER_KEY: Key<RangeHighlighter> = Key.create("GO_ESCAPE_ANALYSIS_HOVERED")

private val CLICK_LISTENER_KEY: Key<Boolean> = Key.create("GO_ESCAPE_ANALYSIS_CLICK_LISTENER")

fun installMouseListeners(editor: Editor) {
    // The flag makes repeated calls on one editor a no-op, so each editor gets exactly one
    // listener pair.
    if (editor.getUserData(CLICK_LISTENER_KEY) == true) return
    editor.putUserData(CLICK_LISTENER_KEY, true)

    val listenerDisposable = Disposer.newDisposable("GoEscapeAnalysisMouseListener")
    // Ties the listeners' lifetime to the editor, so they are removed when the editor is disposed.
    EditorUtil.disposeWithEditor(editor, listenerDisposable)
    // One listener instance handles both clicks and mouse motion
    GoEscapeAnalysisMouseListener(listenerDisposable).let {
        editor.addEditorMouseListener(it)
        editor.addEditorMouseMotionListener(it)
    }
}

fun findHighlighterAtOffset(editor: Editor, offset: Int): RangeHighlighter? {
    val markupModel = editor.markupModel as? MarkupModelEx ?: return null
    var found: RangeHighlighter? = null

    // The query covers [offset, offset + 1), but the check below also accepts a highlighter ending
    // exactly at offset, so a caret just after a range still matches.
    markupModel.processRangeHighlightersOverlappingWith(offset, offset + 1) { h ->
        if (h.getUserData(ESCAPE_HIGHLIGHT_KEY) == true && offset in h.startOffset..h.endOffset) {
            found = h
            // Returning false stops the scan at the first escape highlighter; highlighters without
            // the flag are skipped.
            false
        }
        else {
            true
        }
    }

    return found
}
