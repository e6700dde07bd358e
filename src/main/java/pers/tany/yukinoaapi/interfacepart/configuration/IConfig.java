/*
 * Static helpers that resolve a plugin's data folder, create directories, copy bundled resources
 * out of the plugin jar, and load and save YAML files under that folder or under any path. Every
 * folder-relative method goes through getValidPluginDataFolder, so a CustomDataDirectory setting
 * in Main.config redirects them all. saveConfig and saveConfigAsync share AsyncConfigSaver's
 * per-file lock and generation slot, so a synchronous save cancels queued async writes of the same
 * file, and flushAsyncSaves waits for whatever is still queued.
 */
package pers.tany.yukinoaapi.interfacepart.configuration;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

import pers.tany.yukinoaapi.Main;
import pers.tany.yukinoaapi.interfacepart.scheduler.IScheduler;

/**
 * 配置文件API，用于对插件内部的文件和文件夹的处理，不同的 static 方法提供了不同的处理
 * <p>
 * 这里的文件拥有层层叠套的关系，例如<br>
 * Config 目录下有 Icon 子目录，其中 Icon 目录下有 test.yml 文件<br>
 * 那么相对路径即为：["Config" , "Icon" , "test.yml"]<br>
 * 其中 ["Config" , "Icon"] 为路径部分，["test.yml"] 为文件部分<br>
 * "test.yml" 是文件的完整名字，后缀带.yml
 */
public interface IConfig {

    /**
     * 获取有效的插件数据文件夹，优先使用自定义目录，如果自定义目录无效则使用默认目录
     * @param plugin 插件是谁
     * @return 有效的数据文件夹
     */
    static File getValidPluginDataFolder(@Nonnull Plugin plugin){
        // The API's own plugin always uses its own data folder, so the setting it reads cannot
        // relocate it.
        if ("YukiNoaAPI".equals(plugin.getName())) {
            return plugin.getDataFolder();
        } else {
            // 读取自定义数据目录设置
            String customDir = Main.config.getString("CustomDataDirectory", "");
            boolean showDefaultPathLogs = Main.config.getBoolean("Logging.ShowDefaultPathLogs", false);

            File baseDir;
            // e.g. CustomDataDirectory set to data and a plugin named Shop give data/Shop,
            // resolved against the working directory when relative.
            if (customDir != null && !customDir.isEmpty()) {
                // 使用自定义目录：customDir/插件名称/
                baseDir = new File(customDir, plugin.getName());

                // 确保自定义目录存在
                if (!baseDir.exists() && !baseDir.mkdirs()) {
                    // 如果创建自定义目录失败，回退到默认目录
                    Bukkit.getConsoleSender().sendMessage("§7[§f" + plugin.getName() + "§7] §c自定义数据目录无效或无法创建: " + baseDir.getAbsolutePath());
                    Bukkit.getConsoleSender().sendMessage("§7[§f" + plugin.getName() + "§7] §c将使用默认插件数据文件夹");
                    baseDir = plugin.getDataFolder();
                } else {
                    // Printed on every call that uses the custom directory, and every
                    // folder-relative helper below calls this method.
                    Bukkit.getConsoleSender().sendMessage("§7[§f" + plugin.getName() + "§7] §a使用自定义数据目录: " + baseDir.getAbsolutePath());
                }
            } else {
                // 使用默认目录
                baseDir = plugin.getDataFolder();
                if (showDefaultPathLogs) {
                    Bukkit.getConsoleSender().sendMessage("§7[§f" + plugin.getName() + "§7] §a使用默认数据目录: " + baseDir.getAbsolutePath());
                }
            }

            return baseDir;
        }
    }

    /**
     * 在插件文件夹内创建目录（自动创建不存在的上级目录）
     * @param plugin 插件
     * @param dirName 目录名
     * @return 目录是否存在
     */
    static boolean createDir(@Nonnull Plugin plugin, String dirName) {
        return createDir(plugin, dirName, true);
    }

    /**
     * 在插件文件夹内创建目录
     * @param plugin 插件
     * @param dirName 目录名；可以写多层，以 ["Config" , "somedir"] 为例：
     * Config 目录下有 somedir 文件夹，那么这个参数写为 "Config/somedir"，
     * 其中 "/" 为文件夹符号，也可以写为 "Config\somedir"
     * @param subdirectory 为 true 时如果中间文件夹不存在，自动创建；为 false 时只创建最后一层
     * @return 目录是否存在
     */
    static boolean createDir(@Nonnull Plugin plugin, String dirName, boolean subdirectory) {
        try {
            File baseDir = getValidPluginDataFolder(plugin);
            File dir = new File(baseDir, dirName);

            // 创建目录
            boolean result = subdirectory ? dir.mkdirs() : dir.mkdir();

            // 如果创建失败但目录实际上已存在，仍然返回true
            if (!result && !dir.exists()) {
                Bukkit.getConsoleSender().sendMessage("§7[§f" + plugin.getName() + "§7] §c无法创建目录: " + dir.getAbsolutePath());
            }

            // mkdir and mkdirs return false when the directory already exists, so the existence
            // check turns that case into true; e.g. a second createDir for Config/Icon returns
            // true.
            return result || dir.exists();
        } catch (Exception exception) {
            Bukkit.getConsoleSender().sendMessage("§7[§f" + plugin.getName() + "§7] §c创建目录时发生错误: " + exception.getMessage());
            return false;
        }
    }

    /**
     * 在插件据文件夹内创建资源文件
     * @param plugin 插件
     * @param dirName 目录名；可以写多层，以 ["Config" , "somedir"] 为例：
     * Config 目录下有 somedir 文件夹，那么这个参数写为 "Config/somedir"，
     * 其中 "/" 为文件夹符号，也可以写为 "Config\somedir"
     * @param fileName 创建的目标文件名，需要带上具体后缀名
     * @param cover 是否覆盖现有的，如果存在现有文件，true覆盖，false不覆盖
     * @return 是否创建了新文件
     */
    static boolean createResource(@Nonnull Plugin plugin, String dirName, String fileName, boolean cover){
        try {
            File baseDir = getValidPluginDataFolder(plugin);
            File dir = dirName == null ? baseDir : new File(baseDir, dirName);

            // 确保目录存在
            dir.mkdirs();

            File file = new File(dir, fileName);

            // 如果文件已存在且不允许覆盖，则返回false
            if (file.exists() && !cover) {
                // With cover false an existing file is left untouched; with cover true the copy
                // below replaces it.
                return false;
            }

            // 构建正确的资源路径
            String resourcePath;
            // Class loader resource names use /, so backslashes and the platform separator are
            // both rewritten; e.g. Config\Icon with test.yml is looked up as Config/Icon/test.yml.
            if (dirName == null || dirName.isEmpty()) {
                resourcePath = fileName;
            } else {
                // 将路径中的反斜杠转换为正斜杠，并确保使用正斜杠连接路径和文件名
                resourcePath = dirName.replace("\\", "/").replace(File.separator, "/") + "/" + fileName;
            }

            // 从插件资源中获取文件流
            InputStream resourceStream = plugin.getClass().getClassLoader().getResourceAsStream(resourcePath);

            // getResourceAsStream gives null when the jar has no such entry; nothing is written
            // then, though the directory was already created above.
            if (resourceStream == null) {
                Bukkit.getConsoleSender().sendMessage("§7[§f" + plugin.getName() + "§7] §c资源文件未找到: " + resourcePath);
                return false;
            }

            // 复制资源文件到目标路径
            try (resourceStream) {
                Files.copy(resourceStream, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }

            return true;
        } catch (Exception e) {
            // 打印错误信息
            e.printStackTrace();
            // Any failure, including a failed copy, prints the stack trace and reports false.
            return false;
        }
    }

    /**
     * 读取本插件的配置文件
     * @param plugin 插件
     * @param dirName 相对目录名；可以写多层，以 ["Config" , "somedir"] 为例：
     * Config 目录下有 somedir 文件夹，那么这个参数写为 "Config/somedir"，
     * 其中 "/" 为文件夹符号，也可以写为 "Config\somedir"
     * @param fileName 目标文件名，不以 .yml 结尾时自动补上
     * @return 配置文件读到的配置内容；文件不存在或出错时为 null
     */
    @Nullable
    static YamlConfiguration loadConfig(@Nonnull Plugin plugin, String dirName, @Nonnull String fileName){
        try {
            File baseDir = getValidPluginDataFolder(plugin);
            File dir = new File(baseDir, dirName);

            // 确保文件名以.yml结尾
            File configFile = new File(dir, fileName.endsWith(".yml") ? fileName : fileName + ".yml");

            // A missing file yields null with a console message instead of an empty configuration.
            if (!configFile.exists()) {
                Bukkit.getConsoleSender().sendMessage("§7[§f" + plugin.getName() + "§7] §c配置文件不存在: " + configFile.getAbsolutePath());
                return null;
            }

            return YamlConfiguration.loadConfiguration(configFile);
        } catch (Exception e) {
            Bukkit.getConsoleSender().sendMessage("§7[§f" + plugin.getName() + "§7] §c加载配置文件时发生错误: " + e.getMessage());
            return null;
        }
    }

    /**
     * 加载不在插件文件夹内的配置文件。
     * @param dirName 文件夹地址，这里的路径从服务器根目录开始算起，例如<br>
     * "plugins\\PluginsName\\"
     * @param fileName 目标文件名，不以 .yml 结尾时自动补上
     */
    @Nonnull
    static YamlConfiguration loadSystemConfig(Plugin plugin,String dirName, @Nonnull String fileName){
        // dirName is resolved against the process working directory rather than the plugin folder,
        // with the same .yml completion as loadConfig.
        return YamlConfiguration.loadConfiguration(
                new File(dirName,fileName.endsWith(".yml") ? fileName : fileName + ".yml"));
    }

    /**
     * 保存系统文件，这个文件的路径是该服务器系统下的其他路径，而不是在插件的文件夹里。<br>
     * 详见 loadSystemConfig，效果为相反操作<br>
     * @param dirName 文件夹地址，这里的路径从根目录开始算起，例如<br>
     * "plugins\\PluginsName\\"
     * @param fileName 目标文件名，不以 .yml 结尾时自动补上
     */
    static void saveSystemConfig(Plugin plugin,@Nonnull FileConfiguration config , @Nonnull String dirName , @Nonnull String fileName){
        try {
            File dir = new File(dirName);
            dir.mkdirs();
            // Unlike saveConfig, this path takes no AsyncConfigSaver lock, so it is not ordered
            // against async saves of the same file.
            File file = new File(dirName, fileName.endsWith(".yml") ? fileName : fileName + ".yml");
            try {
                // Saved on the calling thread first; an IOException is only printed, while any
                // other exception leads to one more save attempt handed to IScheduler.runGlobal.
                config.save(file);
            } catch (IOException ioException) {
                ioException.printStackTrace();
            } catch (Exception ex) {
                IScheduler.runGlobal(plugin,()->{
                    try {
                        config.save(file);
                    } catch (IOException ioException) {
                        ioException.printStackTrace();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存配置文件
     * @param plugin 插件
     * @param dirName 目标文件夹名；可以写多层，以 ["Config" , "somedir"] 为例：
     * Config 目录下有 somedir 文件夹，那么这个参数写为 "Config/somedir"，
     * 其中 "/" 为文件夹符号，也可以写为 "Config\somedir"
     * @param fileName 目标文件名，带可选后缀名
     */
    static void saveConfig(@Nonnull Plugin plugin,@Nonnull FileConfiguration config, String dirName , @Nonnull String fileName){
        try {
            File baseDir = getValidPluginDataFolder(plugin);
            File dir = new File(baseDir, dirName);
            dir.mkdirs(); // 确保目录存在

            // The same base folder and name rule as saveConfigAsync produce the same File, so
            // AsyncConfigSaver maps both to one lock and generation slot.
            File file = new File(dir, fileName.endsWith(".yml") ? fileName : fileName + ".yml");

            try {
                // 与异步保存串行，并在写盘前取消该文件此前所有待写入。
                // 不取消的话，旧的待写入任务会在之后落盘，
                // 用旧快照覆盖掉这次刚写的新内容。
                Object lock = AsyncConfigSaver.existingLock(file);
                // A null lock means no async save was ever started for this path, so there is no
                // queued write to race with and the save runs unlocked.
                if (lock == null) {
                    config.save(file);
                } else {
                    synchronized (lock) {
                        // Holding the lock waits for a write already in progress; supersede then
                        // makes every still-queued task for this file skip when it runs.
                        long id = AsyncConfigSaver.supersede(file);
                        try {
                            config.save(file);
                        } finally {
                            // In finally so the slot is released even if save throws; if an async
                            // save stamped a newer generation meanwhile, release leaves it and
                            // that task still writes later.
                            AsyncConfigSaver.release(file, id);
                        }
                    }
                }

                // 只有在要求显示详细日志时才打印成功信息
                if (Main.config.getBoolean("Logging.VerboseConfigLogs", false)) {
                    Bukkit.getConsoleSender().sendMessage("§7[§f" + plugin.getName() + "§7] §a成功保存配置文件: " + file.getAbsolutePath());
                }
            } catch (IOException ioException) {
                Bukkit.getConsoleSender().sendMessage("§7[§f" + plugin.getName() + "§7] §c保存配置文件时发生错误: " + ioException.getMessage());
            }
        } catch (Exception e) {
            // 捕获所有可能的异常
            Bukkit.getConsoleSender().sendMessage("§7[§f" + plugin.getName() + "§7] §c保存配置文件时发生未知错误: " + e.getMessage());
        }
    }

    /**
     * 在后台线程异步保存配置文件，避免反复全量重写 YAML 阻塞主线程。
     * <p>
     * 设计要点：
     * 在触发时立即拍一份内存快照，异步线程只写这份快照，因此后续主线程
     * 继续改原 {@code config} 完全不影响这次写入的内容。
     * <p>
     * 每个文件独立一把保存锁：同文件的异步写入严格串行，且总是把
     * “最后一次调用时的最新数据”落盘（中间过期数据被跳过）；不同文件互不影响。
     * <p>
     * 仅 {@link YamlConfiguration} 走异步；其它类型 {@code FileConfiguration}
     * 自动退化为同步 {@link #saveConfig}。
     */
    static void saveConfigAsync(@Nonnull Plugin plugin, @Nonnull FileConfiguration config, String dirName, @Nonnull String fileName) {
        // Exact class match: subclasses of YamlConfiguration and other FileConfiguration types are
        // saved synchronously.
        if (config.getClass() != YamlConfiguration.class) {
            saveConfig(plugin, config, dirName, fileName);
            return;
        }
        try {
            File baseDir = getValidPluginDataFolder(plugin);
            File dir = new File(baseDir, dirName);
            dir.mkdirs();
            File file = new File(dir, fileName.endsWith(".yml") ? fileName : fileName + ".yml");
            // The verbose flag is read now and captured by the queued task; a failure while taking
            // the snapshot, such as an unsupported value type, lands in the catch below.
            AsyncConfigSaver.save(plugin, config, file, Main.config.getBoolean("Logging.VerboseConfigLogs", false));
        } catch (Exception e) {
            Bukkit.getConsoleSender().sendMessage("§7[§f" + plugin.getName() + "§7] §c异步保存配置文件时发生未知错误，改为同步保存: " + e.getMessage());
            // The fallback writes the live config at once under the same lock protocol.
            saveConfig(plugin, config, dirName, fileName);
        }
    }

    /**
     * 排空异步保存队列，等待此前提交的写入完成后再返回（最多等待 30 秒）。
     * 可在插件 {@code onDisable} 中调用，避免进程退出时丢失最近一次保存。
     */
    static void flushAsyncSaves() {
        // 30000 ms; after a timeout it returns while writes may still be queued on the daemon
        // thread.
        AsyncConfigSaver.flush(30000L);
    }

}
