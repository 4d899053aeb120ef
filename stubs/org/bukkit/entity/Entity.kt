// Stand-in for the Folia server API, which no registry here serves: only what StrawMan calls, in the real packages.
package org.bukkit.entity

import io.papermc.paper.threadedregions.scheduler.EntityScheduler
import net.kyori.adventure.text.Component
import org.bukkit.Color
import org.bukkit.Location
import org.bukkit.World
import org.bukkit.attribute.Attribute
import org.bukkit.attribute.AttributeInstance
import org.bukkit.block.Block
import org.bukkit.command.CommandSender
import org.bukkit.inventory.EntityEquipment
import org.bukkit.persistence.PersistentDataHolder
import org.bukkit.util.Transformation
import java.util.concurrent.CompletableFuture

interface Entity : PersistentDataHolder {
    val location: Location
    val world: World
    val isDead: Boolean
    val isValid: Boolean
    val scheduler: EntityScheduler
    var isCustomNameVisible: Boolean
    fun customName(): Component?
    fun customName(customName: Component?)
    fun setGravity(gravity: Boolean)
    fun teleportAsync(location: Location): CompletableFuture<Boolean>
    fun remove()
}

interface LivingEntity : Entity {
    var health: Double
    var isCollidable: Boolean
    val equipment: EntityEquipment
    fun getAttribute(attribute: Attribute): AttributeInstance?
}

interface ArmorStand : LivingEntity {
    var isVisible: Boolean
    var isBasePlate: Boolean
    fun setArms(arms: Boolean)
}

interface Display : Entity {
    var billboard: Billboard
    var transformation: Transformation

    enum class Billboard { FIXED, CENTER }
}

interface TextDisplay : Display {
    var isSeeThrough: Boolean
    var backgroundColor: Color?
    fun text(): Component?
    fun text(text: Component?)
}

interface Player : LivingEntity, CommandSender {
    fun getTargetBlockExact(maxDistance: Int): Block?
}
