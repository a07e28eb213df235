/*
 * Delivers published events to the handlers registered for the event's class, each on the executor
 * it was subscribed with. Until a() is called, publish only queues events; a() takes the queue,
 * sets it to null and republishes each queued event, so from then on publish dispatches at once.
 * Dispatch wraps each handler and event in a p runnable, which calls back into access$3500. The
 * instance lock guards subscriptions and the queue, but handlers run outside it.
 */
package com.google.firebase.components;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

class o implements Subscriber, Publisher {
   /**
    * Looked up with a plain get on Event.getType(), so only handlers subscribed to that exact
    * class receive the event.
    */
   private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> a = new HashMap<>();
   // Events published before draining are queued here; null once drained.
   private Queue<Event<?>> b = new ArrayDeque<>();
   private final Executor c;

   o(Executor defaultExecutor) {
      this.c = defaultExecutor;
   }

   static void access$3500(Map.Entry entry, Event event) {
      ((EventHandler) entry.getKey()).handle(event);
   }

   /**
    * Returns the live entry set of a concurrent map; with no handlers for the type it returns an
    * empty set.
    */
   private synchronized Set<Map.Entry<EventHandler<Object>, Executor>> b(Event<?> event) {
      Map<EventHandler<Object>, Executor> handlers = this.a.get(event.getType());
      return handlers == null ? Collections.emptySet() : handlers.entrySet();
   }

   /**
    * The queue is swapped out under the lock but replayed outside it; a second call finds null and
    * does nothing.
    */
   final void a() {
      Queue<Event<?>> events = null;
      synchronized (this) {
         if (this.b != null) {
            events = this.b;
            this.b = null;
         }
      }

      if (events != null) {
         for (Event<?> event : events) {
            this.publish(event);
         }
      }
   }

   @Override
   public void publish(Event<?> event) {
      Preconditions.checkNotNull(event);
      // Checking and adding under one lock keeps an event from being queued after a() has already
      // drained the queue.
      synchronized (this) {
         if (this.b != null) {
            this.b.add(event);
            return;
         }
      }

      for (Map.Entry<EventHandler<Object>, Executor> entry : this.b(event)) {
         entry.getValue().execute(p.a(entry, event));
      }
   }

   @Override
   public <T> void subscribe(Class<T> type, EventHandler<? super T> handler) {
      this.subscribe(type, this.c, handler);
   }

   @Override
   public synchronized <T> void subscribe(Class<T> type, Executor executor, EventHandler<? super T> handler) {
      Preconditions.checkNotNull(type);
      Preconditions.checkNotNull(handler);
      Preconditions.checkNotNull(executor);
      if (!this.a.containsKey(type)) {
         this.a.put(type, new ConcurrentHashMap<>());
      }

      ((ConcurrentHashMap) this.a.get(type)).put(handler, executor);
   }
}
