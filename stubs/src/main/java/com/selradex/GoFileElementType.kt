// Stand-in for the Go language framework: only the members this project calls.
package com.selradex

import com.intellij.psi.tree.IElementType

/** The node kind of a whole Go file (the root of its stub tree). */
object GoFileElementType : IElementType("GO_FILE", GoLanguage.INSTANCE)
