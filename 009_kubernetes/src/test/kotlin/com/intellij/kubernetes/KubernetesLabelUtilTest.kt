/*
 * Checks the label text rule: keys may have a prefix of at most 253 characters before one slash
 * and a name of at most 63, with no dash at either end. Values may be empty but take no slash and
 * no trailing dot.
 */
package com.intellij.kubernetes

import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class KubernetesLabelUtilTest {
  @Test
  fun `label keys and values pass or fail by prefix, name length and edge characters`() {
    assertTrue(isLabelTextValid("app.kubernetes.io/name", true))
    assertTrue(isLabelTextValid("tier", true))
    // Both parts are exactly at their limits and still pass.
    assertTrue(isLabelTextValid("${"a".repeat(253)}/${"b".repeat(63)}", true))
    assertFalse(isLabelTextValid("${"a".repeat(254)}/name", true), "prefix over 253")
    assertFalse(isLabelTextValid("x".repeat(64), true), "name over 63")
    assertFalse(isLabelTextValid("name-", true), "ends with a dash")
    assertFalse(isLabelTextValid("-name", true), "starts with a dash")
    assertFalse(isLabelTextValid("a/b/c", true), "two slashes")
    assertFalse(isLabelTextValid("with space", true))

    assertTrue(isLabelTextValid("", false), "empty value")
    assertTrue(isLabelTextValid("v1.2_3", false))
    assertFalse(isLabelTextValid("v1/2", false))
    assertFalse(isLabelTextValid("v1.", false))
    // With TextRegex.MERGE_KEY the YAML merge key << is accepted.
    assertTrue(isLabelTextValid("<<", TextRegex.MERGE_KEY))
  }
}
