// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ui.dsl.builder.impl

/** Client-property keys the UI DSL reads from its components; the stand-in's layout reads none. */
enum class DslComponentPropertyInternal {
  PREFERRED_COLUMNS_LABEL_WORD_WRAP,
}
