/* Stand-in: part of the in-memory Bukkit server used to build and run YukiNoaAPI here (not the real API). */
package org.bukkit.util;

import org.joml.AxisAngle4f;
import org.joml.Vector3f;

/** Translation, left rotation, scale and right rotation of a display entity; nothing is drawn here, so only the scale is kept. */
public class Transformation {
    private final Vector3f scale;

    public Transformation(Vector3f translation, AxisAngle4f leftRotation, Vector3f scale, AxisAngle4f rightRotation) {
        this.scale = new Vector3f(scale);
    }

    public Vector3f getScale() {
        return scale;
    }
}
