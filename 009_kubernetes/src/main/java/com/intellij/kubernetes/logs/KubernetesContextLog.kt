package com.intellij.kubernetes.logs

import com.intellij.kubernetes.api.config.Context
import com.intellij.kubernetes.view.nodes.workloads.KubernetesContainerObject
import com.intellij.kubernetes.view.settings.KubernetesLogsSettings
import com.intellij.openapi.diagnostic.warnWithDebug
import com.intellij.util.AnsiCsiUtil
import io.kubernetes.client.openapi.models.CoreV1Event
import java.time.Instant

/**
 * A single log from a container or object, associated with a specific point in time.
 */
open class KubernetesContextLog protected constructor(
  override val timestamp: Instant,
  open val message: String,
  override val sourceObject: KubernetesContainerObject
) : KubernetesContextLogInterface, ILogItem<KubernetesContainerObject, Instant> {

  /**
   * Computed once at construction from the immutable timestamp.
   */
  val prettyTimestamp = prettyFormatInstant(timestamp)

  open val source: String
    get() = with(sourceObject) {
      "${parentPod.metadata?.name} ${name}"
    }

  /**
   * Private and constant; subclasses override isEvent() rather than this field.
   */
  private val isEvent = false

  /**
   * Returns a String representation of this Log item,
   * containing only the parts enabled in [options].
   */
  internal fun toString(options: KubernetesLogPresentationSettings): String {
    return with(StringBuilder()) {
      if (options.showTimestamp)
        append("[$prettyTimestamp]")
      if (options.showTimestamp && options.showSource)
        append("\t")
      if (options.showSource)
        append("($source)")
      // A tab separates the message only when some earlier part was written, so no output starts
      // with a tab.
      if ((options.showSource || options.showTimestamp) && options.showMessage)
        append("\t")
      if (options.showMessage)
        append(message)
      toString()
    }
  }

  override fun toString(): String {
    return with(StringBuilder()) {
      append("[$prettyTimestamp]")
      append("\t")
      append("($source)")
      append("\t")
      append(message)

      toString()
    }
  }

  /**
   * The size of this log item, calculated from a String representation of its fields separated by a tab character and a newline.
   */
  val size: Int
    get() = 1 +
            prettyTimestamp.length +
            3 + source.length + 2 + //brackets & parenthesis
            message.length + 1

  open fun isEvent(): Boolean {
    return isEvent
  }

  override fun compareTo(other: ILogItem<KubernetesContainerObject, Instant>): Int {
    // Log items order by timestamp, then source, then message; other item types only by timestamp.
    return if (other is KubernetesContextLog) comparator.compare(this, other)
    else timestamp.compareTo(other.timestamp)
  }

  override fun equals(other: Any?): Boolean {
    return with(other as? KubernetesContextLog) {
      if (this == null) return false
      // Equality follows the comparator, so items with equal timestamp, source and message are
      // equal whatever their sourceObject or event flag.
      this@KubernetesContextLog.compareTo(this) == 0
    }
  }

  /**
   * Hashes only values derived from the timestamp, source and message that equals compares, so
   * equal items hash equally.
   */
  override fun hashCode(): Int {
    var result = timestamp.hashCode()
    result = 31 * result + message.hashCode()
    result = 31 * result + prettyTimestamp.hashCode()
    result = 31 * result + size
    result = 31 * result + source.hashCode()
    return result
  }

  companion object {
    private val comparator: Comparator<KubernetesContextLog> =
      compareBy<KubernetesContextLog> { it.timestamp }.thenBy { it.source }.thenBy { it.message }

    /**
     * Creates a [KubernetesContextLog] from a single line [rawInput] of raw K8s log input.
     */
    fun fromString(rawInput: String, source: KubernetesContainerObject): KubernetesContextLog? {
      val trimmed = if (KubernetesLogsSettings.getInstance().dropAnsi) AnsiCsiUtil.stripAnsi(rawInput) else rawInput
      // Raw lines are "<ISO-8601 timestamp> <message>"; lines without a space are rejected.
      val separatorIndex = trimmed.indexOf(' ')
      if (separatorIndex == -1) return null
      val timestamp = trimmed.substring(0, separatorIndex)
      val rest = trimmed.substring(separatorIndex + 1, trimmed.length)

      val instant = try {
        // Instant.parse accepts only ISO-8601 UTC form such as 2020-01-01T00:00:00Z; anything else
        // drops the line.
        Instant.parse(timestamp)
      }
      catch (e: Exception) {
        LOG.warnWithDebug("Failed to parse timestamp from raw input: $trimmed. Exception: ${e.message}", e)
        return null
      }
      return KubernetesContextLog(instant, rest, source)
    }

    fun fromEvent(event: CoreV1Event, context: Context): KubernetesContextLog {
      return KubernetesEventLog(event, context)
    }
  }
}
