// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.util.messages;

import com.intellij.ide.host.PluginDescriptors;
import com.intellij.ide.host.Registration;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectLocator;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.UserDataHolder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Delivers messages published on a topic to every handler subscribed to it, synchronously, in subscription order; the
 * application's bus passes them on to the open projects' buses. The listeners a plugin.xml declares for the owner's
 * level join on the first message of their topic, as the host's do.
 */
public class MessageBus {
  private static final Key<MessageBus> BUS_KEY = Key.create("message bus");

  private final UserDataHolder owner;
  private final List<Subscription<?>> subscriptions = new CopyOnWriteArrayList<>();
  private final Map<String, List<Object>> declaredListeners = new HashMap<>();

  private record Subscription<L>(Topic<L> topic, L handler, Connection connection) {
  }

  private MessageBus(UserDataHolder owner) {
    this.owner = owner;
  }

  /** The bus of a project or of the application, created on first use. */
  public static MessageBus of(UserDataHolder owner) {
    synchronized (owner) {
      MessageBus bus = owner.getUserData(BUS_KEY);
      if (bus == null) {
        bus = new MessageBus(owner);
        owner.putUserData(BUS_KEY, bus);
      }
      return bus;
    }
  }

  public MessageBusConnection connect() {
    return new Connection();
  }

  public MessageBusConnection connect(Disposable parentDisposable) {
    Connection connection = new Connection();
    Disposer.register(parentDisposable, connection);
    return connection;
  }

  /** A connection that ends when the scope's job completes. */
  public MessageBusConnection connect(kotlinx.coroutines.CoroutineScope scope) {
    Connection connection = new Connection();
    kotlinx.coroutines.Job job = scope.getCoroutineContext().get(kotlinx.coroutines.Job.Key);
    if (job != null) {
      job.invokeOnCompletion(cause -> {
        connection.disconnect();
        return kotlin.Unit.INSTANCE;
      });
    }
    return connection;
  }

  /** A listener whose calls go to every current subscriber of {@code topic}. */
  public <L> L syncPublisher(Topic<L> topic) {
    Class<L> listenerClass = topic.getListenerClass();
    Object proxy = Proxy.newProxyInstance(listenerClass.getClassLoader(), new Class<?>[]{listenerClass}, (p, method, args) -> {
      if (method.getDeclaringClass() == Object.class) {
        return switch (method.getName()) {
          case "equals" -> p == args[0];
          case "hashCode" -> System.identityHashCode(p);
          default -> "publisher of " + topic;
        };
      }
      List<Object> handlers = new ArrayList<>(declaredListeners(listenerClass.getName()));
      for (Subscription<?> subscription : subscriptions) {
        if (subscription.topic() == topic) handlers.add(subscription.handler());
      }
      if (owner instanceof Application && topic.getBroadcastDirection() == Topic.BroadcastDirection.TO_CHILDREN) {
        for (Project project : ProjectLocator.getInstance().getOpenProjects()) {
          if (!project.isDisposed()) handlers.add(project.getMessageBus().syncPublisher(topic));
        }
      }
      for (Object handler : handlers) {
        try {
          method.invoke(handler, args);
        }
        catch (InvocationTargetException e) {
          throw e.getCause();
        }
      }
      return null;
    });
    return listenerClass.cast(proxy);
  }

  /** The listeners of the owner's level that plugin.xml declares for the topic of {@code listenerClass}, created once. */
  public List<Object> declaredListeners(String listenerClass) {
    String kind = owner instanceof Project ? "projectListeners.listener" : owner instanceof Application ? "applicationListeners.listener" : null;
    if (kind == null) return List.of();
    synchronized (declaredListeners) {
      List<Object> listeners = declaredListeners.get(listenerClass);
      if (listeners == null) {
        // kept before they are created, so a listener that publishes while it is created finds them
        declaredListeners.put(listenerClass, listeners = new ArrayList<>());
        for (Registration registration : PluginDescriptors.getRegistrations()) {
          if (registration.getKind().equals(kind) && listenerClass.equals(registration.getAttributes().get("topic"))) {
            listeners.add(PluginDescriptors.instantiate(registration.getClassName(), (ComponentManager)owner));
          }
        }
      }
      return listeners;
    }
  }

  private final class Connection implements MessageBusConnection {
    @Override
    public <L> void subscribe(Topic<L> topic, L handler) {
      subscriptions.add(new Subscription<>(topic, handler, this));
    }

    @Override
    public void disconnect() {
      List<Subscription<?>> mine = new ArrayList<>();
      for (Subscription<?> subscription : subscriptions) {
        if (subscription.connection() == this) mine.add(subscription);
      }
      subscriptions.removeAll(mine);
    }
  }
}
