/*
 * Sends a legacy-formatted chat message with a native item hover and an optional command click
 * through the Adventure API, to one player or to every online player. supports must pass first,
 * because send casts the item to HoverEventSource and each player to Audience.
 */
package pers.tany.yukinoaapi.interfacepart.jsonText;

import javax.annotation.Nullable;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEventSource;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Adventure-based item hover and click support. Only used after {@link IBungee} has checked
 * that the Adventure classes are present.
 */
final class AdventureItemMessage {
    /**
     * Parses text that uses section-sign colour codes, which is the form IString.color produces.
     */
    private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.legacySection();

    private AdventureItemMessage() {
    }

    static boolean supports(ItemStack item) {
        // True only when Player itself implements Audience and this concrete ItemStack can produce
        // its own item hover.
        return Audience.class.isAssignableFrom(Player.class) && item instanceof HoverEventSource;
    }

    static void send(@Nullable Player player, String message, ItemStack item, @Nullable String command, boolean useCommand) {
        // The item supplies its own SHOW_ITEM hover, so no NBT string has to be built here.
        Component component = LEGACY.deserialize(message).hoverEvent(((HoverEventSource<?>) item).asHoverEvent());
        // A null or empty command leaves the component with no click event at all.
        if (command != null && !command.isEmpty()) {
            component = component.clickEvent(useCommand ? ClickEvent.runCommand(command) : ClickEvent.suggestCommand(command));
        }
        if (player != null) {
            ((Audience) player).sendMessage(component);
        } else {
            for (Player online : Bukkit.getOnlinePlayers()) {
                ((Audience) online).sendMessage(component);
            }
        }
    }
}
