// Stand-in for the host IDE platform: only the members this project calls.
@file:JvmName("UIKt")

package com.intellij.openapi.application

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/** Runs coroutines on the UI thread, as [EDT] does. */
val Dispatchers.UI: CoroutineDispatcher
  get() = Dispatchers.EDT

/** The modality as a coroutine context; the stand-in has one modality, so it adds nothing. */
fun ModalityState.asContextElement(): CoroutineContext = EmptyCoroutineContext
