/*
 * Exercises the utility interfaces against the shared in-process server: distances, boxes and
 * blocks between two locations, the vectors and facing of a spawned cow, and chunk lookups around
 * a joined player. It then checks formulas, times, random values, text and number helpers, the
 * scheduler, the reported version and the tick rate. World changes such as spawning, joining and
 * chunk loading go through InProcessServer.onMain, so they run on the server thread and the test
 * waits for their result.
 */
package pers.tany.yukinoaapi;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pers.tany.yukinoaapi.interfacepart.chunk.IChunk;
import pers.tany.yukinoaapi.interfacepart.location.ILocation;
import pers.tany.yukinoaapi.interfacepart.location.IVector;
import pers.tany.yukinoaapi.interfacepart.other.IDouble;
import pers.tany.yukinoaapi.interfacepart.other.IFormula;
import pers.tany.yukinoaapi.interfacepart.other.IRandom;
import pers.tany.yukinoaapi.interfacepart.other.IString;
import pers.tany.yukinoaapi.interfacepart.other.ITime;
import pers.tany.yukinoaapi.interfacepart.scheduler.IScheduler;
import pers.tany.yukinoaapi.interfacepart.server.IServerState;
import pers.tany.yukinoaapi.interfacepart.world.IWorld;
import pers.tany.yukinoaapi.realizationpart.server.Version;
import pers.tany.yukinoaapi.util.NMSUtil;

/** Location, vector, chunk and world helpers, the text and number rules, the scheduler and the version. */
class UtilitiesIT {
    /**
     * Set once in startServer; the location tests build all their locations in it.
     */
    private static World world;

    @BeforeAll
    static void startServer() throws Exception {
        // The server must be running before Bukkit.getWorld is asked for the world below.
        InProcessServer.get();
        world = Bukkit.getWorld("world");
    }

    @Test
    void locationVectorChunkAndWorldHelpers() throws Exception {
        Location a = new Location(world, 0, 64, 0);
        Location b = new Location(world, 3, 60, 4.5);
        // The sum of the axis differences, not the straight-line distance: |3| + |60 - 64| + |4.5|
        // = 3 + 4 + 4.5 = 11.5.
        assertEquals(11.5, ILocation.getFar(a, b));
        // With false the height is left out: 3 + 4.5 = 7.5.
        assertEquals(7.5, ILocation.getFar(a, b, false));
        // Counted in whole blocks, b lies in block (3, 60, 4), giving 3 + 4 + 4 = 11.
        assertEquals(11, ILocation.getFarGrid(a, b));
        // 9 + 16 + 20.25 = 45.25, the squared straight-line distance with no square root taken.
        assertEquals(45.25, ILocation.getDistanceSquared(a, b));
        // The box spans x 0 to 3, y 60 to 64 and z 0 to 4.5; y 62 lies inside it, while y 65 on
        // the next line lies above it.
        assertTrue(ILocation.isWithinRange(a, b, new Location(world, 1, 62, 2)));
        assertFalse(ILocation.isWithinRange(a, b, new Location(world, 1, 65, 2)));
        // Every block in the box counts: x 0..3 gives 4, y 60..64 gives 5 and z 0..4 gives 5, so
        // there are 100 blocks.
        assertEquals(4 * 5 * 5, ILocation.getLocationBlocks(a, b).size());
        // Locations in different worlds have no distance and are rejected with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> ILocation.getFar(a, new Location(Bukkit.getWorld("world_nether"), 0, 64, 0)));

        // The difference (30, 0, -40) has length 50; the expected (0.3, 0, -0.4) keeps its
        // direction at length 0.5.
        Vector toward = IVector.getVector(a, new Location(world, 30, 64, -40));
        assertEquals(List.of(0.3, 0.0, -0.4), List.of(toward.getX(), toward.getY(), toward.getZ()));
        // Spawning changes the world, so it runs on the server thread through onMain, which hands
        // back the new entity.
        LivingEntity cow = InProcessServer.onMain(() -> (LivingEntity) world.spawnEntity(new Location(world, 40, 64, 40), EntityType.COW));
        InProcessServer.onMain(() -> {
            IVector.lookLocaltion(cow, new Location(world, 50, 64, 40));
            return null;
        });
        // Looking along +x is yaw 270 in Bukkit's convention, where 0 faces +z and the angle grows
        // toward -x.
        assertEquals(270, cow.getLocation().getYaw());
        // toward north-east and up, then south-west and down: the look runs along the way to the target
        for (int sign : new int[]{1, -1}) {
            InProcessServer.onMain(() -> {
                IVector.lookLocaltion(cow, new Location(world, 40 + sign, 64 + 10 * sign, 40 - 10 * sign));
                return null;
            });
            Vector look = cow.getLocation().getDirection();
            // The difference to the target is (sign, 10·sign, -10·sign), with length √(1 + 100 +
            // 100) = √201. Scaling the unit look direction by √201 and rounding must therefore
            // give those whole numbers back, sign included.
            assertEquals(List.of(sign, 10 * sign, -10 * sign), List.of(look.getX(), look.getY(), look.getZ()).stream()
                    .map(each -> (int) Math.round(each * Math.sqrt(201))).toList(), look.toString());
        }
        InProcessServer.onMain(() -> {
            ILocation.seeLocation(cow, new Location(world, 40, 64, 30));
            return null;
        });
        // The target lies 10 blocks toward -z, which is yaw 180; the tolerance allows for float
        // rounding.
        assertEquals(180, cow.getLocation().getYaw(), 1e-3);

        // (40, 40) lies in chunk (2, 2) because 40 / 16 rounds down to 2. Radius 1 takes chunks 1
        // to 3 on each axis, giving 3 × 3 = 9, one of them (1, 1).
        assertEquals(9, IChunk.getChunks(new Location(world, 40, 64, 40), 1).size());
        assertTrue(IChunk.getChunks(new Location(world, 40, 64, 40), 1).contains(world.getChunkAt(1, 1)));
        // A joined player is needed for the chunk and nearest-player checks that follow.
        Player walker = InProcessServer.onMain(() -> InProcessServer.get().join("Walker"));
        // (20, 20) is in chunk (1, 1), so radius 1 covers chunks 0 to 2. (200, 200) is in chunk
        // (12, 12), covering 11 to 13, where the test expects nobody.
        assertTrue(IChunk.chunksHasPlayer(new Location(world, 20, 64, 20), 1));
        assertFalse(IChunk.chunksHasPlayer(new Location(world, 200, 64, 200), 1));
        // chunks it loads are loaded on the main thread
        Set<String> loadedOn = ConcurrentHashMap.newKeySet();
        Listener spy = new Listener() {
        };
        // A MONITOR listener that records only the name of the thread each chunk load happens on.
        Bukkit.getPluginManager().registerEvent(ChunkLoadEvent.class, spy, EventPriority.MONITOR,
                (listener, event) -> loadedOn.add(Thread.currentThread().getName()), Main.plugin);
        try {
            // (800, 800) is chunk (50, 50), and radius 3 spans 7 × 7 = 49 chunks; the assertion
            // below needs the check to load at least one of them.
            assertFalse(InProcessServer.onMain(() -> IChunk.chunksHasPlayer(new Location(world, 800, 64, 800), 3)));
        } finally {
            // Unregistered in finally so the spy never outlives this check, even when the
            // assertion throws.
            HandlerList.unregisterAll(spy);
        }
        // At least one load was recorded, since an empty set would fail here, and every recorded
        // load ran on the server's main thread.
        assertEquals(Set.of("Server thread"), loadedOn);
        assertEquals(walker, ILocation.getShortest(new Location(world, 0, 64, 0)));
        // The expected count is taken from the online players in this world, so it stays right
        // whatever players other tests have joined.
        assertEquals(Bukkit.getOnlinePlayers().stream().filter(each -> each.getWorld() == world).count(), IWorld.playerNumber(world));
    }

    @Test
    void formulaTimeRandomStringAndNumberRules() {
        // Brackets come first: (1 + 2) * 3 = 9. The next line checks that % gives the remainder,
        // 10 mod 4 = 2.
        assertEquals(9, IFormula.numericalFormula("(1 + 2) * 3"));
        assertEquals(2, IFormula.numericalFormula("10 % 4"));
        // An unknown name such as x gives the value 0 rather than an exception.
        assertEquals(0, IFormula.numericalFormula("2 + x"));
        // true && true is true; on the next line, false || false is false.
        assertTrue(IFormula.judgmentFormula("3 > 2 && 1 == 1"));
        assertFalse(IFormula.judgmentFormula("2 >= 5 || 1 != 1"));
        // A comparison handed to the numeric evaluator must not throw; its value is not checked.
        assertDoesNotThrow(() -> IFormula.numericalFormula("3 > 2"));
        // the own parser, used when no script engine is there: && binds tighter than ||
        assertTrue(IFormula.evaluateBooleanExpression("1 == 1 || 2 < 1 && 2 < 1"));

        // The round trip reads true for 60 and false for -60, so the sign of the amount decides
        // the answer.
        assertTrue(ITime.deserializationTime(ITime.serializationTime(60)));
        assertFalse(ITime.deserializationTime(ITime.serializationTime(-60)));
        // the day a cooldown of d days ends, for two years of days: month and year carry as the calendar does
        LocalDate today = LocalDate.now();
        // 731 days reach past two year ends and two month ends of every length, so both month and
        // year carries are met.
        for (int d = 0; d <= 731; d++) {
            LocalDate end = today.plusDays(d);
            String[] time = ITime.getTime(0, 0, d).split(":");
            // Only the first three parts are compared, and without leading zeros, so month 3 must
            // be written as 3, not 03.
            assertEquals(end.getYear() + ":" + end.getMonthValue() + ":" + end.getDayOfMonth(), time[0] + ":" + time[1] + ":" + time[2]);
        }

        Set<Integer> seen = ConcurrentHashMap.newKeySet();
        // 300 draws over four values miss one of them with a chance of about 4 × (3/4)^300. Seeing
        // all of 3, 4, 5 and 6 therefore shows that both bounds are inclusive.
        for (int i = 0; i < 300; i++) {
            seen.add(IRandom.randomNumber(3, 6));
        }
        assertEquals(Set.of(3, 4, 5, 6), seen);
        assertTrue(IRandom.createRandomString(12).matches("[A-Za-z0-9]{12}"));
        // 100 must always hit and 0 must never hit.
        assertTrue(IRandom.percentageChance(100) && !IRandom.percentageChance(0));

        // The search and the replacement are taken literally, and only the first of the two
        // occurrences changes. As a regular expression, a[1]+$ would not match itself, and $b
        // would be read as a group reference.
        assertEquals("a[1]+$b a[1]+$", IString.replaceFirst("a[1]+$ a[1]+$", "a[1]+$", "a[1]+$b"));
        // The same check with a pattern made of regex signs and a replacement holding a backslash,
        // which a regex replacement would read as an escape.
        assertEquals("x.y C:\\dir x.y", IString.replaceFirst("x.y (a)? x.y", "(a)?", "C:\\dir"));
        // & before a colour code turns into the section sign; strip on the next line removes such
        // codes.
        assertEquals("§aGreen", IString.color("&aGreen"));
        assertEquals("Green", IString.strip("§aGreen"));
        // Cut from five decimals to two: 3.14159 gives 3.14.
        assertEquals(3.14, IDouble.shortenDouble(3.14159, 2));
        Locale locale = Locale.getDefault();
        // The German locale writes the decimal point as a comma, and the result must be the same
        // there. The default locale is global to the JVM, so finally puts it back.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals(3.14, IDouble.shortenDouble(3.14159, 2));
        } finally {
            Locale.setDefault(locale);
        }
        // 12.5 percent as a fraction: 12.5 / 100 = 0.125.
        assertEquals(0.125, IDouble.percentageNumber("12.5%"));
    }

    @Test
    void theSchedulerRunsSyncTasksOnTheMainThreadAndAsyncOnesOffIt() throws Exception {
        CompletableFuture<Boolean> now = new CompletableFuture<>();
        CompletableFuture<Boolean> later = new CompletableFuture<>();
        CompletableFuture<Boolean> async = new CompletableFuture<>();
        CountDownLatch repeats = new CountDownLatch(3);
        // Each future records whether its task ran on the primary thread; the assertions below
        // wait on them.
        IScheduler.runGlobal(Main.plugin, () -> now.complete(Bukkit.isPrimaryThread()));
        IScheduler.runGlobalLater(Main.plugin, () -> later.complete(Bukkit.isPrimaryThread()), 5);
        IScheduler.runAsync(Main.plugin, () -> async.complete(Bukkit.isPrimaryThread()));
        // The timer starts after 1 tick and repeats every 2 ticks. On the third run the latch
        // reaches 0 and the task cancels itself, about 1 + 2 + 2 = 5 ticks in.
        IScheduler.runGlobalTimer(Main.plugin, task -> {
            repeats.countDown();
            if (repeats.getCount() == 0) {
                task.cancel();
            }
        }, 1, 2);
        // Both synchronous tasks ran on the main thread within 5 seconds, and the async one ran
        // off it.
        assertTrue(now.get(5, TimeUnit.SECONDS) && later.get(5, TimeUnit.SECONDS));
        assertFalse(async.get(5, TimeUnit.SECONDS));
        assertTrue(repeats.await(5, TimeUnit.SECONDS));
        assertFalse(IScheduler.isFolia());
    }

    @Test
    void versionAndNmsReportTheStandInServer() {
        // The name v1_21_R1 is expected; the next line checks that isVersionAtLeast(21) holds
        // while isVersionAtLeast(22) does not.
        assertEquals("v1_21_R1", NMSUtil.getVersion());
        assertTrue(NMSUtil.isVersionAtLeast(21) && !NMSUtil.isVersionAtLeast(22));
        // This server counts as the High type, not LOW.
        assertEquals(Version.High, Version.getType());
        assertNotEquals(Version.LOW, Version.getType());
    }

    @Test
    void tpsAndMsptComeFromTheTicksTheServerRan() throws Exception {
        // Waits for one task on the main thread, so ticks have run before the rates are read.
        InProcessServer.onMain(() -> null);
        double tps = IServerState.getTPS();
        // TPS must be positive and no higher than 20; the value goes into the failure message.
        assertTrue(tps > 0 && tps <= 20, String.valueOf(tps));
        assertTrue(IServerState.getMS() > 0);
    }
}
