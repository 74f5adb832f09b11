// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.execution.testing.frameworks.gofuzz.corpus

import com.intellij.lang.Language

/** The language of Go fuzz corpus files (testdata/fuzz/FuzzX/NAME). */
object GoFuzzCorpusLanguage : Language("GoFuzzCorpus")
