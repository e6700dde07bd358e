/* Stand-in: part of the in-memory Bukkit server used to build and run YukiNoaAPI here (not the real API). */
package com.gmail.filoghost.holographicdisplays.api;

import org.bukkit.Location;

import com.gmail.filoghost.holographicdisplays.api.line.HologramLine;
import com.gmail.filoghost.holographicdisplays.api.line.TextLine;

public interface Hologram {
    TextLine appendTextLine(String text);

    TextLine insertTextLine(int index, String text);

    HologramLine getLine(int index);

    void removeLine(int index);

    void clearLines();

    int size();

    Location getLocation();

    void teleport(Location location);

    boolean isDeleted();

    void delete();
}
