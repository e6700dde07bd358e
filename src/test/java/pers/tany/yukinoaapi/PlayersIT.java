/*
 * Drives the player API and its listeners on the in-process server: chat prompts, block and entity
 * selection, the food event, temporary op, experience, giving items, kicking, and refusing a
 * login. Console lines sent with InProcessServer.type act as chat, clicks, eating and quitting.
 * Objects tied to the main thread are created through onMain. Each test joins its own player. The
 * world and the DebugCommands.DEBUG set are shared by all tests.
 */
package pers.tany.yukinoaapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pers.tany.yukinoaapi.command.DebugCommands;
import pers.tany.yukinoaapi.interfacepart.listenevent.PlayerEatFoodEvent;
import pers.tany.yukinoaapi.interfacepart.player.IAsk;
import pers.tany.yukinoaapi.interfacepart.player.IPlayer;
import pers.tany.yukinoaapi.interfacepart.player.ISelectBlock;
import pers.tany.yukinoaapi.interfacepart.player.ISelectEntity;
import pers.tany.yukinoaapi.realizationpart.player.Ask;
import pers.tany.yukinoaapi.realizationpart.player.SelectBlock;
import pers.tany.yukinoaapi.realizationpart.player.SelectEntity;

/** The player API and listeners, driven by console lines on the in-process stand-in server. */
class PlayersIT {
    /**
     * Read once, after the server has started.
     */
    private static World world;

    @BeforeAll
    static void startServer() throws Exception {
        InProcessServer.get();
        world = Bukkit.getWorld("world");
    }

    private static Player join(String name) throws Exception {
        // Returns null when the login is refused, which the last test relies on.
        return InProcessServer.onMain(() -> InProcessServer.get().join(name));
    }

    @Test
    void anAskGetsTheChattedAnswerTimesOutAndEndsOnQuit() throws Exception {
        Player asker = join("Asker");
        // With a limit of 30 the chatted line arrives first, so the answer is that line and the
        // reason is answer.
        IAsk ask = InProcessServer.onMain(() -> new Ask(asker, 30));
        InProcessServer.type("as Asker blue, I think");
        assertEquals("blue, I think", ask.getAnswer());
        assertEquals(Ask.Reason.answer, ask.getReason());

        // A limit of 1 runs out before any chat, so there is no answer and the reason is when.
        IAsk late = InProcessServer.onMain(() -> new Ask(asker, 1));
        assertNull(late.getAnswer());
        assertEquals(Ask.Reason.when, late.getReason());

        // Without a limit only the player quitting ends the prompt, and the reason is quit.
        IAsk leaving = InProcessServer.onMain(() -> new Ask(asker));
        InProcessServer.type("quit Asker");
        assertEquals(Ask.Reason.quit, leaving.getReason());
    }

    @Test
    void selectionsGetTheClickedBlockAndEntityAndCommandsFollowTheBanFlag() throws Exception {
        Player picker = join("Picker");
        picker.setOp(true);
        // While this selection is pending, commands are blocked by default, so the debug command
        // typed next does not toggle debug mode.
        ISelectBlock block = InProcessServer.onMain(() -> new SelectBlock(picker, 30));
        InProcessServer.type("as Picker /YukiNoaAPI debug");
        assertFalse(DebugCommands.DEBUG.contains("Picker"));
        InProcessServer.type("interact Picker block 2 64 7 left");
        assertEquals(world.getBlockAt(2, 64, 7), block.getSelect());
        assertEquals(SelectBlock.ClickSource.leftClick, block.getClickSource());

        Entity pig = InProcessServer.onMain(() -> world.spawnEntity(new Location(world, 4, 64, 4), EntityType.PIG));
        // setBanCommand(false) lets commands through, so this time debug mode toggles on for the
        // player.
        ISelectEntity entity = InProcessServer.onMain(() -> new SelectEntity(picker, 30).setBanCommand(false));
        InProcessServer.type("as Picker /YukiNoaAPI debug");
        assertTrue(DebugCommands.DEBUG.contains("Picker"));
        InProcessServer.type("interact Picker entity " + pig.getUniqueId() + " left");
        assertEquals(pig, entity.getSelect());
        assertEquals(SelectEntity.InteractSource.leftDamage, entity.getInteractSource());
        // Op is taken back so it cannot affect later tests.
        picker.setOp(false);
    }

    @Test
    void eatingFiresPlayerEatFoodEventAndItsCancelGivesTheFoodBack() throws Exception {
        Player eater = join("Eater");
        InProcessServer.onMain(() -> {
            // Two bread in hand and a food level of 10 set the starting numbers for the checks
            // below.
            eater.getInventory().setItemInHand(new ItemStack(Material.BREAD, 2));
            eater.setFoodLevel(10);
            return null;
        });
        CompletableFuture<PlayerEatFoodEvent> eaten = new CompletableFuture<>();
        Listener listener = new Listener() {
            @EventHandler
            public void onEat(PlayerEatFoodEvent event) {
                // The first event passes because the future is not yet complete. By the second
                // event it is complete, so that event is cancelled.
                event.setCancelled(eaten.isDone());
                eaten.complete(event);
            }
        };
        Bukkit.getPluginManager().registerEvents(listener, Main.plugin);
        try {
            InProcessServer.type("eat Eater");
            PlayerEatFoodEvent event = eaten.get(5, TimeUnit.SECONDS);
            assertEquals(Material.BREAD, event.getFood().getType());
            // Bread restores 5, taking the level from 10 to 15, and one of the two loaves is used.
            assertEquals(List.of(5, 10, 15), List.of(event.getSatiety(), event.getOldSatiety(), event.getNowSatiety()));
            assertEquals(1, eater.getItemInHand().getAmount());

            InProcessServer.type("eat Eater");
            // An empty main-thread task waits until the queued eat has been handled. The cancelled
            // eat leaves the level at 15 and the hand still holding one bread.
            InProcessServer.onMain(() -> null);
            assertEquals(15, eater.getFoodLevel());
            assertEquals(new ItemStack(Material.BREAD), eater.getItemInHand());
        } finally {
            // Unregistering in finally keeps this listener from seeing later tests' events.
            HandlerList.unregisterAll(listener);
        }
    }

    @Test
    void aTemporaryOpRunsTheCommandAndLosesOpAfterwards() throws Exception {
        Player temp = join("Temp");
        // With true the command runs as a temporary op. Afterwards op is gone and the temp-op.yml
        // ledger has been deleted.
        assertTrue(InProcessServer.onMain(() -> IPlayer.useCommand(temp, "YukiNoaAPI debug", true)));
        assertTrue(DebugCommands.DEBUG.contains("Temp"));
        assertFalse(temp.isOp());
        assertFalse(Main.plugin.getDataFolder().toPath().resolve("temp-op.yml").toFile().exists());
        // Without the flag the player lacks op, so debug mode does not toggle off; the call still
        // returns true.
        assertTrue(InProcessServer.onMain(() -> IPlayer.useCommand(temp, "YukiNoaAPI debug")));
        assertTrue(DebugCommands.DEBUG.contains("Temp"));
    }

    @Test
    void experienceItemsAndPlayersFollowTheCodesRules() throws Exception {
        Player miner = join("Miner");
        InProcessServer.onMain(() -> {
            // 30 points: levels 0→1, 1→2 and 2→3 take 7 + 9 + 11 = 27, leaving 3 of the 13 needed
            // for the next level. Taking 10 back leaves a total of 20: 7 + 9 = 16 gives level 2,
            // with 4 of 11 toward level 3.
            IPlayer.giveExp(miner, 30);
            return null;
        });
        assertEquals(List.of(3, 3f / 13, 30), List.of(miner.getLevel(), miner.getExp(), miner.getTotalExperience()));
        InProcessServer.onMain(() -> {
            IPlayer.giveExp(miner, -10);
            return null;
        });
        assertEquals(List.of(2, 4f / 11, 20), List.of(miner.getLevel(), miner.getExp(), miner.getTotalExperience()));

        InProcessServer.onMain(() -> {
            // All 36 slots are filled with 64 stone except slot 5, which holds 60. Of the 10
            // given, 4 fill slot 5 and 6 are dropped as an item entity.
            for (int slot = 0; slot < 36; slot++) {
                miner.getInventory().setItem(slot, new ItemStack(Material.STONE, slot == 5 ? 60 : 64));
            }
            IPlayer.giveItem(miner, new ItemStack(Material.STONE, 10));
            return null;
        });
        assertEquals(64, miner.getInventory().getItem(5).getAmount());
        assertTrue(world.getEntities().stream().anyMatch(each -> each instanceof Item
                && ((Item) each).getItemStack().equals(new ItemStack(Material.STONE, 6))));

        // hasOfflinePlayer is false while the player is online. After the kick it is true when
        // looked up by UUID string, and hasPlayer covers both cases.
        assertTrue(IPlayer.hasOnlinePlayer("Miner") && !IPlayer.hasOfflinePlayer("Miner"));
        InProcessServer.onMain(() -> {
            IPlayer.kickPlayer(miner, "&cBye", "&7come back");
            return null;
        });
        assertTrue(IPlayer.hasOfflinePlayer(miner.getUniqueId().toString()) && IPlayer.hasPlayer("Miner"));
        assertFalse(IPlayer.hasPlayer("Nobody"));

        Listener gate = new Listener() {
            @EventHandler
            public void onLogin(AsyncPlayerPreLoginEvent event) {
                if (event.getName().equals("Banned")) {
                    // The pre-login overload refuses the login, so join returns null.
                    IPlayer.kickPlayer(event, "&cYou are banned");
                }
            }
        };
        Bukkit.getPluginManager().registerEvents(gate, Main.plugin);
        try {
            assertNull(join("Banned"));
        } finally {
            HandlerList.unregisterAll(gate);
        }
    }
}
