/* Stand-in: part of the in-memory Bukkit server used to build and run YukiNoaAPI here (not the real API). */
package org.bukkit.entity;

import org.bukkit.Color;

/** A display of text, lines split by new lines. */
public interface TextDisplay extends Display {
    String getText();

    void setText(String text);

    void setLineWidth(int width);

    void setBackgroundColor(Color color);

    void setDefaultBackground(boolean defaultBackground);

    void setShadowed(boolean shadowed);
}
