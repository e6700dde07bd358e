/*
 * Keeps one registry of holograms keyed by ID. At construction it picks one mode: build
 * NativeHologram instances, build HolographicDisplaysHologram instances, or stay disabled. Create,
 * delete and move update both the ID map and a chunk-key index, then set a dirty flag. A repeating
 * task turns that flag into one async save through HologramDataManager, and flushSave writes
 * synchronously after each load and on shutdown. Saved holograms are rebuilt one second after
 * construction. Only after that does the loaded flag let the refresh task, the save task and the
 * chunk/entity listeners act on the holograms in the affected chunk.
 */
package pers.tany.yukinoaapi.hologram;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.world.ChunkEvent;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.event.world.ChunkUnloadEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;

import pers.tany.yukinoaapi.Main;
import pers.tany.yukinoaapi.hologram.impl.HolographicDisplaysHologram;
import pers.tany.yukinoaapi.hologram.impl.NativeHologram;
import pers.tany.yukinoaapi.interfacepart.scheduler.IScheduler;
import pers.tany.yukinoaapi.util.LogUtil;
import pers.tany.yukinoaapi.util.NMSUtil;

/**
 * 全息图管理器（单例模式）
 * 自动检测环境：Folia 下禁用；1.12+ 使用 Native；否则若有 HolographicDisplays 用 HD，否则禁用
 */
public class HologramManager implements Listener {
    
    /**
     * 单例实例
     */
    private static HologramManager instance;
    
    /**
     * 插件实例
     */
    private final Plugin plugin;
    
    /**
     * 全息图映射表（ID -> Hologram）
     * 用于快速查找全息图对象
     */
    private final Map<String, IHologram> holograms;
    
    /**
     * 是否使用 HolographicDisplays
     */
    private final boolean useHD;
    
    /**
     * 是否启用
     */
    private final boolean enabled;
    
    /**
     * 元数据管理器
     */
    private HologramDataManager dataManager;

    /**
     * 初始加载完成标识，为 true 前周期任务/持久化均不生效
     */
    private boolean loaded = false;
    
    /**
     * 自动刷新任务
     */
    private BukkitRunnable refreshTask;
    
    /**
     * 自动刷新间隔（ticks）
     * 默认 12000 ticks = 10分钟
     */
    private static final long REFRESH_INTERVAL = 12000L;

    /**
     * TextDisplay 自动刷新间隔（ticks）
     * 30 秒一次
     */
    private static final long REFRESH_INTERVAL_TEXT_DISPLAY = 600L;

    /**
     * 持久化：脏标记 + 异步定时保存（防抖）
     */
    private volatile boolean dirty = false;
    /**
     * Repeating job that writes only when dirty is set, so any number of edits within one
     * SAVE_INTERVAL (60 ticks) turn into a single write.
     */
    private BukkitRunnable saveTask;
    private static final long SAVE_INTERVAL = 60L;

    /**
     * 区块索引：区块键 -> 该区块内的全息图 ID
     * 用于将全息图的显示/隐藏挂到区块事件上
     */
    private final Map<String, Set<String>> chunkIndex = new HashMap<>();

    /**
     * 私有构造函数（单例模式）
     */
    private HologramManager(Plugin plugin) {
        this.plugin = plugin;
        // This live map itself, not a copy, is handed to both saveAll and saveAllAsync.
        this.holograms = new ConcurrentHashMap<>();

        // 检测条件
        boolean hdAvailable = Bukkit.getPluginManager().getPlugin("HolographicDisplays") != null;
        // Mode is chosen in this order: Folia disables everything; version 12 or later uses the
        // native implementation even when HolographicDisplays is installed; older versions use
        // HolographicDisplays only if that plugin is present, otherwise the manager is disabled.
        boolean folia = IScheduler.isFolia();
        if (folia) {
            this.useHD = false;
            this.enabled = false;
        } else if (NMSUtil.isVersionAtLeast(12)) {
            // 1.12+ 使用原生实现
            this.useHD = false;
            this.enabled = true;
        } else if (hdAvailable) {
            this.useHD = true;
            this.enabled = true;
        } else {
            this.useHD = false;
            this.enabled = false;
        }
        
        // 如果未启用，直接返回
        if (!enabled) {
            // A disabled manager returns here. dataManager stays null, no listener or task is
            // registered, and loaded is never set to true. The message key depends on whether
            // Folia was the reason.
            LogUtil.warning(((Main) Main.plugin).getLanguageManager().getMessage(folia ? "hologram.disabled-folia" : "hologram.disabled-no-hd"));
            return;
        }
        
        // 初始化元数据管理器
        this.dataManager = new HologramDataManager((Main) plugin);
        
        // 注册事件监听
        Bukkit.getPluginManager().registerEvents(this, plugin);

        // TextDisplay 模式下额外注册实体分段加载/卸载事件
        if (!useHD && NativeHologram.usesTextDisplay()) {
            // The entity section events are wired only in native TextDisplay mode. They are looked
            // up by class name, so servers that lack them still start.
            registerEntitySectionEvents();
        }
        
        LogUtil.info(((Main) Main.plugin).getLanguageManager().getMessage("hologram.mode", useHD ? "HolographicDisplays" : "Native (1.12+)"));
        
        // 延迟加载已保存的全息图（确保世界已加载）
        new BukkitRunnable() {
            @Override
            public void run() {
                // Runs 20 ticks after construction. The order is required: loaded must be true
                // before flushSave, which otherwise returns without writing. Both periodic tasks
                // also check loaded.
                loadHolograms();
                // 加载完成标识，允许周期任务/持久化生效
                loaded = true;
                // 加载后兜底一次保存（把本次加载的状态写回文件）
                flushSave();
                // 启动自动刷新任务
                startRefreshTask();
                // 启动异步持久化任务
                startSaveTask();
            }
        }.runTaskLater(plugin, 20L); // 延迟 1 秒
    }
    
    /**
     * 获取单例实例
     */
    public static HologramManager getInstance() {
        // Created on the first call with Main.plugin. Every later call returns that same instance,
        // even when it is disabled.
        if (instance == null) {
            instance = new HologramManager(Main.plugin);
        }
        return instance;
    }
    
    /**
     * 检查是否启用
     */
    public boolean isEnabled() {
        return enabled;
    }
    
    /**
     * 创建全息图（来源为 "plugin"）
     */
    public IHologram createHologram(String id, Location location) {
        return createHologram(id, location, null, "plugin");
    }
    
    /**
     * 创建全息图（来源为 "plugin"，带初始文字）
     */
    public IHologram createHologram(String id, Location location, String initialText) {
        return createHologram(id, location, initialText, "plugin");
    }
    
    /**
     * 创建全息图（完整参数）
     */
    public IHologram createHologram(String id, Location location, String initialText, String source) {
        // 检查是否启用
        if (!enabled) {
            // A disabled manager returns null and logs the no-HD message, whatever the reason it
            // was disabled.
            LogUtil.warning(((Main) Main.plugin).getLanguageManager().getMessage("hologram.disabled-no-hd"));
            return null;
        }
        
        // 检查 ID 是否已存在
        if (holograms.containsKey(id)) {
            LogUtil.warning(((Main) Main.plugin).getLanguageManager().getMessage("hologram.id-exists", id));
            // A duplicate ID replaces nothing: the existing hologram comes back unchanged, and
            // initialText and source are ignored.
            return holograms.get(id);
        }
        
        // 创建全息图实例
        IHologram hologram;
        if (useHD) {
            hologram = new HolographicDisplaysHologram(id, location, plugin);
        } else {
            hologram = new NativeHologram(id, location);
        }
        
        // 设置来源
        hologram.setSource(source != null ? source : "plugin");
        
        // 添加初始文字
        if (initialText != null && !initialText.isEmpty()) {
            // An empty string counts as no text, so the hologram starts with zero lines.
            hologram.appendLine(initialText);
        }
        
        // 显示全息图
        hologram.show();
        
        // 添加到映射表
        holograms.put(id, hologram);
        // 维护区块索引
        addToChunkIndex(id, location);

        // Only marks dirty. The file is written by the next save task run, or by flushSave on
        // shutdown.
        markDirty();  // 持久化
        return hologram;
    }
    
    /**
     * 获取全息图
     */
    public IHologram getHologram(String id) {
        return holograms.get(id);
    }
    
    /**
     * 删除全息图
     */
    public void deleteHologram(String id) {
        // Removed from the map first, then from the index under its current location, which is the
        // key that addToChunkIndex or moveHologram last used.
        IHologram hologram = holograms.remove(id);
        if (hologram != null) {
            removeFromChunkIndex(id, hologram.getLocation());
            hologram.delete();
            markDirty();  // 持久化
        }
    }

    /**
     * 搬移全息图到指定位置，并同步更新区块索引
     * @return 全息图不存在或已删除时返回 false
     */
    public boolean moveHologram(String id, Location newLocation) {
        IHologram hologram = holograms.get(id);
        if (hologram == null || hologram.isDeleted()) {
            return false;
        }
        // The old location is read before teleport so the old chunk entry can be dropped. For
        // example, moving from block x=15 to x=16 moves the entry from chunk x 0 to chunk x 1.
        Location oldLoc = hologram.getLocation();
        removeFromChunkIndex(id, oldLoc);
        hologram.teleport(newLocation);
        // 索引跟随新位置
        addToChunkIndex(id, newLocation);
        markDirty();
        return true;
    }
    
    /**
     * 获取所有全息图
     */
    public Collection<IHologram> getAllHolograms() {
        // Returns a copy, so callers can iterate it while creating or deleting holograms.
        return new ArrayList<>(holograms.values());
    }
    
    /**
     * 获取指定来源的全息图
     */
    public Collection<IHologram> getHologramsBySource(String source) {
        List<IHologram> result = new ArrayList<>();
        for (IHologram hologram : holograms.values()) {
            // Calling equals on the argument means a null source argument throws, while stored
            // holograms with a null source simply never match.
            if (source.equals(hologram.getSource())) {
                result.add(hologram);
            }
        }
        return result;
    }

    /**
     * 标记元数据脏（多次调用自动合并，异步定时落盘）
     */
    private void markDirty() {
        // A volatile write read by the save task. Several calls before its next run collapse into
        // one save.
        dirty = true;
    }

    /**
     * 启动异步定时持久化任务（防抖）
     */
    private void startSaveTask() {
        stopSaveTask();
        saveTask = new BukkitRunnable() {
            @Override
            public void run() {
                // Skips work before the initial load has merged saved data into the map, and in
                // any disabled state.
                if (!loaded || dataManager == null) return;
                if (!dirty) return;
                // The flag is cleared before the save call, so an edit made after this point sets
                // it again and is picked up by the next run.
                dirty = false;
                dataManager.saveAllAsync(holograms);
            }
        };
        // First run after 60 ticks, then every 60 ticks.
        saveTask.runTaskTimer(plugin, SAVE_INTERVAL, SAVE_INTERVAL);
    }

    /**
     * 停止异步定时持久化任务
     */
    private void stopSaveTask() {
        if (saveTask != null) {
            saveTask.cancel();
            saveTask = null;
        }
    }

    /**
     * 立即同步持久化（关服兜底用）
     */
    private void flushSave() {
        // Synchronous counterpart of the save task. It does nothing until loaded is true, or when
        // dataManager is null.
        if (!loaded || dataManager == null) return;
        dirty = false;
        dataManager.saveAll(holograms);
    }

    /**
     * 保存全息图数据到独立文件（供外部在增/删/改全息图后调用）
     * 内部为标脏 + 异步防抖落盘。
     */
    public void saveHolograms() {
        // External callers only mark dirty. Calls made before loaded is true are dropped, not
        // queued.
        if (!loaded || dataManager == null) return;
        markDirty();
    }
    
    /**
     * 加载全息图（从独立文件）
     */
    private void loadHolograms() {
        // 如果未启用，不加载
        if (!enabled) {
            return;
        }
        
        // 检查数据管理器
        if (dataManager == null) {
            return;
        }
        
        // 清理孤立的 ArmorStand
        if (!useHD) {
            // Native mode: stray stands are cleared first. Holograms already shown, such as ones
            // created through the API before this load, are then hidden and shown again so they
            // get fresh entities.
            NativeHologram.cleanupAllOrphanedStands();
            
            // 重新显示当前已显示的全息图
            for (IHologram holo : holograms.values()) {
                if (holo.isShown()) {
                    holo.hide();
                    holo.show();
                }
            }
        }
        
        // 从文件加载元数据
        Map<String, HologramDataManager.HologramData> loadedData = dataManager.loadAllHolograms();
        
        // An empty file ends the load after a log line. The callers still set loaded, save and
        // start the tasks.
        if (loadedData.isEmpty()) {
            LogUtil.info(((Main) Main.plugin).getLanguageManager().getMessage("hologram.no-data"));
            return;
        }
        
        int successCount = 0;
        
        // 重建全息图
        for (HologramDataManager.HologramData data : loadedData.values()) {
            // Each entry has its own try block, so a broken entry is logged and skipped without
            // stopping the rest. successCount counts only entries that finished.
            try {
                // 检查 ID 是否已存在（避免覆盖 API 创建的全息图）
                if (holograms.containsKey(data.getId())) {
                    LogUtil.warning(((Main) Main.plugin).getLanguageManager().getMessage("hologram.skip-exists", data.getId()));
                    continue;
                }
                
                // 创建全息图实例
                IHologram hologram;
                if (useHD) {
                    hologram = new HolographicDisplaysHologram(data.getId(), data.getLocation(), plugin);
                } else {
                    hologram = new NativeHologram(data.getId(), data.getLocation());
                }
                
                // 设置来源
                hologram.setSource(data.getSource());
                
                // 设置样式
                hologram.setStyle(data.getStyle());
                
                // 添加文字行
                for (String line : data.getLines()) {
                    // Source and style are set before lines are appended and before show, so the
                    // first display already uses the saved style.
                    hologram.appendLine(line);
                }
                
                // 显示全息图
                hologram.show();
                
                // 添加到映射表
                holograms.put(data.getId(), hologram);
                // 注册到区块索引
                addToChunkIndex(data.getId(), data.getLocation());
                
                successCount++;
                LogUtil.debug(((Main) Main.plugin).getLanguageManager().getMessage("hologram.load-single", data.getId(), data.getLines().size()));
            } catch (Exception e) {
                LogUtil.error(((Main) Main.plugin).getLanguageManager().getMessage("hologram.load-fail", data.getId()), e);
            }
        }
        
        LogUtil.info(((Main) Main.plugin).getLanguageManager().getMessage("hologram.loaded", String.valueOf(successCount)));
    }
    
    /**
     * 启动自动刷新任务
     */
    private void startRefreshTask() {
        if (!enabled) {
            return;
        }
        
        // 停止之前的任务
        stopRefreshTask();
        
        // Refreshes only holograms that are not deleted yet report isValid as false. Shown or
        // hidden state is not checked here.
        refreshTask = new BukkitRunnable() {
            @Override
            public void run() {
                // 初始加载完成前不工作
                if (!loaded) return;
                int refreshedCount = 0;
                
                for (IHologram holo : holograms.values()) {
                    // 跳过已删除的全息图
                    if (holo.isDeleted()) {
                        continue;
                    }
                    
                    // 检查全息图是否异常
                    if (!holo.isValid()) {
                        // 刷新全息图
                        holo.refresh();
                        refreshedCount++;
                        LogUtil.debug(((Main) Main.plugin).getLanguageManager().getMessage("hologram.refresh-single", holo.getId()));
                    }
                }
                
                if (refreshedCount > 0) {
                    LogUtil.info(((Main) Main.plugin).getLanguageManager().getMessage("hologram.refresh-complete", String.valueOf(refreshedCount)));
                }
            }
        };
        
        // TextDisplay 模式用更短的间隔，其他模式 10 分钟
        long interval = (NativeHologram.usesTextDisplay() && !useHD) ? REFRESH_INTERVAL_TEXT_DISPLAY : REFRESH_INTERVAL;
        // First run after 1200 ticks (one minute at 20 ticks per second), then every 600 ticks in
        // native TextDisplay mode or every 12000 ticks otherwise.
        refreshTask.runTaskTimer(plugin, 1200L, interval); // 延迟1分钟后开始，每隔 interval ticks 执行一次
        
        // The interval is logged in seconds: 600 / 20 = 30, or 12000 / 20 = 600.
        LogUtil.info(((Main) Main.plugin).getLanguageManager().getMessage("hologram.refresh-task-started", String.valueOf(interval / 20L)));
    }
    
    /**
     * 停止自动刷新任务
     */
    private void stopRefreshTask() {
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }
    }
    
    // ==================== 区块索引 ====================

    /**
     * 构造区块键：世界名 + 区块坐标
     */
    private String buildChunkKey(String worldName, int chunkX, int chunkZ) {
        // Keys take the form world:chunkX:chunkZ, for example world:3:-2.
        return worldName + ":" + chunkX + ":" + chunkZ;
    }

    /**
     * 由位置构造区块键，位置或世界为空时返回 null
     */
    private String buildChunkKey(Location location) {
        if (location == null || location.getWorld() == null) {
            return null;
        }
        // Shifting block coordinates right by 4 divides by 16 rounding toward negative infinity,
        // so block x = -1 gives chunk -1 and x = 31 gives chunk 1.
        return buildChunkKey(location.getWorld().getName(), location.getBlockX() >> 4, location.getBlockZ() >> 4);
    }

    /**
     * A location with no world is never indexed, so chunk events neither show nor hide that
     * hologram.
     */
    private void addToChunkIndex(String id, Location location) {
        String key = buildChunkKey(location);
        if (key == null) {
            return;
        }
        chunkIndex.computeIfAbsent(key, k -> new HashSet<>()).add(id);
    }

    private void removeFromChunkIndex(String id, Location location) {
        String key = buildChunkKey(location);
        if (key == null) {
            return;
        }
        Set<String> ids = chunkIndex.get(key);
        if (ids != null) {
            ids.remove(id);
            // Empty sets are removed, so the index holds keys only for chunks that still contain
            // holograms.
            if (ids.isEmpty()) {
                chunkIndex.remove(key);
            }
        }
    }

    /**
     * 区块加载时，在下一 tick 确保该区块内的全息图已显示且有效
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onChunkLoad(ChunkLoadEvent event) {
        // Only native mode reacts. In HD mode, when disabled, or before loading finishes, the
        // event is ignored.
        if (useHD || !enabled || !loaded) return;
        String chunkKey = buildChunkKey(event.getWorld().getName(), event.getChunk().getX(), event.getChunk().getZ());
        Set<String> ids = chunkIndex.get(chunkKey);
        if (ids == null || ids.isEmpty()) return;
        // 使用快照，避免延迟执行时索引已被修改
        List<String> idSnapshot = new ArrayList<>(ids);
        // Deferred by one tick on the copied ID list, so index edits made in between do not change
        // this run. ensureShown rechecks each ID against the map anyway.
        Bukkit.getScheduler().runTaskLater(plugin, () -> ensureShown(idSnapshot), 1L);
    }

    /**
     * 确保一组全息图均为"已展示且有效"状态：未显示则显示，已显示但无效则刷新
     */
    private void ensureShown(List<String> ids) {
        for (String id : ids) {
            IHologram holo = holograms.get(id);
            // IDs deleted in the meantime are either gone from the map or flagged deleted, and are
            // skipped.
            if (holo == null || holo.isDeleted()) continue;
            if (!holo.isShown()) {
                holo.show();
            } else if (!holo.isValid()) {
                holo.refresh();
            }
        }
    }

    /**
     * 取得该区块的全息图 id 列表（快照），无全息图返回 null
     */
    private List<String> idsInChunk(Chunk chunk) {
        // Returns a copy, so callers can hide holograms or defer work while the live set changes.
        Set<String> ids = chunkIndex.get(buildChunkKey(chunk.getWorld().getName(), chunk.getX(), chunk.getZ()));
        if (ids == null || ids.isEmpty()) return null;
        return new ArrayList<>(ids);
    }

    /**
     * 通过反射注册实体分段加载/卸载事件，类不存在时静默跳过
     */
    private void registerEntitySectionEvents() {
        registerChunkEvent("org.bukkit.event.world.EntitiesLoadEvent", this::onEntitiesLoad);
        registerChunkEvent("org.bukkit.event.world.EntitiesUnloadEvent", this::onEntitiesUnload);
    }

    /**
     * 通用区块事件注册工具：按类名注册事件并把其区块交给回调，类不存在或非 Event 则静默跳过。
     */
    private void registerChunkEvent(String className, Consumer<Chunk> handler) {
        Class<? extends Event> type;
        try {
            // Looked up by name, so the class need not exist on the running server. asSubclass
            // throws ClassCastException when the class is not an Event, and that case is skipped
            // too.
            type = Class.forName(className).asSubclass(Event.class);
        } catch (ClassNotFoundException | ClassCastException e) {
            return;  // 版本不支持，静默跳过
        }
        // The executor rechecks the type because Bukkit can hand it other events. It forwards only
        // ChunkEvent instances, passing their chunk to the callback.
        Bukkit.getPluginManager().registerEvent(type, this, EventPriority.MONITOR, (listener, event) -> {
            if (!type.isInstance(event)) return;
            if (!(event instanceof ChunkEvent)) return;
            ChunkEvent ce = (ChunkEvent) event;
            handler.accept(ce.getChunk());
        }, plugin);
    }

    /**
     * 区块实体加载完成：在下一 tick 确保该区块内的全息图已显示且有效
     */
    private void onEntitiesLoad(Chunk chunk) {
        // Unlike onChunkLoad there is no useHD check, because these handlers are registered only
        // in native TextDisplay mode.
        if (!enabled || !loaded) return;
        List<String> ids = idsInChunk(chunk);
        if (ids == null) return;
        Bukkit.getScheduler().runTaskLater(plugin, () -> ensureShown(ids), 1L);
    }

    /**
     * 区块实体卸载：隐藏该区块内的全息图，元数据不变
     */
    private void onEntitiesUnload(Chunk chunk) {
        if (!enabled || !loaded) return;
        List<String> ids = idsInChunk(chunk);
        if (ids == null) return;
        // Hiding leaves the map and index entries in place, so a later load event can show the
        // same IDs again.
        for (String id : ids) {
            IHologram holo = holograms.get(id);
            if (holo != null && holo.isShown() && !holo.isDeleted()) {
                holo.hide();
            }
        }
    }

    /**
     * 区块卸载时隐藏该区块内的全息图，元数据不变
     */
    @EventHandler
    public void onChunkUnload(ChunkUnloadEvent event) {
        if (useHD || !enabled || !loaded) return;
        String chunkKey = buildChunkKey(event.getWorld().getName(), event.getChunk().getX(), event.getChunk().getZ());
        Set<String> ids = chunkIndex.get(chunkKey);
        if (ids == null || ids.isEmpty()) return;
        // Same hide rule as onEntitiesUnload, driven by the chunk event. Only delete or move
        // removes IDs from the index.
        for (String id : ids) {
            IHologram holo = holograms.get(id);
            if (holo != null && holo.isShown() && !holo.isDeleted()) {
                holo.hide();
            }
        }
    }

    /**
     * 关闭插件时清理
     */
    public void shutdown() {
        // Both tasks stop before the final flush, so the save task cannot start another write
        // after the last synchronous one.
        stopRefreshTask();
        stopSaveTask();
        if (enabled) {
            // 关服兜底：同步落盘最后一次元数据
            flushSave();
            for (IHologram holo : holograms.values()) {
                // Entities are hidden but their saved data stays. Clearing the map and setting
                // loaded to false afterwards makes listeners and saves inert until a new load.
                holo.hide(); // 只隐藏，不删除数据
            }
        }
        holograms.clear();
        chunkIndex.clear();
        loaded = false;
    }
    
    /**
     * 是否使用 HolographicDisplays
     */
    public boolean isUsingHD() {
        return useHD;
    }
    
    /**
     * 重载全息图（停止任务 -> 隐藏 -> 清除映射 -> 重新加载 -> 重启任务）
     */
    public void reload() {
        // Does nothing when disabled. Otherwise every hologram, including API-created ones, is
        // hidden and dropped, and dirty is cleared without a flush. The map is then rebuilt solely
        // from what the file holds.
        if (!enabled) {
            return;
        }
        
        // 停止周期任务
        stopRefreshTask();
        stopSaveTask();
        
        // 隐藏并清除现有全息图
        for (IHologram holo : holograms.values()) {
            holo.hide();
        }
        holograms.clear();
        chunkIndex.clear();

        // 重置脏标记
        dirty = false;
        
        // 清理孤立实体
        if (!useHD) {
            NativeHologram.cleanupAllOrphanedStands();
        }
        
        // 重载数据管理器
        if (dataManager != null) {
            // The data manager reloads its file before loadHolograms reads from it.
            dataManager.reload();
        }
        
        // 重新加载
        loadHolograms();
        
        // 重新加载完成，恢复持久化并兜底保存一次
        loaded = true;
        // After the reload, flushSave writes the freshly loaded set back, and then both periodic
        // tasks restart.
        flushSave();
        
        // 重启周期任务
        startRefreshTask();
        startSaveTask();
        
        // The logged size counts the holograms now in the map after the reload.
        LogUtil.info(((Main) Main.plugin).getLanguageManager().getMessage("hologram.reloaded", String.valueOf(holograms.size())));
    }
}
