/*
 * Measures how many bytes a Go struct's declared field order wastes on padding by comparing its
 * size with the size under a reordered field order. analyze returns null for structs with at most
 * one field, for structs carrying a structs.HostLayout marker (directly or through named types
 * that resolve to it), for structs whose fields cannot be described, and when the declared size is
 * not positive or no order is found. Otherwise it sizes both descriptor lists with the given
 * GoGcSizes and packages the difference. The marker check recurses through type specs with a
 * shared visited set.
 */
package com.selradex.inspections.structlayout

import com.selradex.inspections.structlayout.gosrc.GoGcSizes
import com.selradex.inspections.structlayout.gosrc.GoOptimalFieldOrder
import com.selradex.psi.GoStructType
import com.selradex.psi.GoType
import com.selradex.psi.GoTypeSpec
import com.selradex.psi.impl.GoTypeUtil
import com.selradex.util.GoStdlibUtil
import com.intellij.psi.PsiElement

object GoStructLayoutAnalyzer {
    data class AnalysisResult(
        val currentSize: Long,
        val optimalSize: Long,
        val wastedBytes: Long,
        val wastedPercent: Double,
        val optimalOrder: List<Int>?,
        val fieldDescriptors: List<GoTypeDescriptor>,
        val fieldNames: List<String>,
    ) {
        /**
         * True only when a reorder exists and it saves at least one byte; a struct already in the
         * best order has wastedBytes of zero.
         */
        val canOptimize: Boolean
            get() = optimalOrder != null && wastedBytes > 0
    }

    fun analyze(structType: GoStructType, sizes: GoGcSizes, context: PsiElement?): AnalysisResult? {
        val fieldDeclarations = structType.fieldDeclarationList
        if (fieldDeclarations.size <= 1) {
            return null
        }
        // A field typed as structs.HostLayout asks Go to keep the host platform's layout, so such
        // structs are never suggested for reordering.
        if (hasHostLayout(structType, context)) {
            return null
        }
        val descriptors =
            GoTypeDescriptorFactory.describeStructFields(fieldDeclarations, context) ?: return null
        if (descriptors.size <= 1) {
            return null
        }

        // Names come from the flattened fields, so a declaration such as `a, b int32` adds two
        // entries rather than one.
        val names = flattenStructFields(fieldDeclarations).map { it.name }
        val currentSize = sizes.sizeof(GoTypeDescriptor.Struct(descriptors))
        // A non-positive size is rejected here, which also keeps the percentage division below
        // from dividing by zero.
        if (currentSize <= 0L) {
            return null
        }

        // optimalOrder holds indices into descriptors; the list at position i is the index of the
        // field that would go i-th.
        val optimalOrder = GoOptimalFieldOrder.optimalOrder(descriptors, sizes) ?: return null
        val optimalDescriptors = optimalOrder.map { descriptors[it] }
        val optimalSize = sizes.sizeof(GoTypeDescriptor.Struct(optimalDescriptors))

        val wasted = currentSize - optimalSize
        // Example: declared size 24 and optimal size 16 give 8 wasted bytes, about 33.3 percent.
        val wastedPercent = wasted.toDouble() / currentSize.toDouble() * 100

        return AnalysisResult(
            currentSize = currentSize,
            optimalSize = optimalSize,
            wastedBytes = wasted,
            wastedPercent = wastedPercent,
            optimalOrder = optimalOrder,
            fieldDescriptors = descriptors,
            fieldNames = names
        )
    }

    private fun hasHostLayout(structType: GoStructType, context: PsiElement?): Boolean =
        structType.fieldDeclarationList.any { fieldDecl ->
            val type = fieldDecl.type ?: fieldDecl.anonymousFieldDefinition?.type
            type != null && isHostLayoutMarkerType(type, context)
        }

    private fun isHostLayoutMarkerType(
        type: GoType,
        context: PsiElement?,
        visitedSpecs: MutableSet<GoTypeSpec> = mutableSetOf(),
    ): Boolean {
        if (GoStdlibUtil.isStdLibType(type, context, "structs", "HostLayout", false)) {
            return true
        }
        val spec = GoTypeUtil.findTypeSpec(type, context, false) ?: return false
        // add returns false for a spec already seen, which ends loops through type definitions
        // that refer back to themselves.
        if (!visitedSpecs.add(spec)) {
            return false
        }
        val underlyingType = spec.specType.type ?: return false
        return isHostLayoutMarkerType(underlyingType, context, visitedSpecs)
    }
}
