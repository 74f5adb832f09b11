package com.intellij.go.fix.model

import java.util.LinkedHashMap

data class GoAnalysisPassOutput(val packages: Map<String, GoAnalysisPackageOutput>) {
    companion object {
        val EMPTY = GoAnalysisPassOutput(emptyMap())
    }

    /**
     * Merges all packages into one output, concatenating diagnostics of a pass in package
     * iteration order; returns the shared EMPTY when nothing is left.
     */
    internal fun flattenPackages(): GoAnalysisPackageOutput {
        val passes = LinkedHashMap<String, List<GoAnalysisDiagnostic>>()
        for (packageOutput in packages.values) {
            for ((passName, diagnostics) in packageOutput.passes) {
                passes[passName] = (passes[passName].orEmpty()) + diagnostics
            }
        }
        return if (passes.isEmpty()) GoAnalysisPackageOutput.EMPTY else GoAnalysisPackageOutput(passes)
    }
}
