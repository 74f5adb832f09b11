package com.selradex.template.integration

/**
 * The type of `.` a template declares in a `/* gotype: importPath.Type */` comment; [type] is
 * null when the hint names only a package.
 */
data class GoTemplateDotTypeHint(val importPath: String, val type: String?)
