package io.github.misavo.display

import net.kyori.adventure.text.Component
import net.kyori.adventure.text.format.NamedTextColor
import net.kyori.adventure.text.format.TextDecoration
import org.bukkit.Bukkit
import org.bukkit.Color
import org.bukkit.Location
import org.bukkit.entity.Display
import org.bukkit.entity.TextDisplay
import org.bukkit.plugin.Plugin
import org.bukkit.util.Transformation
import org.joml.AxisAngle4f
import org.joml.Vector3f

/**
 * Handles showing damage numbers above dummies (compatible with Folia)
 */
class DamageDisplay(private val plugin: Plugin) {

    /**
     * Show damage above the specified location
     */
    fun show(location: Location, damage: Double) {
        val world = location.world ?: return
        // A null world means there is nowhere to spawn, so nothing is shown and no task is
        // scheduled.
        val damageText = "%.1f".format(damage)

        // Choose color based on damage amount
        val color = when {
            // Thresholds are checked from highest down, so 12.0 is dark red and 4.9 is gold;
            // exactly 2.0 is gold, below that yellow.
            damage >= 10.0 -> NamedTextColor.DARK_RED
            damage >= 5.0 -> NamedTextColor.RED
            damage >= 2.0 -> NamedTextColor.GOLD
            else -> NamedTextColor.YELLOW
        }

        // Create the text component
        val text = Component.text(damageText).color(color).decorate(TextDecoration.BOLD)

        // Position above the entity
        val displayLocation = location.clone().add(0.0, 2.0, 0.0)

        // Use region scheduler for Folia compatibility
        Bukkit.getRegionScheduler().run(plugin, displayLocation) { _ ->
            val display = world.spawn(displayLocation, TextDisplay::class.java) { d ->
                d.text(text)
                // CENTER billboarding turns the text to face each viewer on both axes.
                d.billboard = Display.Billboard.CENTER
                d.isSeeThrough = false

                // Scale based on damage (larger hits = bigger numbers)
                val scale = 2.0f + (damage.toFloat() * 0.1f).coerceIn(0f, 3f)
                // Only the scale component is set; zero translation and identity rotations keep
                // the text centred on the spawn point.
                d.transformation = Transformation(
                    Vector3f(0f, 0f, 0f),
                    AxisAngle4f(0f, 0f, 0f, 1f),
                    Vector3f(scale, scale, scale),
                    AxisAngle4f(0f, 0f, 0f, 1f)
                )

                // Background color
                d.backgroundColor = Color.fromARGB(100, 0, 0, 0)
            }

            // Schedule removal and animation
            scheduleAnimation(display, displayLocation)
        }
    }

    /**
     * Animate and remove the display
     */
    private fun scheduleAnimation(display: TextDisplay, startLocation: Location) {
        var ticks = 0
        // At one run per tick this is 40 ticks, roughly 2 seconds at the normal 20 ticks per
        // second.
        val maxTicks = 40 // 2 seconds
        val startScale = display.transformation.scale.x

        // Use entity scheduler for animation (Folia-safe)
        display.scheduler.runAtFixedRate(plugin, { scheduledTask ->
            ticks++

            if (display.isDead || !display.isValid) {
                scheduledTask.cancel()
                return@runAtFixedRate
            }

            // Move upward
            val newY = startLocation.y + (ticks * 0.05)
            val newLoc = startLocation.clone().apply { y = newY }
            display.teleportAsync(newLoc)

            // Fade out by scaling down
            val scale = startScale * (1f - (ticks.toFloat() / maxTicks))
            if (scale > 0f) {
                display.transformation = Transformation(
                    Vector3f(0f, 0f, 0f),
                    AxisAngle4f(0f, 0f, 0f, 1f),
                    Vector3f(scale, scale, scale),
                    AxisAngle4f(0f, 0f, 0f, 1f)
                )
            }

            // Remove after animation completes
            if (ticks >= maxTicks) {
                display.remove()
                scheduledTask.cancel()
            }
        }, {
            // Cleanup if cancelled unexpectedly
            if (!display.isDead) {
                display.remove()
            }
        }, 1L, 1L) // Run every tick
    }
}
