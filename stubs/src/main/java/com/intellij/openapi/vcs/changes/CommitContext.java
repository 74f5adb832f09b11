// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.vcs.changes;

import com.intellij.openapi.util.UserDataHolderBase;

/** Data shared by the handlers of one commit. */
public class CommitContext extends UserDataHolderBase {
}
