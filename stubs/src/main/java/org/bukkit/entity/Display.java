/* Stand-in: part of the in-memory Bukkit server used to build and run YukiNoaAPI here (not the real API). */
package org.bukkit.entity;

import org.bukkit.util.Transformation;

/** An entity that only shows something: how it faces the viewer and how it is scaled. */
public interface Display extends Entity {
    void setBillboard(Billboard billboard);

    void setTransformation(Transformation transformation);

    enum Billboard {
        FIXED, VERTICAL, HORIZONTAL, CENTER
    }
}
