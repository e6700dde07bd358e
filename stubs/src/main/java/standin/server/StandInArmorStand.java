/* Stand-in: part of the in-memory Bukkit server used to build and run YukiNoaAPI here (not the real API). */
package standin.server;

import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EntityType;

/** An armor stand: whether it is visible, has arms, a base plate, and is a marker. */
final class StandInArmorStand extends StandInLivingEntity implements ArmorStand {
    private boolean visible = true;
    private boolean arms;
    private boolean basePlate = true;
    private boolean marker;

    StandInArmorStand(Location location) {
        super(EntityType.ARMOR_STAND, location);
    }

    @Override
    String describe() {
        return super.describe() + (visible ? "" : " invisible") + (arms ? " arms" : "") + (basePlate ? "" : " no-base-plate")
                + (marker ? " marker" : "");
    }

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public void setArms(boolean arms) {
        this.arms = arms;
    }

    @Override
    public void setBasePlate(boolean basePlate) {
        this.basePlate = basePlate;
    }

    @Override
    public void setMarker(boolean marker) {
        this.marker = marker;
    }
}
