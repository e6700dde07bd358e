/*
 * Spawns mobs and joins a player on the shared in-process server. It checks the health and
 * attribute setters through the values they read back, including the older NBT route for attribute
 * bases. It then checks which entities a player is looking at, with and without a block in the
 * way. Spawning and joining go through InProcessServer.onMain so that they run on the server
 * thread.
 */
package pers.tany.yukinoaapi.interfacepart.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pers.tany.yukinoaapi.InProcessServer;

/** Health, attributes (by the attribute API and by the legacy NBT path) and sight of living entities. */
class LivingEntityIT {
    private static World world;

    @BeforeAll
    static void startServer() throws Exception {
        // The server must be up before the world is looked up.
        InProcessServer.get();
        world = Bukkit.getWorld("world");
    }

    @Test
    void healthAndAttributesAreSetAndReadBack() throws Exception {
        LivingEntity zombie = InProcessServer.onMain(() -> (LivingEntity) world.spawnEntity(new Location(world, 30, 64, 30), EntityType.ZOMBIE));
        // A zombie's maximum health is 20 here, so 50 is held to 20 and, two lines down, -5 is
        // held to 0.
        ILivingEntity.setEntityHealth(zombie, 50);
        assertEquals(20, zombie.getHealth());
        ILivingEntity.setEntityHealth(zombie, -5);
        assertEquals(0, zombie.getHealth());

        // Raising the maximum to 40 also fills health up to 40, from the 0 left by the lines
        // above.
        ILivingEntityAttributes.setMaxHealth(zombie, 40);
        assertEquals(java.util.List.of(40.0, 40.0), java.util.List.of(ILivingEntityAttributes.getMaxHealth(zombie), zombie.getHealth()));
        // With false, health is left alone, so it stays at 40 even above the new maximum of 30.
        ILivingEntityAttributes.setMaxHealth(zombie, 30, false);
        assertEquals(40, zombie.getHealth());
        ILivingEntityAttributes.setMovementSpeed(zombie, 0.4);
        assertEquals(0.4, ILivingEntityAttributes.getMovementSpeed(zombie));

        // Read through NBT, the base is the 30 just set through the attribute API.
        assertEquals(30, LegacyAttributeNbt.getBase(zombie, LegacyAttributeNbt.MAX_HEALTH, -1));
        // A base written through NBT shows up in the attribute API straight away.
        LegacyAttributeNbt.setBase(zombie, LegacyAttributeNbt.MOVEMENT_SPEED, 0.25);
        assertEquals(0.25, zombie.getAttribute(Attribute.MOVEMENT_SPEED).getBaseValue());
    }

    @Test
    void anEntityIsSeenUnlessABlockStandsBetween() throws Exception {
        Player looker = InProcessServer.onMain(() -> InProcessServer.get().join("Looker"));
        LivingEntity pig = InProcessServer.onMain(() -> (LivingEntity) world.spawnEntity(new Location(world, 0.5, 64, 6.5), EntityType.PIG));
        // The test expects the joined player to see the pig at (0.5, 64, 6.5) within 10 blocks,
        // and on the next line not to list itself.
        assertTrue(ILivingEntity.getEntityLookingAt(looker, 10).contains(pig));
        assertFalse(ILivingEntity.getEntityLookingAt(looker, 10).contains(looker));
        // A stone block at (0, 65, 3) sits on the line to the pig, and hasLineOfSight confirms it
        // blocks the view. The overload without a range must therefore leave the pig out too.
        world.getBlockAt(0, 65, 3).setType(Material.STONE);
        assertFalse(looker.hasLineOfSight(pig));
        assertFalse(ILivingEntity.getEntityLookingAt(looker).contains(pig));
        // Set back to air so the block does not stand in the way of later checks.
        world.getBlockAt(0, 65, 3).setType(Material.AIR);
    }
}
