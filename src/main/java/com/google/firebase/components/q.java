package com.google.firebase.components;

final class q<T> implements com.google.firebase.c.a_2<T> {
   private static final Object a = new Object();
   private volatile Object b;
   private volatile com.google.firebase.c.a_2<T> c;

   q(c_2<T> factory, b_2 container) {
      this.b = a;
      this.c = r.a(factory, container);
   }

   static Object access$3500(c_2 factory, b_2 container) {
      return factory.a(container);
   }

   @Override
   public final T a() {
      Object result = this.b;
      if (result == a) {
         // Double-checked so the value is created only once.
         synchronized (this) {
            result = this.b;
            if (result == a) {
               result = this.c.a();
               this.b = result;
               this.c = null;
            }
         }
      }
      return (T) result;
   }
}
