// Stand-in for the host IDE's pprof profile parser: only the members this project calls.
package com.intellij.go.performance.profiler.parser

import java.io.ByteArrayInputStream
import java.io.IOException
import java.util.zip.GZIPInputStream

/** One kind of value a profile records per sample, e.g. ("cpu", "nanoseconds"). */
data class SampleType(val type: String, val unit: String)

/** A pprof profile: its sample types and the values of its samples (one list per sample). */
class Profile(val sampleTypes: List<SampleType>, val sampleValues: List<List<Long>>) {
  companion object {
    /** Reads a pprof profile (protocol buffers, gzip-compressed or not). */
    @Throws(IOException::class)
    fun parse(bytes: ByteArray): Profile {
      val data = if (bytes.size >= 2 && bytes[0] == 0x1f.toByte() && bytes[1] == 0x8b.toByte())
        GZIPInputStream(ByteArrayInputStream(bytes)).use { it.readBytes() }
      else bytes
      val types = ArrayList<Pair<Long, Long>>()
      val samples = ArrayList<List<Long>>()
      val strings = ArrayList<String>()
      ProtoReader(data).forEachField { field, reader ->
        when (field) {
          1 -> {
            var type = 0L
            var unit = 0L
            ProtoReader(reader.bytes()).forEachField { f, r -> when (f) { 1 -> type = r.varint(); 2 -> unit = r.varint(); else -> r.skip() } }
            types += type to unit
          }
          2 -> {
            val values = ArrayList<Long>()
            ProtoReader(reader.bytes()).forEachField { f, r -> if (f == 2) r.int64s(values) else r.skip() }
            samples += values
          }
          6 -> strings += String(reader.bytes(), Charsets.UTF_8)
          else -> reader.skip()
        }
      }
      fun str(i: Long) = strings.getOrNull(i.toInt()) ?: throw IOException("string index $i out of range")
      return Profile(types.map { (t, u) -> SampleType(str(t), str(u)) }, samples)
    }
  }
}

/** The name of sample type [index], e.g. "cpu (nanoseconds)". */
fun Profile.getSampleName(index: Int): String = sampleTypes[index].let { "${it.type} (${it.unit})" }

/** A diff profile (pprof -diff_base) holds negative values where the base was larger. */
val Profile.isDiffProfile: Boolean
  get() = sampleValues.any { values -> values.any { it < 0 } }

private class ProtoReader(private val data: ByteArray) {
  private var pos = 0
  private var wireType = 0

  fun forEachField(action: (Int, ProtoReader) -> Unit) {
    while (pos < data.size) {
      val key = varint()
      wireType = (key and 7).toInt()
      action((key ushr 3).toInt(), this)
    }
  }

  fun varint(): Long {
    var result = 0L
    var shift = 0
    while (true) {
      if (pos >= data.size) throw IOException("truncated profile")
      val b = data[pos++].toInt()
      result = result or ((b and 0x7f).toLong() shl shift)
      if (b and 0x80 == 0) return result
      shift += 7
      if (shift > 63) throw IOException("malformed varint")
    }
  }

  fun bytes(): ByteArray {
    if (wireType != 2) throw IOException("expected length-delimited field")
    val len = varint().toInt()
    if (len < 0 || pos + len > data.size) throw IOException("truncated profile")
    return data.copyOfRange(pos, pos + len).also { pos += len }
  }

  /** Reads one int64 or a packed run of them. */
  fun int64s(out: MutableList<Long>) {
    if (wireType == 0) out += varint()
    else ProtoReader(bytes()).let { while (it.pos < it.data.size) out += it.varint() }
  }

  fun skip() {
    when (wireType) {
      0 -> varint()
      1 -> pos += 8
      2 -> bytes()
      5 -> pos += 4
      else -> throw IOException("unsupported wire type $wireType")
    }
  }
}
