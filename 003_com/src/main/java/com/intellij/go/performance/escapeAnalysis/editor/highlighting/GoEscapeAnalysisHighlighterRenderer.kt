/*
 * Paints a filled, antialiased rounded rectangle behind a range highlighter's text, working as
 * that highlighter's custom renderer. paint skips empty ranges, and computeShape places the
 * rectangle between the screen points of the start and end offsets at one line height, widened on
 * each side by computePadding. When the editor selection overlaps the range, adjustWithinSelection
 * cuts the selected part out of the shape. The fill colour is the mutable backgroundColor, read on
 * every paint, so assigning it and repainting recolours the shape.
 */
package com.intellij.go.performance.escapeAnalysis.editor.highlighting

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.markup.CustomHighlighterRenderer
import com.intellij.openapi.editor.markup.RangeHighlighter

import java.awt.Color
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.Point
import java.awt.RenderingHints
import java.awt.Shape
import java.awt.geom.Area
import java.awt.geom.Rectangle2D
import java.awt.geom.RoundRectangle2D
import kotlin.math.max
import kotlin.math.min

/**
 * Padding and corner arc are fractions of the line height: with a 20 px line, padding is 3 px and
 * the arc is 8 px.
 */
private const val PADDING_FACTOR = 0.15f
private const val ARC_FACTOR = 0.4f

/**
 * backgroundColor is a var because the hover logic swaps it in place on the renderer instance.
 */
internal class GoEscapeAnalysisHighlighterRenderer(
  var backgroundColor: Color
) : CustomHighlighterRenderer {

  override fun paint(
    editor: Editor,
    highlighter: RangeHighlighter,
    graphics: Graphics
  ) {
    val startOffset = highlighter.startOffset
    val endOffset = highlighter.endOffset
    // An empty or inverted range draws nothing.
    if (startOffset >= endOffset) {
      return
    }

    val shape = computeShape(editor, startOffset, endOffset)
    draw(graphics, shape)
  }

  private fun draw(graphics: Graphics, shape: Shape) {
    // The drawing works on a copy of the Graphics so the antialiasing hint and colour do not carry
    // over to the caller's context; the copy is disposed in finally even if fill throws.
    val graphics2D = graphics.create() as Graphics2D
    try {
      graphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)

      graphics2D.color = backgroundColor
      graphics2D.fill(shape)
    }
    finally {
      graphics2D.dispose()
    }
  }

  private fun computeShape(
    editor: Editor,
    startOffset: Int,
    endOffset: Int
  ): Shape {
    val startPoint = point(editor, startOffset)
    val endPoint = point(editor, endOffset)

    val padding = computePadding(editor, startOffset, endOffset)

    // The rectangle is one line height tall, starting at the top of the start offset's line. The
    // arc has a floor of 4 px, so an 8 px line gives 3.2, which is raised to 4.
    val shape = roundedRectangle(
      startPoint.x - padding,
      startPoint.y.toFloat(),
      endPoint.x - startPoint.x + padding * 2,
      editor.lineHeight.toFloat(),
      (editor.lineHeight * ARC_FACTOR).coerceAtLeast(4f)
    )
    return if (hasSelectionIntersectingRange(editor, startOffset, endOffset)) {
      adjustWithinSelection(shape, editor, startOffset, endOffset, padding)
    }
    else {
      shape
    }
  }

  private fun computePadding(
    editor: Editor,
    startOffset: Int,
    endOffset: Int
  ): Float {
    val doc = editor.document
    val text = doc.charsSequence
    val line = doc.getLineNumber(startOffset)
    val lineStart = doc.getLineStartOffset(line)
    val lineEnd = doc.getLineEndOffset(line)

    // Padding is added when the range is the only non-whitespace on its line, or when whitespace
    // or a document edge bounds it on both sides. For example, foo in "x := foo" gets padding,
    // while foo in "bar(foo)" gets none.
    val isWholeLineTrimmed = text.subSequence(lineStart, startOffset).all { it.isWhitespace() } &&
                             text.subSequence(endOffset, lineEnd).all { it.isWhitespace() }

    val hasSpaceBothSides = (startOffset == 0 || text[startOffset - 1].isWhitespace()) &&
                            (endOffset >= text.length || text[endOffset].isWhitespace())

    if (isWholeLineTrimmed || hasSpaceBothSides) {
      return editor.lineHeight * PADDING_FACTOR
    }
    return 0f
  }

  private fun hasSelectionIntersectingRange(
    editor: Editor,
    startOffset: Int,
    endOffset: Int
  ): Boolean {
    if (!editor.selectionModel.hasSelection()) {
      return false
    }

    // This is a half-open overlap test, so a selection 5..10 does not intersect a highlight
    // 10..15.
    return editor.selectionModel.selectionStart < endOffset && editor.selectionModel.selectionEnd > startOffset
  }

  /**
   * Adjust the shape to ensure it doesn't overlap with the selection.
   */
  private fun adjustWithinSelection(
    baseShape: RoundRectangle2D.Float,
    editor: Editor,
    startOffset: Int,
    endOffset: Int,
    padding: Float
  ): Shape {
    // The cut-out covers only the overlap of the selection and the highlight: a highlight 10..15
    // with a selection 12..20 is cut from the x of 12 to the x of 15.
    val selection = SelectionOffsets(editor)

    val startPoint = point(editor, max(selection.startOffset, startOffset))
    val endPoint = point(editor, min(selection.endOffset, endOffset))

    val area = Area(baseShape)

    // If padding is enabled and the selection reaches an edge of the highlight,
    // the cut-out is widened by the padding on that side.
    val leftPadding = if (padding > 0 && isOffsetSelected(selection, startOffset)) padding else 0f
    // A side is widened only when that edge of the highlight lies inside the selection. In the
    // example above only offset 15 is selected, so the right padding is removed while offsets
    // 10..12 and the left padding stay painted.
    val rightPadding = if (padding > 0 && isOffsetSelected(selection, endOffset)) padding else 0f

    val rectangle = rectangle(
      startPoint.x - leftPadding,
      baseShape.y,
      endPoint.x - startPoint.x + (leftPadding + rightPadding),
      baseShape.height
    )
    // Subtracting leaves an Area that can be empty when the selection covers the whole padded
    // shape.
    area.subtract(Area(rectangle))
    return area
  }

  private fun point(editor: Editor, offset: Int): Point {
    return editor.visualPositionToXY(editor.offsetToVisualPosition(offset))
  }

  private fun rectangle(
    x: Float,
    y: Float,
    width: Float,
    height: Float
  ): Rectangle2D.Float {
    return Rectangle2D.Float(x, y, width, height)
  }

  private fun roundedRectangle(
    x: Float,
    y: Float,
    width: Float,
    height: Float,
    arc: Float
  ): RoundRectangle2D.Float {
    return RoundRectangle2D.Float(x, y, width, height, arc, arc)
  }

  /**
   * Both ends are inclusive, so an offset equal to selectionEnd counts as selected.
   */
  private fun isOffsetSelected(selection: SelectionOffsets, offset: Int): Boolean {
    return selection.startOffset <= offset && selection.endOffset >= offset
  }
}
