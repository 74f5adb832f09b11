// Stand-in for the Go plug-in's data flow framework: only the members this project calls.
@file:JvmName("GlobalCalls")

package com.selradex.dfa.translator.global

import com.intellij.rml.dfa.ir.cfg.IrCfgRegionBuilder
import com.selradex.dfa.GoDfaConfig
import com.selradex.dfa.translator.GoPsiMapper
import com.selradex.dfa.translator.translateCoreExpr
import com.selradex.psi.GoCallExpr

/** In global analysis a call is one step whose effect is not modelled. */
fun translateCallExpr(callExpr: GoCallExpr, mapper: GoPsiMapper, cfgBuilder: IrCfgRegionBuilder, config: GoDfaConfig) {
  cfgBuilder.addUnsupportedOperation(translateCoreExpr(callExpr, mapper, cfgBuilder, config), mapper.getLocation(callExpr))
}
