/*
 * Resolves a display name for a Bukkit enchantment by calling server internals through reflective
 * handles cached in NMSUtil, and looks enchantments up by that name. getEnchantment relies on
 * getName, so it shares getName's fallbacks and its null result when every route fails.
 */
package pers.tany.yukinoaapi.interfacepart.enchantment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.annotation.Nullable;

import org.bukkit.enchantments.Enchantment;

import pers.tany.yukinoaapi.util.NMSUtil;

public interface IEnchantment {
    @Nullable
    static String getName(Enchantment enchantment) {
        String result;
        final Method getName = NMSUtil.getName_Enchantment;
        try {
            final Method getHandle = NMSUtil.getHandle_Enchantment;
            final Object nmsEnchantment = getHandle.invoke(enchantment);
            try {
                final Method getString = NMSUtil.getString_IChatBaseComponent;
                // getName is invoked with level 0, and only the text before " enchantment.level."
                // is kept. If getString fails, the raw result's toString is split instead.
                result = getString.invoke(getName.invoke(nmsEnchantment, 0)).toString().split(" enchantment.level.")[0];
            } catch (Exception e) {
                result = getName.invoke(nmsEnchantment, 0).toString().split(" enchantment.level.")[0];
            }
        } catch (Exception e) {
            try {
                // Reached when the handle route throws: reads the wrapped object from the cached
                // field and calls the same getName on it.
                final Field target = NMSUtil.target;
                target.setAccessible(true);
                final Object nmsEnchantment = target.get(enchantment);
                result = getName.invoke(nmsEnchantment, 0).toString().split(" enchantment.level.")[0];
            } catch (Exception e1) {
                e1.printStackTrace();
                return null;
            }
        }
        // Names with more than two dot-separated parts fall back to Bukkit's getName. Otherwise
        // spaces and the substring "128" are removed.
        return result.split("\\.").length > 2 ? enchantment.getName() : result.replace(" ", "").replace("128", "");
    }

    @Nullable
    static Enchantment getEnchantment(String enchantment) {
        // Linear, case-insensitive scan. The first match wins, and null means that no resolved
        // name matched.
        for (Enchantment e : Enchantment.values()) {
            String name = getName(e);
            if (name != null && name.equalsIgnoreCase(enchantment)) {
                return e;
            }
        }
        return null;
    }
}
