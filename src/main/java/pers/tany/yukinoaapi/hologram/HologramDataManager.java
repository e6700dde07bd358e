/*
 * Keeps hologram entries in a YAML file in the plugin's data folder, one top-level section per id
 * holding world name, coordinates, lines, source and optional style keys. The constructor loads or
 * creates the file into an in-memory YamlConfiguration that every method edits. saveHologram and
 * deleteHologram change one section and write at once, while saveAll and saveAllAsync wipe every
 * section and rebuild them from the live holograms. loadAllHolograms turns the sections back into
 * HologramData. After the first async submit, synchronous writes also go through IConfig, and
 * reload calls IConfig.flushAsyncSaves before rereading the file.
 */
package pers.tany.yukinoaapi.hologram;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

import pers.tany.yukinoaapi.Main;
import pers.tany.yukinoaapi.interfacepart.configuration.IConfig;
import pers.tany.yukinoaapi.util.LogUtil;

/**
 * 全息图数据管理器
 * 负责全息图数据的持久化存储和读取
 * 直接使用 YamlConfiguration
 * 格式: world, x, y, z, lines, source
 */
public class HologramDataManager {

    private final Main plugin;
    private final File dataFile;
    /**
     * Replaced wholesale by loadConfig, so reload discards any edits that were never written.
     */
    private YamlConfiguration config;

    /**
     * With this false, saveAllAsync always falls back to saveAll.
     */
    private static final boolean ASYNC_SAVE = true;

    /**
     * Set on the first async submit and never cleared; from then on writeToDisk routes through
     * IConfig.saveConfig and reload flushes first.
     */
    private boolean asyncUsed;
    /**
     * Null until the first asyncTargetMatches call, then the cached result for the life of this
     * manager.
     */
    private Boolean asyncTargetOk;

    public HologramDataManager(Main plugin) {
        this.plugin = plugin;
        this.dataFile = new File(plugin.getDataFolder(), "holograms.yml");
        loadConfig();
    }

    /**
     * 加载配置文件
     * 在构造函数中和 reload 时调用
     */
    private void loadConfig() {
        // Every failure path below still assigns a fresh empty config, so later calls never see a
        // null config.
        if (!dataFile.exists()) {
            try {
                dataFile.getParentFile().mkdirs();
                dataFile.createNewFile();
                config = new YamlConfiguration();
                LogUtil.info(plugin.getLanguageManager().getMessage("hologram.data-created"));
            } catch (Exception e) {
                LogUtil.error("创建全息图数据文件失败", e);
                config = new YamlConfiguration();
            }
        } else {
            try {
                config = YamlConfiguration.loadConfiguration(dataFile);
                LogUtil.debug("全息图数据文件加载成功");
            } catch (Exception e) {
                LogUtil.error("加载全息图数据文件失败", e);
                config = new YamlConfiguration();
            }
        }
        // FILE_HEADER is only added when the file has no header, so a header the user edited is
        // kept; any Throwable is swallowed so a header problem cannot stop loading.
        try {
            String header = config.options().header();
            if (header == null || header.trim().isEmpty()) {
                config.options().header(FILE_HEADER);
                config.options().copyHeader(true);
            }
        } catch (Throwable ignored) { }
    }

    /** 全息图数据文件注释。 */
    private static final String FILE_HEADER = String.join("\n",
            "Hologram data. Besides world / x / y / z / lines / source, each entry accepts these optional",
            "display settings (text display mode on 1.19.4+ only; omitted keys keep the defaults):",
            "  scale: 2.5            text scale, default 1 (0.1 - 64)",
            "  billboard: center     center = always faces the player (default); vertical = turns horizontally only;",
            "                        horizontal = tilts vertically only; fixed = does not turn",
            "  yaw: 90               direction the text faces when billboard is fixed: 0 south, 90 west, 180 north, 270 east",
            "  background: default   default = translucent background (default); none = no background;",
            "                        '#RRGGBB' or '#AARRGGBB' = custom color (AA is the opacity)",
            "  shadow: false         text shadow, default false",
            "----------------------------------------",
            "全息图数据。每条除 world / x / y / z / lines / source 外，还可以写以下显示设置",
            "（仅 1.19.4 及以上的文字展示模式生效；不写的项保持默认）：",
            "  scale: 2.5            放大倍数，默认 1（范围 0.1～64）",
            "  billboard: center     朝向方式：center 始终面向玩家（默认）；vertical 仅水平方向随玩家转动；",
            "                        horizontal 仅上下方向随玩家转动；fixed 固定不动",
            "  yaw: 90               朝向方式为 fixed 时文字正面朝向：0 南，90 西，180 北，270 东",
            "  background: default   底色：default 默认半透明底色；none 无底色；",
            "                        '#RRGGBB' 或 '#AARRGGBB' 指定颜色（AA 为不透明度）",
            "  shadow: false         文字阴影，默认关闭",
            "修改后执行 /ynhd reload 生效。");

    /**
     * 保存全息图数据
     *
     * @param id       全息图 ID
     * @param location 位置
     * @param lines    文本行
     * @param source   数据来源
     */
    public void saveHologram(String id, Location location, List<String> lines, String source) {
        try {
            // An existing section with this id is reused, so its style keys stay beside these six.
            ConfigurationSection section = config.isConfigurationSection(id) ? config.getConfigurationSection(id) : config.createSection(id);
            // A location with a null world throws here; the catch below logs it and nothing is
            // written.
            section.set("world", location.getWorld().getName());
            section.set("x", location.getX());
            section.set("y", location.getY());
            section.set("z", location.getZ());
            section.set("lines", lines);
            section.set("source", source != null ? source : "unknown");
            writeToDisk();
            LogUtil.debug("保存全息图: " + id);
        } catch (Exception e) {
            LogUtil.error("保存全息图数据失败: " + id, e);
        }
    }

    /**
     * 保存全息图数据，来源记为 unknown
     */
    public void saveHologram(String id, Location location, List<String> lines) {
        saveHologram(id, location, lines, "unknown");
    }

    /**
     * 删除全息图数据
     *
     * @param id 全息图 ID
     */
    public void deleteHologram(String id) {
        try {
            // Setting null removes the whole section; an unknown id just rewrites the file
            // unchanged.
            config.set(id, null);
            writeToDisk();
            LogUtil.debug("删除全息图数据: " + id);
        } catch (Exception e) {
            LogUtil.error("删除全息图数据失败: " + id, e);
        }
    }

    /**
     * 加载所有全息图数据
     * 包括源信息
     *
     * @return 全息图数据映射 (ID -> HologramData)
     */
    public Map<String, HologramData> loadAllHolograms() {
        Map<String, HologramData> data = new HashMap<>();
        // Only top-level keys are read, each one being a hologram id.
        for (String id : config.getKeys(false)) {
            ConfigurationSection section = config.getConfigurationSection(id);
            if (section == null) {
                LogUtil.warning("无效的全息图数据: " + id);
                continue;
            }
            String worldName = section.getString("world");
            World world = worldName != null ? Bukkit.getWorld(worldName) : null;

            // An entry is skipped if its world is missing or not loaded, but it stays in the file
            // until a saveAll or saveAllAsync rebuilds the file from a map that lacks it.
            if (world == null) {
                LogUtil.warning("世界不存在，跳过全息图: " + id + " (世界: " + worldName + ")");
                continue;
            }
            // Missing coordinates read as 0.0, and missing lines read as an empty list.
            double x = section.getDouble("x");
            double y = section.getDouble("y");
            double z = section.getDouble("z");

            Location location = new Location(world, x, y, z);
            List<String> lines = section.getStringList("lines");
            String source = section.getString("source", "unknown");
            // HologramStyle.read takes the optional display keys from the same section.
            data.put(id, new HologramData(id, location, lines, source, HologramStyle.read(section)));
            LogUtil.debug("读取全息图数据: " + id + " (" + lines.size() + " 行, 来源: " + source + ")");
        }
        return data;
    }

    /**
     * 批量保存所有全息图数据
     * 只保存未删除的全息图
     *
     * @param holograms 全息图映射 (ID -> IHologram)
     */
    public void saveAll(Map<String, IHologram> holograms) {
        try {
            // The in-memory config is rebuilt before the write, so if the write fails the memory
            // copy and the file differ until the next save.
            fillSections(holograms);
            writeToDisk();
            LogUtil.debug("批量保存全息图完成: " + holograms.size() + " 个");
        } catch (Exception e) {
            LogUtil.error("批量保存全息图失败", e);
        }
    }

    public void saveAllAsync(Map<String, IHologram> holograms) {
        // Falls back to a synchronous save when async is off or IConfig would write to a different
        // path than dataFile.
        if (!ASYNC_SAVE || !asyncTargetMatches()) {
            saveAll(holograms);
            return;
        }
        try {
            fillSections(holograms);
            // This is set before the submit so every later writeToDisk also goes through IConfig
            // instead of config.save.
            asyncUsed = true;
            IConfig.saveConfigAsync(plugin, config, "", dataFile.getName());
            LogUtil.debug("批量保存全息图已提交后台写盘: " + holograms.size() + " 个");
        } catch (Exception e) {
            LogUtil.error("批量保存全息图失败", e);
        }
    }

    private void fillSections(Map<String, IHologram> holograms) {
        // The keys are copied before being removed so the removal never touches the collection
        // being iterated.
        for (String key : new ArrayList<>(config.getKeys(false))) {
            config.set(key, null);
        }
        for (Map.Entry<String, IHologram> entry : holograms.entrySet()) {
            IHologram hologram = entry.getValue();
            // Deleted holograms and those without a location or world get no section, so they
            // vanish from the file. For example, with three entries and one deleted, two sections
            // are written.
            if (hologram.isDeleted()) continue;
            String id = entry.getKey();
            Location location = hologram.getLocation();
            if (location == null || location.getWorld() == null) continue;

            ConfigurationSection section = config.createSection(id);
            section.set("world", location.getWorld().getName());
            section.set("x", location.getX());
            section.set("y", location.getY());
            section.set("z", location.getZ());
            section.set("lines", hologram.getLines());
            section.set("source", hologram.getSource() != null ? hologram.getSource() : "unknown");
            HologramStyle style = hologram.getStyle();
            // Style keys are written only when a style is present.
            if (style != null) style.write(section);
        }
    }

    private boolean asyncTargetMatches() {
        if (asyncTargetOk == null) {
            boolean ok;
            try {
                // Rebuilds the path IConfig writes to (valid data folder plus the file name) and
                // compares both paths after absolute normalization, so "a/./b" matches "a/b".
                File target = new File(new File(IConfig.getValidPluginDataFolder(plugin), ""), dataFile.getName());
                ok = target.toPath().toAbsolutePath().normalize()
                        .equals(dataFile.toPath().toAbsolutePath().normalize());
            } catch (Throwable e) {
                // Any error counts as a mismatch, and because the result is cached, saves stay
                // synchronous from then on.
                ok = false;
            }
            asyncTargetOk = ok;
        }
        return asyncTargetOk;
    }

    private void writeToDisk() throws IOException {
        if (asyncUsed) {
            IConfig.saveConfig(plugin, config, "", dataFile.getName());
        } else {
            config.save(dataFile);
        }
    }

    private void awaitAsyncWrites() {
        if (asyncUsed) IConfig.flushAsyncSaves();
    }

    public void reload() {
        // Flushing first means the file that is reread reflects the last submitted async save.
        awaitAsyncWrites();
        loadConfig();
    }

    /**
     * 全息图数据类
     */
    public static class HologramData {
        private final String id;
        private final Location location;
        private final List<String> lines;
        private final String source;
        private final HologramStyle style;

        public HologramData(String id, Location location, List<String> lines, String source) {
            this(id, location, lines, source, HologramStyle.DEFAULT);
        }

        public HologramData(String id, Location location, List<String> lines, String source, HologramStyle style) {
            this.id = id;
            this.location = location;
            // The lines are copied, so later changes to the caller's list do not reach this
            // object.
            this.lines = new ArrayList<>(lines);
            this.source = source != null ? source : "unknown";
            // Null source and style fall back to "unknown" and HologramStyle.DEFAULT, so the
            // getters never return null for them.
            this.style = style != null ? style : HologramStyle.DEFAULT;
        }

        public HologramData(String id, Location location, List<String> lines) {
            this(id, location, lines, "unknown");
        }

        public String getId() {
            return id;
        }

        public Location getLocation() {
            // Returns a clone, so callers cannot move the stored location.
            return location.clone();
        }

        public List<String> getLines() {
            // Each call returns a new list; edits to it are not stored.
            return new ArrayList<>(lines);
        }

        public String getSource() {
            return source;
        }

        /** @return 该全息图的显示设置 */
        public HologramStyle getStyle() {
            return style;
        }
    }
}
