// Stand-in for the Folia server API, which no registry here serves: only what StrawMan calls, in the real packages.
package org.bukkit.attribute

enum class Attribute { GENERIC_MAX_HEALTH }

interface AttributeInstance {
    var baseValue: Double
}
