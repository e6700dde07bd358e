/*
 * Loads config.yml and caches its settings in fields for the getters. Each loadConfig call first
 * compares the major version of the plugin with the file's ConfigVersion key and asks
 * IConfig.createResource to rewrite the file when they differ or when it is absent. It then loads
 * the file, copies selected keys into fields and corrects invalid values. The getters return plain
 * field values, so until loadConfig has run they give Java defaults (false, null, 0).
 */
package pers.tany.yukinoaapi.config;

import java.io.File;

import org.bukkit.configuration.file.YamlConfiguration;

import pers.tany.yukinoaapi.Main;
import pers.tany.yukinoaapi.interfacepart.configuration.IConfig;

/**
 * 配置管理类，负责配置文件的加载和管理
 */
public class ConfigManager {
    private final Main plugin;
    /**
     * Null until loadConfig runs; if loading fails it becomes an empty YamlConfiguration, so
     * getConfig never returns null after a load attempt.
     */
    private YamlConfiguration config;
    
    // 缓存的配置值
    private boolean debugEnabled;
    private boolean printStackTrace;
    private boolean protocolLibItem;
    private String customDataDirectory;
    private String mysqlParameters;
    private boolean skullPreload;
    private boolean skullClearOnQuit;
    /**
     * After validateConfig this is at least 1.
     */
    private int skullPreloadDelay;
    
    public ConfigManager(Main plugin) {
        this.plugin = plugin;
    }
    
    /**
     * 加载配置文件
     */
    public void loadConfig() {
        // 检查版本并处理需要覆盖的配置文件
        handleConfigVersion();

        // 加载主配置文件
        config = IConfig.loadConfig(plugin, "", "config");
        
        // On failure the early return skips loadSettings and validateConfig, so the cached fields
        // keep whatever they held before (Java defaults on a first load).
        if (config == null) {
            plugin.getServer().getConsoleSender().sendMessage("§c[YukiNoaAPI] Failed to load config.yml");
            config = new YamlConfiguration();
            return;
        }
        
        // 缓存常用配置值
        loadSettings();
        
        // 验证配置
        validateConfig();
    }
    
    /**
     * 检查版本并处理配置文件覆盖
     * 只有大版本变动时才覆盖配置文件
     */
    private void handleConfigVersion() {
        // 获取插件版本
        String pluginVersion = plugin.getDescription().getVersion();
        
        // 检查配置文件版本
        File configFile = new File(plugin.getDataFolder(), "config.yml");
        // Stays false only when the file exists and both major versions parse to the same number,
        // which includes both failing to parse as -1.
        boolean forceOverwrite = false;
        
        if (configFile.exists()) {
            YamlConfiguration existingConfig = YamlConfiguration.loadConfiguration(configFile);
            String configVersion = existingConfig.getString("ConfigVersion", "");
            
            // 提取大版本号
            int pluginMajor = extractMajorVersion(pluginVersion);
            // A file without ConfigVersion yields "" and so -1, e.g. plugin "1.4.0" gives 1
            // against -1 and forces an overwrite.
            int configMajor = extractMajorVersion(configVersion);
            
            // 如果大版本不同，强制覆盖配置文件
            if (pluginMajor != configMajor) {
                forceOverwrite = true;
                plugin.getServer().getConsoleSender().sendMessage(
                    "§e[YukiNoaAPI] Major version changed (" + configVersion + " → " + pluginVersion + "), overwriting config files");
            }
        } else {
            // 配置文件不存在，直接创建
            forceOverwrite = true;
        }
        
        // 创建或覆盖配置文件
        IConfig.createResource(plugin, "", "config.yml", forceOverwrite);
        
        // Also true on first run, because the file did not exist before and the call above has
        // just been asked to create it.
        if (forceOverwrite && configFile.exists()) {
            plugin.getServer().getConsoleSender().sendMessage("§a[YukiNoaAPI] Config files updated to new version");
        }
    }
    
    /**
     * 提取版本号的大版本部分
     * 例如：1.2.3 返回 1，2.0.0 返回 2
     * 
     * @param version 完整版本号
     * @return 大版本号，无效时返回 -1
     */
    private int extractMajorVersion(String version) {
        if (version == null || version.isEmpty()) {
            return -1;
        }
        
        // Example: "2.0.1" splits into "2", "0" and "1", and the result is 2; "v2.0" throws
        // NumberFormatException, logs and falls through to -1.
        try {
            // 分割版本号
            String[] parts = version.split("\\.");
            
            // 第一个部分应该是大版本号
            if (parts.length > 0) {
                return Integer.parseInt(parts[0].trim());
            }
        } catch (NumberFormatException e) {
            // 如果解析失败，返回 -1 表示无效版本
            plugin.getServer().getConsoleSender().sendMessage("§e[YukiNoaAPI] Unable to parse version: " + version);
        }
        
        // Also reached when the split leaves no parts, e.g. the input ".".
        return -1;
    }
    
    /**
     * 加载缓存的配置设置
     */
    private void loadSettings() {
        // 调试设置
        debugEnabled = config.getBoolean("Logging.Debug", false);
        // These defaults apply only when the key is absent; a key present with another type gives
        // whatever Bukkit's getBoolean returns for it.
        printStackTrace = config.getBoolean("Logging.PrintStackTrace", true);
        protocolLibItem = config.getBoolean("ProtocolLibItem", true);
        
        // 数据设置
        customDataDirectory = config.getString("CustomDataDirectory", "");
        
        // 数据库设置
        mysqlParameters = config.getString("Database.MySQL.Parameters", "useSSL=false&allowPublicKeyRetrieval=true&serverTimezone=UTC&characterEncoding=utf8");
        
        // 头颅预加载设置
        skullPreload = config.getBoolean("Skull.Preload", false);
        skullClearOnQuit = config.getBoolean("Skull.ClearOnQuit", false);
        // A missing key gives 20; zero or negative values are raised to 1 in validateConfig.
        skullPreloadDelay = config.getInt("Skull.PreloadDelay", 20);
    }
    
    /**
     * 验证配置值的有效性
     */
    private void validateConfig() {
        // 验证头颅预加载延迟
        if (skullPreloadDelay < 1) {
            // Uses the localized text only when the language manager exists, so this works even if
            // config is loaded before languages.
            plugin.getServer().getConsoleSender().sendMessage(
                "§e[YukiNoaAPI] " + (plugin.getLanguageManager() != null ?
                    plugin.getLanguageManager().getMessage("config.invalid-skull-delay") :
                    "Invalid skull preload delay, adjusted to 1"));
            skullPreloadDelay = 1;
        }
        
        // 验证MySQL参数
        if (mysqlParameters == null || mysqlParameters.trim().isEmpty()) {
            plugin.getServer().getConsoleSender().sendMessage(
                "§e[YukiNoaAPI] MySQL parameters empty, using default");
            mysqlParameters = "useSSL=false&allowPublicKeyRetrieval=true&serverTimezone=UTC&characterEncoding=utf8";
        }
    }
    
    // === Getter 方法 ===
    
    public boolean isDebugEnabled() {
        return debugEnabled;
    }
    
    public boolean isPrintStackTrace() {
        return printStackTrace;
    }
    
    public boolean isProtocolLibItem() {
        return protocolLibItem;
    }
    
    public String getCustomDataDirectory() {
        return customDataDirectory;
    }
    
    public String getMysqlParameters() {
        return mysqlParameters;
    }
    
    public boolean isSkullPreload() {
        return skullPreload;
    }
    
    public boolean isSkullClearOnQuit() {
        return skullClearOnQuit;
    }
    
    public int getSkullPreloadDelay() {
        return skullPreloadDelay;
    }
    
    /**
     * 获取原始配置对象
     */
    public YamlConfiguration getConfig() {
        // Returns the same object held by this manager, not a copy, so changes made to it are seen
        // through this reference.
        return config;
    }
}
