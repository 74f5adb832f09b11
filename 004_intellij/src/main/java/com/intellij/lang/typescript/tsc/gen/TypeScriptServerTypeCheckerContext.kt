package com.intellij.lang.typescript.tsc.gen

import com.intellij.lang.typescript.tsc.TypeScriptServiceEvaluationSupportBase

/** Where a deserialized object came from, so follow-up requests reach the same checker. */
interface TypeScriptServerTypeCheckerContext {
  val typeEvaluationSupport: TypeScriptServiceEvaluationSupportBase

  /** Whether objects of this context are current: their service still evaluates types through the same support. */
  val isUpToDate: Boolean
    get() = typeEvaluationSupport.service.let { it == null || it.typeEvaluationSupport === typeEvaluationSupport }
}

/** Context of the tsserver 1–6 and TypeScript-Go fork protocols: ids the server gave the checker. */
open class TsOneToSixAndTsGoForkCheckerContext(
  val ideProjectId: Int,
  val ideTypeCheckerId: Int,
  val requestUri: String?,
  override val typeEvaluationSupport: TypeScriptServiceEvaluationSupportBase,
) : TypeScriptServerTypeCheckerContext

/** Context of the TypeScript-Go proxy API: the proxy's checker and project ids. */
class TypeScriptGoLspProxyCheckerContext(
  ideProjectId: Int,
  ideTypeCheckerId: Int,
  typeEvaluationSupport: TypeScriptServiceEvaluationSupportBase,
) : TsOneToSixAndTsGoForkCheckerContext(ideProjectId, ideTypeCheckerId, null, typeEvaluationSupport)

/** Context of the upstream TypeScript-Go API: a server snapshot and a project in it. */
data class TsGoUpstreamCheckerContext(
  val snapshotId: String,
  val projectId: String,
  override val typeEvaluationSupport: TypeScriptServiceEvaluationSupportBase,
) : TypeScriptServerTypeCheckerContext
