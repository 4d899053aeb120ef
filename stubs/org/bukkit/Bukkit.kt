// Stand-in for the Folia server API, which no registry here serves: only what StrawMan calls, in the real packages.
package org.bukkit

import io.papermc.paper.threadedregions.scheduler.RegionScheduler
import org.bukkit.block.Block
import org.bukkit.entity.Entity
import org.bukkit.plugin.Plugin
import org.bukkit.plugin.PluginManager
import org.bukkit.util.Vector
import java.util.function.Consumer
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.sin

object Bukkit {
    @JvmStatic lateinit var server: Server

    @JvmStatic fun getRegionScheduler(): RegionScheduler = server.regionScheduler
}

interface Server {
    val pluginManager: PluginManager
    val worlds: List<World>
    val regionScheduler: RegionScheduler
}

interface World {
    val minHeight: Int
    val loadedChunks: Array<Chunk>
    fun <T : Entity> spawn(location: Location, clazz: Class<T>, function: Consumer<in T>): T
    fun getNearbyEntities(location: Location, x: Double, y: Double, z: Double): Collection<Entity>
}

interface Chunk {
    val entities: Array<Entity>
    fun getBlock(x: Int, y: Int, z: Int): Block
}

class Location(var world: World?, var x: Double, var y: Double, var z: Double, var yaw: Float = 0f, var pitch: Float = 0f) : Cloneable {
    /** The look direction as Minecraft has it: yaw 0 faces +z, pitch 90 straight down. */
    val direction: Vector
        get() {
            val yaw = Math.toRadians(yaw.toDouble())
            val pitch = Math.toRadians(pitch.toDouble())
            return Vector(-sin(yaw) * cos(pitch), -sin(pitch), cos(yaw) * cos(pitch))
        }
    val blockX get() = floor(x).toInt()
    val blockY get() = floor(y).toInt()
    val blockZ get() = floor(z).toInt()

    public override fun clone() = Location(world, x, y, z, yaw, pitch)

    fun add(x: Double, y: Double, z: Double): Location {
        this.x += x
        this.y += y
        this.z += z
        return this
    }

    fun add(vector: Vector) = add(vector.x, vector.y, vector.z)

    /**
     * Measures any two locations here, unlike Bukkit, which throws when either world is null or
     * the worlds differ.
     */
    fun distanceSquared(o: Location) = (x - o.x) * (x - o.x) + (y - o.y) * (y - o.y) + (z - o.z) * (z - o.z)
}

data class NamespacedKey(val namespace: String, val key: String) {
    /**
     * Lowercases the plugin name but checks no characters, unlike Bukkit, which rejects keys
     * outside its allowed set.
     */
    constructor(plugin: Plugin, key: String) : this(plugin.name.lowercase(), key)
}

enum class Material { HAY_BLOCK, LEATHER_CHESTPLATE, LEATHER_LEGGINGS, LEATHER_BOOTS }
