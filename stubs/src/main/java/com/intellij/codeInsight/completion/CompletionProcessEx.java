// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInsight.completion;

import com.intellij.openapi.util.UserDataHolder;

/** A completion session that contributors can leave data on. */
public interface CompletionProcessEx extends CompletionProcess, UserDataHolder {
}
