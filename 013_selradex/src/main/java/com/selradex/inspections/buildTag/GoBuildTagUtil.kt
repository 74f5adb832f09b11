package com.selradex.inspections.buildTag

import com.intellij.lang.LighterASTNode
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Ref
import com.intellij.psi.PsiComment
import com.intellij.psi.impl.PsiElementBase
import com.intellij.psi.tree.IElementType
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.diff.FlyweightCapableTreeStructure
import com.selradex.inspections.buildTag.impl.GoBuildElementImpl
import com.selradex.util.GoBuildMatcher.MatchingReason
import com.selradex.util.GoBuildMatcher.MatchingResult
import java.util.function.Function
import java.util.function.Predicate

/**
 * Parses and evaluates build constraint expressions: the text of a `//go:build` line (`linux && (amd64 || arm64)`)
 * and converts them to `// +build` lines.
 */
object GoBuildTagUtil {
  private const val GO_BUILD_PREFIX = "//go:build"

  @JvmField val ROOT = IElementType("GO_BUILD_ROOT")
  @JvmField val OR_EXPR = IElementType("GO_BUILD_OR_EXPR")
  @JvmField val AND_EXPR = IElementType("GO_BUILD_AND_EXPR")
  @JvmField val NOT_EXPR = IElementType("GO_BUILD_NOT_EXPR")
  @JvmField val PAR_EXPR = IElementType("GO_BUILD_PAR_EXPR")
  @JvmField val TAG = IElementType("GO_BUILD_TAG")
  @JvmField val ERROR = IElementType("GO_BUILD_ERROR")

  /** A node of a parsed expression: its kind, range in the text and operand nodes. */
  private class Node(private val type: IElementType, val start: Int, val end: Int, val children: List<Node>) : LighterASTNode {
    var parent: Node? = null

    init {
      children.forEach { it.parent = this }
    }

    override fun getTokenType(): IElementType = type
    override fun getStartOffset(): Int = start
    override fun getEndOffset(): Int = end
    fun hasError(): Boolean = type == ERROR || children.any { it.hasError() }
  }

  private class Tree(private val root: Node) : FlyweightCapableTreeStructure<LighterASTNode> {
    override fun getRoot(): LighterASTNode = root
    override fun getParent(node: LighterASTNode): LighterASTNode? = (node as Node).parent
    override fun getChildren(parent: LighterASTNode, into: Ref<Array<LighterASTNode>>): Int {
      val children = (parent as Node).children
      into.set(children.toTypedArray())
      return children.size
    }
    override fun getStartOffset(node: LighterASTNode): Int = node.startOffset
    override fun getEndOffset(node: LighterASTNode): Int = node.endOffset
  }

  /** Recursive descent over `||`, `&&`, `!`, parentheses and tags; what it cannot read becomes an error node. */
  private class Parser(val text: CharSequence) {
    var pos = 0

    fun parseRoot(): Node {
      val top = ArrayList<Node>()
      skipSpaces()
      while (pos < text.length) {
        val before = pos
        top.add(parseOr())
        skipSpaces()
        if (pos == before) {
          // a token no expression starts with
          top.add(Node(ERROR, pos, pos + 1, emptyList()))
          pos++
          skipSpaces()
        }
      }
      return Node(ROOT, 0, text.length, top)
    }

    private fun parseOr(): Node = parseBinary("||", OR_EXPR) { parseAnd() }

    private fun parseAnd(): Node = parseBinary("&&", AND_EXPR) { parseNot() }

    private fun parseBinary(op: String, type: IElementType, operand: () -> Node): Node {
      val start = pos
      val operands = arrayListOf(operand())
      while (true) {
        skipSpaces()
        if (!text.startsWith(op, pos)) break
        pos += op.length
        skipSpaces()
        operands.add(operand())
      }
      return if (operands.size == 1) operands[0] else Node(type, start, operands.last().end, operands)
    }

    private fun parseNot(): Node {
      skipSpaces()
      val start = pos
      if (pos < text.length && text[pos] == '!') {
        pos++
        skipSpaces()
        val operand = parseNot()
        return Node(NOT_EXPR, start, operand.end, listOf(operand))
      }
      if (pos < text.length && text[pos] == '(') {
        pos++
        skipSpaces()
        val inner = parseOr()
        skipSpaces()
        if (pos < text.length && text[pos] == ')') {
          pos++
          return Node(PAR_EXPR, start, pos, listOf(inner))
        }
        return Node(PAR_EXPR, start, pos, listOf(inner, Node(ERROR, pos, pos, emptyList())))
      }
      while (pos < text.length && isTagChar(text[pos])) pos++
      return Node(if (pos > start) TAG else ERROR, start, pos, emptyList())
    }

    private fun skipSpaces() {
      while (pos < text.length && (text[pos] == ' ' || text[pos] == '\t')) pos++
    }

    private fun isTagChar(c: Char): Boolean = c.isLetterOrDigit() || c == '_' || c == '.'
  }

  /** The expression tree of [text]: a root whose children are the top-level expressions (one when well-formed). */
  @JvmStatic
  fun parseGoBuildElement(text: CharSequence): FlyweightCapableTreeStructure<LighterASTNode> = Tree(Parser(text).parseRoot())

  /** The expression of [text] as PSI; null unless it is one well-formed expression. */
  @JvmStatic
  fun parseGoBuildElement(project: Project?, text: CharSequence): GoBuildElement? {
    val root = Parser(text).parseRoot()
    val expression = root.children.singleOrNull()?.takeIf { !it.hasError() } ?: return null
    val file = GoBuildElementImpl.File(project, text.toString())
    val element = toPsi(expression, text)
    file.add(*listOfNotNull(GoBuildElementImpl.Token(text.substring(0, expression.start)).takeIf { expression.start > 0 },
                             element,
                             GoBuildElementImpl.Token(text.substring(expression.end)).takeIf { expression.end < text.length })
      .toTypedArray())
    return element as GoBuildElement
  }

  /** The expression of a `//go:build` comment; null when it is no such comment or the expression is malformed. */
  @JvmStatic
  fun parseGoBuildElement(comment: PsiComment): GoBuildElement? {
    val text = comment.text
    if (!text.startsWith(GO_BUILD_PREFIX)) return null
    return parseGoBuildElement(comment.project, text.substring(GO_BUILD_PREFIX.length).trim())
  }

  private fun toPsi(node: Node, text: CharSequence): PsiElementBase {
    val element = when (node.tokenType) {
      TAG -> return GoBuildElementImpl.Tag(text.substring(node.start, node.end))
      OR_EXPR -> GoBuildElementImpl.Or()
      AND_EXPR -> GoBuildElementImpl.And()
      NOT_EXPR -> GoBuildElementImpl.Not()
      else -> GoBuildElementImpl.Par()
    }
    var offset = node.start
    for (child in node.children) {
      if (child.start > offset) element.add(GoBuildElementImpl.Token(text.substring(offset, child.start)))
      element.add(toPsi(child, text))
      offset = child.end
    }
    if (node.end > offset) element.add(GoBuildElementImpl.Token(text.substring(offset, node.end)))
    return element
  }

  /** The operand nodes of [node] in [tree] that satisfy [condition]. */
  @JvmStatic
  fun getChildren(tree: FlyweightCapableTreeStructure<LighterASTNode>,
                  node: LighterASTNode,
                  condition: Predicate<LighterASTNode>): List<LighterASTNode> {
    val ref = Ref<Array<LighterASTNode>>()
    val count = tree.getChildren(node, ref)
    return (0 until count).map { ref.get()[it] }.filter { condition.test(it) }
  }

  /**
   * Evaluates the expression [node] of [text]: each tag through [tagResult], `&&`/`||` as in
   * [MatchingResult.and]/[MatchingResult.or], `!` inverting; a malformed part is a syntax mismatch.
   */
  @JvmStatic
  fun eval(text: CharSequence,
           tree: FlyweightCapableTreeStructure<LighterASTNode>,
           node: LighterASTNode,
           tagResult: Function<String, MatchingResult>): MatchingResult {
    val children = getChildren(tree, node) { true }
    return when (node.tokenType) {
      TAG -> tagResult.apply(text.substring(node.startOffset, node.endOffset))
      AND_EXPR -> MatchingResult.and(children) { eval(text, tree, it, tagResult) }
      OR_EXPR -> MatchingResult.or(children) { eval(text, tree, it, tagResult) }
      NOT_EXPR -> children.singleOrNull()?.let { eval(text, tree, it, tagResult).invert() } ?: MatchingResult.mismatch(MatchingReason.SYNTAX)
      PAR_EXPR -> children.singleOrNull()?.let { eval(text, tree, it, tagResult) } ?: MatchingResult.mismatch(MatchingReason.SYNTAX)
      else -> MatchingResult.mismatch(MatchingReason.SYNTAX)
    }
  }

  /** A literal of the normal form: a tag, possibly negated. */
  private data class Literal(val tag: String, val negated: Boolean) {
    override fun toString(): String = if (negated) "!$tag" else tag
  }

  private sealed class Expr {
    data class Lit(val literal: Literal) : Expr()
    data class And(val operands: List<Expr>) : Expr()
    data class Or(val operands: List<Expr>) : Expr()
  }

  /** The expression with negations pushed down to the tags (De Morgan) and parentheses dropped. */
  private fun normalize(element: GoBuildElement, negated: Boolean): Expr? {
    val operands = PsiTreeUtil.getChildrenOfTypeAsList(element, GoBuildElement::class.java)
    return when (element) {
      is GoBuildTagElement -> Expr.Lit(Literal(element.text, negated))
      is GoBuildNotElement -> operands.singleOrNull()?.let { normalize(it, !negated) }
      is GoBuildParElement -> operands.singleOrNull()?.let { normalize(it, negated) }
      is GoBuildAndElement, is GoBuildOrElement -> {
        val normalized = operands.map { normalize(it, negated) ?: return null }
        if ((element is GoBuildAndElement) != negated) Expr.And(normalized) else Expr.Or(normalized)
      }
      else -> null
    }
  }

  private fun Expr.andTerms(): List<Expr> = if (this is Expr.And) operands.flatMap { it.andTerms() } else listOf(this)
  private fun Expr.orTerms(): List<Expr> = if (this is Expr.Or) operands.flatMap { it.orTerms() } else listOf(this)

  /**
   * The `// +build` lines equivalent to [goBuild], as go/build/constraint's PlusBuildLines writes them: the
   * top-level `&&` operands become lines, their `||` operands space-separated options, and those `&&`-ed
   * (possibly negated) tags joined by commas. Empty when [goBuild] is null or nests deeper than that.
   */
  @JvmStatic
  fun getPlusBuildConstraintsForGoBuildDirective(goBuild: GoBuildElement?): List<String> {
    val expr = goBuild?.let { normalize(it, false) } ?: return emptyList()
    val lines = ArrayList<String>()
    for (line in expr.andTerms()) {
      val options = ArrayList<String>()
      for (option in line.orTerms()) {
        val literals = option.andTerms().map { (it as? Expr.Lit)?.literal ?: return emptyList() }
        options.add(literals.joinToString(","))
      }
      lines.add("// +build " + options.joinToString(" "))
    }
    return lines
  }
}
