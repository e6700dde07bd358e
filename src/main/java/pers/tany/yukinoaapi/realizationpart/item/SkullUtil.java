/*
 * Produces player-head items and keeps a UUID-keyed cache of ready-made heads that can be filled
 * when players join. A single instance owns the configuration flags and registers itself as a
 * Bukkit listener only while preloading is enabled. init, reload and setPreloadEnabled keep
 * listenerRegistered in step with preloadEnabled. Lookups by name, UUID or player converge on
 * get(OfflinePlayer), which hands out a clone of a cached head or builds a new one without storing
 * it. Head creation picks its material and owner-setting call from two flags detected once at
 * class load.
 */
package pers.tany.yukinoaapi.realizationpart.item;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

import pers.tany.yukinoaapi.Main;
import pers.tany.yukinoaapi.interfacepart.builder.IItemBuilder;
import pers.tany.yukinoaapi.interfacepart.scheduler.IScheduler;
import pers.tany.yukinoaapi.realizationpart.builder.ItemBuilder;
import pers.tany.yukinoaapi.util.LogUtil;

/**
 * 玩家头颅预加载与获取工具类
 * <p>支持服务器进服自动预加载和配置文件开关</p>
 */
public class SkullUtil implements Listener {

    /**
     * Eager singleton. The cache map is static and holds master copies; readers receive clones,
     * and ConcurrentHashMap lets scheduled tasks and direct callers use it without extra locking.
     */
    private static final SkullUtil instance = new SkullUtil();
    private static final Map<UUID, ItemStack> skulls = new ConcurrentHashMap<>();
    /**
     * These defaults stay in effect until loadConfig finds a config. preloadDelay is handed to the
     * scheduler for the join-time preload and is kept at 1 or more.
     */
    private boolean preloadEnabled = false;
    private boolean clearOnQuit = false;
    private int preloadDelay = 20;
    /**
     * Guards registerListener and unregisterListener so each acts only once per state change.
     */
    private boolean listenerRegistered = false;

    /**
     * 📌 是否为支持 PLAYER_HEAD 的版本，启动时检测一次
     * 用于区分使用 Material.PLAYER_HEAD 还是 SKULL_ITEM + durability
     */
    private static final boolean IS_HIGH_VERSION;

    /**
     * 📌 是否支持 SkullMeta.setOwningPlayer(OfflinePlayer)
     * 不支持时回退到 setOwner(String) 方法
     */
    private static final boolean SUPPORT_OWNING_PLAYER;

    static {
        // 检测 Material.PLAYER_HEAD 是否存在
        boolean highVersion = false;
        try {
            // valueOf throws IllegalArgumentException for an unknown constant, so reaching the
            // next line proves PLAYER_HEAD exists.
            Material.valueOf("PLAYER_HEAD");
            highVersion = true;
        } catch (IllegalArgumentException ignored) {
            // 旧版本不存在，正常
        }
        IS_HIGH_VERSION = highVersion;

        // 检测 setOwningPlayer(OfflinePlayer) 方法是否存在
        boolean supportOwning = false;
        try {
            // The reflection lookup only checks that the method is present; the resulting flag is
            // read by createSkullItem every time a head is built.
            SkullMeta.class.getMethod("setOwningPlayer",
                OfflinePlayer.class);
            supportOwning = true;
        } catch (NoSuchMethodException ignored) {
            supportOwning = false;
        }
        SUPPORT_OWNING_PLAYER = supportOwning;
    }

    private SkullUtil() {
    }

    /**
     * 获取SkullUtil单例
     * @return SkullUtil实例
     */
    @Nonnull
    public static SkullUtil getInstance() {
        return instance;
    }

    // ===========================================
    // 📌 本地化辅助方法
    // ===========================================

    /**
     * 获取语言消息（保护性检查：languageManager 不可用时返回 key 本身）
     */
    private static String getLang(String key, Object... args) {
        // Checked on every call, so logging still works before the plugin or its language manager
        // is set up.
        if (Main.plugin == null || ((Main) Main.plugin).getLanguageManager() == null) {
            return key;
        }
        if (args == null || args.length == 0) return ((Main) Main.plugin).getLanguageManager().getMessage(key);
        // Only the first argument is forwarded, as {0}, converted with String.valueOf. For
        // example, a count of 5 from clearCache arrives as "5".
        return ((Main) Main.plugin).getLanguageManager().getMessage(key, String.valueOf(args[0]));
    }

    /**
     * 初始化SkullUtil
     * <p>从配置文件读取设置，如果启用预加载则注册事件监听器</p>
     */
    public void init() {
        // init only ever registers. Unlike reload, it never unregisters, so calling it after
        // preloading was turned off leaves an existing listener in place.
        loadConfig();

        // 根据配置决定是否注册事件监听器
        if (preloadEnabled && !listenerRegistered) {
            registerListener();
        }
    }

    /**
     * 从配置文件加载设置
     */
    private void loadConfig() {
        // Without a loaded config, the current values are kept, whether they are defaults or
        // earlier settings.
        if (Main.config == null) {
            return;
        }
        preloadEnabled = Main.config.getBoolean("Skull.Preload", false);
        clearOnQuit = Main.config.getBoolean("Skull.ClearOnQuit", false);
        preloadDelay = Main.config.getInt("Skull.PreloadDelay", 20);

        // Example: a Skull.PreloadDelay of 0 or -5 becomes 1.
        if (preloadDelay < 1) {
            preloadDelay = 1;
        }
    }

    /**
     * 重新加载配置
     * <p>用于热重载</p>
     */
    public void reload() {
        loadConfig();

        // 重新注册或取消注册监听器
        if (preloadEnabled && !listenerRegistered) {
            registerListener();
        } else if (!preloadEnabled && listenerRegistered) {
            // Unregistering removes the quit handler too, so ClearOnQuit has no effect while
            // preloading is off.
            unregisterListener();
        }
    }

    /**
     * 注册事件监听器
     */
    private void registerListener() {
        // Registration needs the plugin instance. Without it the flag stays false, so a later init
        // or reload can retry.
        if (listenerRegistered || Main.plugin == null) {
            return;
        }
        Bukkit.getPluginManager().registerEvents(this, Main.plugin);
        listenerRegistered = true;
        LogUtil.debug(getLang("skull.listener-registered"));
    }

    /**
     * 取消注册事件监听器
     */
    private void unregisterListener() {
        if (!listenerRegistered) {
            return;
        }
        // Removes every handler this listener registered, both join and quit.
        HandlerList.unregisterAll(this);
        listenerRegistered = false;
        LogUtil.debug(getLang("skull.listener-unregistered"));
    }

    /**
     * 玩家加入事件监听器
     * <p>进服后延迟预加载头颅（可选功能）</p>
     * @param event 玩家加入事件
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerJoin(PlayerJoinEvent event) {
        if (!preloadEnabled) {
            return;
        }

        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();

        // 如果已缓存，跳过
        if (skulls.containsKey(uuid)) {
            LogUtil.debug(getLang("skull.already-cached", player.getName()));
            return;
        }

        // 延迟执行预加载
        IScheduler.runAtEntityLater(Main.plugin, player, () -> {
            if (!player.isOnline()) {
                LogUtil.debug(getLang("skull.player-offline", player.getName()));
                return;
            }
            // 防重复保护：二次检查
            if (skulls.containsKey(uuid)) {
                return;
            }
            // 执行预加载
            try {
                ItemStack skull = createSkullItem(player);
                skulls.put(uuid, skull);
                LogUtil.debug(getLang("skull.preload-success", player.getName()));
            } catch (Exception e) {
                LogUtil.error(getLang("skull.preload-fail", player.getName()), e);
            }
        }, null, preloadDelay);
    }

    /**
     * 玩家退出事件监听器
     * <p>可选清理缓存</p>
     * @param event 玩家退出事件
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerQuit(PlayerQuitEvent event) {
        // Only removes the entry. A returning player is cached again on the next join while
        // preloading is on.
        if (clearOnQuit) {
            UUID uuid = event.getPlayer().getUniqueId();
            if (skulls.remove(uuid) != null) {
                LogUtil.debug(getLang("skull.cache-removed", event.getPlayer().getName()));
            }
        }
    }

    // ===========================================
    // 📌 静态方法
    // ===========================================

    /**
     * 根据玩家名称获取头颅（静态方法）
     * @param name 玩家名称
     * @return 头颅ItemBuilder
     */
    @Nonnull
    public static IItemBuilder getSkull(@Nonnull String name) {
        // The static shortcuts route to the singleton and therefore share its cache.
        return instance.get(name);
    }

    /**
     * 根据OfflinePlayer获取头颅（静态方法）
     * @param offlinePlayer 离线玩家对象
     * @return 头颅ItemBuilder
     */
    @Nonnull
    public static IItemBuilder getSkull(@Nonnull OfflinePlayer offlinePlayer) {
        return instance.get(offlinePlayer);
    }

    // ===========================================
    // 📌 实例方法 - 头颅获取
    // ===========================================

    /**
     * 根据玩家获取头颅
     * @param player 玩家对象
     * @return 头颅ItemBuilder
     */
    @Nonnull
    public IItemBuilder get(@Nonnull Player player) {
        // The cast only selects the OfflinePlayer overload, so online players use the same cache
        // path.
        return get((OfflinePlayer) player);
    }

    /**
     * 根据OfflinePlayer获取头颅
     * <p>优先从缓存获取</p>
     * @param offlinePlayer 离线玩家对象
     * @return 头颅ItemBuilder
     */
    @Nonnull
    public IItemBuilder get(@Nonnull OfflinePlayer offlinePlayer) {
        UUID uuid = offlinePlayer.getUniqueId();

        // 优先从缓存获取
        ItemStack cached = skulls.get(uuid);
        if (cached != null) {
            // A clone is returned so edits made through the builder do not alter the cached master
            // copy.
            return new ItemBuilder(cached.clone());
        }

        // 缓存未命中，创建新的头颅并返回 ItemBuilder
        ItemStack skull = createSkullItem(offlinePlayer);
        return new ItemBuilder(skull);
    }

    /**
     * 根据玩家名称获取头颅
     * @param playerName 玩家名称
     * @return 头颅ItemBuilder
     */
    @Nonnull
    public IItemBuilder get(@Nonnull String playerName) {
        // 尝试获取在线玩家
        Player onlinePlayer = Bukkit.getPlayerExact(playerName);
        // An exact online match is tried first. Otherwise the server resolves the name to an
        // OfflinePlayer, whose UUID is then used for the cache lookup.
        if (onlinePlayer != null) {
            return get(onlinePlayer);
        }

        // 获取离线玩家
        OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(playerName);
        return get(offlinePlayer);
    }

    /**
     * 根据UUID获取头颅
     * <p>优先从缓存获取</p>
     * @param uuid 玩家UUID
     * @return 头颅ItemBuilder
     */
    @Nonnull
    public IItemBuilder get(@Nonnull UUID uuid) {
        // 优先从缓存获取
        ItemStack cached = skulls.get(uuid);
        // A hit returns before getOfflinePlayer is called. On a miss, get(OfflinePlayer) checks
        // the map again and then builds the head.
        if (cached != null) {
            return new ItemBuilder(cached.clone());
        }

        // 缓存未命中，获取OfflinePlayer
        OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(uuid);
        return get(offlinePlayer);
    }

    /**
     * 获取玩家头颅（直接返回ItemStack）
     * @param player 玩家对象
     * @return 头颅ItemStack
     */
    @Nonnull
    public ItemStack getItem(@Nonnull Player player) {
        return get(player).getItemStack();
    }

    /**
     * 获取玩家头颅（直接返回ItemStack）
     * @param playerName 玩家名称
     * @return 头颅ItemStack
     */
    @Nonnull
    public ItemStack getItem(@Nonnull String playerName) {
        return get(playerName).getItemStack();
    }

    /**
     * 获取玩家头颅（直接返回ItemStack）
     * @param uuid 玩家UUID
     * @return 头颅ItemStack
     */
    @Nonnull
    public ItemStack getItem(@Nonnull UUID uuid) {
        return get(uuid).getItemStack();
    }

    // ===========================================
    // 📌 内部方法 - 头颅创建
    // ===========================================

    /**
     * 创建头颅物品
     * @param offlinePlayer 离线玩家对象
     * @return 头颅ItemStack
     */
    @Nonnull
    private ItemStack createSkullItem(@Nonnull OfflinePlayer offlinePlayer) {
        ItemStack skull = createBaseSkull();
        SkullMeta meta = (SkullMeta) skull.getItemMeta();

        // If the item has no meta, the bare head is returned without an owner.
        if (meta != null) {
            // 支持则用新版 setOwningPlayer，不支持则回退到 setOwner(String)
            if (SUPPORT_OWNING_PLAYER) {
                meta.setOwningPlayer(offlinePlayer);
            } else {
                // setOwner(String) 按玩家名设置所有者
                String name = offlinePlayer.getName();
                // When the name is null or empty, no owner is set and the head stays ownerless.
                if (name != null && !name.isEmpty()) {
                    meta.setOwner(name);
                }
            }
            // getItemMeta hands back a copy, so the meta must be written back for the owner to
            // take effect.
            skull.setItemMeta(meta);
        }

        return skull;
    }

    /**
     * 创建基础头颅物品（不设置所有者）
     * @return 头颅ItemStack
     */
    @Nonnull
    private ItemStack createBaseSkull() {
        // PLAYER_HEAD is referenced only when the class-load check found it; otherwise the branch
        // below builds the item by material name.
        if (IS_HIGH_VERSION) {
            // 新版本使用 Material.PLAYER_HEAD
            return new ItemStack(Material.PLAYER_HEAD);
        }
        // 旧版本使用 SKULL_ITEM 与 data 值 3
        return new ItemBuilder("SKULL_ITEM", 1, (short) 3).getItemStack();
    }

    // ===========================================
    // 📌 缓存管理方法
    // ===========================================

    /**
     * 预加载指定玩家的头颅到缓存
     * <p>用于手动预加载</p>
     * @param player 玩家对象
     */
    public void preload(@Nonnull Player player) {
        UUID uuid = player.getUniqueId();
        // Runs directly on the calling thread, without the online check the join task uses. An
        // existing entry is left untouched.
        if (!skulls.containsKey(uuid)) {
            ItemStack skull = createSkullItem(player);
            skulls.put(uuid, skull);
            LogUtil.debug(getLang("skull.preload-success", player.getName()));
        }
    }

    /**
     * 将头颅添加到缓存
     * @param uuid 玩家UUID
     * @param skull 头颅ItemStack
     */
    public void addToCache(@Nonnull UUID uuid, @Nonnull ItemStack skull) {
        // Stores a clone so the caller can keep changing its own stack without affecting the
        // cache.
        skulls.put(uuid, skull.clone());
    }

    /**
     * 从缓存中移除头颅
     * @param uuid 玩家UUID
     * @return 被移除的头颅ItemStack，如果不存在返回null
     */
    @Nullable
    public ItemStack removeFromCache(@Nonnull UUID uuid) {
        // Returns the stored instance itself, not a clone.
        return skulls.remove(uuid);
    }

    /**
     * 从缓存中移除指定玩家的头颅
     * @param player 离线玩家对象
     * @return 被移除的头颅ItemStack，如果不存在返回null
     */
    @Nullable
    public ItemStack removeFromCache(@Nonnull OfflinePlayer player) {
        return skulls.remove(player.getUniqueId());
    }

    /**
     * 清空头颅缓存
     * <p>用于手动清理缓存</p>
     */
    public void clearCache() {
        // The size is read before clearing so the log reports how many entries were dropped.
        int size = skulls.size();
        skulls.clear();
        LogUtil.debug(getLang("skull.cache-cleared", size));
    }

    /**
     * 检查指定玩家是否已缓存
     * @param uuid 玩家UUID
     * @return 是否已缓存
     */
    public boolean isCached(@Nonnull UUID uuid) {
        return skulls.containsKey(uuid);
    }

    /**
     * 检查指定玩家是否已缓存
     * @param player 离线玩家对象
     * @return 是否已缓存
     */
    public boolean isCached(@Nonnull OfflinePlayer player) {
        return skulls.containsKey(player.getUniqueId());
    }

    /**
     * 获取当前缓存大小
     * @return 缓存中的头颅数量
     */
    public int getCacheSize() {
        return skulls.size();
    }

    // ===========================================
    // 📌 配置方法
    // ===========================================

    /**
     * 检查预加载功能是否启用
     * @return 是否启用预加载
     */
    public boolean isPreloadEnabled() {
        return preloadEnabled;
    }

    /**
     * 设置预加载功能开关
     * <p>可在运行时动态开启或关闭</p>
     * @param enabled 是否启用
     */
    public void setPreloadEnabled(boolean enabled) {
        // Acts only on a real change and then registers or unregisters to match. Unlike reload, it
        // does not re-read the config.
        if (this.preloadEnabled != enabled) {
            this.preloadEnabled = enabled;
            if (enabled && !listenerRegistered) {
                registerListener();
            } else if (!enabled && listenerRegistered) {
                unregisterListener();
            }
        }
    }

    /**
     * 获取预加载延迟（tick）
     * @return 延迟tick数
     */
    public int getPreloadDelay() {
        return preloadDelay;
    }

    /**
     * 设置预加载延迟（tick）
     * @param delayTick 延迟tick数（最小1）
     */
    public void setPreloadDelay(int delayTick) {
        // Clamped like the config value: 0 or a negative delay becomes 1. Tasks that are already
        // scheduled keep the delay they were given, so only later joins see the change.
        this.preloadDelay = Math.max(1, delayTick);
    }

}
