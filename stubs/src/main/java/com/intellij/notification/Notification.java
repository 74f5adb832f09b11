// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.notification;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

/** A balloon message; the stand-in host writes it to the log. */
public class Notification {
  private static final Logger LOG = Logger.getInstance(Notification.class);

  /** The notification an action was invoked from (its link). */
  public static final com.intellij.openapi.actionSystem.DataKey<Notification> KEY = com.intellij.openapi.actionSystem.DataKey.create("Notification");

  private volatile boolean expired;
  private final String groupId;
  private final String content;
  private final NotificationType type;

  public Notification(String groupId, String content, NotificationType type) {
    this.groupId = groupId;
    this.content = content;
    this.type = type;
  }

  public String getGroupId() {
    return groupId;
  }

  public String getContent() {
    return content;
  }

  public NotificationType getType() {
    return type;
  }

  /** Ends the notification: its actions no longer apply. */
  public void expire() {
    expired = true;
  }

  public boolean isExpired() {
    return expired;
  }

  public void notify(Project project) {
    if (project != null) project.getMessageBus().syncPublisher(Notifications.TOPIC).notify(this);
    String line = "[" + groupId + "] " + content;
    if (type == NotificationType.ERROR) LOG.warn(line);
    else LOG.info(line);
  }
}
