/* Stand-in: part of the in-memory Bukkit server used to build and run YukiNoaAPI here (not the real API). */
package standin.server;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.ChatColor;

/**
 * Chat components as one console line: the plain text, then for each piece that has a click or a hover,
 * [the piece's text: click ACTION value, hover ACTION value].
 */
final class StandInChat {
    private StandInChat() {
    }

    static String describe(BaseComponent... components) {
        StringBuilder text = new StringBuilder();
        List<String> events = new ArrayList<>();
        for (BaseComponent component : components) {
            text.append(component.toPlainText());
            bungeeEvents(component, events);
        }
        return ChatColor.stripColor(text.toString()) + String.join("", events);
    }

    private static void bungeeEvents(BaseComponent component, List<String> events) {
        List<String> parts = new ArrayList<>();
        if (component.getClickEvent() != null) {
            parts.add("click " + component.getClickEvent().getAction() + " " + component.getClickEvent().getValue());
        }
        if (component.getHoverEvent() != null) {
            StringBuilder hover = new StringBuilder();
            component.getHoverEvent().getContents().forEach(content -> hover.append(content instanceof Text
                    && ((Text) content).getValue() instanceof BaseComponent[]
                    ? BaseComponent.toPlainText((BaseComponent[]) ((Text) content).getValue()) : content.toString()));
            parts.add("hover " + component.getHoverEvent().getAction() + " " + ChatColor.stripColor(hover.toString()));
        }
        if (!parts.isEmpty()) {
            events.add(" [" + ChatColor.stripColor(component.toPlainText()) + ": " + String.join(", ", parts) + "]");
        }
        if (component.getExtra() != null) {
            component.getExtra().forEach(extra -> bungeeEvents(extra, events));
        }
    }

    static String describe(Component component) {
        List<String> events = new ArrayList<>();
        adventureEvents(component, events);
        return plain(component) + String.join("", events);
    }

    private static void adventureEvents(Component component, List<String> events) {
        List<String> parts = new ArrayList<>();
        if (component.clickEvent() != null) {
            parts.add("click " + component.clickEvent().action() + " " + component.clickEvent().value());
        }
        HoverEvent<?> hover = component.hoverEvent();
        if (hover != null) {
            Object value = hover.value();
            parts.add("hover " + hover.action() + " " + (value instanceof Component ? plain((Component) value)
                    : value instanceof HoverEvent.ShowItem ? ((HoverEvent.ShowItem) value).item().asString() + " x"
                    + ((HoverEvent.ShowItem) value).count() + (((HoverEvent.ShowItem) value).nbt() == null ? ""
                    : " " + ((HoverEvent.ShowItem) value).nbt().string()) : String.valueOf(value)));
        }
        if (!parts.isEmpty()) {
            events.add(" [" + plain(component) + ": " + String.join(", ", parts) + "]");
        }
        component.children().forEach(child -> adventureEvents(child, events));
    }

    private static String plain(Component component) {
        return ChatColor.stripColor(LegacyComponentSerializer.legacySection().serialize(component));
    }
}
