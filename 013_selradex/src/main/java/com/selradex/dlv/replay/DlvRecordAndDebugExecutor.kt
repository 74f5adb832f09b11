package com.selradex.dlv.replay

import com.intellij.execution.Executor

/** "Record and Debug": runs a Go configuration under dlv, recording it with rr, for [DlvRecordAndReplayRunner]. */
class DlvRecordAndDebugExecutor : Executor {
  override fun getId(): String = ID

  companion object {
    const val ID: String = "DlvRecordAndDebug"
  }
}
