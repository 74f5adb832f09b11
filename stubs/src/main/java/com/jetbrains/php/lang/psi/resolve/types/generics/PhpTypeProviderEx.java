// Stand-in for the PHP language framework: only the members this project calls.
package com.jetbrains.php.lang.psi.resolve.types.generics;

import com.jetbrains.php.lang.psi.resolve.types.PhpTypeProvider4;

public abstract class PhpTypeProviderEx implements PhpTypeProvider4 {
}
