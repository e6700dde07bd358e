/*
 * Writes a FileConfiguration to disk on a background thread from a detached copy taken at call
 * time. save deep-copies the section tree, options and comments into a fresh YamlConfiguration on
 * the calling thread, stamps the file's path key with a new generation from one global counter,
 * and queues a task that writes only if that generation is still the latest. Synchronous savers in
 * IConfig join in through existingLock, supersede and release, called in that order under the same
 * per-file lock, and flush waits for queued writes.
 */
package pers.tany.yukinoaapi.interfacepart.configuration;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.configuration.serialization.ConfigurationSerialization;
import org.bukkit.plugin.Plugin;

/**
 * 辅助类：异步执行整文件重写的 {@link FileConfiguration#save(File)}。
 *
 * <p>做法：
 * <ol>
 *   <li>在触发保存时先把内存中的 YAML 对象树深拷贝成一份独立的
 *       {@link YamlConfiguration} 快照，不再受后续原对象修改的影响。</li>
 *   <li>在后台单线程执行器上序列化并写回磁盘。</li>
 * </ol>
 *
 * <p>拷贝前对每个值做受控归一化（{@code detach}）：只允许拷贝 YAML
 * 合法类型（标量/可序列化对象/Configuration 系列类型），遇到未知类型直接抛出异常。
 */
final class AsyncConfigSaver {

    private AsyncConfigSaver() {
    }

    /** 每个文件最新提交的代数槽。 */
    private static final Map<String, Long> LATEST = new ConcurrentHashMap<>();
    /** 每个文件一把的保存锁：保证同文件写入串行且总是写入最新一份。 */
    private static final Map<String, Object> LOCKS = new ConcurrentHashMap<>();
    /** 全局单调递增的代数计数器。 */
    private static final AtomicLong SEQ = new AtomicLong();

    /** 惰性创建的单线程后台写盘执行器。为 null 表示尚未创建。 */
    private static volatile ThreadPoolExecutor executor;

    /**
     * 反射可选地支持读取/写入配置注释（Bukkit 新版提供）。
     * 旧版没有这些方法：返回 null，拷贝注释时直接跳过，绝不影响功能。
     */
    private static final Method GET_COMMENTS = method(ConfigurationSection.class, "getComments", String.class);
    /**
     * Looked up once at class load; each is null when ConfigurationSection has no public method of
     * that name and parameter types, and copyComments then skips that copy.
     */
    private static final Method SET_COMMENTS = method(ConfigurationSection.class, "setComments", String.class, List.class);
    private static final Method GET_INLINE_COMMENTS = method(ConfigurationSection.class, "getInlineComments", String.class);
    private static final Method SET_INLINE_COMMENTS = method(ConfigurationSection.class, "setInlineComments", String.class, List.class);

    private static Method method(Class<?> owner, String name, Class<?>... params) {
        try {
            return owner.getMethod(name, params);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * 触发一次异步保存。
     *
     * @param verboseLog 是否输出保存成功日志
     */
    static void save(Plugin plugin,
                     FileConfiguration config,
                     File file,
                     boolean verboseLog) {
        // 先在调用线程深拷贝一份纯 YAML 树快照；
        // 之后写盘只用这份独立拷贝，完全不会再碰原配置对象。
        YamlConfiguration snapshot = snapshot(config);
        // Normalized absolute path, so two File objects naming the same file in different relative
        // forms share one lock and one generation slot.
        String key = key(file);

        // The lock is created before the generation is published and the task queued, and LOCKS is
        // never cleared, so once a task can exist existingLock never returns null for this path.
        Object lock = LOCKS.computeIfAbsent(key, k -> new Object());
        long id = SEQ.incrementAndGet();
        // Overwrites any older generation, which turns every task still queued for this file into
        // a no-op; e.g. saves stamped 5 then 6 before the worker runs: task 5 sees 6 and returns,
        // task 6 writes.
        LATEST.put(key, id);

        Runnable task = () -> {
            synchronized (lock) {
                // 同文件槽位已被更新一代，放弃这个旧快照
                Long latest = LATEST.get(key);
                // Long is unboxed for the comparison; null means a synchronous save superseded
                // this generation and already released the slot.
                if (latest == null || latest != id) {
                    return;
                }

                try {
                    writeAtomically(snapshot, file);
                    if (verboseLog) {
                        plugin.getLogger().info("成功保存配置文件（异步）: " + file.getAbsolutePath());
                    }
                } catch (Throwable t) {
                    plugin.getLogger().log(Level.WARNING,
                            "异步保存配置文件时发生错误: " + file.getAbsolutePath(), t);
                } finally {
                    // Two-argument remove clears the slot only if it still holds this id, so a
                    // newer generation stamped during the write stays and its task still runs.
                    LATEST.remove(key, id);
                }
            }
        };

        try {
            executor().execute(task);
        } catch (RejectedExecutionException e) {
            // 执行器拒绝时改为同步保存，同样受代数保护
            task.run();
        }
    }

    /**
     * 取得该文件的保存锁。返回 null 表示该文件从未异步保存过
     * （锁在首次 {@link #save} 时惰性创建）。
     *
     * <p>调用方在持有该锁时保存，即可与对应的后台写盘严格互斥：
     * 要么这次保存与后台写串行，要么自己先写、后台的旧任务随后被取消。
     */
    static Object existingLock(File file) {
        return LOCKS.get(key(file));
    }

    /**
     * 在保存锁内、写盘前调用：把文件槽升到新代，取消该文件此前所有待写入。
     *
     * @return 本次保存代数，需在写盘完成后交给 {@link #release(File, long)}
     */
    static long supersede(File file) {
        // A fresh number from the shared counter differs from every queued task's id, so each
        // pending task for this file fails its generation check.
        long id = SEQ.incrementAndGet();
        LATEST.put(key(file), id);
        return id;
    }

    /**
     * 写盘完成后释放槽位（仅槽仍为本代时移除）。
     * 必须在同一把保存锁内调用。
     */
    static void release(File file, long id) {
        LATEST.remove(key(file), id);
    }

    /**
     * 排空异步保存队列（最多等待 timeoutMillis 毫秒）。
     */
    static void flush(long timeoutMillis) {
        ThreadPoolExecutor ex = executor;
        if (ex == null) {
            return;
        }
        try {
            // The pool has one thread and a FIFO queue, so the empty task finishes only after
            // every task submitted before it; waiting on its Future therefore waits for those
            // writes.
            ex.submit(() -> {
            }).get(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (Exception ignored) {
            // 超时/拒绝：继续推进，避免无限阻塞
        }
    }

    private static String key(File file) {
        return file.toPath().toAbsolutePath().normalize().toString();
    }

    /** 惰性创建单线程 daemon 执行器，空闲一段时间后自动退出释放线程。 */
    private static ThreadPoolExecutor executor() {
        // Double-checked creation: the volatile read avoids locking once the executor exists, and
        // the second read under the class lock stops two threads from each building a pool.
        ThreadPoolExecutor ex = executor;
        if (ex == null) {
            synchronized (AsyncConfigSaver.class) {
                ex = executor;
                if (ex == null) {
                    // One core and one max thread with an unbounded LinkedBlockingQueue keep all
                    // writes in submission order on a single worker.
                    ex = new ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS,
                            new LinkedBlockingQueue<>(),
                            r -> {
                                Thread t = new Thread(r, "YukiNoaAPI-ConfigSaver");
                                // Daemon, so a pending write does not keep the JVM from exiting;
                                // flush is the way to wait for it.
                                t.setDaemon(true);
                                return t;
                            });
                    // Lets even the single core thread die after 60 seconds idle; the next execute
                    // starts a new one.
                    ex.allowCoreThreadTimeOut(true);
                    executor = ex;
                }
            }
        }
        return ex;
    }

    /**
     * 先把快照写到同目录临时文件，再替换目标文件（优先原子移动）；
     * 移动多次失败后退回为复制，并删除临时文件。
     */
    private static void writeAtomically(YamlConfiguration snapshot, File file) throws Exception {
        File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        // The temp file sits in the target's directory so the later move stays within one file
        // system; e.g. config.yml is first written as config.yml.saving.tmp.
        File tmp = new File(dir, file.getName() + ".saving.tmp");

        snapshot.save(tmp);

        IOException last = null;
        // Up to three move attempts, sleeping 50, 100, then 150 ms after each failure.
        for (int attempt = 0; attempt < 3; attempt++) {
            try {
                try {
                    // ATOMIC_MOVE replaces the target in one step, so readers see either the old
                    // file or the complete new one.
                    Files.move(tmp.toPath(), file.toPath(),
                            StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
                } catch (AtomicMoveNotSupportedException e) {
                    Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                return;
            } catch (IOException e) {
                last = e;
                Thread.sleep(50L * (attempt + 1));
            }
        }

        try {
            // Last resort after three failed moves: copying overwrites the target in place, and a
            // copy failure carries the last move failure as a suppressed exception.
            Files.copy(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            if (last != null) {
                e.addSuppressed(last);
            }
            throw e;
        } finally {
            Files.deleteIfExists(tmp.toPath());
        }
    }

    // ---- 内存 YAML 树快照 ------------------------------------------------

    /** 快照：新建一个 YamlConfiguration，拷贝选项和整棵 section 树（不经序列化/解析）。 */
    private static YamlConfiguration snapshot(FileConfiguration src) {
        // Options go first so the snapshot uses the source's path separator when createSection and
        // set interpret the copied keys.
        YamlConfiguration dst = new YamlConfiguration();
        copyOptions(src, dst);
        copySection(src, dst);
        return dst;
    }

    /**
     * 递归拷贝 section 内容。所有值都经 {@link #detach} 拷贝，
     * 因此拷贝后的快照与原对象在任何嵌套层级都互不共享可变数据：
     * 后续无论原对象怎么改，都不会影响已触发的这次写盘。
     */
    private static void copySection(ConfigurationSection from, ConfigurationSection to) {
        // getValues(false) yields only direct children, so recursion through createSection
        // rebuilds each nesting level one at a time.
        for (Map.Entry<String, Object> e : from.getValues(false).entrySet()) {
            String key = e.getKey();
            Object value = e.getValue();
            if (value instanceof ConfigurationSection) {
                // Nested sections stay real sections in the snapshot rather than maps, so the
                // recursive call can copy their own comments too.
                copySection((ConfigurationSection) value, to.createSection(key));
            } else {
                // detach 返回独立的深拷贝树（List/Map/自定义类型新建容器），
                // 不可变原始类型（String/Number/Boolean）安全共享
                to.set(key, detach(value));
            }
            // 注释（新版可反射获取；旧版跳过，方法为 null）
            copyComments(from, to, key);
        }
    }

    /**
     * 将值转换为快照中独立的副本。
     * <p>规则：
     * 基本类型和常见 leaf（String/Number/Boolean/Character/UUID/Enum）原样返回；
     * ConfigurationSerializable（含 ItemStack）用 serialize 转成带类型别名键的新 Map；
     * ConfigurationSection 和普通 List/Set/Map 递归转成新的普通容器；
     * 对象数组转为 List，原始类型数组复制一份；
     * 未知类型直接抛出异常。
     */
    @SuppressWarnings("unchecked")
    private static Object detach(Object value) {
        // Check order matters: later branches rely on earlier ones having claimed overlapping
        // types, such as ConfigurationSerializable before Map, Object[] before other arrays and
        // Set before Collection.
        if (value == null
                || value instanceof String
                || value instanceof Number
                || value instanceof Boolean
                || value instanceof Character
                || value instanceof UUID
                || value instanceof Enum) {
            return value;
        }
        // Bukkit 自定义可序列化对象（含 ItemStack 等）：serialize 拿到 Map，
        // 再递归 detach 其中的值
        if (value instanceof ConfigurationSerializable) {
            ConfigurationSerializable s = (ConfigurationSerializable) value;
            Map<String, Object> out = new LinkedHashMap<>();
            // 加上类型别名键，读回时能识别为原类型
            String type = ConfigurationSerialization.getAlias(s.getClass());
            out.put("==", type);
            for (Map.Entry<String, Object> e : s.serialize().entrySet()) {
                // Values follow the type key and are detached recursively, so an ItemStack inside
                // a list becomes a new LinkedHashMap whose first entry is == and whose nested
                // values are copies too.
                out.put(e.getKey(), detach(e.getValue()));
            }
            return out;
        }
        // 嵌套 section：展平为普通 Map
        if (value instanceof ConfigurationSection) {
            // Reached only for sections nested inside lists, maps or serialized values;
            // copySection handles direct child sections itself before calling detach.
            ConfigurationSection sec = (ConfigurationSection) value;
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : sec.getValues(false).entrySet()) {
                out.put(e.getKey(), detach(e.getValue()));
            }
            return out;
        }
        // 对象数组转为 List
        if (value instanceof Object[]) {
            // Checked before the generic array branch because primitive arrays are not Object[]
            // and need a different copy.
            Object[] arr = (Object[]) value;
            List<Object> out = new ArrayList<>(arr.length);
            for (Object o : arr) {
                out.add(detach(o));
            }
            return out;
        }
        // 原始类型数组
        if (value.getClass().isArray()) {
            int n = Array.getLength(value);
            Object copy = Array.newInstance(value.getClass().getComponentType(), n);
            // Primitive elements are values, so a flat arraycopy into a new array of the same
            // component type is a full copy; e.g. int[]{1,2} becomes a separate int[]{1,2}.
            System.arraycopy(value, 0, copy, 0, n);
            return copy;
        }
        if (value instanceof List) {
            List<Object> out = new ArrayList<>(((List<?>) value).size());
            for (Object o : (List<?>) value) {
                out.add(detach(o));
            }
            return out;
        }
        // Set 要在 Collection 之前判断，才能保留集合语义。
        if (value instanceof Set) {
            Set<Object> out = new LinkedHashSet<>();
            for (Object o : (Set<?>) value) {
                out.add(detach(o));
            }
            return out;
        }
        if (value instanceof Collection) {
            List<Object> out = new ArrayList<>();
            for (Object o : (Collection<?>) value) {
                out.add(detach(o));
            }

            return out;
        }
        if (value instanceof Map) {
            Map<Object, Object> out = new LinkedHashMap<>();
            for (Map.Entry<Object, Object> e : ((Map<Object, Object>) value).entrySet()) {
                out.put(e.getKey(), detach(e.getValue()));
            }
            return out;
        }
        // Propagates out of save before anything is queued; saveConfigAsync catches it and falls
        // back to a synchronous saveConfig.
        throw new IllegalArgumentException("无法为异步保存拍快照的值类型: " + value.getClass().getName());
    }

    /**
     * 拷贝注释（上方、行内）。用反射以兼容老服：方法不存在时整体无操作。
     * 注释本身是不可变字符串，浅拷贝的列表即可，不会共享可变状态。
     */
    private static void copyComments(ConfigurationSection from, ConfigurationSection to, String key) {
        // Without the block-comment pair nothing is copied, even if the inline methods exist; with
        // it, inline comments additionally need their own pair.
        if (GET_COMMENTS == null || SET_COMMENTS == null) {
            return;
        }
        try {
            @SuppressWarnings("unchecked")
            List<String> comments = (List<String>) GET_COMMENTS.invoke(from, key);
            if (comments != null && !comments.isEmpty()) {
                SET_COMMENTS.invoke(to, key, new ArrayList<>(comments));
            }
            if (GET_INLINE_COMMENTS != null && SET_INLINE_COMMENTS != null) {
                @SuppressWarnings("unchecked")
                List<String> inline = (List<String>) GET_INLINE_COMMENTS.invoke(from, key);
                if (inline != null && !inline.isEmpty()) {
                    SET_INLINE_COMMENTS.invoke(to, key, new ArrayList<>(inline));
                }
            }
        } catch (Throwable ignored) {
            // 注释拷贝失败不影响数据正确性
        }
    }

    /**
     * 拷贝配置的顶层选项（路径分隔符、copyDefaults、copyHeader、缩进、header/footer、width、parseComments）。
     * 新版才有的选项用反射获取，旧版方法不存在时 invokeCopy 静默跳过。
     */
    private static void copyOptions(FileConfiguration src, YamlConfiguration dst) {
        // pathSeparator / copyDefaults / copyHeader / indent
        dst.options().pathSeparator(src.options().pathSeparator());
        dst.options().copyDefaults(src.options().copyDefaults());
        dst.options().copyHeader(src.options().copyHeader());
        // Indent is only read from YamlConfiguration sources; other FileConfiguration types leave
        // the snapshot's default indent.
        if (src instanceof YamlConfiguration) {
            dst.options().indent(((YamlConfiguration) src).options().indent());
        }
        // 拷贝 header/footer
        Object srcOptions = src.options();
        Object dstOptions = dst.options();
        // False when the list getter on the source options or the list setter on the target
        // options is missing or throws, which selects the string header path below.
        boolean listHeaderCopied = invokeCopy(srcOptions, dstOptions, "getHeader", "setHeader", List.class);
        if (!listHeaderCopied) {
            // 旧版只有字符串 header：copyHeader 开启且 defaults 有 header 时优先使用 defaults 的
            String header = src.options().header();
            // e.g. copyHeader true and a defaults FileConfiguration with header text: that text
            // replaces the source's own header; an empty or null defaults header keeps the
            // source's.
            if (src.options().copyHeader()
                    && src.getDefaults() instanceof FileConfiguration) {
                String defHeader = ((FileConfiguration) src.getDefaults()).options().header();
                if (defHeader != null && !defHeader.isEmpty()) {
                    header = defHeader;
                }
            }
            dst.options().header(header);
        }
        // Footer, width and parseComments are copied only when the runtime options classes offer
        // matching public methods; the boolean results are ignored.
        invokeCopy(srcOptions, dstOptions, "getFooter", "setFooter", List.class);
        // width 与 parseComments（新版）
        invokeCopy(srcOptions, dstOptions, "width", "width", int.class);
        invokeCopy(srcOptions, dstOptions, "parseComments", "parseComments", boolean.class);
    }

    /** 用反射把一个 option 值从 {@code from} 拷到 {@code to}，方法不存在或出错则跳过。 */
    private static boolean invokeCopy(Object from, Object to, String getter, String setter, Class<?> type) {
        try {
            Method g = from.getClass().getMethod(getter);
            Method s = to.getClass().getMethod(setter, type);
            Object v = g.invoke(from);
            if (v instanceof List) {
                v = new ArrayList<>((List<?>) v);
            }
            s.invoke(to, v);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }
}
