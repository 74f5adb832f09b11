package com.selradex.inspections.structlayout

/**
 * Basic kinds of Go types.
 */
enum class GoBasicKind {
    Bool,
    Int, Int8, Int16, Int32, Int64,
    Uint, Uint8, Uint16, Uint32, Uint64, Uintptr,
    Float32, Float64,
    Complex64, Complex128,
    String,
    UnsafePointer;

    companion object {
        // Sizes of basic kinds that do not depend on the target platform.
        private val BASIC_SIZES = mapOf(
            Bool to 1,
            Int8 to 1, Int16 to 2, Int32 to 4, Int64 to 8,
            Uint8 to 1, Uint16 to 2, Uint32 to 4, Uint64 to 8,
            Float32 to 4, Float64 to 8,
            Complex64 to 8, Complex128 to 16,
        )

        /**
         * This returns null for platform-dependent kinds, and the caller must then use the target
         * model.
         */
        fun fixedSize(kind: GoBasicKind): Int? = BASIC_SIZES[kind]
        fun isComplex(kind: GoBasicKind): Boolean = kind == Complex64 || kind == Complex128
    }
}
