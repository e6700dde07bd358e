/*
 * Picks the message language and answers text lookups with placeholder substitution. loadLanguage
 * runs in a fixed order: a version check that may rewrite config.yml and every language file, then
 * creation of any missing language files, and only then language selection. Selection has to come
 * last because auto-detection looks for files in the data folder. The chosen file is loaded from
 * disk and given defaults from the jar's copy of the same language and then from the jar's en_us.
 * All getMessage overloads go through the single-path version, so missing keys are logged and
 * marked in one place.
 */
package pers.tany.yukinoaapi.config;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

import pers.tany.yukinoaapi.Main;
import pers.tany.yukinoaapi.interfacepart.configuration.IConfig;

/**
 * 语言管理类，负责管理插件的多语言支持
 */
public class LanguageManager {
    private final Main plugin;
    /**
     * Null until loadLanguage runs; afterwards it is the lowercased configured code, the detected
     * code, or en_us after a failed load.
     */
    private String currentLanguage;
    /**
     * Null before loadLanguage, which getMessage reports as a language error; after a load it is
     * never null.
     */
    private FileConfiguration langConfig;
    private static final String DEFAULT_LANGUAGE = "en_us";
    /**
     * Drives both which files are rewritten on a major version change and which are created when
     * missing.
     */
    private static final List<String> SUPPORTED_LANGUAGES = Arrays.asList("en_us", "zh_cn");
    
    public LanguageManager(Main plugin) {
        this.plugin = plugin;
    }
    
    /**
     * 加载语言文件
     */
    public void loadLanguage() {
        // 检查版本并处理语言文件覆盖
        handleConfigVersion();
        
        // 确保所有语言文件都存在
        ensureAllLanguageFiles();

        // Read from the config ConfigManager has just loaded, so a reload follows a changed
        // Language setting.
        String configLang = Main.config.getString("Language", DEFAULT_LANGUAGE);
        
        // 如果配置为"default"，自动检测系统语言
        if ("default".equalsIgnoreCase(configLang)) {
            currentLanguage = detectSystemLanguage();
            plugin.getServer().getConsoleSender().sendMessage(
                "§8[§fYukiNoaAPI§8] §7Auto-detected system language: §b" + currentLanguage);
        } else {
            // Only lowercased, so "ZH_CN" maps to zh_cn; an unsupported code is kept as given and
            // handled by the load fallback below.
            currentLanguage = configLang.toLowerCase();
        }
        
        // 加载目标语言文件
        YamlConfiguration targetLangConfig = IConfig.loadConfig(plugin, "lang", currentLanguage);
        // A code that fails to load falls back to en_us, and currentLanguage is reset so
        // getCurrentLanguage reports the language actually in use.
        if (targetLangConfig == null) {
            plugin.getServer().getConsoleSender().sendMessage(
                "§e[YukiNoaAPI] Failed to load language file '" + currentLanguage + "', using default");
            currentLanguage = DEFAULT_LANGUAGE;
            targetLangConfig = IConfig.loadConfig(plugin, "lang", DEFAULT_LANGUAGE);
        }
        
        // If en_us also fails, lookups use an empty config with no defaults, so every key reports
        // as missing.
        if (targetLangConfig == null) {
            plugin.getServer().getConsoleSender().sendMessage(
                "§c[YukiNoaAPI] Failed to load language file, using empty config");
            langConfig = new YamlConfiguration();
            return;
        }
        
        // 设置默认值回退：jar 内同名语言文件 -> jar 内 en_us
        langConfig = targetLangConfig;
        // The chain resolves a key from the disk file first, then the jar copy of the same
        // language, then the jar en_us, so keys added to the jar show up even if the disk file is
        // older.
        try {
            InputStream defStream = plugin.getResource("lang/en_us.yml");
            // If the jar has no en_us resource, no defaults are set at all, not even from the jar
            // copy of the current language.
            if (defStream != null) {
                FileConfiguration defConfig = YamlConfiguration.loadConfiguration(
                    new InputStreamReader(defStream, StandardCharsets.UTF_8));
                defStream.close();
                // 若当前语言与 en_us 不同，先用同名 .yml 做第一层默认值，再用 en_us 做第二层
                InputStream sameStream = DEFAULT_LANGUAGE.equals(currentLanguage) ? null
                    : plugin.getResource("lang/" + currentLanguage + ".yml");
                if (sameStream != null) {
                    YamlConfiguration sameConfig = YamlConfiguration.loadConfiguration(
                        new InputStreamReader(sameStream, StandardCharsets.UTF_8));
                    sameStream.close();
                    sameConfig.setDefaults(defConfig);
                    langConfig.setDefaults(sameConfig);
                } else {
                    langConfig.setDefaults(defConfig);
                }
            }
        } catch (Exception e) {
            plugin.getServer().getConsoleSender().sendMessage(
                "§e[YukiNoaAPI] Failed to load default language fallback: " + e.getMessage());
        }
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
        // Same check as in ConfigManager, but here a forced overwrite also rewrites every
        // supported language file.
        boolean forceOverwrite = false;

        if (configFile.exists()) {
            YamlConfiguration existingConfig = YamlConfiguration.loadConfiguration(configFile);
            String configVersion = existingConfig.getString("ConfigVersion", "");

            // 提取大版本号
            int pluginMajor = extractMajorVersion(pluginVersion);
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

        // 如果强制覆盖，同时覆盖所有语言文件
        if (forceOverwrite) {
            // 确保 lang 目录存在
            IConfig.createDir(plugin, "lang");

            // 覆盖所有支持的语言文件
            for (String langCode : SUPPORTED_LANGUAGES) {
                // The true flag rewrites existing files, so local edits to language files are lost
                // on a major version change.
                IConfig.createResource(plugin, "lang", langCode + ".yml", true);
            }

            if (configFile.exists()) {
                plugin.getServer().getConsoleSender().sendMessage("§a[YukiNoaAPI] Config files updated to new version");
            }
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

        return -1;
    }
    
    /**
     * 确保所有支持的语言文件都存在，仅创建缺失的文件
     */
    private void ensureAllLanguageFiles() {
        // 确保 lang 目录存在
        IConfig.createDir(plugin, "lang");

        // 检查并创建所有支持的语言文件（如果不存在）
        List<String> createdFiles = new ArrayList<>();
        List<String> skippedFiles = new ArrayList<>();

        for (String langCode : SUPPORTED_LANGUAGES) {
            String fileName = langCode + ".yml";
            // Only files that do not exist are attempted; a false result from createResource is
            // listed as not present in the jar.
            File langFile = new File(plugin.getDataFolder(), "lang/" + fileName);

            if (!langFile.exists()) {
                // 文件不存在，创建新文件
                boolean created = IConfig.createResource(plugin, "lang", fileName, false);
                if (created) {
                    createdFiles.add(fileName);
                } else {
                    skippedFiles.add(fileName);
                }
            }
        }

        // 输出创建和跳过的文件列表
        if (!createdFiles.isEmpty()) {
            plugin.getServer().getConsoleSender().sendMessage(
                "§a[YukiNoaAPI] Created language files: §b" + String.join(", ", createdFiles));
        }

        if (!skippedFiles.isEmpty()) {
            plugin.getServer().getConsoleSender().sendMessage(
                "§e[YukiNoaAPI] Skipped (not in jar): §7" + String.join(", ", skippedFiles));
        }
    }
    
    /**
     * 检测系统语言环境
     * 
     * @return 语言代码（如 zh_cn, en_us）
     */
    private String detectSystemLanguage() {
        // 获取系统默认 Locale
        Locale systemLocale = Locale.getDefault();
        // Example: a zh_TW locale gives "zh_tw"; if lang/zh_tw.yml is absent, zh_zh is tried, then
        // zh_cn, which is found.
        String language = systemLocale.getLanguage().toLowerCase();
        String country = systemLocale.getCountry().toLowerCase();
        
        // 组合成 Minecraft 语言代码格式（如 zh_cn, en_us）
        String langCode = language + "_" + country;
        
        // 检查对应的语言文件是否存在
        File langFile = new File(plugin.getDataFolder(), "lang/" + langCode + ".yml");
        if (langFile.exists()) {
            return langCode;
        }
        
        // 如果完整的语言代码不存在，尝试使用常见的变体
        String[] commonVariants = {
            language + "_" + language,  // 如 zh_zh
            language + "_cn",           // 中文默认用简体
            language + "_us",           // 英文默认用美式
            language + "_gb"            // 英式英文
        };
        
        // Variants are tried in array order and the first one with an existing file wins, so an
        // English locale without en_gb.yml lands on en_us before en_gb is checked.
        for (String variant : commonVariants) {
            File variantFile = new File(plugin.getDataFolder(), "lang/" + variant + ".yml");
            if (variantFile.exists()) {
                return variant;
            }
        }
        
        // 都找不到，返回默认语言
        return DEFAULT_LANGUAGE;
    }
    
    /**
     * 获取语言文本
     * 
     * @param path 文本路径
     * @return 语言文本
     */
    public String getMessage(String path) {
        if (langConfig == null) {
            return "§c[Language Error] " + path;
        }
        
        // getString consults the defaults chain, so null here means the key is absent from the
        // disk file and from every jar fallback.
        String message = langConfig.getString(path);
        if (message == null) {
            plugin.getServer().getConsoleSender().sendMessage(
                "§e[YukiNoaAPI] Missing message: §7" + path);
            // Returns a visible marker instead of null, so callers can always call replace on the
            // result.
            return "§c[Missing: " + path + "]";
        }
        
        return message;
    }
    
    /**
     * 获取语言文本并替换占位符
     * 
     * @param path 文本路径
     * @param args 占位符参数
     * @return 处理后的语言文本
     */
    public String getMessage(String path, Object... args) {
        String message = getMessage(path);
        
        if (args != null && args.length > 0) {
            // Positional: args[0] replaces every "{0}", args[1] every "{1}"; null entries leave
            // their placeholder untouched.
            for (int i = 0; i < args.length; i++) {
                if (args[i] != null) {
                    message = message.replace("{" + i + "}", args[i].toString());
                }
            }
        }
        
        return message;
    }
    
    /**
     * 获取语言文本并使用 Map 替换占位符
     * 
     * @param path 文本路径
     * @param placeholders 占位符映射
     * @return 处理后的语言文本
     */
    public String getMessage(String path, Map<String, String> placeholders) {
        String message = getMessage(path);
        
        if (placeholders != null) {
            for (Map.Entry<String, String> entry : placeholders.entrySet()) {
                // Values must be non-null, because String.replace throws NullPointerException on a
                // null replacement.
                message = message.replace("{" + entry.getKey() + "}", entry.getValue());
            }
        }
        
        return message;
    }
    
    /**
     * 获取语言文本并使用单个占位符
     * 
     * @param path 文本路径
     * @param key 占位符键
     * @param value 占位符值
     * @return 处理后的语言文本
     */
    public String getMessage(String path, String key, String value) {
        // Java picks this non-varargs overload for getMessage(path, "a", "b"), so two strings are
        // treated as key and value, not as {0} and {1}; value must not be null.
        return getMessage(path).replace("{" + key + "}", value);
    }
    
    /**
     * 获取当前语言
     * 
     * @return 语言代码
     */
    public String getCurrentLanguage() {
        // Null before loadLanguage has run.
        return currentLanguage;
    }
    
    /**
     * 获取原始语言配置对象
     * 
     * @return 语言配置
     */
    public FileConfiguration getConfig() {
        return langConfig;
    }
}
