package com.alreza.discovery.controller

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

/**
 * Has the same shape for LostController.mInstance: reads and writes go straight to the companion's
 * field, and name, owner and signature describe it for reflection.
 */
private class LostControllerInstanceRef(receiver: LostController.Companion)
  : MutablePropertyReference0(receiver) {
  override fun get(): Any? {
    return LostController.mInstance
  }

  override val name: String get() {
    return "mInstance";
  }

  override fun getOwner(): KDeclarationContainer {
    return Reflection.getOrCreateKotlinClass(LostController.Companion::class.java)
  }

  override fun getSignature(): String {
    return "getMInstance()Lcom/alreza/discovery/controller/LostController;"
  }

  override fun set(value: Any?) {
    // Throws on a null value or one that is not a LostController, because of the non-null cast.
    LostController.mInstance = value as LostController;
  }
}
