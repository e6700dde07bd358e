/*
 * Derives a readable name, a save identifier and an NBT dump for a Bukkit entity. On version 13
 * and later, the name and save id come from the Bukkit API. Older servers go through NMS methods
 * cached in NMSUtil, with a fallback for each reflective step. When a reflective step for a name
 * or save id fails, the entity type's string is returned instead, whereas getEntityNBT returns
 * null on any failure.
 */
package pers.tany.yukinoaapi.interfacepart.entity;

import java.lang.reflect.Method;

import javax.annotation.Nullable;

import org.bukkit.entity.Entity;

import pers.tany.yukinoaapi.util.NMSUtil;

public interface IEntity {
    @Nullable
    static String getName(Entity entity) {
        if (entity == null) {
            return null;
        }

        // A non-empty custom name takes priority over the default name. Any exception yields the
        // type string.
        if (NMSUtil.isVersionAtLeast(13)) {
            try {
                String name = entity.getCustomName();
                if (name != null && !name.isEmpty()) {
                    return name;
                }
                return entity.getName();
            } catch (Exception e) {
                e.printStackTrace();
                return entity.getType().toString();
            }
        }

        return getNameByNMS(entity);
    }

    static String getNameByNMS(Entity entity) {
        // Each missing piece of the reflective setup short-circuits to the type string rather than
        // throwing.
        if (!NMSUtil.isInitialized()) {
            return entity.getType().toString();
        }

        Method getHandle = NMSUtil.getHandle_Entity;
        if (getHandle == null) {
            return entity.getType().toString();
        }

        try {
            Object nmsEntity = getHandle.invoke(entity);
            String name = null;

            // 获取 IChatBaseComponent 方法
            Method getDisplayName = NMSUtil.getDisplayName_Entity;
            Method getString = NMSUtil.getString_IChatBaseComponent;

            // 方法1：尝试使用 getDisplayName()（可能失败）
            if (getDisplayName != null && getString != null) {
                // A failure here is swallowed so that the getName route below still runs.
                try {
                    Object iChatBaseComponent = getDisplayName.invoke(nmsEntity);
                    if (iChatBaseComponent != null) {
                        name = getString.invoke(iChatBaseComponent).toString();
                    }
                } catch (Exception e) {
                    // 调用失败，尝试方法2
                }
            }

            // 方法2：尝试使用 getName()（返回可能是 IChatBaseComponent）
            if (name == null || name.isEmpty()) {
                Method getName = NMSUtil.getName_Entity;
                if (getName != null) {
                    try {
                        Object nameObj = getName.invoke(nmsEntity);
                        if (nameObj != null) {
                            // getName() 可能返回 String 或 IChatBaseComponent，需要检查类型
                            if (getString != null && NMSUtil.iChatBaseComponentClass != null && 
                                NMSUtil.iChatBaseComponentClass.isInstance(nameObj)) {
                                name = getString.invoke(nameObj).toString();
                            } else {
                                name = nameObj.toString();
                            }
                        }
                    } catch (Exception e) {
                        // 调用失败，使用默认值
                    }
                }
            }

            // 名字按点号分割多于两段时，返回类型
            if (name != null && name.split("\\.").length > 2) {
                return entity.getType().toString();
            }

            return name != null ? name : entity.getType().toString();
        } catch (Exception e) {
            return entity.getType().toString();
        }
    }


    @Nullable
    static String getSaveName(Entity entity) {
        if (entity == null) {
            return null;
        }

        if (NMSUtil.isVersionAtLeast(13)) {
            try {
                // getKey is looked up reflectively on the EntityType's class, and the key's
                // toString becomes the save id.
                Method getKeyMethod = entity.getType().getClass().getMethod("getKey");
                Object key = getKeyMethod.invoke(entity.getType());
                // When the key is null or the lookup throws, the id is built from the enum name,
                // so ZOMBIE becomes "minecraft:zombie".
                if (key != null) {
                    return key.toString();
                }
                // 如果getKey为null，使用新版本格式 minecraft:entity_type
                return "minecraft:" + entity.getType().name().toLowerCase();
            } catch (Exception e) {
                e.printStackTrace();
                // 异常时使用新版本格式
                return "minecraft:" + entity.getType().name().toLowerCase();
            }
        }

        return getSaveNameByNMS(entity);
    }


    static String getSaveNameByNMS(Entity entity) {
        if (!NMSUtil.isInitialized()) {
            return entity.getType().toString();
        }

        Method getHandle = NMSUtil.getHandle_Entity;
        // The result's toString becomes the id. A null result or a failed call falls back to the
        // type string.
        Method getSaveID = NMSUtil.getSaveID;

        if (getHandle == null) {
            return entity.getType().toString();
        }

        if (getSaveID == null) {
            return entity.getType().toString();
        }

        try {
            Object nmsEntity = getHandle.invoke(entity);
            try {
                Object result = getSaveID.invoke(nmsEntity);
                if (result != null) {
                    return result.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return entity.getType().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return entity.getType().toString();
    }


    @Nullable
    static String getEntityNBT(Entity entity) {
        if (entity == null) {
            return null;
        }

        if (!NMSUtil.isInitialized()) {
            return null;
        }

        Class<?> nbttagCompoundClass = NMSUtil.nbttagCompoundClass;
        Method getHandle = NMSUtil.getHandle_Entity;
        Method save = NMSUtil.save_Entity;

        // All three reflective pieces must be present. Otherwise, as on any exception, the result
        // is null.
        if (nbttagCompoundClass != null && getHandle != null && save != null) {
            try {
                Object nmsEntity = getHandle.invoke(entity);
                // A fresh compound is built with its no-argument constructor, filled by the NMS
                // save method, and its toString is returned.
                Object nbt = nbttagCompoundClass.getDeclaredConstructor().newInstance();

                save.invoke(nmsEntity, nbt);
                return nbt.toString();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

}
