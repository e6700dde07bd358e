/*
 * Renders a hologram's lines with server entities. If TextDisplaySupport is available, one text
 * display holds all lines joined by newlines; otherwise each line gets its own invisible
 * ArmorStand stacked around the anchor Y. Lines and per-line rainbow processors are kept in
 * memory, and entities exist only while shown is true. Edits re-render in place, or call hide()
 * then show() to rebuild. A repeating task animates rainbow lines while any exist and the hologram
 * is shown. Every spawned entity carries a shared tag and a per-id tag, which the cleanup methods
 * match on.
 */
package pers.tany.yukinoaapi.hologram.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.scheduler.BukkitRunnable;

import pers.tany.yukinoaapi.Main;
import pers.tany.yukinoaapi.hologram.HologramStyle;
import pers.tany.yukinoaapi.hologram.IHologram;
import pers.tany.yukinoaapi.hologram.RainbowText;
import pers.tany.yukinoaapi.util.LogUtil;
import pers.tany.yukinoaapi.util.NMSUtil;

/**
 * Native 全息对象实现 — Native implementation of hologram.
 * <p>支持 {@code text_display} 时使用同一个实体渲染整块多行文本;
 * 否则退回到每行一个 ArmorStand 的方案。</p>
 */
public class NativeHologram implements IHologram {
    // 是否使用单个 text_display 实体渲染全部行.
    private static final boolean USE_TEXT_DISPLAY = TextDisplaySupport.isAvailable();

    // TextDisplay 模式的实体与其对应的行数缓存 (ArmorStand 模式下不使用).
    private Entity textEntity;
    /**
     * The line count the text entity was last positioned for. refreshText compares it with
     * lines.size() to decide whether a teleport is needed.
     */
    private int textLineCount;

    private final String id;
    private Location location;
    private final List<String> lines;
    // ArmorStand 模式: 每行一个渲染实体, 按行序存放.
    private final List<ArmorStand> armorStands;
    /**
     * Keys are line indices, so any insert or remove that shifts lines must rebuild the map. Only
     * lines for which RainbowText.hasRainbow is true have an entry.
     */
    private final Map<Integer, RainbowText> rainbowProcessors;
    /**
     * Null whenever no animation timer is scheduled. checkRainbowTask and startRainbowTask rely on
     * this to avoid scheduling a second timer.
     */
    private BukkitRunnable rainbowTask;
    /**
     * True only after show() has run on the main thread in a loaded chunk; hide() sets it back to
     * false. Most edits touch entities only while it is true.
     */
    private boolean shown;
    private boolean deleted;
    private String source;
    private HologramStyle style = HologramStyle.DEFAULT;

    /**
     * Vertical gap in blocks between ArmorStand lines; calculateCenteredY spreads lines by this
     * amount.
     */
    private static final double LINE_HEIGHT = 0.25;
    /**
     * Shared scoreboard tag on every render entity this class spawns. The chunk-wide cleanup
     * matches on this tag alone, while per-instance cleanup uses Hologram_<id>.
     */
    private static final String HOLOGRAM_TAG = "YukiNoaAPI_Hologram";

    /**
     * 创建原生全息对象 / Create native hologram
     */
    public NativeHologram(String id, Location location) {
        this.id = id;
        // Cloned so that later changes to the caller's Location do not move the hologram.
        this.location = location.clone();
        this.lines = new ArrayList<>();
        this.armorStands = new ArrayList<>();
        this.rainbowProcessors = new HashMap<>();
        this.shown = false;
        this.deleted = false;
        this.source = "unknown";
    }

    /**
     * 当前是否使用 {@code text_display} 渲染.
     * True when this version renders the whole hologram as one real text display.
     */
    public static boolean usesTextDisplay() {
        return USE_TEXT_DISPLAY;
    }

    /**
     * 清理指定区块中的孤立全息实体 / Cleanup orphaned hologram entities in chunk.
     *
     * @param chunk 目标区块 / target chunk
     * @param logCleanup 是否输出日志 / whether to log
     * @return 清理的数量 / number of entities removed
     */
    public static int cleanupOrphanedStandsInChunk(Chunk chunk, boolean logCleanup) {
        int cleaned = 0;
        // Removes every ArmorStand or text display in the chunk that has the shared tag, whether
        // or not a live NativeHologram still tracks it, and counts each removal.
        for (Entity entity : chunk.getEntities()) {
            if (isHologramEntity(entity, HOLOGRAM_TAG)) {
                forceRemove(entity);
                cleaned++;
            }
        }
        if (cleaned > 0 && logCleanup) {
            // Logged only when something was removed and the caller asked for it.
            // cleanupAllOrphanedStands passes false and logs one total instead.
            LogUtil.debug(((Main) Main.plugin).getLanguageManager()
                    .getMessage("hologram.cleanup-chunk", String.valueOf(cleaned),
                            String.valueOf(chunk.getX()), String.valueOf(chunk.getZ())));
        }
        return cleaned;
    }

    /**
     * 清理所有世界已加载区块中的孤立全息实体 / Cleanup orphaned hologram entities in all worlds.
     */
    public static void cleanupAllOrphanedStands() {
        LogUtil.info(((Main) Main.plugin).getLanguageManager()
                .getMessage("hologram.cleanup-start"));
        int totalCleaned = 0;
        for (World world : Bukkit.getWorlds()) {
            for (Chunk chunk : world.getLoadedChunks()) {
                // Only loaded chunks are scanned, so tagged entities in unloaded chunks remain
                // until their chunk is cleaned.
                totalCleaned += cleanupOrphanedStandsInChunk(chunk, false);
            }
        }
        if (totalCleaned > 0) {
            LogUtil.info(((Main) Main.plugin).getLanguageManager()
                    .getMessage("hologram.cleanup-all", String.valueOf(totalCleaned)));
        } else {
            LogUtil.info(((Main) Main.plugin).getLanguageManager()
                    .getMessage("hologram.cleanup-none"));
        }
    }

    /**
     * 判断实体是否为本插件生成的全息渲染实体 (ArmorStand 或 TextDisplay)
     * Check if entity is a hologram entity (ArmorStand or TextDisplay)
     */
    private static boolean isHologramEntity(Entity entity, String tag) {
        // 两种渲染实体都打了 scoreboard tag，按 tag 匹配即可.
        return (entity instanceof ArmorStand || TextDisplaySupport.isTextDisplay(entity))
                && entity.getScoreboardTags().contains(tag);
    }

    /**
     * Force remove entity, handle invulnerable ArmorStands.
     * @param entity Entity to remove
     */
    private static void forceRemove(Entity entity) {
        // 生成时可能设置了 invulnerable, 删除前先解除.
        if (entity instanceof ArmorStand) {
            // NoSuchMethodError is swallowed on servers whose API lacks setInvulnerable, and
            // removal still goes ahead.
            try {
                ((ArmorStand) entity).setInvulnerable(false);
            } catch (NoSuchMethodError e) { /* 旧版无此方法 */ }
        }
        // Text displays reach this line too; only ArmorStands have invulnerability reset first.
        entity.remove();
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public Location getLocation() {
        // Returns a clone, so callers cannot move the anchor except through teleport().
        return location.clone();
    }

    @Override
    public void teleport(Location location) {
        // 已删除 → 警告直接返回 (区别于 removeLine 等其它方法的静默 return).
        if (deleted) {
            LogUtil.warning(((Main) Main.plugin).getLanguageManager()
                    .getMessage("hologram.teleport-deleted", this.id));
            return;
        }

        // The stored anchor is replaced even while hidden, so a later show() spawns at the new
        // place.
        this.location = location.clone();
        if (shown) {
            updateAllPositions();
        }
    }

    @Override
    public List<String> getLines() {
        // 快照语义: 拷贝防止外部直接修改缓存.
        return new ArrayList<>(lines);
    }

    @Override
    public void setLine(int index, String text) {
        if (deleted) return;

        if (index < 0 || index >= lines.size()) {
            LogUtil.warning(((Main) Main.plugin).getLanguageManager().getMessage("hologram.index-out-of-bounds", String.valueOf(index)));
            return;
        }

        // The cache is updated before the rainbow map, so renderLine sees the new text together
        // with its matching processor.
        lines.set(index, text);
        // A line that keeps rainbow markup keeps its existing processor; a line that loses it
        // drops its entry.
        updateRainbowProcessor(index, text);
        // Starts the timer if this line brought in the first rainbow processor, or stops it if
        // the line was the last rainbow one.
        checkRainbowTask();

        if (USE_TEXT_DISPLAY) {
            // The line count is unchanged, so refreshText only swaps the text and does not
            // teleport.
            if (shown) refreshText();
        } else {
            // 复用现有 ArmorStand 仅更新 CustomName, 避免重建.
            if (shown && index < this.armorStands.size()) {
                // Only the CustomName changes; positions stay as they are because the line count
                // did not change.
                updateArmorStandText(index);
            }
        }
    }

    @Override
    public void appendLine(String text) {
        if (deleted) return;

        // The new line's index equals the old size, e.g. 2 when two lines already exist.
        int index = lines.size();
        lines.add(text);
        updateRainbowProcessor(index, text);

        if (shown) {
            if (USE_TEXT_DISPLAY) {
                refreshText();
            } else {
                // 新增一行 → 既有行 Y 全部变化，先同步位置再补一个新 ArmorStand.
                updateAllPositions();
                spawnArmorStand(index, text);
            }
        }
        // Starts the animation if this line brought in the first rainbow processor while the
        // hologram is shown.
        checkRainbowTask();
    }

    @Override
    public void insertLine(int index, String text) {
        if (deleted) return;

        // Index may equal size(), which appends; with 3 lines, 3 is accepted and 4 is rejected.
        if (index < 0 || index > lines.size()) {
            LogUtil.warning(((Main) Main.plugin).getLanguageManager().getMessage("hologram.index-out-of-bounds", String.valueOf(index)));
            return;
        }

        lines.add(index, text);
        // Every line after index moved down by one, so processor keys are rebuilt from scratch
        // rather than shifted.
        rebuildRainbowProcessors();

        if (shown) {
            if (USE_TEXT_DISPLAY) {
                refreshText();
            } else {
                // ArmorStand mode rebuilds every stand. show() returns at once while shown is
                // true, so hide() must run first; hide() also stops the rainbow task, and show()
                // starts it again.
                hide();
                show();
            }
        }
        checkRainbowTask();
    }

    @Override
    public void removeLine(int index) {
        if (deleted) return;

        if (index < 0 || index >= lines.size()) {
            LogUtil.warning(((Main) Main.plugin).getLanguageManager().getMessage("hologram.index-out-of-bounds", String.valueOf(index)));
            return;
        }

        lines.remove(index);
        // Keys above index must move up by one, so the map is rebuilt from the remaining lines.
        rebuildRainbowProcessors();

        if (shown) {
            if (USE_TEXT_DISPLAY) {
                // 行数变化 → 锚点偏移随之变化, 需重新定位.
                refreshText();
            } else {
                hide();
                show();
            }
        }
        // Stops the timer if the removed line was the last rainbow line.
        checkRainbowTask();
    }

    @Override
    public void clearLines() {
        if (deleted) return;

        lines.clear();
        rainbowProcessors.clear();

        if (shown) {
            // hide() removes every entity and leaves shown false. Later appendLine calls then only
            // record text until show() is called again.
            hide();
        }
        // Also covers the hidden case, where hide() was skipped.
        stopRainbowTask();
    }

    @Override
    public int size() {
        return lines.size();
    }

    @Override
    public void show() {
        // Repeated calls while shown are ignored, and a deleted hologram can never be shown again.
        if (deleted || shown) return;

        // 世界为 null —— 世界可能尚未加载/已卸载.
        if (location.getWorld() == null) {
            LogUtil.warning(((Main) Main.plugin).getLanguageManager().getMessage("hologram.world-null", this.id));
            return;
        }

        // 异步线程 → 派回主线程再 show(): Bukkit 实体 spawn 必须在主线程.
        if (!Bukkit.isPrimaryThread()) {
            // Re-enters show() on the main thread on a later tick. shown stays false until that
            // run spawns, so isShown is still false right after this call returns.
            Bukkit.getScheduler().runTask(Main.plugin, this::show);
            return;
        }

        // 区块未加载时不生成实体.
        int chunkX = location.getBlockX() >> 4;
        // Block coordinates become chunk coordinates by an arithmetic shift, which floors: block
        // -1 is chunk -1, and block 17 is chunk 1.
        int chunkZ = location.getBlockZ() >> 4;
        if (!location.getWorld().isChunkLoaded(chunkX, chunkZ)) {
            // An unloaded chunk returns without setting shown, so the hologram stays hidden until
            // show() is called again.
            return;
        }

        // 清掉同 id 残留，保证重复调用不会叠出第二份渲染.
        removeOwnOrphanStands();

        if (USE_TEXT_DISPLAY) {
            // No entity is spawned for zero lines, yet shown still becomes true, so a later append
            // spawns through refreshText.
            if (!lines.isEmpty()) spawnText();
        } else {
            for (int i = 0; i < lines.size(); i++) {
                // Stands are spawned in line order, so armorStands index i matches line i.
                spawnArmorStand(i, lines.get(i));
            }
        }
        shown = true;
        // Starts the rainbow timer now that shown is true; checkRainbowTask refuses while the
        // hologram is hidden.
        checkRainbowTask();
    }

    @Override
    public void hide() {
        if (!shown) return;

        stopRainbowTask();

        for (ArmorStand stand : armorStands) {
            if (stand != null && !stand.isDead()) {
                stand.remove();
            }
        }
        // Clearing the list, together with removing the text entity, removes entities of both
        // modes whatever USE_TEXT_DISPLAY says.
        armorStands.clear();
        removeTextEntity();

        shown = false;
    }

    @Override
    public boolean isShown() {
        return shown;
    }

    @Override
    public void delete() {
        if (deleted) return;

        hide();
        // Set after hide(), which depends only on shown. Afterwards every edit returns early, but
        // lines and size can still be read.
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
        this.source = source != null ? source : "unknown";
    }

    @Override
    public HologramStyle getStyle() {
        return style;
    }

    @Override
    public void setStyle(HologramStyle style) {
        if (style == null) style = HologramStyle.DEFAULT;
        // Equal styles return early, so setting the current style again never respawns the entity.
        if (style.equals(this.style)) return;
        this.style = style;
        // 仅 text_display 模式使用样式; 显示中改样式需重建实体才能生效.
        if (USE_TEXT_DISPLAY && shown && !deleted) {
            // Scale and yaw feed into textLocation and the spawn, so the entity is replaced rather
            // than updated. In ArmorStand mode the style is only stored.
            removeTextEntity();
            if (!lines.isEmpty()) spawnText();
        }
    }

    @Override
    public boolean isValid() {
        // Hidden or deleted holograms, and shown ones with no lines, count as valid because no
        // entities are expected.
        if (!shown || deleted) return true;
        if (lines.isEmpty()) return true;

        if (USE_TEXT_DISPLAY) {
            // text_display 模式只有 1 个实体.
            return textEntity != null && !textEntity.isDead() && textEntity.isValid();
        }

        // ArmorStand 模式: 数量一致且每个实体有效即为有效.
        if (armorStands.size() != lines.size()) {
            // A count mismatch, such as a null-padded or short stand list, makes the hologram
            // invalid.
            return false;
        }
        for (ArmorStand stand : armorStands) {
            if (stand == null || stand.isDead() || !stand.isValid()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void refresh() {
        if (deleted) return;

        boolean wasShown = shown;
        // hide() returns at once if already hidden, and a hidden hologram stays hidden afterwards.
        hide();
        if (wasShown) {
            show();
        }
    }

    /**
     * 计算第 {index} 行的 Y 坐标 (居中对称布局).
     * Calculate Y coordinate for a line (centered layout).
     */
    private double calculateCenteredY(int index) {
        int totalLines = lines.size();
        // 以 location 的 Y 为中线，上下对称分布.
        double occupiedHeight = (totalLines - 1) * LINE_HEIGHT;
        double startY = location.getY() + occupiedHeight / 2.0;
        // With 3 lines at Y 64, the occupied height is 0.5 and the start is 64.25, so lines sit at
        // 64.25, 64.0 and 63.75; a single line sits exactly at Y.
        return startY - index * LINE_HEIGHT;
    }

    /**
     * 更新所有渲染实体的位置 (teleport 后或行数变化).
     * Update all render-entity positions (after teleport or line-count change).
     */
    private void updateAllPositions() {
        if (!shown || location.getWorld() == null) return;
        // Bukkit 实体 teleport 必须在主线程.
        if (!Bukkit.isPrimaryThread()) {
            // Deferred to the main thread; this call returns before any entity moves.
            Bukkit.getScheduler().runTask(Main.plugin, this::updateAllPositions);
            return;
        }

        if (USE_TEXT_DISPLAY) {
            // 同步缓存行数，避免下一次 refreshText 再 teleport 一次.
            if (textEntity != null && !textEntity.isDead()) {
                // The target height depends on lines.size() and the style's scale, as textLocation
                // computes it.
                TextDisplaySupport.teleport(textEntity, textLocation());
                textLineCount = lines.size();
            }
        } else {
            for (int i = 0; i < armorStands.size(); i++) {
                ArmorStand stand = armorStands.get(i);
                if (stand != null && !stand.isDead()) {
                    // Uses the current lines.size(), so stands follow the new layout after the
                    // line count changes.
                    double adjustedY = calculateCenteredY(i);
                    Location newLoc = new Location(location.getWorld(),
                            location.getX(), adjustedY, location.getZ());
                    stand.teleport(newLoc);
                }
            }
        }
    }

    /**
     * 清理该 id 在所在区块中残留的渲染实体 (按 {@code Hologram_<id>} 标签匹配).
     * Remove this id's lingering render entities in its chunk.
     */
    private void removeOwnOrphanStands() {
        World world = location.getWorld();
        if (world == null) return;
        int chunkX = location.getBlockX() >> 4;
        int chunkZ = location.getBlockZ() >> 4;
        if (!world.isChunkLoaded(chunkX, chunkZ)) return;
        // The per-id tag limits this sweep to entities tagged with this hologram's id; other
        // holograms in the chunk are kept.
        String idTag = "Hologram_" + this.id;
        // Only the anchor's own chunk is searched.
        for (Entity entity : world.getChunkAt(chunkX, chunkZ).getEntities()) {
            if (isHologramEntity(entity, idTag)) {
                forceRemove(entity);
            }
        }
    }

    /** text display 实体的位置, 随行数与缩放调整高度. */
    private Location textLocation() {
        // y + 0.375 - 0.125 * 行数 * 缩放.
        return new Location(location.getWorld(), location.getX(),
                location.getY() + 0.375 - 0.125 * lines.size() * style.getScale(),
                location.getZ(),
                style.getYaw(), 0.0f);
    }

    /**
     * 整块文本: 渲染后的行用 \n 拼起来, 非首行前重置格式, 防止颜色/样式跨行延续.
     * Bulk text: renderLine()s joined with \n, each line keeping its own color.
     */
    private String buildText() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lines.size(); i++) {
            // The §r after each newline resets formatting, so a color left open on one line does
            // not carry into the next.
            if (i > 0) sb.append('\n').append("§r");
            sb.append(renderLine(i));
        }
        return sb.toString();
    }

    /** 生成 text_display 实体. */
    private void spawnText() {
        World world = location.getWorld();
        if (world == null) return;
        // Repeats the chunk check from show(), since refreshText and setStyle also reach this
        // method.
        if (!world.isChunkLoaded(location.getBlockX() >> 4, location.getBlockZ() >> 4)) return;
        // 通用标签 + Hologram_<id> 标签，便于之后清理.
        textEntity = TextDisplaySupport.spawn(textLocation(), buildText(), style, HOLOGRAM_TAG, "Hologram_" + this.id);
        // Records the line count this position was computed for.
        textLineCount = lines.size();
    }

    /** 内容或行数变化后, 就地更新文本, 仅行数变化时重定位. */
    private void refreshText() {
        // Zero lines means no entity at all, which matches show() spawning nothing for an empty
        // list.
        if (lines.isEmpty()) {
            removeTextEntity();
            return;
        }
        // A missing or dead entity is respawned rather than updated. spawnText computes the
        // position itself, so no teleport follows.
        if (textEntity == null || textEntity.isDead()) {
            textEntity = null;
            spawnText();
            return;
        }
        TextDisplaySupport.setText(textEntity, buildText());
        // 仅行数变化影响位置 → teleport.
        if (textLineCount != lines.size()) {
            // With scale 1, going from 2 to 4 lines lowers the entity from y+0.125 to y-0.125,
            // following the textLocation formula.
            TextDisplaySupport.teleport(textEntity, textLocation());
            textLineCount = lines.size();
        }
    }

    /** 删除 text_display 实体 (如有). */
    private void removeTextEntity() {
        if (textEntity != null && !textEntity.isDead()) {
            textEntity.remove();
        }
        // Reset even when the entity was already dead, so later checks see no stale reference.
        textEntity = null;
    }

    /**
     * 生成新 ArmorStand 渲染第 {index} 行.
     * 先在 Y=-100 处生成并完成设置, 再 teleport 到目标位置.
     */
    private void spawnArmorStand(int index, String text) {
        if (location.getWorld() == null) return;

        // 第一步: 在 Y=-100 处创建 ArmorStand
        Location tempLoc = new Location(location.getWorld(), location.getX(), -100, location.getZ());
        // Spawned at Y -100 beneath the anchor and configured there before the teleport at the end
        // of this method.
        ArmorStand stand = (ArmorStand) location.getWorld().spawnEntity(tempLoc, EntityType.ARMOR_STAND);

        stand.setGravity(false);
        stand.setVisible(false);
        stand.setBasePlate(false);
        stand.setArms(false);
        stand.setRemoveWhenFarAway(false);
        // 双标签: 通用标签 + 按 id 的精确标签.
        stand.addScoreboardTag(HOLOGRAM_TAG);
        stand.addScoreboardTag("Hologram_" + this.id);
        // 1.8+ Marker
        if (NMSUtil.isVersionAtLeast(8)) {
            // Each optional setter is gated by the server version and wrapped to catch
            // NoSuchMethodError, so an API without that method just skips the property.
            try { stand.setMarker(true); } catch (NoSuchMethodError e) {}
        }
        // 1.9+ Invulnerable
        if (NMSUtil.isVersionAtLeast(9)) {
            try { stand.setInvulnerable(true); } catch (NoSuchMethodError e) {}
        }
        // 1.10+ NoAI
        if (NMSUtil.isVersionAtLeast(10)) {
            try { stand.setAI(false); } catch (NoSuchMethodError e) {}
        }
        // 1.12+ Silent
        if (NMSUtil.isVersionAtLeast(12)) {
            try { stand.setSilent(true); } catch (NoSuchMethodError e) {}
        }

        // 设置名称（含彩虹处理）
        updateArmorStandText(stand, index);

        // 第二步: 记录实体并 teleport 到目标位置.
        while (armorStands.size() <= index) {
            armorStands.add(null);
        }
        armorStands.set(index, stand);
        // Height uses the current lines.size(), which matches the layout updateAllPositions gives
        // the other stands.
        double adjustedY = calculateCenteredY(index);
        Location targetLoc = new Location(location.getWorld(),
                location.getX(), adjustedY, location.getZ());
        stand.teleport(targetLoc);
    }

    /**
     * 仅更新已存在的 ArmorStand 文字 (避免重建).
     * Update only the text of existing ArmorStands (avoids rebuild).
     */
    private void updateArmorStandText(int index) {
        // Indexes without a live stand are silently ignored.
        if (index < 0 || index >= armorStands.size()) return;
        ArmorStand stand = armorStands.get(index);
        if (stand == null || stand.isDead()) return;
        updateArmorStandText(stand, index);
    }

    /**
     * 根据行内容设置 ArmorStand 的 CustomName + 可见性.
     * 空行 → 隐藏名称但保持实体，保证之后行仍对齐.
     */
    private void updateArmorStandText(ArmorStand stand, int index) {
        // If lines has shrunk below index, the stand's name is left unchanged.
        if (index >= lines.size()) return;
        String displayText = renderLine(index);
        stand.setCustomName(displayText);
        // 非空文本才显示名称.
        stand.setCustomNameVisible(displayText != null && !displayText.isEmpty());
    }

    /**
     * 将第 {index} 行的原始文本渲染为最终显示 (应用彩虹或默认 {@code &} → {@code §}).
     * Render a line's raw text into final display (apply rainbow or default & → §).
     */
    private String renderLine(int index) {
        String text = lines.get(index);
        if (RainbowText.hasRainbow(text)) {
            // Without a processor, only the &u sequence is rewritten and no other & codes are
            // converted.
            RainbowText processor = rainbowProcessors.get(index);
            if (processor != null) {
                return processor.applyRainbow(text);
            } else {
                return text.replace("&u", "§c"); // Fallback if no processor
            }
        } else {
            // Every ampersand becomes §, literal ones included; "&aHi" becomes "§aHi".
            return text.replace("&", "§");
        }
    }

    /**
     * 更新行的彩虹处理器.
     * Update rainbow processor for a line.
     */
    private void updateRainbowProcessor(int index, String text) {
        if (RainbowText.hasRainbow(text)) {
            // An existing processor is kept, so its animation state survives setLine edits.
            if (!rainbowProcessors.containsKey(index)) {
                rainbowProcessors.put(index, new RainbowText());
            }
        } else {
            rainbowProcessors.remove(index);
        }
    }

    /**
     * 行顺移后重建整个 processor 映射.
     * Rebuild processor map after line shift.
     */
    private void rebuildRainbowProcessors() {
        // Clearing first drops keys for lines that no longer exist, e.g. index 2 after removing
        // one of three lines.
        rainbowProcessors.clear();
        for (int i = 0; i < lines.size(); i++) {
            updateRainbowProcessor(i, lines.get(i));
        }
    }

    /**
     * 按需启动/停止彩虹动画循环（只在有彩虹行时运行）.
     * Start/stop rainbow animation loop on demand.
     */
    private void checkRainbowTask() {
        // Starts only while shown, so a hidden hologram with rainbow lines gets its timer from
        // show(). The other branch stops the timer once no processors remain, even while shown.
        if (!rainbowProcessors.isEmpty() && rainbowTask == null && shown) {
            startRainbowTask();
        } else if (rainbowProcessors.isEmpty() && rainbowTask != null) {
            stopRainbowTask();
        }
    }

    private void startRainbowTask() {
        // Guards against scheduling a second timer while one is already set.
        if (rainbowTask != null) return;

        rainbowTask = new BukkitRunnable() {
            @Override
            public void run() {
                // 已删除或已隐藏则停止任务.
                if (deleted || !shown) {
                    cancel();
                    return;
                }

                // 推进所有彩虹处理器
                for (RainbowText processor : rainbowProcessors.values()) {
                    // Every processor advances one step before any text is rebuilt, so the
                    // rendering below uses the advanced state.
                    processor.tick();
                }

                if (USE_TEXT_DISPLAY) {
                    // text_display 模式重新渲染整块文本.
                    if (textEntity != null && !textEntity.isDead()) {
                        // Text display mode rebuilds the full text even when only one line
                        // animates.
                        TextDisplaySupport.setText(textEntity, buildText());
                    }
                } else {
                    // 每个彩虹行更新对应 ArmorStand.
                    for (int index : rainbowProcessors.keySet()) {
                        // Only rainbow lines are touched; updateArmorStandText skips missing or
                        // dead stands.
                        updateArmorStandText(index);
                    }
                }
            }
        };
        // Runs on the main thread every 10 ticks after a 10-tick delay, about twice a second at 20
        // ticks per second.
        rainbowTask.runTaskTimer(Main.plugin, 10L, 10L);
    }

    private void stopRainbowTask() {
        if (rainbowTask != null) {
            rainbowTask.cancel();
            // Nulled so that checkRainbowTask can start a new timer later.
            rainbowTask = null;
        }
    }
}
