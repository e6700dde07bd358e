package pers.tany.yukinoaapi;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** IBungee, AdventureItemMessage and IMessage as another plug-in calls them; what the players get is on the console. */
class ChatIT {

    @Test
    void playersGetHoversClicksPartsItemsAndActionBars(@TempDir Path dir) throws Exception {
        StandInServerProcess.installApiUser(dir);
        try (StandInServerProcess server = new StandInServerProcess(dir)) {
            // Waiting for Bob's join line makes sure both players are online before any message is
            // sent.
            server.type("join Alex").type("join Bob").await("Bob joined the game");
            server.type("apiuser chat command Alex")
                    .await("[to Alex] Click me [Click me: click RUN_COMMAND /spawn, hover SHOW_TEXT runs /spawn]");
            server.type("apiuser chat part Alex")
                    .await("[to Alex] Visit our site today [site: click OPEN_URL https://example.org, hover SHOW_TEXT opens it]");
            server.type("apiuser chat item Alex").await("[to Alex] Look at this [Look at this: hover show_item minecraft:diamond_sword x1 ");
            // The item's custom name, coloured §b, is matched as its own line of output after the
            // show_item hover.
            server.await("\"minecraft:custom_name\":\"§bBlade\"");
            server.type("apiuser chat command all").await("[to Alex] Click me");
            server.await("[to Bob] Click me");

            server.type("apiuser chat bar Alex 3").await("[action bar Alex] Hot");
            server.await("[action bar Alex] Hot");
            server.await("[action bar Alex] Hot");
            // The pause gives a possible fourth action bar time to appear; split with limit -1
            // keeps trailing empty pieces, so the number of pieces minus one is exactly the number
            // of matches.
            Thread.sleep(1500);
            String log = server.stop();
            assertEquals(3, log.split("\\[action bar Alex] Hot", -1).length - 1, log);
        }
    }
}
