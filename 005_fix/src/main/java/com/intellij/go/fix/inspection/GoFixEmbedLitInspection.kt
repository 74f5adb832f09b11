/*
 * GoFixInspection fixed to the EMBED_LIT pass, adding no behaviour.
 */
package com.intellij.go.fix.inspection

import com.intellij.go.fix.execution.GoFixPass

class GoFixEmbedLitInspection : GoFixInspection(GoFixPass.EMBED_LIT)
