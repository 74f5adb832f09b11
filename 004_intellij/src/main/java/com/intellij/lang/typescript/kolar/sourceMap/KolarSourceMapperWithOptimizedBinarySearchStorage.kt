/*
 * Flattens each mapping's parallel offset and length arrays into segments, one sorted list per
 * direction that is built on first lookup and then reused. Offset lookups report every segment
 * covering the offset, in start order, clamped into the segment's target span. Range lookups map
 * the start, then look for the end within the same mapping. The public methods choose the list by
 * the side the input offsets lie on.
 */
package com.intellij.lang.typescript.kolar.sourceMap

import com.intellij.lang.typescript.kolar.KolarMapper

/**
 * Source map over [KolarMapping]s. Each direction keeps its segments sorted by start offset, so a
 * lookup binary-searches the last segment starting at or before the offset and scans back from it.
 * An offset maps within a segment when it lies in [start, start + length] (the end is included).
 */
class KolarSourceMapperWithOptimizedBinarySearchStorage<Data>(private val mappings: List<KolarMapping<Data>>) : KolarMapper<Data> {
  private class Segment<Data>(val from: Int, val fromLength: Int, val to: Int, val toLength: Int, val mapping: KolarMapping<Data>)

  private val sourceSegments: List<Segment<Data>> by lazy { segments(toGenerated = true) }
  private val generatedSegments: List<Segment<Data>> by lazy { segments(toGenerated = false) }

  private fun segments(toGenerated: Boolean): List<Segment<Data>> {
    val result = ArrayList<Segment<Data>>()
    for (mapping in mappings) {
      for (i in mapping.sourceOffsets.indices) {
        val sourceLength = mapping.lengths[i]
        // A mapping without generated lengths maps each span onto one of equal length.
        val generatedLength = mapping.generatedLengths?.get(i) ?: sourceLength
        result += if (toGenerated) Segment(mapping.sourceOffsets[i], sourceLength, mapping.generatedOffsets[i], generatedLength, mapping)
        else Segment(mapping.generatedOffsets[i], generatedLength, mapping.sourceOffsets[i], sourceLength, mapping)
      }
    }
    // The sort is stable, so segments with the same start keep the order of the mappings and of
    // their arrays.
    result.sortBy { it.from }
    return result
  }

  private fun findMatchingOffsets(offset: Int, segments: List<Segment<Data>>): Sequence<KolarMatchedLocation<Data>> = sequence {
    // last index whose start is <= offset
    var low = 0
    var high = segments.size - 1
    var last = -1
    // With starts [0, 5, 5, 12] and offset 5 the search ends with last = 2; with an empty list, or
    // an offset before the first start, last stays -1 and nothing matches.
    while (low <= high) {
      val mid = (low + high) ushr 1
      if (segments[mid].from <= offset) {
        last = mid; low = mid + 1
      }
      else high = mid - 1
    }
    val matches = ArrayList<Segment<Data>>()
    // Every earlier segment is checked, not only the nearest one, since sorting by start says
    // nothing about where segments end.
    for (i in last downTo 0) {
      val segment = segments[i]
      if (offset <= segment.from + segment.fromLength) matches += segment
    }
    // report in the order the segments start
    for (segment in matches.asReversed()) {
      // The distance into the segment is capped at the target length: a segment from 10 with
      // length 5, mapped to 100 with length 3, maps both offset 14 and offset 15 to 103.
      yield(KolarMatchedLocation(segment.to + minOf(offset - segment.from, segment.toLength), segment.mapping))
    }
  }

  private fun findMatchingStartEnd(
    start: Int, end: Int, fallbackToAnyMatch: Boolean, segments: List<Segment<Data>>, filter: (Data) -> Boolean,
  ): Sequence<KolarMatchedRange<Data>> = sequence {
    val mappedStarts = ArrayList<KolarMatchedLocation<Data>>()
    var hadMatch = false
    for (mappedStart in findMatchingOffsets(start, segments)) {
      if (!filter(mappedStart.mapping.data)) continue
      // Starts are kept even when no end pairs with them, because the fallback below runs only if
      // no start found an end at all.
      mappedStarts += mappedStart
      // the end is looked up in the same mapping first
      val mappedEnd = findMatchingOffsets(end, segments).firstOrNull { it.mapping == mappedStart.mapping && it.offset >= mappedStart.offset }
      if (mappedEnd != null) {
        hadMatch = true
        yield(KolarMatchedRange(mappedStart.offset, mappedEnd.offset, mappedStart.mapping, mappedEnd.mapping))
      }
    }
    if (!hadMatch && fallbackToAnyMatch) {
      for (mappedStart in mappedStarts) {
        // Here the end may come from any mapping the filter accepts, so the range's two mappings
        // can differ.
        val mappedEnd = findMatchingOffsets(end, segments).firstOrNull { filter(it.mapping.data) && it.offset >= mappedStart.offset }
                        ?: continue
        yield(KolarMatchedRange(mappedStart.offset, mappedEnd.offset, mappedStart.mapping, mappedEnd.mapping))
      }
    }
  }

  /**
   * The input offsets are in generated text, so the generated-side segments are searched.
   */
  override fun toSourceRange(start: Int, end: Int, fallbackToAnyMatch: Boolean, filter: (Data) -> Boolean): Sequence<KolarMatchedRange<Data>> =
    findMatchingStartEnd(start, end, fallbackToAnyMatch, generatedSegments, filter)

  override fun toGeneratedRange(start: Int, end: Int, fallbackToAnyMatch: Boolean, filter: (Data) -> Boolean): Sequence<KolarMatchedRange<Data>> =
    findMatchingStartEnd(start, end, fallbackToAnyMatch, sourceSegments, filter)

  /**
   * A null filter keeps every match.
   */
  override fun toSourceLocation(generatedOffset: Int, filter: ((Data) -> Boolean)?): Sequence<KolarMatchedLocation<Data>> =
    findMatchingOffsets(generatedOffset, generatedSegments).filter { filter == null || filter(it.mapping.data) }

  override fun toGeneratedLocation(sourceOffset: Int, filter: ((Data) -> Boolean)?): Sequence<KolarMatchedLocation<Data>> =
    findMatchingOffsets(sourceOffset, sourceSegments).filter { filter == null || filter(it.mapping.data) }
}
