/*
 * Declares a checked exception type with no fields or constructors of its own.
 */
package com.intellij.crypto.strings;

public class DecryptionException extends Exception {}
