/*
 * Handles the strawman command for players: onCommand dispatches on the first argument, ignoring
 * case, to spawn, remove or clear, and shows the usage text for help, unknown words or no
 * arguments. Spawn and remove go through DummyManager methods that take callbacks, so their chat
 * replies are sent from those callbacks, while clear replies straight after its call.
 * onTabComplete suggests words by argument position. Every path of onCommand returns true, so the
 * server never adds its own usage message.
 */
package io.github.misavo.command

import io.github.misavo.manager.DummyManager
import net.kyori.adventure.text.Component
import net.kyori.adventure.text.format.NamedTextColor
import org.bukkit.command.Command
import org.bukkit.command.CommandExecutor
import org.bukkit.command.CommandSender
import org.bukkit.command.TabCompleter
import org.bukkit.entity.Player

class StrawManCommand(
    private val dummyManager: DummyManager
) : CommandExecutor, TabCompleter {
    
    override fun onCommand(
        sender: CommandSender,
        command: Command,
        label: String,
        args: Array<out String>
    ): Boolean {
        // Non-players are refused because spawning and removing both need the sender's position.
        if (sender !is Player) {
            sender.sendMessage(Component.text("This command can only be used by players!", NamedTextColor.RED))
            return true
        }
        
        if (args.isEmpty()) {
            sendUsage(sender)
            return true
        }
        
        when (args[0].lowercase()) {
            "spawn" -> handleSpawn(sender, args)
            "remove" -> handleRemove(sender)
            "clear" -> handleClear(sender)
            "help" -> sendUsage(sender)
            else -> sendUsage(sender)
        }
        
        return true
    }
    
    private fun handleSpawn(player: Player, args: Array<out String>) {
        // The type word accepts two aliases each and defaults to MELEE_PROOF when absent; an
        // unknown word sends an error and returns without spawning.
        val type = if (args.size >= 2) {
            when (args[1].lowercase()) {
                "melee-proof", "invulnerable" -> DummyManager.DummyType.MELEE_PROOF
                "hp", "health" -> DummyManager.DummyType.SET_HP
                else -> {
                    player.sendMessage(Component.text("Invalid type! Use 'melee-proof' or 'hp'", NamedTextColor.RED))
                    return
                }
            }
        } else {
            DummyManager.DummyType.MELEE_PROOF
        }
        
        // Health is read only for SET_HP, and non-numeric input falls back to 100.0: "spawn hp
        // 250" gives 250.0, "spawn hp abc" gives 100.0.
        val maxHealth = if (type == DummyManager.DummyType.SET_HP && args.size >= 3) {
            args[2].toDoubleOrNull() ?: 100.0
        } else 100.0
        
        // Get player's target block location, or 3 blocks in front
        val targetBlock = player.getTargetBlockExact(5)
        // A block within 5 blocks of sight puts the dummy at the block's centre just above its
        // top; otherwise it goes 3 blocks along the view direction, which includes pitch, so
        // looking down lowers the point. The clone keeps add from changing the original location.
        val location = targetBlock?.location?.clone()?.add(0.5, 1.1, 0.5) 
            ?: player.location.clone().add(player.location.direction.multiply(3))
        
        // The reply appears only when the callback runs; for SET_HP with 250.0 it reads "(with
        // 250.0 HP)".
        dummyManager.spawnDummyAsync(player, location, type, maxHealth) { dummy ->
            val typeText = when (type) {
                DummyManager.DummyType.MELEE_PROOF -> "melee-proof (fire only)"
                DummyManager.DummyType.SET_HP -> "with $maxHealth HP"
            }
            player.sendMessage(
                Component.text("Target dummy spawned ", NamedTextColor.GREEN)
                    .append(Component.text("($typeText)", NamedTextColor.GRAY))
            )
        }
    }
    
    private fun handleRemove(player: Player) {
        // The search radius is 10.0 blocks, and the boolean passed back picks the success or
        // failure message.
        dummyManager.removeNearbyDummy(player, 10.0) { success ->
            if (success) {
                player.sendMessage(Component.text("Target dummy removed!", NamedTextColor.GREEN))
            } else {
                player.sendMessage(Component.text("No target dummies nearby!", NamedTextColor.RED))
            }
        }
    }
    
    private fun handleClear(player: Player) {
        // Only clear checks a permission; spawn and remove have no check here.
        if (!player.hasPermission("strawman.clear")) {
            player.sendMessage(
                Component.text("You don't have permission to clear all dummies!", NamedTextColor.RED)
            )
            return
        }
        
        // The confirmation is sent right after the call, without waiting on any result.
        dummyManager.removeAllDummies()
        player.sendMessage(Component.text("All target dummies removed!", NamedTextColor.GREEN))
    }
    
    private fun sendUsage(sender: CommandSender) {
        sender.sendMessage(
            Component.text("=== StrawMan Commands (Folia) ===", NamedTextColor.GOLD)
                .append(Component.newline())
                .append(Component.text("/strawman spawn [type] [hp]", NamedTextColor.YELLOW))
                .append(Component.text(" - Spawn a target dummy", NamedTextColor.GRAY))
                .append(Component.newline())
                .append(Component.text("  Types: ", NamedTextColor.GRAY))
                .append(Component.text("melee-proof", NamedTextColor.WHITE))
                .append(Component.text(" (default) or ", NamedTextColor.GRAY))
                .append(Component.text("hp", NamedTextColor.WHITE))
                .append(Component.newline())
                .append(Component.text("/strawman remove", NamedTextColor.YELLOW))
                .append(Component.text(" - Remove nearest dummy", NamedTextColor.GRAY))
                .append(Component.newline())
                .append(Component.text("/strawman clear", NamedTextColor.YELLOW))
                .append(Component.text(" - Remove all dummies", NamedTextColor.GRAY))
        )
    }
    
    override fun onTabComplete(
        sender: CommandSender,
        command: Command,
        alias: String,
        args: Array<out String>
    ): List<String> {
        return when (args.size) {
            // Suggestions are filtered by prefix against the lowercased input, so "RE" offers
            // "remove".
            1 -> listOf("spawn", "remove", "clear", "help")
                .filter { it.startsWith(args[0].lowercase()) }
            
            2 -> if (args[0].equals("spawn", true)) {
                // Only the primary names are suggested, although handleSpawn also accepts
                // "invulnerable" and "health".
                listOf("melee-proof", "hp").filter { it.startsWith(args[1].lowercase()) }
            } else emptyList()
            
            // Sample health values appear only after "hp", not "health", and are not filtered by
            // what has been typed.
            3 -> if (args[0].equals("spawn", true) && args[1].equals("hp", true)) {
                listOf("100", "500", "1000")
            } else emptyList()
            
            else -> emptyList()
        }
    }
}
