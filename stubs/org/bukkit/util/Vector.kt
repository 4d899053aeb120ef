// Stand-in for the Folia server API, which no registry here serves: only what StrawMan calls, in the real packages.
package org.bukkit.util

import org.joml.AxisAngle4f
import org.joml.Vector3f

class Vector(var x: Double, var y: Double, var z: Double) {
    fun multiply(m: Int): Vector {
        x *= m
        y *= m
        z *= m
        return this
    }
}

/**
 * Keeps only the scale, unlike Bukkit's.
 */
class Transformation(translation: Vector3f, leftRotation: AxisAngle4f, val scale: Vector3f, rightRotation: AxisAngle4f)
