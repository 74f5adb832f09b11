package com.selradex.microservices.references

import kotlin.sequences.Sequence
import kotlin.sequences.sequence

internal fun GoWebReferenceContributor.findDelimiterIndexes(decodedText: String): Sequence<Int> = sequence {
  // The -1 and length sentinels bound the first and last segments, so "a/b" yields -1, 1, 3 when
  // "/" is a delimiter.
  yield(-1) // Before the first character
  yieldAll(decodedText.asSequence().mapIndexedNotNull { index, c -> delimiterIndexOrNull(index, c) })
  yield(decodedText.length) // After the last character
}
