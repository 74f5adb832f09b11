package com.intellij.go.performance.escapeAnalysis

import com.selradex.terminal.GoEscapeAnalysisTerminalListener
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class EscapeAnalysisTerminalPromotionTest {
  @Test
  fun `a go build with -m in its gcflags is promoted and a plain build is not`() {
    val listener = GoEscapeAnalysisTerminalListener()
    assertTrue(listener.shouldShowPromotion("go build -gcflags=-m ./..."))
    assertTrue(listener.shouldShowPromotion("go build -gcflags '-l -m=2' ."))
    assertFalse(listener.shouldShowPromotion("go build ./..."))
    assertFalse(listener.shouldShowPromotion("go build -gcflags=-N ./..."))
  }
}
