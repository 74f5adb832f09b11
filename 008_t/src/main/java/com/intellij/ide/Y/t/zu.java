/*
 * An interface whose methods take another zu instance or long values, or return an int array.
 */
package com.intellij.ide.Y.t;

public interface zu {

    void a(zu other);

    int[] b();

    long a(long value);

    void b(long value);

    boolean b(zu other);

}
