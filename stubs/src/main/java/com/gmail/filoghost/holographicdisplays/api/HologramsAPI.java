/* Stand-in: part of the in-memory Bukkit server used to build and run YukiNoaAPI here (not the real API). */
package com.gmail.filoghost.holographicdisplays.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.plugin.Plugin;

import com.gmail.filoghost.holographicdisplays.api.line.HologramLine;
import com.gmail.filoghost.holographicdisplays.api.line.TextLine;

/** Holograms kept in memory as lists of text lines; nothing is drawn. */
public final class HologramsAPI {
    private static final List<MemoryHologram> HOLOGRAMS = new ArrayList<>();

    private HologramsAPI() {
    }

    public static synchronized Hologram createHologram(Plugin plugin, Location location) {
        MemoryHologram hologram = new MemoryHologram(plugin, location.clone());
        HOLOGRAMS.add(hologram);
        return hologram;
    }

    public static synchronized Collection<Hologram> getHolograms(Plugin plugin) {
        List<Hologram> out = new ArrayList<>();
        for (MemoryHologram h : HOLOGRAMS) {
            if (h.owner == plugin) {
                out.add(h);
            }
        }
        return out;
    }

    /**
     * Lines here are text only; the plug-in's holograms also take item lines and touch and pickup
     * handlers, which this stub lacks.
     */
    private static final class MemoryHologram implements Hologram {
        private final Plugin owner;
        private final List<TextLine> lines = new ArrayList<>();
        private Location location;
        private boolean deleted;

        MemoryHologram(Plugin owner, Location location) {
            this.owner = owner;
            this.location = location;
        }

        private final class Line implements TextLine {
            private String text;

            Line(String text) {
                this.text = text;
            }

            @Override
            public String getText() {
                return text;
            }

            @Override
            public void setText(String text) {
                this.text = text;
            }

            @Override
            public void removeLine() {
                lines.remove(this);
            }
        }

        @Override
        public TextLine appendTextLine(String text) {
            return insertTextLine(lines.size(), text);
        }

        @Override
        public TextLine insertTextLine(int index, String text) {
            Line line = new Line(text);
            lines.add(index, line);
            return line;
        }

        @Override
        public HologramLine getLine(int index) {
            return lines.get(index);
        }

        @Override
        public void removeLine(int index) {
            lines.remove(index);
        }

        @Override
        public void clearLines() {
            lines.clear();
        }

        @Override
        public int size() {
            return lines.size();
        }

        @Override
        public Location getLocation() {
            return location.clone();
        }

        @Override
        public void teleport(Location location) {
            this.location = location.clone();
        }

        @Override
        public boolean isDeleted() {
            return deleted;
        }

        @Override
        public void delete() {
            deleted = true;
            lines.clear();
            synchronized (HologramsAPI.class) {
                HOLOGRAMS.remove(this);
            }
        }
    }
}
