/*
 * Verifies that a TypeScript service error reaches the statistics event log in scrubbed form. The
 * test listens on the event log group's logger at FINE level and passes errorFromService a
 * multi-line message full of paths, positions and a quoted name. It then checks the logged
 * error_message text and the characters it may contain.
 */
package com.intellij.lang.typescript.tsc

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.util.logging.Handler
import java.util.logging.Level
import java.util.logging.LogRecord
import java.util.logging.Logger

class TypeScriptCompilerErrorStatsCollectorTest {
  @Test
  fun `service errors are reported without paths, numbers, literals or the repeated line`() {
    val logged = mutableListOf<String>()
    val logger = Logger.getLogger("#com.intellij.internal.statistic.eventLog.EventLogGroup")
    val handler = object : Handler() {
      override fun publish(record: LogRecord) { logged += record.message }
      override fun flush() {}
      override fun close() {}
    }
    // The previous level is saved so the finally block can restore it; otherwise FINE logging
    // would stay on for later tests.
    val level = logger.level
    logger.level = Level.FINE
    logger.addHandler(handler)
    try {
      TypeScriptCompilerErrorStatsCollector.errorFromService(
        "tsserver", "5.4.2",
        "Error processing request. Could not find 'Foo' in /home/me/proj/src/a.ts:12:7\n" +
        "Error: Could not find 'Foo' in /home/me/proj/src/a.ts:12:7\n" +
        "at visit (C:\\work\\ts\\lib\\tsserver.js:42)\nat next\nat last")
    }
    finally {
      logger.removeHandler(handler)
      logger.level = level
    }
    // substringBeforeLast cuts only at the last " (" of the logged line, so the message's own "
    // (C:" frame survives.
    val message = logged.single { "error.from.service" in it }.substringAfter("error_message=").substringBeforeLast(" (")
    // The expected text keeps one copy of the repeated "Could not find" line and cuts paths down
    // to file names. It also replaces the quoted name and the frame's line number with
    // placeholders and stops after two frames.
    assertEquals("Could not find <STRING> in /a.ts\nat visit (C:\\tsserver.js:<NUMBER>)\nat next", message)
    // Digits and quotes are not in the allowed set, so any unscrubbed number or literal fails the
    // check and prints the message.
    assert(message.matches(Regex("[a-zA-Z \t\n$#:;_<>\\-.,()/\\\\\\[\\]]*"))) { message }
  }
}
