/*
 * Wraps the Bukkit PotionEffect constructor, passing the type, a duration in ticks and an
 * amplifier level through unchanged.
 */
package pers.tany.yukinoaapi.interfacepart.potioneffect;

import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public interface IPotionEffect {

    static PotionEffect getPotionEffect(PotionEffectType potionEffectType,int tick,int level){
        return new PotionEffect(potionEffectType,tick,level);
    }

}
