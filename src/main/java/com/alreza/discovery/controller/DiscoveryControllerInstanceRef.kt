package com.alreza.discovery.controller

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

/**
 * Exposes DiscoveryController.mInstance as a Kotlin mutable property reference on the companion.
 * get reads the field, set writes it, and name, owner and signature describe the property for
 * reflection.
 */
private class DiscoveryControllerInstanceRef(receiver: DiscoveryController.Companion)
  : MutablePropertyReference0(receiver) {
  override fun get(): Any? {
    return DiscoveryController.mInstance
  }

  override val name: String get() {
    return "mInstance";
  }

  override fun getOwner(): KDeclarationContainer {
    return Reflection.getOrCreateKotlinClass(DiscoveryController.Companion::class.java)
  }

  override fun getSignature(): String {
    return "getMInstance()Lcom/alreza/discovery/controller/DiscoveryController;"
  }

  override fun set(value: Any?) {
    // The cast to a non-null type throws if value is null or is not a DiscoveryController.
    DiscoveryController.mInstance = value as DiscoveryController;
  }
}
