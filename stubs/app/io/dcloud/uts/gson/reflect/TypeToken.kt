// Stand-in for the UTS runtime's TypeToken (io.dcloud.uts.gson.reflect.TypeToken): a subclass captures its type
// argument, which the network module reads to decode a response.
package io.dcloud.uts.gson.reflect

import java.lang.reflect.GenericArrayType
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

open class TypeToken<T> protected constructor() {
    private val type: Type

    init {
        var superclass: Type? = javaClass.genericSuperclass
        while (!(superclass is ParameterizedType && superclass.rawType == TypeToken::class.java)) {
            superclass = ((superclass as? ParameterizedType)?.rawType as? Class<*> ?: superclass as Class<*>).genericSuperclass
        }
        type = superclass.actualTypeArguments[0]
    }

    fun getType(): Type {
        return type
    }

    fun getRawType(): Class<in T>? {
        @Suppress("UNCHECKED_CAST")
        return rawTypeOf(type) as Class<in T>?
    }

    private fun rawTypeOf(t: Type): Class<*>? {
        return when (t) {
            is Class<*> -> t
            is ParameterizedType -> t.rawType as Class<*>
            is GenericArrayType -> java.lang.reflect.Array.newInstance(rawTypeOf(t.genericComponentType), 0).javaClass
            else -> Any::class.java
        }
    }
}
