// Stand-in for the PHP language framework: only the members this project calls.
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceSet;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;

/** The path references of a PHP string literal: its contents, after the opening quote. */
public class PhpFileReferenceSet extends FileReferenceSet {
  public PhpFileReferenceSet(StringLiteralExpression literal) {
    super(literal.getContents(), literal, 1);
  }

  public static class PhpFileReference extends FileReference {
    public PhpFileReference(FileReferenceSet set, TextRange range, int index, String text) {
      super(set, range, index, text);
    }
  }
}
