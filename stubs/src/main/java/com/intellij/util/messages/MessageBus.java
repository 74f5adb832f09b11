// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.util.messages;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.UserDataHolder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Delivers messages published on a topic to every handler subscribed to it, synchronously, in subscription order. */
public class MessageBus {
  private static final Key<MessageBus> BUS_KEY = Key.create("message bus");

  private final List<Subscription<?>> subscriptions = new CopyOnWriteArrayList<>();

  private record Subscription<L>(Topic<L> topic, L handler, Connection connection) {
  }

  /** The bus of a project or of the application, created on first use. */
  public static MessageBus of(UserDataHolder owner) {
    synchronized (owner) {
      MessageBus bus = owner.getUserData(BUS_KEY);
      if (bus == null) {
        bus = new MessageBus();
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
      for (Subscription<?> subscription : subscriptions) {
        if (subscription.topic() != topic) continue;
        try {
          method.invoke(subscription.handler(), args);
        }
        catch (InvocationTargetException e) {
          throw e.getCause();
        }
      }
      return null;
    });
    return listenerClass.cast(proxy);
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
