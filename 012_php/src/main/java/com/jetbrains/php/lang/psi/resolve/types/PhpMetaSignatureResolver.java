package com.jetbrains.php.lang.psi.resolve.types;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.jetbrains.php.PhpIndex;

import java.util.Collection;

/** Resolves the entries of a meta table under its key to a type. */
public interface PhpMetaSignatureResolver {
  ExtensionPointName<PhpMetaSignatureResolver> EP_NAME = ExtensionPointName.create("com.jetbrains.php.metaSignatureResolver");

  String getKey();

  String getTypeBySignature(PhpIndex index, String signature,
                            Collection<PhpParameterBasedTypeProvider.PhpPassedArgument> arguments, int depth);
}
