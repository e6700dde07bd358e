/*
 * Adapts a hologram made through the HolographicDisplays API to the IHologram interface. The
 * constructor creates the backing hologram at once. Line edits and teleport pass straight through
 * to it until delete() sets the deleted flag; after that they return without effect. Source and
 * style are only stored on the adapter and handed back by their getters.
 */
package pers.tany.yukinoaapi.hologram.impl;

import com.gmail.filoghost.holographicdisplays.api.Hologram;
import com.gmail.filoghost.holographicdisplays.api.HologramsAPI;
import com.gmail.filoghost.holographicdisplays.api.line.HologramLine;
import com.gmail.filoghost.holographicdisplays.api.line.TextLine;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.plugin.Plugin;

import pers.tany.yukinoaapi.hologram.HologramStyle;
import pers.tany.yukinoaapi.hologram.IHologram;

/**
 * HolographicDisplays 全息对象适配器.
 * Adapter wrapping HolographicDisplays as IHologram.
 * <p>Requires HolographicDisplays plugin to be present on the server.</p>
 */
public class HolographicDisplaysHologram implements IHologram {
    private final String id;
    private Hologram hologram;
    private final Plugin plugin;
    /**
     * Set once by delete() and never cleared. Each mutating method checks it first, and isShown
     * and isValid both return its negation.
     */
    private boolean deleted;
    private String source;
    private HologramStyle style = HologramStyle.DEFAULT;

    /**
     * Create a HolographicDisplays-backed hologram adapter.
     * 创建 HolographicDisplays 适配器.
     */
    public HolographicDisplaysHologram(String id, Location location, Plugin plugin) {
        this.id = id;
        this.plugin = plugin;
        this.deleted = false;
        this.source = "unknown";
        // The backing hologram is created here, so every later call assumes it exists; getLocation
        // and size still read it after deletion.
        this.hologram = HologramsAPI.createHologram(plugin, location);
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public Location getLocation() {
        return hologram.getLocation();
    }

    @Override
    public void teleport(Location location) {
        if (deleted) return;
        hologram.teleport(location);
    }

    @Override
    public List<String> getLines() {
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < hologram.size(); i++) {
            HologramLine line = hologram.getLine(i);
            lines.add(line instanceof TextLine ? ((TextLine) line).getText() : line.toString());
        }
        return lines;
    }

    @Override
    public void setLine(int index, String text) {
        // Replace the line by removing it and inserting the new text at the same index
        if (deleted || index < 0 || index >= hologram.size()) return;
        // Removal comes first, so the insert at the same index puts the new text back in that
        // slot; index 1 of three lines stays second.
        hologram.removeLine(index);
        hologram.insertTextLine(index, text);
    }

    @Override
    public void appendLine(String text) {
        if (deleted) return;
        hologram.appendTextLine(text);
    }

    @Override
    public void insertLine(int index, String text) {
        // Unlike setLine and removeLine, index may equal size(), which inserts after the last
        // line; with 3 lines, 3 is accepted and 4 is ignored.
        if (deleted || index < 0 || index > hologram.size()) return;
        hologram.insertTextLine(index, text);
    }

    @Override
    public void removeLine(int index) {
        if (deleted || index < 0 || index >= hologram.size()) return;
        hologram.removeLine(index);
    }

    @Override
    public void clearLines() {
        if (deleted) return;
        hologram.clearLines();
    }

    @Override
    public int size() {
        return hologram.size();
    }

    @Override
    public void show() {
        // No-op: the hologram is visible from creation
    }

    @Override
    public void hide() {
        // No-op
    }

    @Override
    public boolean isShown() {
        return !deleted;
    }

    @Override
    public void delete() {
        if (deleted) return;
        // The flag is set only after the backing delete returns, and a second delete() is ignored.
        hologram.delete();
        deleted = true;
    }

    @Override
    public boolean isDeleted() {
        return deleted;
    }

    @Override
    public String getSource() {
        return source;
    }

    @Override
    public void setSource(String source) {
        // A null argument resets to the constructor's "unknown" default, so getSource never
        // returns null.
        this.source = source != null ? source : "unknown";
    }

    @Override
    public HologramStyle getStyle() {
        return style;
    }

    @Override
    public void setStyle(HologramStyle style) {
        // 仅记录样式, 不影响已创建的全息.
        this.style = style != null ? style : HologramStyle.DEFAULT;
    }

    @Override
    public boolean isValid() {
        return !deleted;
    }

    @Override
    public void refresh() {
        // No-op
    }
}
