// Stand-in for the Folia server API, which no registry here serves: only what StrawMan calls, in the real packages.
package org.bukkit.persistence

import org.bukkit.NamespacedKey

interface PersistentDataHolder {
    val persistentDataContainer: PersistentDataContainer
}

interface PersistentDataContainer {
    fun <P : Any, C : Any> set(key: NamespacedKey, type: PersistentDataType<P, C>, value: C)
    fun <P : Any, C : Any> has(key: NamespacedKey, type: PersistentDataType<P, C>): Boolean
}

interface PersistentDataType<P, C> {
    val complexType: Class<C>

    companion object {
        @JvmField
        val BYTE: PersistentDataType<Byte, Byte> = object : PersistentDataType<Byte, Byte> {
            override val complexType = Byte::class.javaObjectType
        }
    }
}
