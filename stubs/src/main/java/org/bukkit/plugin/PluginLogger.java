/* Stand-in: part of the in-memory Bukkit server used to build and run YukiNoaAPI here (not the real API). */
package org.bukkit.plugin;

import java.util.logging.LogRecord;
import java.util.logging.Logger;

/** A logger that puts the plug-in's name in front of each message. */
public class PluginLogger extends Logger {
    private final String prefix;

    public PluginLogger(Plugin plugin) {
        super(plugin.getName(), null);
        this.prefix = "[" + plugin.getName() + "] ";
        setParent(Logger.getLogger(""));
    }

    @Override
    public void log(LogRecord record) {
        record.setMessage(prefix + record.getMessage());
        super.log(record);
    }
}
