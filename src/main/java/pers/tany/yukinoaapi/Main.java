/*
 * Runs the plugin's lifecycle. onEnable first stores the instance in the static plugin field and
 * checks the temp-op ledger. It then loads the configuration before the language file, logs
 * startup and NMS status through language keys, registers the debug and hologram commands and the
 * debug listener, and warms up the item helpers, the food-eating hook, bStats and the hologram
 * manager. The static reload method reaches the managers through the plugin field, so it needs
 * onEnable to have run first. onDisable flushes pending asynchronous config saves before shutting
 * down holograms and logging.
 */
package pers.tany.yukinoaapi;

import javax.annotation.Nullable;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

import pers.tany.yukinoaapi.bstats.Metrics;
import pers.tany.yukinoaapi.command.DebugCommands;
import pers.tany.yukinoaapi.command.HologramCommands;
import pers.tany.yukinoaapi.config.ConfigManager;
import pers.tany.yukinoaapi.config.LanguageManager;
import pers.tany.yukinoaapi.hologram.HologramManager;
import pers.tany.yukinoaapi.interfacepart.configuration.IConfig;
import pers.tany.yukinoaapi.interfacepart.player.TempOpLedger;
import pers.tany.yukinoaapi.interfacepart.register.IRegister;
import pers.tany.yukinoaapi.listenevent.DebugEvent;
import pers.tany.yukinoaapi.realizationpart.item.GlassPaneUtil;
import pers.tany.yukinoaapi.realizationpart.item.SkullUtil;
import pers.tany.yukinoaapi.realizationpart.item.WoolUtil;
import pers.tany.yukinoaapi.realizationpart.listenevent.PlayerEatFood;
import pers.tany.yukinoaapi.util.LogUtil;
import pers.tany.yukinoaapi.util.NMSUtil;

/**
 * YukiNoaAPI 主类
 * 插件入口点，负责处理插件的启用和禁用生命周期
 * 提供插件的初始化、配置管理和全局组件访问
 */
public class Main extends JavaPlugin {
    /** 插件实例引用，供其他类访问插件功能 */
    @Nullable
    public static Plugin plugin = null;

    /** 插件配置文件对象，用于读取插件配置 */
    public static YamlConfiguration config;

    /** 配置管理器，负责插件配置的加载和管理 */
    private ConfigManager configManager;

    /** 语言管理器 */
    private LanguageManager languageManager;

    /** bStats 统计 */
    private Metrics metrics;

    /** bStats 插件 ID */
    private static final int BSTATS_PLUGIN_ID = 28590;

    @Override
    public void onDisable() {
        // 刷新所有配置的异步保存
        IConfig.flushAsyncSaves();

        // 关闭全息显示管理器
        if (HologramManager.getInstance() != null) {
            HologramManager.getInstance().shutdown();
        }

        // 仅在语言管理器已初始化时输出日志
        if (languageManager != null) {
            LogUtil.warning(languageManager.getMessage("main.disabled"));
        }
    }

    @Override
    public void onEnable() {
        plugin = this;

        // 检查临时OP文件
        try {
            // Any Throwable from the ledger check is caught and reported with the plugin's own
            // logger, because the language manager does not exist yet; enabling continues either
            // way.
            TempOpLedger.init(this);
        } catch (Throwable e) {
            getLogger().warning("Failed to check temp-op.yml: " + e);
        }

        // The configuration is loaded before the language manager is created, and the static
        // config field is refreshed from the manager so other classes read the loaded copy.
        configManager = new ConfigManager(this);
        configManager.loadConfig();
        config = configManager.getConfig();
        languageManager = new LanguageManager(this);
        languageManager.loadLanguage();

        // 使用语言系统输出信息
        LogUtil.success(languageManager.getMessage("main.enabled"));
        LogUtil.debug(languageManager.getMessage("main.server-version", NMSUtil.getVersion()));
        LogUtil.debug(languageManager.getMessage("main.current-language", languageManager.getCurrentLanguage()));

        // 检查NMS初始化状态
        if (NMSUtil.isInitialized()) {
            LogUtil.debug(languageManager.getMessage("main.nms-init-success"));
        } else {
            // getInitError may return null, in which case "Unknown" is passed as the message
            // argument instead.
            LogUtil.warning(languageManager.getMessage("main.nms-init-fail", NMSUtil.getInitError() != null ? NMSUtil.getInitError() : "Unknown"));
        }

        // 注册调试命令和事件
        IRegister.registerCommands(this, "YukiNoaAPI", new DebugCommands());
        IRegister.registerEvents(this, new DebugEvent());

        // 预初始化物品工具类
        GlassPaneUtil.getGlassPane(0);
        WoolUtil.getWool(0);
        SkullUtil.getInstance().init();

        // 初始化自定义事件处理
        PlayerEatFood.getInstance();

        // 初始化 bStats 统计
        metrics = new Metrics(this, BSTATS_PLUGIN_ID);

        // 初始化全息显示系统
        HologramManager.getInstance();
        IRegister.registerCommands(this, "hologram", new HologramCommands());

        LogUtil.debug(languageManager.getMessage("main.init-complete"));
    }

    /**
     * 重载插件配置
     * 供其他方法调用以重新加载配置文件
     * 每次调用必须清除配置文本缓存
     */
    public static void reload() {
        // The cast relies on plugin having been set by onEnable; if reload runs before that,
        // instance is null and the field reads below throw.
        Main instance = (Main) plugin;

        // 保存全息显示数据
        if (HologramManager.getInstance() != null) {
            // Holograms are saved first so their current state is written out before the config
            // and language files are reread.
            HologramManager.getInstance().saveHolograms();
        }

        if (instance.configManager != null) {
            instance.configManager.loadConfig();
            config = instance.configManager.getConfig();
        }
        if (instance.languageManager != null) {
            instance.languageManager.loadLanguage();
        }

        // 清除配置文本缓存
        LogUtil.invalidateCache();

        LogUtil.info(instance.languageManager.getMessage("main.config-reloaded"));
    }

    /**
     * 获取配置管理器
     *
     * @return 配置管理器实例
     */
    public ConfigManager getConfigManager() {
        return configManager;
    }

    /**
     * 获取语言管理器
     *
     * @return 语言管理器实例
     */
    public LanguageManager getLanguageManager() {
        return languageManager;
    }

}
