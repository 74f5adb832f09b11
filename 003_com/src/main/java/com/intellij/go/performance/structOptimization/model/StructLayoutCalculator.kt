package com.intellij.go.performance.structOptimization.model

import com.selradex.inspections.structlayout.GoStructLayoutAnalyzer
import com.selradex.inspections.structlayout.GoTypeDescriptor
import com.selradex.inspections.structlayout.gosrc.GoGcSizes
import com.selradex.psi.GoStructType
import com.selradex.psi.GoTypeSpec
import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.util.PsiTreeUtil

/**
 * Калькулятор раскладки полей структуры.
 *
 * Проверку применимости и поиск оптимального порядка делегирует в [GoStructLayoutAnalyzer].
 *
 * @param sizes Размеры для целевой архитектуры
 */
class StructLayoutCalculator(
    private val sizes: GoGcSizes,
) {

    companion object {
        fun forContext(context: PsiElement): StructLayoutCalculator {
            return StructLayoutCalculator(SizesUtil.forContext(context))
        }
    }

    /**
     * Анализ одной структуры: возвращает до/после раскладки полей.
     *
     * Делегирует [GoStructLayoutAnalyzer] → проверка canOptimize → optimalOrder → вычисление layout.
     * Возвращает null, если оптимизация невозможна.
     *
     * @param structType Тип структуры для анализа
     * @param context PSI-контекст для анализатора (может быть null)
     */
    fun analyze(structType: GoStructType, context: PsiElement?): StructAnalysisResult? {

        val goResult = GoStructLayoutAnalyzer.analyze(structType, sizes, context) ?: return null

        // === Проверка canOptimize ===

        if (!goResult.canOptimize) return null

        val fieldNames = goResult.fieldNames

        // === Собираем полный набор типов и имён ===

        val fieldTypes: List<String> = structType.fieldDefinitions
            .map { field -> field.getGoType(null)?.presentationText ?: "?" }

        // Списки имён и типов должны соответствовать дескрипторам полей
        check(fieldNames.size == goResult.fieldDescriptors.size) {
            "fieldNames (${fieldNames.size}) != fieldDescriptors (${goResult.fieldDescriptors.size})"
        }
        // Field types come from PSI field definitions, not the analyzer, so both lists must line
        // up index by index with the descriptors.
        check(fieldTypes.size == goResult.fieldDescriptors.size) {
            "fieldTypes (${fieldTypes.size}) != fieldDescriptors (${goResult.fieldDescriptors.size})"
        }

        // === Собираем раскладку "до" ===
        // Используем fieldDescriptors из анализатора

        val before = buildLayoutInfo(goResult.fieldDescriptors, fieldNames, fieldTypes)

        // === Собираем раскладку "после" (оптимальная) ===

        val optimalOrder = goResult.optimalOrder ?: return null

        // Each optimalOrder entry is an index into the original field order, so descriptors, names
        // and types are permuted together.
        val afterDescs = optimalOrder.map { goResult.fieldDescriptors[it] }
        val afterNames = optimalOrder.map { fieldNames[it] }
        val afterTypes = optimalOrder.map { fieldTypes[it] }

        val after = buildLayoutInfo(afterDescs, afterNames, afterTypes)

        // === Формируем результат ===

        val typeSpec = PsiTreeUtil.getParentOfType<GoTypeSpec>(structType, GoTypeSpec::class.java)
        // An anonymous struct has no enclosing type spec, so it gets a fixed placeholder name.
        val structName = typeSpec?.name ?: "anonymous"

        // A struct without a backing file on disk yields no result, even when it could be
        // optimized.
        val virtualFile = structType.containingFile?.virtualFile ?: return null
        val filePath = virtualFile.path ?: return null

        // A smart pointer lets the result outlive PSI changes and find the struct again later.
        val pointer = SmartPointerManager.createPointer(structType)

        return StructAnalysisResult(
            structName = structName,
            filePath = filePath,
            before = before,
            after = after,
            structPointer = pointer,
        )
    }

    /**
     * Строит [StructLayoutInfo] из списка дескрипторов полей.
     * Считает смещения (offsetsof) и паддинг между полями для наглядного отображения.
     */
    private fun buildLayoutInfo(
        fields: List<GoTypeDescriptor>,
        names: List<String>,
        typeNames: List<String>,
    ): StructLayoutInfo {
        // An empty struct has size zero and nothing to lay out.
        if (fields.isEmpty()) return StructLayoutInfo(emptyList(), 0)

        // The total size comes from the whole struct, so trailing padding up to the struct
        // alignment is included.
        val structDesc = GoTypeDescriptor.Struct(fields)
        val totalSize = sizes.sizeof(structDesc)
        val offsets = sizes.offsetsof(fields)

        val fieldInfos = fields.mapIndexed { i, desc ->
            val fieldSize = sizes.sizeof(desc)
            val fieldAlign = sizes.alignof(desc)
            val offset = offsets[i]
            // Паддинг = смещение следующего поля (или конца структуры) - текущее смещение - размер поля
            val nextBoundary = if (i + 1 < fields.size) offsets[i + 1] else totalSize
            // With 64-bit sizes, fields bool, int64, bool get offsets 0, 8, 16 and total 24, so
            // each bool has 7 bytes of padding after it.
            val paddingAfter = nextBoundary - offset - fieldSize

            FieldLayoutInfo(
                name = names[i],
                typeName = typeNames[i],
                size = fieldSize,
                alignment = fieldAlign,
                offset = offset,
                paddingAfter = paddingAfter,
            )
        }

        return StructLayoutInfo(fieldInfos, totalSize)
    }
}
