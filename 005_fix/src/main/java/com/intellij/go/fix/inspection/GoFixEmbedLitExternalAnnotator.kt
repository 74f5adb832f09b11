/*
 * Editor annotator bound to the EMBED_LIT fix pass.
 */
package com.intellij.go.fix.inspection

import com.intellij.go.fix.execution.GoFixPass

class GoFixEmbedLitExternalAnnotator : GoFixExternalAnnotator(GoFixPass.EMBED_LIT)
