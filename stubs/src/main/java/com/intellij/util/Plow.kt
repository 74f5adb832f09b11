// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.util

/** A sequence pushed to a processor, which may stop it by returning false. */
class Plow<T> private constructor(private val producer: (Processor<in T>) -> Boolean) {

  fun <R : Any> mapNotNull(transform: (T) -> R?): Plow<R> = Plow { processor ->
    producer(Processor { t -> transform(t)?.let { processor.process(it) } ?: true })
  }

  fun toList(): List<T> = buildList { producer(Processor { add(it); true }) }

  companion object {
    @JvmStatic
    fun <T> of(producer: (Processor<in T>) -> Boolean): Plow<T> = Plow(producer)
  }
}
