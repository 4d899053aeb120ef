// Stand-in for the Folia server's console, which can't be had here: it loads StrawMan from plugin.yml, plays
// one player and reads a line at a time from standard input, running one tick after each.
package standin

import net.kyori.adventure.text.Component
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer
import org.bukkit.Location
import org.bukkit.command.CommandSender
import org.bukkit.entity.ArmorStand
import org.bukkit.entity.TextDisplay
import org.bukkit.event.entity.EntityDamageByEntityEvent
import org.bukkit.event.entity.EntityDamageEvent
import org.bukkit.event.entity.EntityDamageEvent.DamageCause
import org.bukkit.event.player.PlayerArmorStandManipulateEvent

const val NONE = "No armor stand"
val CAUSES = listOf("FIRE", "FIRE_TICK", "LAVA", "HOT_FLOOR")
val LINES = "Lines: /strawman ..., tab /strawman ..., strawman ..., hit N, damage ${CAUSES.joinToString("|")} N, " +
    "click, tick N, tp X Y Z [YAW PITCH], op, deop, list, stop"

fun plain(component: Component?) = component?.let { PlainTextComponentSerializer.plainText().serialize(it) }

class ConsoleSender : CommandSender {
    val messages = mutableListOf<Component>()

    override fun sendMessage(message: Component) {
        messages += message
    }

    override fun hasPermission(name: String) = true
}

fun main() {
    System.setProperty("java.util.logging.SimpleFormatter.format", "[%4\$s] %5\$s%n")
    val server = StandInServer()
    val world = server.world
    val player = server.join(Location(world, 0.5, 0.0, 0.5, 0f, 30f))
    server.load()
    val console = ConsoleSender()
    fun nearestStand() = world.entities.filterIsInstance<ArmorStand>().minByOrNull { it.location.distanceSquared(player.location) }

    while (true) {
        val line = readlnOrNull() ?: "stop"
        val words = line.split(" ")
        val numbers = words.drop(1).mapNotNull { it.toDoubleOrNull() }
        val number = numbers.singleOrNull()
        val stand = nearestStand()
        when {
            line == "stop" -> break
            line.startsWith("/") -> if (!server.dispatch(player, line.drop(1))) println("Unknown command")
            line.startsWith("tab /") -> println(server.complete(player, line.drop(5)).joinToString(" "))
            words[0] == "strawman" -> server.dispatch(console, line)
            words[0] == "hit" && number != null && words.size == 2 ->
                stand?.let { server.damage(EntityDamageByEntityEvent(player, it, DamageCause.ENTITY_ATTACK, number)) } ?: println(NONE)
            words[0] == "damage" && number != null && words.size == 3 && words[1] in CAUSES ->
                stand?.let { server.damage(EntityDamageEvent(it, DamageCause.valueOf(words[1]), number)) } ?: println(NONE)
            line == "click" -> stand?.let {
                val event = PlayerArmorStandManipulateEvent(player, it)
                server.callEvent(event)
                println(if (event.isCancelled) "Cancelled" else "Not cancelled")
            } ?: println(NONE)
            words[0] == "tick" && number != null && words.size == 2 -> repeat(number.toInt()) { server.tick() }
            words[0] == "tp" && numbers.size == words.size - 1 && numbers.size in setOf(3, 5) -> {
                val at = player.location
                val yaw = numbers.getOrNull(3)?.toFloat() ?: at.yaw
                player.teleportAsync(Location(world, numbers[0], numbers[1], numbers[2], yaw, numbers.getOrNull(4)?.toFloat() ?: at.pitch))
            }
            line == "op" || line == "deop" -> player.isOp = line == "op"
            line == "list" -> world.entities.forEach(::describe)
            else -> println(LINES)
        }
        // The server here advances one tick only after each input line, unlike a running server,
        // which ticks on its own about twenty times a second.
        server.tick()
        for (messages in listOf(console.messages, player.messages)) {
            messages.forEach { println(plain(it)) }
            messages.clear()
        }
    }
    server.plugins.forEach { server.disablePlugin(it) }
    server.tick()
    println("${world.entities.count { it is ArmorStand }} armor stands left")
}

/** Kind, position, custom name, health and max health, and for a text display its text, colour and scale. */
fun describe(entity: StandInEntity) {
    val at = entity.location
    val text = StringBuilder("${entity.javaClass.interfaces[0].simpleName} (%.2f, %.2f, %.2f)".format(at.x, at.y, at.z))
    entity.customName()?.let { text.append(" \"${plain(it)}\"") }
    if (entity is StandInLivingEntity) text.append(" health ${entity.health}/${entity.maxHealth.baseValue}")
    if (entity is TextDisplay) text.append(" \"${plain(entity.text())}\" ${entity.text()?.color()} scale ${entity.transformation.scale.x}")
    println(text)
}
