// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.notification;

public enum NotificationType {
  INFORMATION, WARNING, ERROR
}
