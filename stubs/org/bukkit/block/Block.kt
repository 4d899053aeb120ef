// Stand-in for the Folia server API, which no registry here serves: only what StrawMan calls, in the real packages.
package org.bukkit.block

import org.bukkit.Location

interface Block {
    val location: Location
}
