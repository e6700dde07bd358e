/* Stand-in: part of the in-memory Bukkit server used to build and run YukiNoaAPI here (not the real API). */
package standin.server;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;

/** An attribute of a living entity; with no modifiers its value is its base. */
final class StandInAttribute implements AttributeInstance {
    private final Attribute attribute;
    private volatile double base;

    StandInAttribute(Attribute attribute) {
        this.attribute = attribute;
        this.base = attribute.getDefaultValue();
    }

    @Override
    public Attribute getAttribute() {
        return attribute;
    }

    @Override
    public double getBaseValue() {
        return base;
    }

    @Override
    public void setBaseValue(double value) {
        this.base = value;
    }

    @Override
    public double getValue() {
        return base;
    }
}
