/*
 * Checks that four static lookups each fail while their class initializes, with an
 * UnsupportedOperationException as the cause.
 */
package com.intellij.crypto.strings;

import static org.junit.jupiter.api.Assertions.*;

import com.jetbrains.constants.UuidConstants;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class HiddenTablesTest {
  @Test
  void hiddenTablesRefuseWithoutTheObfuscatorsKeyRuntime() {
    List<Executable> lookups = List.of(
        () -> DesStringTable.lookupText(1, 0),
        () -> DesLabelTable.lookupLabel((short) 0, (short) 0, 1, 0),
        () -> DesDateFactory.dateOf(2020, 1, 0, 1),
        UuidConstants::isInitialized);
    // The four calls name four different classes, so each assertion sees that class's first
    // initialization; a class whose initializer already failed throws NoClassDefFoundError on
    // later use.
    for (Executable lookup : lookups) {
      ExceptionInInitializerError e = assertThrows(ExceptionInInitializerError.class, lookup);
      assertInstanceOf(UnsupportedOperationException.class, e.getCause());
    }
  }
}
