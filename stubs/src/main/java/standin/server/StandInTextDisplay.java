/* Stand-in: part of the in-memory Bukkit server used to build and run YukiNoaAPI here (not the real API). */
package standin.server;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.TextDisplay;
import org.bukkit.util.Transformation;
import org.joml.AxisAngle4f;
import org.joml.Vector3f;

/** A text display: its text, billboard, scale, background and shadow as a plug-in set them. */
final class StandInTextDisplay extends StandInEntity implements TextDisplay {
    private String text = "";
    private int lineWidth = 200;
    private Billboard billboard = Billboard.FIXED;
    private Transformation transformation = new Transformation(new Vector3f(), new AxisAngle4f(), new Vector3f(1, 1, 1), new AxisAngle4f());
    private Color background;
    private boolean defaultBackground;
    private boolean shadowed;

    StandInTextDisplay(Location location) {
        super(EntityType.TEXT_DISPLAY, location);
    }

    /** The text on one line, its line breaks shown as \\n. */
    @Override
    String describe() {
        return super.describe() + " text=\"" + text.replace("\n", "\\n") + "\" billboard=" + billboard + " scale="
                + transformation.getScale().x + " line-width=" + lineWidth
                + (defaultBackground ? " default-background" : "") + (background == null ? "" : " background=" + background)
                + (shadowed ? " shadowed" : "");
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    @Override
    public void setLineWidth(int width) {
        this.lineWidth = width;
    }

    @Override
    public void setBillboard(Billboard billboard) {
        this.billboard = billboard;
    }

    @Override
    public void setTransformation(Transformation transformation) {
        this.transformation = transformation;
    }

    @Override
    public void setBackgroundColor(Color color) {
        this.background = color;
    }

    @Override
    public void setDefaultBackground(boolean defaultBackground) {
        this.defaultBackground = defaultBackground;
    }

    @Override
    public void setShadowed(boolean shadowed) {
        this.shadowed = shadowed;
    }
}
