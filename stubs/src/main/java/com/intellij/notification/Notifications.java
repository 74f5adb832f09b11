// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.notification;

import com.intellij.util.messages.Topic;

/** Hears the notifications shown in a project. */
public interface Notifications {
  Topic<Notifications> TOPIC = new Topic<>("Notifications", Notifications.class);

  void notify(Notification notification);
}
