/*
 * Computes a value once and caches it. The sentinel in a marks "not yet computed", and the first
 * get runs the r provider, which calls the factory's create with the container.
 */
package com.google.firebase.components;

final class q<T> implements com.google.firebase.inject.Provider<T> {
   private static final Object a = new Object();
   private volatile Object b;
   private volatile com.google.firebase.inject.Provider<T> c;

   q(ComponentFactory<T> factory, ComponentContainer container) {
      this.b = a;
      this.c = r.a(factory, container);
   }

   static Object access$3500(ComponentFactory factory, ComponentContainer container) {
      return factory.create(container);
   }

   @Override
   public final T get() {
      Object result = this.b;
      if (result == a) {
         // Double-checked so the value is created only once.
         synchronized (this) {
            result = this.b;
            if (result == a) {
               result = this.c.get();
               this.b = result;
               // Dropping the delegate after caching releases the factory and container.
               this.c = null;
            }
         }
      }
      return (T) result;
   }
}
