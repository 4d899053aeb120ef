package io.github.misavo.manager

import net.kyori.adventure.text.Component
import net.kyori.adventure.text.format.NamedTextColor
import net.kyori.adventure.text.format.TextDecoration
import org.bukkit.Bukkit
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.NamespacedKey
import org.bukkit.attribute.Attribute
import org.bukkit.entity.ArmorStand
import org.bukkit.entity.Entity
import org.bukkit.entity.Player
import org.bukkit.event.entity.EntityDamageByEntityEvent
import org.bukkit.event.entity.EntityDamageEvent
import org.bukkit.inventory.ItemStack
import org.bukkit.persistence.PersistentDataType
import org.bukkit.plugin.Plugin

/**
 * Manages target dummy spawning, removal, and state tracking
 */
class DummyManager(private val plugin: Plugin) {

    /**
     * Both keys are namespaced to the plugin and stored on the entity, so dummy status survives
     * restarts.
     */
    private val dummyKey = NamespacedKey(plugin, "target_dummy")
    private val invulnerableToMeleeKey = NamespacedKey(plugin, "invulnerable_melee")

    enum class DummyType {
        // Both types are tagged as dummies; only MELEE_PROOF gets the second marker.
        MELEE_PROOF,  // Type-proof: only environmental damage
        SET_HP        // Custom max health
    }

    /**
     * Spawn a dummy at the specified location
     * Must be called from the region scheduler thread
     */
    fun spawnDummy(location: Location, type: DummyType, maxHealth: Double = 100.0): ArmorStand {
        // Throws rather than returning null, so callers always receive a spawned stand.
        val world = location.world ?: throw IllegalArgumentException("World cannot be null")

        // Setup runs inside the spawn consumer, so the stand enters the world already configured
        // and tagged.
        return world.spawn(location, ArmorStand::class.java) { stand ->
            // Basic armor stand setup
            stand.isVisible = true
            // Without gravity the stand stays where it was placed when hit.
            stand.setGravity(false)
            stand.isCollidable = true
            stand.customName(Component.text("Target Dummy").color(NamedTextColor.RED).decorate(TextDecoration.BOLD))
            stand.isCustomNameVisible = true
            stand.isBasePlate = false
            stand.setArms(true)

            // Add some equipment for visual appeal
            stand.equipment.helmet = ItemStack(Material.HAY_BLOCK)
            stand.equipment.chestplate = ItemStack(Material.LEATHER_CHESTPLATE)
            stand.equipment.leggings = ItemStack(Material.LEATHER_LEGGINGS)
            stand.equipment.boots = ItemStack(Material.LEATHER_BOOTS)

            // Mark as dummy
            stand.persistentDataContainer.set(dummyKey, PersistentDataType.BYTE, 1)

            // Set dummy-specific properties
            when (type) {
                DummyType.MELEE_PROOF -> {
                    // Type-proof: immune to weapon damage, only environmental
                    stand.persistentDataContainer.set(invulnerableToMeleeKey, PersistentDataType.BYTE, 1)
                }
                // The health attribute is raised before the current health is set, so values above
                // the default maximum are accepted.
                DummyType.SET_HP -> {
                    // Set max health
                    val healthAttr = stand.getAttribute(Attribute.GENERIC_MAX_HEALTH)
                    // If the attribute is absent the base value is left alone, and setting health
                    // above the current maximum may then fail.
                    healthAttr?.baseValue = maxHealth
                    stand.health = maxHealth
                }
            }
        }
    }

    /**
     * Safely spawn a dummy using the region scheduler (Folia-compatible)
     */
    fun spawnDummyAsync(player: Player, location: Location, type: DummyType, maxHealth: Double = 100.0, callback: (ArmorStand) -> Unit) {
        // Spawning runs on the region owning the location; the callback runs on that thread too,
        // not the caller's.
        Bukkit.getRegionScheduler().run(plugin, location) { _ ->
            val dummy = spawnDummy(location, type, maxHealth)
            callback(dummy)
        }
    }

    /**
     * Check if an entity is a target dummy
     */
    fun isDummy(entity: Entity): Boolean {
        // Only presence of the key is checked; the stored byte value is never read.
        return entity.persistentDataContainer.has(dummyKey, PersistentDataType.BYTE)
    }

    /**
     * Check if a dummy is invulnerable to melee
     */
    fun isMeleeProof(entity: Entity): Boolean {
        return entity.persistentDataContainer.has(invulnerableToMeleeKey, PersistentDataType.BYTE)
    }

    /**
     * Check if damage should be cancelled
     */
    fun shouldCancelDamage(event: EntityDamageByEntityEvent): Boolean {
        val entity = event.entity

        // Melee-proof dummies ignore weapon damage
        if (isMeleeProof(entity)) {
            // But allow environmental damage (fire, lava, etc.)
            val cause = event.cause
            // LAVA and fire causes are exempt; every other cause, including HOT_FLOOR, returns
            // true for melee-proof dummies.
            if (cause != EntityDamageEvent.DamageCause.FIRE &&
                cause != EntityDamageEvent.DamageCause.FIRE_TICK &&
                cause != EntityDamageEvent.DamageCause.LAVA) {
                return true
            }
        }

        return false
    }

    /**
     * Remove a dummy
     */
    fun removeDummy(entity: Entity): Boolean {
        // Non-dummies are never removed; the false result lets callers report it.
        if (!isDummy(entity)) return false

        // Just remove it - caller should handle scheduling if needed
        entity.remove()
        return true
    }

    /**
     * Remove all dummies in loaded chunks (Folia-safe)
     */
    fun removeAllDummies() {
        val scheduler = Bukkit.getRegionScheduler()

        // Only chunks loaded right now are covered; dummies in unloaded chunks remain.
        plugin.server.worlds.forEach { world ->
            world.loadedChunks.forEach { chunk ->
                val location = chunk.getBlock(0, world.minHeight, 0).location

                // Each chunk gets its own region task, so entities are read and removed on the
                // thread that owns them.
                scheduler.run(plugin, location) { _ ->
                    chunk.entities.filterIsInstance<ArmorStand>().forEach { entity ->
                        if (isDummy(entity)) {
                            entity.remove()
                        }
                    }
                }
            }
        }
    }

    /**
     * Find and remove the dummy closest to the player within the radius
     */
    fun removeNearbyDummy(player: Player, radius: Double, callback: (Boolean) -> Unit) {
        // Runs on the calling thread; the entity query and removal assume it owns this region.
        val location = player.location

        // Collect dummies from nearby loaded entities
        val nearbyDummies = player.world.getNearbyEntities(location, radius, radius, radius)
            .filterIsInstance<ArmorStand>()
            .filter { isDummy(it) }
            .sortedBy { it.location.distanceSquared(player.location) }

        // The callback is called exactly once, with false when nothing lay inside the box radius.
        if (nearbyDummies.isEmpty()) {
            callback(false)
        } else {
            // Remove the closest dummy
            removeDummy(nearbyDummies.first())
            callback(true)
        }
    }
}
