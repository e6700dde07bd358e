/* Stand-in: part of the in-memory Bukkit server used to build and run YukiNoaAPI here (not the real API). */
package standin.server;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

/** A dropped item: the stack it holds. */
final class StandInItemEntity extends StandInEntity implements Item {
    private final ItemStack item;

    StandInItemEntity(Location location, ItemStack item) {
        super(EntityType.ITEM, location);
        this.item = item;
    }

    @Override
    public ItemStack getItemStack() {
        return item.clone();
    }

    @Override
    String describe() {
        return super.describe() + " item=" + item.getType() + " x" + item.getAmount();
    }
}
