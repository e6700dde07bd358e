/* Stand-in: part of the in-memory Bukkit server used to build and run YukiNoaAPI here (not the real API). */
package com.gmail.filoghost.holographicdisplays.api.line;

public interface TextLine extends HologramLine {
    String getText();

    void setText(String text);
}
