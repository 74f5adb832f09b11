package com.intellij.lang.typescript.compiler.ui

import com.intellij.lang.javascript.config.graph.JSImportGraph

/** A job of the graph build executor on [graph], as the service structure lists it. */
data class ActiveGraphJob(val graph: JSImportGraph, val state: GraphJobState, val type: GraphJobType)

enum class GraphJobState { ACTIVE, CANCELED, COMPLETED }

/** A first build of a graph, or an update of one that is built. */
enum class GraphJobType { INITIALIZATION, REBUILDING }
