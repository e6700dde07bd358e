/* Stand-in: part of the in-memory server's internals that YukiNoaAPI's NMSUtil finds by reflection (not the real server). */
package net.minecraft.server;

/** A chat component of plain text. */
public class IChatBaseComponent {
    private final String text;

    public IChatBaseComponent(String text) {
        this.text = text;
    }

    public String getString() {
        return text;
    }
}
