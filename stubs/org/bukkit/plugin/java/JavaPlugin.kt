// Stand-in for the Folia server API, which no registry here serves: only what StrawMan calls, in the real packages.
package org.bukkit.plugin.java

import org.bukkit.Server
import org.bukkit.command.PluginCommand
import org.bukkit.plugin.Plugin
import java.util.logging.Logger

/** The server gives it its name, server and commands from plugin.yml before it enables it. */
abstract class JavaPlugin : Plugin {
    final override lateinit var name: String
    final override lateinit var server: Server
    final override val logger: Logger get() = Logger.getLogger(name)
    var commands = mapOf<String, PluginCommand>()
    var isEnabled = false

    fun getCommand(name: String) = commands[name]

    open fun onEnable() {}

    open fun onDisable() {}
}
