package com.google.firebase.components;

final class r implements com.google.firebase.inject.Provider {
   private final ComponentFactory a;
   private final ComponentContainer b;

   private r(ComponentFactory factory, ComponentContainer container) {
      this.a = factory;
      this.b = container;
   }

   public static com.google.firebase.inject.Provider a(ComponentFactory factory, ComponentContainer container) {
      return new r(factory, container);
   }

   @Override
   public final Object get() {
      return q.access$3500(this.a, this.b);
   }
}
