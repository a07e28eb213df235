package com.google.firebase.components;

final class j implements ComponentFactory {
   private final Object a;

   private j(Object value) {
      this.a = value;
   }

   public static ComponentFactory a(Object value) {
      return new j(value);
   }

   @Override
   public final Object create(ComponentContainer container) {
      // The factory of a component made from a ready value hands that value back.
      return this.a;
   }
}
