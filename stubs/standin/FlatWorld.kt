// Stand-in for the Folia server's world, which can't be had here: flat, solid below y = 0 and air above,
// in 16 x 16 chunks, with the entities that StrawMan spawns and the one player.
package standin

import net.kyori.adventure.text.Component
import org.bukkit.Chunk
import org.bukkit.Color
import org.bukkit.Location
import org.bukkit.World
import org.bukkit.attribute.Attribute
import org.bukkit.attribute.AttributeInstance
import org.bukkit.block.Block
import org.bukkit.entity.ArmorStand
import org.bukkit.entity.Display
import org.bukkit.entity.Entity
import org.bukkit.entity.LivingEntity
import org.bukkit.entity.Player
import org.bukkit.entity.TextDisplay
import org.bukkit.inventory.EntityEquipment
import org.bukkit.inventory.ItemStack
import org.bukkit.NamespacedKey
import org.bukkit.persistence.PersistentDataContainer
import org.bukkit.persistence.PersistentDataType
import org.bukkit.util.Transformation
import org.joml.AxisAngle4f
import org.joml.Vector3f
import java.util.concurrent.CompletableFuture
import java.util.function.Consumer
import kotlin.math.abs

class FlatWorld(val server: StandInServer) : World {
    val entities = mutableListOf<StandInEntity>()
    override val minHeight = -64

    /** The chunks that hold a player or an entity. */
    override val loadedChunks: Array<Chunk>
        get() = entities.map { chunkOf(it.location) }.distinct().toTypedArray()

    fun chunkOf(at: Location) = FlatChunk(this, at.blockX shr 4, at.blockZ shr 4)

    fun isSolid(at: Location) = at.y < 0

    override fun <T : Entity> spawn(location: Location, clazz: Class<T>, function: Consumer<in T>): T {
        // Only armor stands and text displays can be spawned here, while Bukkit's World.spawn
        // takes any spawnable entity class.
        val entity = clazz.cast(
            when (clazz) {
                ArmorStand::class.java -> StandInArmorStand(this, location)
                TextDisplay::class.java -> StandInTextDisplay(this, location)
                else -> throw IllegalArgumentException("Cannot spawn ${clazz.simpleName}")
            }
        )
        function.accept(entity)
        entities += entity as StandInEntity
        return entity
    }

    /**
     * Tests only each entity's position against the box, where Bukkit tests each entity's bounding
     * box, so a wide entity just outside reach can be missed here.
     */
    override fun getNearbyEntities(location: Location, x: Double, y: Double, z: Double): Collection<Entity> =
        entities.filter {
            val at = it.location
            abs(at.x - location.x) <= x && abs(at.y - location.y) <= y && abs(at.z - location.z) <= z
        }
}

data class FlatChunk(val world: FlatWorld, val x: Int, val z: Int) : Chunk {
    override val entities: Array<Entity>
        get() = world.entities.filter { world.chunkOf(it.location) == this }.toTypedArray()

    override fun getBlock(x: Int, y: Int, z: Int): Block = FlatBlock(Location(world, this.x * 16.0 + x, y.toDouble(), this.z * 16.0 + z))
}

class FlatBlock(private val at: Location) : Block {
    override val location get() = at.clone()
}

class DataContainer : PersistentDataContainer {
    private val values = mutableMapOf<NamespacedKey, Any>()

    override fun <P : Any, C : Any> set(key: NamespacedKey, type: PersistentDataType<P, C>, value: C) {
        values[key] = value
    }

    override fun <P : Any, C : Any> has(key: NamespacedKey, type: PersistentDataType<P, C>) = type.complexType.isInstance(values[key])
}

open class StandInEntity(override val world: FlatWorld, location: Location) : Entity {
    private var at = location.clone().also { it.world = world }
    override val location get() = at.clone()
    override var isDead = false
    override val isValid get() = !isDead
    override val scheduler = world.server.entityScheduler(this)
    override val persistentDataContainer = DataContainer()
    override var isCustomNameVisible = false
    private var customName: Component? = null
    var hasGravity = true

    override fun customName() = customName

    override fun customName(customName: Component?) {
        this.customName = customName
    }

    override fun setGravity(gravity: Boolean) {
        hasGravity = gravity
    }

    /**
     * Moves the entity at once and returns an already completed future, where the server may
     * complete the teleport on a later tick.
     */
    override fun teleportAsync(location: Location): CompletableFuture<Boolean> {
        at = location.clone().also { it.world = world }
        return CompletableFuture.completedFuture(true)
    }

    override fun remove() {
        isDead = true
        world.entities -= this
    }
}

open class StandInLivingEntity(world: FlatWorld, location: Location) : StandInEntity(world, location), LivingEntity {
    val maxHealth = object : AttributeInstance {
        override var baseValue = 20.0
    }
    /**
     * Takes any value here, while Bukkit throws when health is set below 0 or above the max
     * health.
     */
    override var health = 20.0
    override var isCollidable = true
    override val equipment = object : EntityEquipment {
        override var helmet: ItemStack? = null
        override var chestplate: ItemStack? = null
        override var leggings: ItemStack? = null
        override var boots: ItemStack? = null
    }

    override fun getAttribute(attribute: Attribute) = maxHealth
}

class StandInArmorStand(world: FlatWorld, location: Location) : StandInLivingEntity(world, location), ArmorStand {
    override var isVisible = true
    override var isBasePlate = true
    var hasArms = false

    override fun setArms(arms: Boolean) {
        hasArms = arms
    }
}

class StandInTextDisplay(world: FlatWorld, location: Location) : StandInEntity(world, location), TextDisplay {
    private var text: Component? = null
    override var billboard = Display.Billboard.FIXED
    override var transformation = Transformation(Vector3f(), AxisAngle4f(), Vector3f(1f), AxisAngle4f())
    override var isSeeThrough = false
    override var backgroundColor: Color? = null

    override fun text() = text

    override fun text(text: Component?) {
        this.text = text
    }
}

class StandInPlayer(world: FlatWorld, location: Location) : StandInLivingEntity(world, location), Player {
    var isOp = false
    val messages = mutableListOf<Component>()

    override fun sendMessage(message: Component) {
        messages += message
    }

    /**
     * Grants every permission exactly when the player is op, ignoring the permission defaults and
     * attachments that the server applies.
     */
    override fun hasPermission(name: String) = isOp

    /** Walks the look direction from the eyes, 1.62 above the feet, to the first solid block. */
    override fun getTargetBlockExact(maxDistance: Int): Block? {
        val at = location.add(0.0, 1.62, 0.0)
        val direction = at.direction
        repeat(maxDistance * 100) {
            at.add(direction.x / 100, direction.y / 100, direction.z / 100)
            if (world.isSolid(at)) return FlatBlock(Location(world, at.blockX.toDouble(), at.blockY.toDouble(), at.blockZ.toDouble()))
        }
        return null
    }
}
