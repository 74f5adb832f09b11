// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.notification;

/** A named kind of notifications. */
public class NotificationGroup {
  private final String id;

  public NotificationGroup(String id) {
    this.id = id;
  }

  public Notification createNotification(String content, NotificationType type) {
    return new Notification(id, content, type);
  }
}
