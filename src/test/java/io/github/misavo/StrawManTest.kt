/*
 * Drives the StrawMan plugin end to end through StandInServer. Each test gets a new server, world
 * and player, and the plugin is loaded from plugin.yml and enabled before the test body runs.
 * Commands go through dispatch and then one tick, so any task scheduled by the command runs before
 * the player's replies are read as plain text and cleared. Damage goes through server.damage and
 * then a tick, so health changes and hit displays are in place before the checks on the world's
 * entities, persistent-data tags and text.
 */
package io.github.misavo

import io.github.misavo.display.DamageDisplay
import io.github.misavo.listener.DamageListener
import io.github.misavo.manager.DummyManager
import net.kyori.adventure.text.format.NamedTextColor
import net.kyori.adventure.text.format.TextDecoration
import org.bukkit.Location
import org.bukkit.NamespacedKey
import org.bukkit.entity.ArmorStand
import org.bukkit.event.entity.EntityDamageByEntityEvent
import org.bukkit.event.entity.EntityDamageEvent
import org.bukkit.event.entity.EntityDamageEvent.DamageCause
import org.bukkit.event.player.PlayerArmorStandManipulateEvent
import org.bukkit.persistence.PersistentDataType
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import standin.ConsoleSender
import standin.StandInArmorStand
import standin.StandInServer
import standin.StandInTextDisplay
import standin.plain

/** StrawMan loaded from plugin.yml and enabled on the stand-in server, as the start does. */
class StrawManTest {
    private val server = StandInServer()
    private val world = server.world
    /**
     * The player stands at (0.5, 0, 0.5) facing +z with pitch 30, so the look ray from eye height
     * 1.62 drops 0.5 per unit and meets the ground after 3.24 units at z ≈ 3.31, in block (0, -1,
     * 3); the spawn tests expect a dummy at (0.5, 0.1, 3.5) from that.
     */
    private val player = server.join(Location(world, 0.5, 0.0, 0.5, 0f, 30f))
    private val plugin = server.load()
    private val usage = "=== StrawMan Commands (Folia) ==="

    /**
     * Clearing after reading means each call returns only the replies to its own line.
     */
    private fun run(line: String): List<String> {
        server.dispatch(player, line)
        server.tick()
        return player.messages.map { plain(it)!! }.also { player.messages.clear() }
    }

    private fun stands() = world.entities.filterIsInstance<StandInArmorStand>()
    private fun displays() = world.entities.filterIsInstance<StandInTextDisplay>()
    /**
     * Takes the newest stand, since the world appends spawns; if the command spawned nothing it
     * returns an older stand, or throws on an empty world.
     */
    private fun spawn(line: String = "strawman spawn") = run(line).let { stands().last() }
    /**
     * True only when the key, in the plugin's lowercased namespace, holds a Byte.
     */
    private fun tagged(stand: ArmorStand, key: String) = stand.persistentDataContainer.has(NamespacedKey(plugin, key), PersistentDataType.BYTE)
    /**
     * An untagged armor stand three blocks ahead of the start, used to check that the plugin
     * leaves other stands alone.
     */
    private fun plainStand() = world.spawn(Location(world, 0.5, 0.0, 3.5), ArmorStand::class.java) {}

    /**
     * A tolerance of 1e-9 on the squared distance means positions must agree to about 3e-5 blocks.
     */
    private fun assertAt(x: Double, y: Double, z: Double, stand: ArmorStand) =
        assertEquals(0.0, stand.location.distanceSquared(Location(world, x, y, z)), 1e-9)

    private fun damage(event: EntityDamageEvent) {
        server.damage(event)
        server.tick()
    }

    private fun hit(stand: ArmorStand, amount: Double) = damage(EntityDamageByEntityEvent(player, stand, DamageCause.ENTITY_ATTACK, amount))

    @Test
    fun `enables and answers through its executor and tab completer`() {
        assertTrue(plugin.isEnabled)
        // Only the first line of the first reply is compared, so the rest of the usage text may
        // change freely.
        assertEquals(usage, run("strawman")[0].lines()[0])
        assertEquals(listOf("spawn", "remove", "clear", "help"), server.complete(player, "strawman "))
    }

    @Test
    fun `spawns a tagged named dummy at the looked-at block`() {
        val meleeProof = spawn()
        assertTrue(tagged(meleeProof, "target_dummy") && tagged(meleeProof, "invulnerable_melee"))
        assertEquals("Target Dummy", plain(meleeProof.customName()))
        assertAt(0.5, 0.1, 3.5, meleeProof)
        // Spawning with hp 250 sets both current health and max health base value to 250.
        assertEquals(listOf("Target dummy spawned (with 250.0 HP)"), run("strawman spawn hp 250"))
        val hp = stands().last()
        assertTrue(tagged(hp, "target_dummy") && !tagged(hp, "invulnerable_melee"))
        assertEquals(listOf(250.0, 250.0), listOf(hp.health, hp.maxHealth.baseValue))
        // With no type given, the spawn is melee-proof.
        assertEquals(listOf("Target dummy spawned (melee-proof (fire only))"), run("strawman spawn"))
    }

    @Test
    fun `spawn rules - fallback point, non-numeric hp, invalid type`() {
        // With pitch 0 the ray stays at height 1.62 and never reaches solid ground, so no block is
        // targeted and the dummy is expected three blocks ahead at the player's own height.
        player.teleportAsync(Location(world, 0.5, 0.0, 0.5, 0f, 0f))
        assertAt(0.5, 0.0, 3.5, spawn())
        // 100 health is expected here, against 20 for a melee-proof dummy.
        assertEquals(100.0, spawn("strawman spawn health lots").health)
        assertEquals(listOf("Invalid type! Use 'melee-proof' or 'hp'"), run("strawman spawn tank"))
        // Only the two earlier spawns exist, so an invalid type spawns nothing.
        assertEquals(2, stands().size)
    }

    @Test
    fun `remove takes the nearest dummy within 10 blocks`() {
        val far = spawn()
        player.teleportAsync(Location(world, 0.5, 0.0, 8.5, 0f, 30f))
        // From (0.5, 0, 8.5) the same look puts this dummy near z 11.5, 3 blocks from the player,
        // while the first is 5 blocks away, so the first must survive the remove.
        spawn()
        assertEquals(listOf("Target dummy removed!"), run("strawman remove"))
        assertEquals(listOf(far), stands())
        // At (30, 0, 30) the remaining dummy is more than 29 blocks away on x alone, so nothing
        // lies within 10 blocks.
        player.teleportAsync(Location(world, 30.0, 0.0, 30.0))
        assertEquals(listOf("No target dummies nearby!"), run("strawman remove"))
        assertEquals(listOf(far), stands())
    }

    @Test
    fun `clear needs the permission and removes every dummy`() {
        spawn()
        player.teleportAsync(Location(world, 40.0, 0.0, 40.0, 0f, 30f))
        spawn()
        val other = plainStand()
        assertEquals(listOf("You don't have permission to clear all dummies!"), run("strawman clear"))
        // The refusal removes nothing: both dummies and the plain stand are still there.
        assertEquals(3, stands().size)
        player.isOp = true
        assertEquals(listOf("All target dummies removed!"), run("strawman clear"))
        // The dummy 40 blocks away goes too, so clear is not limited by distance; the untagged
        // stand stays.
        assertEquals(listOf(other), stands())
    }

    @Test
    fun `usage for help and unknown subcommands, and players only`() {
        assertEquals(usage, run("strawman help")[0].lines()[0])
        assertEquals(usage, run("strawman dance")[0].lines()[0])
        val console = ConsoleSender()
        // Messages to the console go to its own list, not the player's, so they are read here
        // instead of through run.
        server.dispatch(console, "strawman spawn")
        assertEquals("This command can only be used by players!", plain(console.messages.single()))
        assertTrue(stands().isEmpty())
    }

    @Test
    fun `tab completes subcommand, type and hp`() {
        // The uppercase SP still matches spawn, so subcommand matching ignores case.
        assertEquals(listOf("spawn"), server.complete(player, "strawman SP"))
        assertEquals(listOf("melee-proof", "hp"), server.complete(player, "strawman spawn "))
        assertEquals(listOf("hp"), server.complete(player, "strawman spawn h"))
        // All three hp suggestions come back for the prefix 5, so they are not filtered by what is
        // typed.
        assertEquals(listOf("100", "500", "1000"), server.complete(player, "strawman spawn hp 5"))
        assertEquals(emptyList<String>(), server.complete(player, "strawman remove "))
    }

    @Test
    fun `a hit on a dummy shows its damage above it, rising, for 40 ticks`() {
        val dummy = spawn("strawman spawn hp 250")
        // A hit on an untagged stand must not create a display.
        hit(plainStand(), 3.0)
        assertTrue(displays().isEmpty())
        // 7.54 shows as 7.5 with one decimal, and is red since it lies between 5 and 10.
        hit(dummy, 7.54)
        val display = displays().single()
        assertEquals("7.5", plain(display.text()))
        assertEquals(NamedTextColor.RED, display.text()!!.color())
        assertTrue(display.text()!!.hasDecoration(TextDecoration.BOLD))
        assertEquals(dummy.location.y + 2, display.location.y, 1e-9)
        // Counting the tick inside hit, this is the second tick, after which the display must be
        // higher than where it started.
        server.tick()
        assertTrue(display.location.y > dummy.location.y + 2)
        repeat(38) { server.tick() }
        assertEquals(listOf(display), displays())
        // This is the 41st tick since the hit, so the display lasts 40 ticks.
        server.tick()
        assertTrue(displays().isEmpty())
    }

    @Test
    fun `damage colour thresholds`() {
        val dummy = spawn()
        // The dummy is melee-proof, so it survives the six hits, which total 33.7 against its 20
        // health; each hit adds a display and the newest one holds that hit's colour.
        val colours = listOf(1.9, 2.0, 4.9, 5.0, 9.9, 10.0).map { amount ->
            hit(dummy, amount)
            displays().last().text()!!.color()
        }
        // The boundaries follow from these pairs: below 2 yellow, 2 to under 5 gold, 5 to under 10
        // red, 10 and up dark red.
        assertEquals(listOf(NamedTextColor.YELLOW, NamedTextColor.GOLD, NamedTextColor.GOLD, NamedTextColor.RED, NamedTextColor.RED, NamedTextColor.DARK_RED), colours)
    }

    @Test
    fun `melee-proof dummies show melee hits but take only fire and lava damage`() {
        val meleeProof = spawn()
        hit(meleeProof, 4.0)
        assertEquals(listOf("4.0"), displays().map { plain(it.text()) })
        assertEquals(20.0, meleeProof.health)
        // A server may run the two HIGH handlers in either order; here the generic one goes first.
        val listener = DamageListener(DummyManager(plugin), DamageDisplay(plugin))
        val event = EntityDamageByEntityEvent(player, meleeProof, DamageCause.ENTITY_ATTACK, 6.0)
        listener.onEntityDamage(event)
        // The second handler is skipped on a cancelled event, as an ignoreCancelled handler would
        // be, so the test checks that the 6.0 display still appears when only the generic handler
        // runs.
        if (!event.isCancelled) listener.onEntityDamageByEntity(event)
        server.tick()
        assertTrue(event.isCancelled)
        assertEquals(listOf("4.0", "6.0"), displays().map { plain(it.text()) })
        damage(EntityDamageEvent(meleeProof, DamageCause.FIRE, 3.0))
        damage(EntityDamageEvent(meleeProof, DamageCause.LAVA, 4.0))
        // Fire and lava go through: 20 - 3 - 4 = 13.
        assertEquals(13.0, meleeProof.health)
        val hp = spawn("strawman spawn hp 250")
        hit(hp, 7.5)
        // An hp dummy takes melee damage: 250 - 7.5 = 242.5.
        assertEquals(242.5, hp.health)
    }

    @Test
    fun `players cannot manipulate dummies`() {
        // Each event is fired as the server would fire it, and then its cancelled flag is read.
        val events = listOf(spawn(), plainStand()).map { PlayerArmorStandManipulateEvent(player, it).also(server::callEvent) }
        assertEquals(listOf(true, false), events.map { it.isCancelled })
    }

    @Test
    fun `disabling removes every dummy`() {
        spawn()
        spawn()
        server.disablePlugin(plugin)
        // The tick lets any removal scheduled during onDisable run before the world is checked;
        // the player is not an armor stand, so it does not count.
        server.tick()
        assertTrue(stands().isEmpty())
    }
}
