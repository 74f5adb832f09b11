/*
 * GoFixInspection fixed to the ERRORS_AS_TYPE pass, adding no behaviour.
 */
package com.intellij.go.fix.inspection

import com.intellij.go.fix.execution.GoFixPass

class GoFixErrorsAsTypeInspection : GoFixInspection(GoFixPass.ERRORS_AS_TYPE)
