/*
 * Checks parseTypeHintFromCommentText on block comments starting with gotype:, with or without
 * spaces. It yields the import path plus the type name after a dot in the last path segment, or
 * only the path when there is no such name. A plain comment or a line comment gives null.
 */
package com.selradex.template.integration

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class GoTemplateTypeHintTest {
  @Test
  fun `a gotype comment names the package and the type of the dot`() {
    assertEquals(GoTemplateDotTypeHint("net/http", "Client"), parseTypeHintFromCommentText("/* gotype: net/http.Client */"))
    assertEquals(GoTemplateDotTypeHint("example.com/pkg", null), parseTypeHintFromCommentText("/*gotype:example.com/pkg*/"))
    assertEquals(GoTemplateDotTypeHint("example.com/app/model", "User"),
                 parseTypeHintFromCommentText("/* gotype: example.com/app/model.User */"))
    assertNull(parseTypeHintFromCommentText("/* just a comment */"))
    assertNull(parseTypeHintFromCommentText("// gotype: net/http.Client"))
  }
}
