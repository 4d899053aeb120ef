// Stand-in for the Folia server API, which no registry here serves: only what StrawMan calls, in the real packages.
package org.bukkit.plugin

import org.bukkit.Server
import org.bukkit.event.Listener
import java.util.logging.Logger

interface Plugin {
    val name: String
    val server: Server
    val logger: Logger
}

interface PluginManager {
    fun registerEvents(listener: Listener, plugin: Plugin)
    fun disablePlugin(plugin: Plugin)
}
