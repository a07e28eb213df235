package com.google.firebase.components;

import com.google.firebase.b.a_2;

import java.util.Map;

final class p implements Runnable {
   private final Map.Entry a;
   private final a_2 b;

   private p(Map.Entry entry, a_2 event) {
      this.a = entry;
      this.b = event;
   }

   public static Runnable a(Map.Entry entry, a_2 event) {
      return new p(entry, event);
   }

   @Override
   public final void run() {
      o.access$3500(this.a, this.b);
   }
}
