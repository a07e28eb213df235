package com.google.firebase.components;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.b.a_2;
import com.google.firebase.b.b_2;
import com.google.firebase.b.c_2;
import com.google.firebase.b.d_2;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

class o implements c_2, d_2 {
   private final Map<Class<?>, ConcurrentHashMap<b_2<Object>, Executor>> a = new HashMap<>();
   // Events published before draining are queued here; null once drained.
   private Queue<a_2<?>> b = new ArrayDeque<>();
   private final Executor c;

   o(Executor defaultExecutor) {
      this.c = defaultExecutor;
   }

   static void access$3500(Map.Entry entry, a_2 event) {
      ((b_2) entry.getKey()).a(event);
   }

   private synchronized Set<Map.Entry<b_2<Object>, Executor>> b(a_2<?> event) {
      Map<b_2<Object>, Executor> handlers = this.a.get(event.a());
      return handlers == null ? Collections.emptySet() : handlers.entrySet();
   }

   final void a() {
      Queue<a_2<?>> events = null;
      synchronized (this) {
         if (this.b != null) {
            events = this.b;
            this.b = null;
         }
      }

      if (events != null) {
         for (a_2<?> event : events) {
            this.a(event);
         }
      }
   }

   public void a(a_2<?> event) {
      Preconditions.checkNotNull(event);
      synchronized (this) {
         if (this.b != null) {
            this.b.add(event);
            return;
         }
      }

      for (Map.Entry<b_2<Object>, Executor> entry : this.b(event)) {
         entry.getValue().execute(p.a(entry, event));
      }
   }

   @Override
   public <T> void a(Class<T> type, b_2<? super T> handler) {
      this.a(type, this.c, handler);
   }

   public synchronized <T> void a(Class<T> type, Executor executor, b_2<? super T> handler) {
      Preconditions.checkNotNull(type);
      Preconditions.checkNotNull(handler);
      Preconditions.checkNotNull(executor);
      if (!this.a.containsKey(type)) {
         this.a.put(type, new ConcurrentHashMap<>());
      }

      ((ConcurrentHashMap) this.a.get(type)).put(handler, executor);
   }
}
