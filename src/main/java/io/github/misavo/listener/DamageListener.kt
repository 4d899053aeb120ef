package io.github.misavo.listener

import io.github.misavo.display.DamageDisplay
import io.github.misavo.manager.DummyManager
import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.entity.EntityDamageByEntityEvent
import org.bukkit.event.entity.EntityDamageEvent
import org.bukkit.event.player.PlayerArmorStandManipulateEvent

/**
 * Handles damage events to dummies and shows damage numbers
 */
class DamageListener(
    private val dummyManager: DummyManager,
    private val damageDisplay: DamageDisplay
) : Listener {

    /**
     * Main damage handler - shows damage and cancels weapon damage for melee-proof dummies
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    fun onEntityDamageByEntity(event: EntityDamageByEntityEvent) {
        // The number is shown before any cancellation, so melee-proof dummies still display the
        // hit they ignored.
        val entity = event.entity

        // Only handle dummies
        if (!dummyManager.isDummy(entity)) return

        // Show damage number above the dummy
        val damage = event.finalDamage
        // finalDamage is read at HIGH priority, after lower-priority listeners have had their
        // chance to change the amount.
        damageDisplay.show(entity.location, damage)

        // Cancel weapon damage for melee-proof dummies
        if (dummyManager.shouldCancelDamage(event)) {
            event.isCancelled = true
        }
    }

    /**
     * Backup handler for environmental damage (fire, lava, etc.)
     * Only cancels non-environmental damage for melee-proof dummies
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    fun onEntityDamage(event: EntityDamageEvent) {
        // This also receives the by-entity subclass, which onEntityDamageByEntity handles: cancelling
        // it here first would keep that handler from showing the number.
        if (event is EntityDamageByEntityEvent) return
        val entity = event.entity

        // Only handle dummies
        if (!dummyManager.isDummy(entity)) return

        // Allow environmental damage (fire, lava, etc.)
        val cause = event.cause
        // HOT_FLOOR is allowed here but is not in the exemption list of shouldCancelDamage.
        if (cause == EntityDamageEvent.DamageCause.FIRE ||
            cause == EntityDamageEvent.DamageCause.FIRE_TICK ||
            cause == EntityDamageEvent.DamageCause.LAVA ||
            cause == EntityDamageEvent.DamageCause.HOT_FLOOR) {
            return
        }

        // Cancel non-environmental damage for melee-proof dummies
        if (dummyManager.isMeleeProof(entity)) {
            event.isCancelled = true
        }
    }

    /**
     * Prevent armor stand interaction (moving, equipping items)
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    fun onArmorStandManipulate(event: PlayerArmorStandManipulateEvent) {
        val entity = event.rightClicked

        // HIGHEST priority lets this cancellation override lower-priority listeners that might
        // allow the interaction.
        if (dummyManager.isDummy(entity)) {
            event.isCancelled = true
        }
    }
}
