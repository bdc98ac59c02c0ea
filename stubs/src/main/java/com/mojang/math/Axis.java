// Stand-in for Minecraft 1.20.1 (client): own small working code, written from the mod's calls.
package com.mojang.math;

import org.joml.Quaternionf;

/** A rotation axis: gives the rotation by an angle around it. */
@FunctionalInterface
public interface Axis {
    /** YP */
    Axis f_252436_ = radians -> new Quaternionf().rotationY(radians);

    Quaternionf rotation(float radians);

    /** rotationDegrees */
    default Quaternionf m_252977_(float degrees) { return rotation((float) Math.toRadians(degrees)); }
}
