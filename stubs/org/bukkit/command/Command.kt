// Stand-in for the Folia server API, which no registry here serves: only what StrawMan calls, in the real packages.
package org.bukkit.command

import net.kyori.adventure.audience.Audience
import org.bukkit.plugin.Plugin

interface CommandSender : Audience {
    fun hasPermission(name: String): Boolean
}

interface CommandExecutor {
    fun onCommand(sender: CommandSender, command: Command, label: String, args: Array<out String>): Boolean
}

interface TabCompleter {
    fun onTabComplete(sender: CommandSender, command: Command, alias: String, args: Array<out String>): List<String>?
}

abstract class Command(val name: String)

class PluginCommand(name: String, val plugin: Plugin) : Command(name) {
    private var executor: CommandExecutor? = null
    var tabCompleter: TabCompleter? = null

    fun setExecutor(executor: CommandExecutor?) {
        this.executor = executor
    }

    fun execute(sender: CommandSender, label: String, args: Array<String>) =
        executor?.onCommand(sender, this, label, args) ?: false

    /**
     * Gives an empty list without a completer or on null, where Bukkit falls back to online player
     * names.
     */
    fun tabComplete(sender: CommandSender, alias: String, args: Array<String>) =
        tabCompleter?.onTabComplete(sender, this, alias, args) ?: emptyList()
}
