package com.selradex.vgo.configuration

import com.selradex.log.logger
import com.intellij.openapi.diagnostic.Logger

/**
 * Logs under the "#go-project-model" category, so it shares a log switch with the rest of the
 * project model code.
 */
private val LOG: Logger = logger("#go-project-model", VgoSettingsUI::class.java)
