/*
 * Builds BungeeCord chat components that carry hover text, item hovers, URL clicks or command
 * clicks, and sends them to one player, or to every online player when the player is null. The
 * part methods pass the message through buildPartMessage. It swaps each occurrence of a marker
 * substring for a separate component, and a ComponentDecorator callback adds the events to it.
 * When ITEM_HOVER_TEXT_FALLBACK is set, item hovers go to AdventureItemHover instead of raw
 * SHOW_ITEM hovers. That class tries a native Adventure hover first, then a text hover of the
 * item's name and lore, then the raw NBT string.
 */
package pers.tany.yukinoaapi.interfacepart.jsonText;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

import pers.tany.yukinoaapi.interfacepart.item.IItem;
import pers.tany.yukinoaapi.interfacepart.other.IString;
import pers.tany.yukinoaapi.util.LogUtil;

/**
 * Chat Components Json Sender
 */
public interface IBungee {

    /**
     * When true, item hovers go through {@link AdventureItemHover} instead of a raw SHOW_ITEM hover.
     */
    boolean ITEM_HOVER_TEXT_FALLBACK = IItem.useNbtApiForItem();

    /**
     * The whole message is one component, and showMessage, after colour translation, becomes its
     * SHOW_TEXT tooltip.
     */
    static void sendShowMessage(@Nullable Player player, String message, String showMessage) {
        TextComponent send = new TextComponent(IString.color(message));
        send.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                new ComponentBuilder(IString.color(showMessage)).create()));
        sendComponent(player, send);
    }

    static void sendItemNBTMessage(@Nullable Player player, String message, String itemNBT) {
        // The fallback path gets a null command, so no click event is attached.
        if (ITEM_HOVER_TEXT_FALLBACK) {
            AdventureItemHover.sendItemHover(player, message, itemNBT, null, false);
            return;
        }
        TextComponent send = new TextComponent(IString.color(message));
        // The SHOW_ITEM value is the colour-translated NBT string, wrapped as components.
        send.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_ITEM,
                new ComponentBuilder(IString.color(itemNBT)).create()));
        sendComponent(player, send);
    }

    static void sendCommandMessage(@Nullable Player player, String message, String showMessage,
                                       String command, @Nonnull Boolean useCommand) {
        TextComponent send = new TextComponent(IString.color(message));
        // useCommand is unboxed here, so it must not be null. When it is true a click runs the
        // command; otherwise the command is put into the player's chat box to edit.
        ClickEvent.Action action = useCommand ? ClickEvent.Action.RUN_COMMAND : ClickEvent.Action.SUGGEST_COMMAND;
        send.setClickEvent(new ClickEvent(action, command));
        send.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                new ComponentBuilder(IString.color(showMessage)).create()));
        sendComponent(player, send);
    }

    static void sendCommandItemMessage(@Nullable Player player, String message, String itemNBT,
                                       String command, @Nonnull Boolean useCommand) {
        // The same routing as sendItemNBTMessage, but the command and its mode are passed on, so
        // the fallback keeps the click event.
        if (ITEM_HOVER_TEXT_FALLBACK) {
            AdventureItemHover.sendItemHover(player, message, itemNBT, command, useCommand);
            return;
        }
        TextComponent send = new TextComponent(IString.color(message));
        ClickEvent.Action action = useCommand ? ClickEvent.Action.RUN_COMMAND : ClickEvent.Action.SUGGEST_COMMAND;
        send.setClickEvent(new ClickEvent(action, command));
        send.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_ITEM,
                new ComponentBuilder(IString.color(itemNBT)).create()));
        sendComponent(player, send);
    }

    static void sendUrlMessage(@Nullable Player player, String message, String showMessage, String url) {
        TextComponent send = new TextComponent(IString.color(message));
        // Clicking opens url, and showMessage tells the player what the link is.
        send.setClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, url));
        send.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                new ComponentBuilder(IString.color(showMessage)).create()));
        sendComponent(player, send);
    }

    static void sendPartUrlMessage(@Nullable Player player, String message, String part,
                                   @Nonnull String changeMessage, String showMessage, String url) {
        // With no marker in the message, it is sent as plain coloured text with no hover or click.
        if (!message.contains(part)) {
            sendSimpleMessage(player, message);
            return;
        }
        TextComponent all = buildPartMessage(message, part, changeMessage, parts -> {
            parts.setClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, url));
            parts.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                    new ComponentBuilder(IString.color(showMessage)).create()));
        });
        sendComponent(player, all);
    }

    static void sendPartShowMessage(@Nullable Player player, String message, String part,
                                    @Nonnull String changeMessage, String showMessage) {
        if (!message.contains(part)) {
            sendSimpleMessage(player, message);
            return;
        }
        // Each replacement component gets its own HoverEvent instance, made inside the callback.
        TextComponent all = buildPartMessage(message, part, changeMessage, parts -> parts.setHoverEvent(
                new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                        new ComponentBuilder(IString.color(showMessage)).create())));
        sendComponent(player, all);
    }

    static void sendPartItemNBTMessage(@Nullable Player player, String message, String part,
                                       @Nonnull String changeMessage, String itemNBT) {
        if (!message.contains(part)) {
            sendSimpleMessage(player, message);
            return;
        }
        // On this path Adventure is not tried. The item text is resolved once, outside the
        // callback, so every occurrence shares the same hover string.
        if (ITEM_HOVER_TEXT_FALLBACK) {
            String hoverText = AdventureItemHover.itemNbtToHoverText(itemNBT);
            TextComponent safe = buildPartMessage(message, part, changeMessage, parts -> parts.setHoverEvent(
                    new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                            new ComponentBuilder(hoverText).create())));
            sendComponent(player, safe);
            return;
        }
        TextComponent all = buildPartMessage(message, part, changeMessage, parts -> parts.setHoverEvent(
                new HoverEvent(HoverEvent.Action.SHOW_ITEM,
                        new ComponentBuilder(IString.color(itemNBT)).create())));
        sendComponent(player, all);
    }

    static void sendPartShowCommandMessage(@Nullable Player player, String message, String part,
                                           @Nonnull String changeMessage, String showMessage,
                                           String command, Boolean useCommand) {
        if (!message.contains(part)) {
            sendSimpleMessage(player, message);
            return;
        }
        // The action is chosen before the lambda so the callback captures a fixed value for every
        // occurrence.
        ClickEvent.Action action = useCommand ? ClickEvent.Action.RUN_COMMAND : ClickEvent.Action.SUGGEST_COMMAND;
        TextComponent all = buildPartMessage(message, part, changeMessage, parts -> {
            parts.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                    new ComponentBuilder(IString.color(showMessage)).create()));
            parts.setClickEvent(new ClickEvent(action, command));
        });
        sendComponent(player, all);
    }

    static void sendPartShowCommandItemMessage(@Nullable Player player, String message, String part,
                                               @Nonnull String changeMessage, String itemNBT,
                                               String command, Boolean useCommand) {
        if (!message.contains(part)) {
            sendSimpleMessage(player, message);
            return;
        }
        ClickEvent.Action action = useCommand ? ClickEvent.Action.RUN_COMMAND : ClickEvent.Action.SUGGEST_COMMAND;
        // Text hover plus click event, mirroring the non-fallback branch but with SHOW_TEXT in
        // place of SHOW_ITEM.
        if (ITEM_HOVER_TEXT_FALLBACK) {
            String hoverText = AdventureItemHover.itemNbtToHoverText(itemNBT);
            TextComponent safe = buildPartMessage(message, part, changeMessage, parts -> {
                parts.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                        new ComponentBuilder(hoverText).create()));
                parts.setClickEvent(new ClickEvent(action, command));
            });
            sendComponent(player, safe);
            return;
        }
        TextComponent all = buildPartMessage(message, part, changeMessage, parts -> {
            parts.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_ITEM,
                    new ComponentBuilder(IString.color(itemNBT)).create()));
            parts.setClickEvent(new ClickEvent(action, command));
        });
        sendComponent(player, all);
    }

    /**
     * Returns the component instead of sending it, so callers can put it inside a larger message.
     * A missing marker yields a plain coloured component.
     */
    @Nonnull
    static BaseComponent transformPartShowCommandMessage(String message, String part,
                                                         @Nonnull String changeMessage, String showMessage,
                                                         String command, Boolean useCommand) {
        if (!message.contains(part)) {
            return new TextComponent(IString.color(message));
        }
        ClickEvent.Action action = useCommand ? ClickEvent.Action.RUN_COMMAND : ClickEvent.Action.SUGGEST_COMMAND;
        return buildPartMessage(message, part, changeMessage, parts -> {
            parts.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                    new ComponentBuilder(IString.color(showMessage)).create()));
            parts.setClickEvent(new ClickEvent(action, command));
        });
    }

    /**
     * Splits message on every non-overlapping occurrence of part, colouring each piece on its own.
     * For example, message "a[x]b[x]", part "[x]" and changeMessage "Y" give the children "a", Y,
     * "b", Y, and each Y is a new component that the decorator has decorated.
     */
    static TextComponent buildPartMessage(String message, String part, String changeMessage,
                                          ComponentDecorator decorator) {
        // A null or empty part returns the whole message undecorated. An empty part would
        // otherwise match at lastIndex every time without moving forward, and the loop would never
        // end.
        if (part == null || part.isEmpty()) {
            return new TextComponent(IString.color(message));
        }
        // The root is an empty component, and every segment is attached to it as an extra.
        TextComponent all = new TextComponent("");
        int lastIndex = 0;
        while (true) {
            int index = message.indexOf(part, lastIndex);
            if (index == -1) {
                break;
            }
            // Skips empty segments when the message starts with the marker or two markers are next
            // to each other.
            if (index > lastIndex) {
                all.addExtra(new TextComponent(IString.color(message.substring(lastIndex, index))));
            }
            TextComponent parts = new TextComponent(IString.color(changeMessage));
            decorator.decorate(parts);
            all.addExtra(parts);
            // Moves past the whole match, so matches never overlap: "aaa" with part "aa" matches
            // once, at 0, and "a" is left as trailing text.
            lastIndex = index + part.length();
        }
        // Text after the last match. If the message ends with the marker, nothing is added.
        if (lastIndex < message.length()) {
            all.addExtra(new TextComponent(IString.color(message.substring(lastIndex))));
        }
        return all;
    }

    /**
     * The path for plain messages with no events. A null player means a Bukkit broadcast instead
     * of a per-player loop.
     */
    static void sendSimpleMessage(@Nullable Player player, String message) {
        if (player == null) {
            Bukkit.broadcastMessage(IString.color(message));
        } else {
            player.sendMessage(IString.color(message));
        }
    }

    /**
     * A null player sends the component to each player online at the moment of the call, not to
     * the console.
     */
    static void sendComponent(@Nullable Player player, BaseComponent component) {
        if (player == null) {
            for (Player p : Bukkit.getOnlinePlayers()) {
                p.spigot().sendMessage(component);
            }
        } else {
            player.spigot().sendMessage(component);
        }
    }

    @FunctionalInterface
    interface ComponentDecorator {
        /**
         * Called once for each replacement component, to attach hover and click events before the
         * component is added.
         */
        void decorate(TextComponent component);
    }

    /**
     * Item hover helper: tries Adventure when its classes are present, otherwise uses a text hover.
     */
    final class AdventureItemHover {
        /**
         * A three-state cache: null means not yet checked, TRUE means Adventure is usable, and
         * FALSE means a class lookup or a send failed. Once it is FALSE, Adventure is never tried
         * again.
         */
        private static Boolean adventureAvailable;

        private AdventureItemHover() {
        }

        /**
         * Send a message with item hover; tries Adventure first, falls back to text hover.
         */
        static void sendItemHover(@Nullable Player player, String message, String itemNBT,
                                  @Nullable String command, boolean useCommand) {
            // The first choice is a native Adventure item hover; the text-hover paths below run
            // only when it returns false.
            if (trySendAdventure(player, message, itemNBT, command, useCommand)) {
                return;
            }
            try {
                // itemNbtToHoverText catches its own errors, so failures caught below come from
                // building or sending the component.
                String hoverText = itemNbtToHoverText(itemNBT);
                TextComponent send = new TextComponent(IString.color(message));
                send.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                        new ComponentBuilder(hoverText).create()));
                if (command != null && !command.isEmpty()) {
                    ClickEvent.Action action = useCommand ? ClickEvent.Action.RUN_COMMAND
                            : ClickEvent.Action.SUGGEST_COMMAND;
                    send.setClickEvent(new ClickEvent(action, command));
                }
                IBungee.sendComponent(player, send);
            } catch (Throwable t) {
                // Throwables that are not Exceptions are wrapped so the logger always gets an
                // Exception. The raw-string hover is then sent as the last resort.
                LogUtil.error("[IBungee] 物品文本悬停构造失败，降级为原始字符串悬停",
                        t instanceof Exception ? (Exception) t : new Exception(t));
                sendTextHoverFallback(player, message, itemNBT, command, useCommand);
            }
        }

        private static boolean trySendAdventure(@Nullable Player player, String message, String itemNBT,
                                                @Nullable String command, boolean useCommand) {
            // The probe runs only on the first call, and the result is cached for later calls.
            if (adventureAvailable == null) {
                try {
                    // Both classes that AdventureItemMessage uses are looked up here, so that
                    // class is only reached when they exist.
                    Class.forName("net.kyori.adventure.audience.Audience");
                    Class.forName("net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer");
                    adventureAvailable = Boolean.TRUE;
                } catch (Throwable t) {
                    adventureAvailable = Boolean.FALSE;
                }
            }
            if (!adventureAvailable) {
                return false;
            }
            try {
                ItemStack item = IItem.getItemStack(itemNBT);
                // A null or unsupported item falls back for this call only; adventureAvailable
                // stays TRUE for the next call.
                if (item == null || !AdventureItemMessage.supports(item)) {
                    return false;
                }
                AdventureItemMessage.send(player, IString.color(message), item, command, useCommand);
                return true;
            } catch (Throwable t) {
                // Any failure while parsing or sending turns Adventure off for the rest of the
                // runtime, and every later item hover uses text.
                adventureAvailable = Boolean.FALSE;
                LogUtil.error("[IBungee] Adventure 物品悬停发送失败，之后改用文本悬停",
                        t instanceof Exception ? (Exception) t : new Exception(t));
                return false;
            }
        }

        /**
         * Build a text-hover string from item NBT: display name first, lore lines after.
         */
        static String itemNbtToHoverText(String itemNBT) {
            try {
                ItemStack item = IItem.getItemStack(itemNBT);
                if (item == null) {
                    return IString.color(itemNBT);
                }
                return buildHoverText(item);
            } catch (Throwable t) {
                return IString.color(itemNBT);
            }
        }

        /**
         * The display name is the first line and each lore line follows on a new line. For
         * example, an unnamed item of type STONE with lore ["a", null] gives "STONE\na\n".
         */
        private static String buildHoverText(@Nonnull ItemStack item) {
            StringBuilder sb = new StringBuilder();
            String displayName = null;
            if (item.hasItemMeta() && item.getItemMeta().hasDisplayName()) {
                displayName = item.getItemMeta().getDisplayName();
            }
            // A missing or empty display name is replaced by the material's enum constant name.
            if (displayName == null || displayName.isEmpty()) {
                displayName = item.getType().name();
            }
            sb.append(displayName);
            if (item.hasItemMeta() && item.getItemMeta().hasLore()) {
                List<String> lore = item.getItemMeta().getLore();
                if (lore != null) {
                    for (String line : lore) {
                        // A null lore line becomes an empty line, so the line count still matches
                        // the lore.
                        sb.append('\n').append(line == null ? "" : line);
                    }
                }
            }
            return sb.toString();
        }

        private static void sendTextHoverFallback(@Nullable Player player, String message, String itemNBT,
                                                  @Nullable String command, boolean useCommand) {
            // The final fallback does no parsing: the raw NBT string, colour-translated, becomes
            // the tooltip, and the click event is kept.
            TextComponent send = new TextComponent(IString.color(message));
            send.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                    new ComponentBuilder(IString.color(itemNBT)).create()));
            if (command != null && !command.isEmpty()) {
                ClickEvent.Action action = useCommand ? ClickEvent.Action.RUN_COMMAND
                        : ClickEvent.Action.SUGGEST_COMMAND;
                send.setClickEvent(new ClickEvent(action, command));
            }
            IBungee.sendComponent(player, send);
        }
    }
}
