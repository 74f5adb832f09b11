package com.selradex.dlv

import com.selradex.log.logger

/** The debugger side of a Delve session; its log category is shared by the dlv helpers. */
object DlvVm {
  @JvmField
  val LOG = logger("#dlv", DlvVm::class.java)
}
