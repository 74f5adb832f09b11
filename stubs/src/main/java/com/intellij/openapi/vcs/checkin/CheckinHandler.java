// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.vcs.checkin;

/** Takes part in a commit: may check the committed files first. */
public abstract class CheckinHandler {
}
