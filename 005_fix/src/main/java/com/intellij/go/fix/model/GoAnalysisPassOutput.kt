/*
 * Holds analysis results keyed by package name and offers two transforms over them.
 * flattenPackages merges all packages into one package output, joining the lists of passes that
 * share a name in package order. withMappedFileNames rebuilds the whole tree of new objects with
 * each file name passed through a mapper and every other field carried across. Empty input gives
 * EMPTY or the receiver itself.
 */
package com.intellij.go.fix.model

import java.util.LinkedHashMap

data class GoAnalysisPassOutput(val packages: Map<String, GoAnalysisPackageOutput>) {
    companion object {
        val EMPTY = GoAnalysisPassOutput(emptyMap())
    }

    /**
     * For packages p1 {vet: [a]} and p2 {vet: [b], nilness: [c]}, the result is {vet: [a, b],
     * nilness: [c]}.
     */
    internal fun flattenPackages(): GoAnalysisPackageOutput {
        // Insertion order keeps passes in the order they first appear across packages.
        val passes = LinkedHashMap<String, List<GoAnalysisDiagnostic>>()
        for (packageOutput in packages.values) {
            for ((passName, diagnostics) in packageOutput.passes) {
                passes[passName] = (passes[passName].orEmpty()) + diagnostics
            }
        }
        return if (passes.isEmpty()) GoAnalysisPackageOutput.EMPTY else GoAnalysisPackageOutput(passes)
    }
}

/**
 * Only package values are rebuilt; package names are kept as keys unchanged.
 */
internal fun GoAnalysisPassOutput.withMappedFileNames(mapper: (String) -> String): GoAnalysisPassOutput {
  if (packages.isEmpty()) return this
  return GoAnalysisPassOutput(
    packages = packages.mapValues { (_, packageOutput) ->
      packageOutput.withMappedFileNames(mapper)
    }
  )
}

private fun GoAnalysisPackageOutput.withMappedFileNames(mapper: (String) -> String): GoAnalysisPackageOutput {
  if (passes.isEmpty()) return this
  return GoAnalysisPackageOutput(
    passes = passes.mapValues { (_, passResult) ->
      passResult.map { diagnostic -> diagnostic.withMappedFileNames(mapper) }
    }
  )
}

/**
 * A new diagnostic is built rather than setting the receiver's mutable fields, so the input output
 * tree keeps its original names.
 */
private fun GoAnalysisDiagnostic.withMappedFileNames(mapper: (String) -> String): GoAnalysisDiagnostic =
  GoAnalysisDiagnostic().also {
    it.category = category
    it.position = position?.withMappedFileName(mapper)
    it.end = end?.withMappedFileName(mapper)
    it.message = message
    it.suggestedFixes = suggestedFixes.map { fix -> fix.withMappedFileNames(mapper) }
    it.related = related.map { info -> info.withMappedFileNames(mapper) }
  }

private fun GoAnalysisSuggestedFix.withMappedFileNames(mapper: (String) -> String): GoAnalysisSuggestedFix =
  GoAnalysisSuggestedFix().also {
    it.message = message
    it.edits = edits.map { edit -> edit.withMappedFileNames(mapper) }
  }

/**
 * Only the file name goes through the mapper; start, end and the new text are copied as they are.
 */
private fun GoAnalysisTextEdit.withMappedFileNames(mapper: (String) -> String): GoAnalysisTextEdit =
  GoAnalysisTextEdit().also {
    it.filename = mapper(filename)
    it.start = start
    it.end = end
    it.new = new
  }

private fun GoAnalysisRelatedInformation.withMappedFileNames(mapper: (String) -> String): GoAnalysisRelatedInformation =
  GoAnalysisRelatedInformation().also {
    it.position = position?.withMappedFileName(mapper)
    it.end = this.end?.withMappedFileName(mapper)
    it.message = message
  }

/**
 * Only fileName changes in the copy; the other GoPosition fields keep their values.
 */
private fun GoPosition.withMappedFileName(mapper: (String) -> String): GoPosition =
  copy(fileName = mapper(fileName))
