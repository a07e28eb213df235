/*
 * Runnable that holds one handler entry and one event so the event can be delivered on that
 * entry's executor; run calls o.access$3500, which invokes the handler.
 */
package com.google.firebase.components;

import com.google.firebase.events.Event;

import java.util.Map;

final class p implements Runnable {
   private final Map.Entry a;
   private final Event b;

   private p(Map.Entry entry, Event event) {
      this.a = entry;
      this.b = event;
   }

   public static Runnable a(Map.Entry entry, Event event) {
      return new p(entry, event);
   }

   @Override
   public final void run() {
      o.access$3500(this.a, this.b);
   }
}
