/*
 * Bootstraps the plugin: on enable it confirms that a region-threaded server class is present,
 * then builds one DummyManager and one DamageDisplay, hands both to a DamageListener, and binds a
 * single StrawManCommand as both executor and tab completer for "strawman". On disable it removes
 * every dummy through that same manager.
 */
package io.github.misavo

import io.github.misavo.command.StrawManCommand
import io.github.misavo.display.DamageDisplay
import io.github.misavo.listener.DamageListener
import io.github.misavo.manager.DummyManager
import org.bukkit.plugin.java.JavaPlugin

class StrawMan : JavaPlugin() {
    
    private lateinit var dummyManager: DummyManager
    private lateinit var damageDisplay: DamageDisplay
    
    override fun onEnable() {
        // Check if we're on Folia (safety check)
        try {
            // Class.forName only probes for the class; a ClassNotFoundException means the server
            // lacks it, so the plugin disables itself and returns before either field is assigned.
            Class.forName("io.papermc.paper.threadedregions.RegionizedServer")
            logger.info("Folia detected - using region-aware scheduling")
        } catch (e: ClassNotFoundException) {
            logger.severe("This is the Folia version of StrawMan!")
            logger.severe("Please use the Paper version for Paper/Spigot/Purpur servers")
            logger.severe("Download from: versions/paper/")
            server.pluginManager.disablePlugin(this)
            return
        }
        
        // Initialize managers
        dummyManager = DummyManager(this)
        damageDisplay = DamageDisplay(this)
        
        // Register listeners
        val damageListener = DamageListener(dummyManager, damageDisplay)
        server.pluginManager.registerEvents(damageListener, this)
        
        // Register commands
        val command = getCommand("strawman")
        val strawManCommand = StrawManCommand(dummyManager)
        // getCommand yields null when the command is not declared for the plugin, and the safe
        // calls then skip binding without failing.
        command?.setExecutor(strawManCommand)
        command?.tabCompleter = strawManCommand
        
        logger.info("StrawMan plugin (Folia) enabled! Target dummies ready for combat testing.")
        logger.info("Using region-aware entity scheduling for optimal Folia performance.")
    }
    
    override fun onDisable() {
        // Clean up all dummies
        if (::dummyManager.isInitialized) {
            dummyManager.removeAllDummies()
        }
        logger.info("StrawMan plugin (Folia) disabled. All target dummies removed.")
    }
}
