/*
 * Writes plugin messages to the server console, each prefixed with the localized "common.prefix"
 * text and a § colour code for its level. The console sender is looked up once and kept. The debug
 * and stack-trace flags come from the plugin's config manager and are cached in five-second
 * windows; refreshCacheIfNeeded clears them when a window ends, and invalidateCache forces a
 * reload. Until the plugin or its managers exist, raw keys and defaults are used: debug off, stack
 * traces on.
 */
package pers.tany.yukinoaapi.util;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.bukkit.Bukkit;
import org.bukkit.command.ConsoleCommandSender;

import pers.tany.yukinoaapi.Main;

public final class LogUtil {
    /**
     * Throwing here keeps the class static-only, even against reflective construction.
     */
    private LogUtil() {
        throw new UnsupportedOperationException("工具类不允许实例化");
    }

    @Nonnull
    private static ConsoleCommandSender getConsoleSender() {
        // Double-checked locking: the volatile read skips the lock once the sender is set, and the
        // second read inside the lock stops two threads from both looking it up.
        ConsoleCommandSender sender = cachedConsoleSender;
        if (sender == null) {
            synchronized (LogUtil.class) {
                sender = cachedConsoleSender;
                if (sender == null) {
                    sender = Bukkit.getConsoleSender();
                    cachedConsoleSender = sender;
                }
            }
        }
        return sender;
    }

    @Nonnull
    private static String getLang(@Nonnull String key, Object... args) {
        // Before Main.plugin or its language manager is set, the key itself is returned, so the
        // prefix would print as "common.prefix".
        if (Main.plugin == null || ((Main) Main.plugin).getLanguageManager() == null) {
            return key;
        }
        return ((Main) Main.plugin).getLanguageManager().getMessage(key, args);
    }

    private static volatile ConsoleCommandSender cachedConsoleSender;

    /**
     * A null value means "not loaded yet". The next isDebugEnabled or isPrintStackTraceEnabled
     * call fills it under the class lock.
     */
    private static volatile Boolean cachedDebugEnabled;
    private static volatile Boolean cachedPrintStackTrace;

    /**
     * Starting at 0 makes the first refreshCacheIfNeeded call open a window.
     */
    private static volatile long cacheExpireTime = 0;

    private static final long CACHE_DURATION = 5000;

    /**
     * Example: a refresh at t=1000 sets the expiry to 6000, and calls up to 6000 reuse the cached
     * flags. A call at 6001 clears both flags and moves the expiry to 11001. The check is repeated
     * inside the lock so concurrent callers clear only once.
     */
    private static void refreshCacheIfNeeded() {
        long now = System.currentTimeMillis();
        if (now > cacheExpireTime) {
            synchronized (LogUtil.class) {
                if (now > cacheExpireTime) {
                    cachedDebugEnabled = null;
                    cachedPrintStackTrace = null;
                    cacheExpireTime = now + CACHE_DURATION;
                }
            }
        }
    }

    public static void invalidateCache() {
        synchronized (LogUtil.class) {
            cachedDebugEnabled = null;
            cachedPrintStackTrace = null;
            // An expiry of 0 makes the next read also start a fresh five-second window.
            cacheExpireTime = 0;
        }
    }

    public static boolean isDebugEnabled() {
        refreshCacheIfNeeded();
        Boolean cached = cachedDebugEnabled;
        if (cached != null) {
            return cached;
        }
        synchronized (LogUtil.class) {
            cached = cachedDebugEnabled;
            if (cached != null) {
                return cached;
            }
            // This fallback false is cached like a real value. It holds until the window ends or
            // invalidateCache runs, even if the config manager appears sooner.
            if (Main.plugin == null || ((Main) Main.plugin).getConfigManager() == null) {
                cachedDebugEnabled = false;
                return false;
            }
            cached = ((Main) Main.plugin).getConfigManager().isDebugEnabled();
            cachedDebugEnabled = cached;
            return cached;
        }
    }

    public static boolean isPrintStackTraceEnabled() {
        refreshCacheIfNeeded();
        Boolean cached = cachedPrintStackTrace;
        if (cached != null) {
            return cached;
        }
        synchronized (LogUtil.class) {
            cached = cachedPrintStackTrace;
            if (cached != null) {
                return cached;
            }
            if (Main.plugin == null || ((Main) Main.plugin).getConfigManager() == null) {
                // Without a config manager, full stack traces are the default, and that choice
                // stays cached for the window.
                cachedPrintStackTrace = true;
                return true;
            }
            cached = ((Main) Main.plugin).getConfigManager().isPrintStackTrace();
            cachedPrintStackTrace = cached;
            return cached;
        }
    }

    public static void info(@Nonnull String message) {
        getConsoleSender().sendMessage(getLang("common.prefix") + "§7" + message);
    }

    public static void debug(@Nonnull String message) {
        if (!isDebugEnabled()) {
            return;
        }
        getConsoleSender().sendMessage(getLang("common.prefix") + "§8[§bDebug§8] §7" + message);
    }

    public static void warning(@Nonnull String message) {
        getConsoleSender().sendMessage(getLang("common.prefix") + "§e" + message);
    }

    public static void error(@Nonnull String message) {
        getConsoleSender().sendMessage(getLang("common.prefix") + "§c" + message);
    }

    public static void error(@Nonnull String message, @Nullable Throwable throwable) {
        ConsoleCommandSender sender = getConsoleSender();
        sender.sendMessage(getLang("common.prefix") + "§c" + message);
        if (throwable != null) {
            // When enabled, the trace goes to standard error rather than through the sender.
            // Otherwise only the exception's simple class name and its message, if non-null, are
            // sent through the "error.type" and "error.message" keys.
            if (isPrintStackTraceEnabled()) {
                throwable.printStackTrace();
            } else {
                sender.sendMessage(getLang("common.prefix") + "§c" + getLang("error.type", throwable.getClass().getSimpleName()));
                String errorMsg = throwable.getMessage();
                if (errorMsg != null) {
                    sender.sendMessage(getLang("common.prefix") + "§c" + getLang("error.message", errorMsg));
                }
            }
        }
    }

    public static void success(@Nonnull String message) {
        getConsoleSender().sendMessage(getLang("common.prefix") + "§b" + message);
    }
}
