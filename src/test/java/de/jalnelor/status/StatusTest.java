/*
 * Drives the Status plug-in end to end by feeding console lines to standin.Console, then checking
 * the text it prints and the config.yml it leaves in a temporary folder. Each call of run builds a
 * new Console on the same folder, so a second call in one test acts like a restart that reads the
 * saved configuration back. Printed lines take the forms Console gives them: "NAME <- message",
 * "NAME list name: ..." and "completions: [...]".
 */
package de.jalnelor.status;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Console;

/** Runs the plug-in through the stand-in server's console, as a user would. */
class StatusTest {
    @TempDir
    File dir;

    /** Starts the server on dir, runs the console lines and returns all that it printed. */
    private String run(final String... lines) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A new Console enables the plug-in at once and reads any config.yml an earlier run left
        // in dir; the plug-in is disabled only when the lines include stop or reload.
        Console server = new Console(dir, new PrintStream(bytes, true, UTF_8));
        for (String line : lines) {
            server.run(line);
        }
        return bytes.toString(UTF_8);
    }

    private String config() throws Exception {
        // Console puts the plug-in's data under plugins/ plus the name from plugin.yml, here
        // Status.
        return Files.readString(dir.toPath().resolve("plugins/Status/config.yml"));
    }

    private static void has(final String out, final String... expected) {
        for (String line : expected) {
            assertTrue(out.contains(line), line + " missing in:\n" + out);
        }
    }

    @Test
    void enableWritesConfigAndListsNoStatus() throws Exception {
        has(run("/status"), "[Status] Status aktiviert!", "CONSOLE <- &7Keine Status vorhanden.");
        assertEquals("statuses: []", config().trim());
    }

    @Test
    void reloadDisablesAndRestoresListNames() throws Exception {
        String out = run("/addstatus &aTest", "join Alice", "Alice: /status test", "reload");
        // Keeping only the text after the disable message proves the re-enabled plug-in sets the
        // tagged list name again; if that message is missing, substring(-1) throws and the test
        // fails.
        out = out.substring(out.indexOf("[Status] Status deaktiviert!"));
        has(out, "Alice list name: &f[&aTest&f] Alice", "[Status] Status aktiviert!");
    }

    @Test
    void addStatus() throws Exception {
        // The § form is added first, so the test expects the & form to count as the same status
        // and the config to store it with &.
        has(run("/addstatus §aTest", "/addstatus &aTest", "/addstatus"),
                "CONSOLE <- &aStatus hinzugefügt: Test", "&eDieser Status existiert bereits.",
                "&cVerwendung: /addstatus <Name mit Farbcodes>");
        assertTrue(config().contains("'&aTest'"), config());
    }

    @Test
    void onlyOperatorsAddAndDelete() throws Exception {
        String out = run("join Bob", "Bob: /addstatus &cRot", "Bob: /delstatus Rot", "op Bob", "Bob: /addstatus &cRot");
        // Splitting on the refusal text gives three pieces when it occurs exactly twice, once for
        // each command Bob sends before he is made an operator.
        assertEquals(3, out.split("Nur OPs").length, out);
        has(out, "Bob <- &aStatus hinzugefügt: &cRot");
    }

    @Test
    void deleteStatusResetsHolders() throws Exception {
        // The first delete, with a prefix word and other case, is expected to remove Test and
        // reset Alice's list name just before its confirmation, so the second delete finds
        // nothing.
        has(run("/addstatus &aTest", "join Alice", "Alice: /status Test", "/delstatus [STATUS] tEST",
                "/delstatus Test", "/delstatus"),
                "Alice list name: Alice\nCONSOLE <- &aStatus gelöscht: Test", "&cStatus nicht gefunden: Test",
                "&cVerwendung: /delstatus <Name>");
        assertEquals("statuses: []\nplayers: {}", config().trim());
    }

    @Test
    void listStatuses() throws Exception {
        has(run("/addstatus &aTest", "/addstatus &bAFK Modus", "/status"),
                "CONSOLE <- &7- &aTest &7(Wähle mit /status Test)",
                "CONSOLE <- &7- &bAFK Modus &7(Wähle mit /status AFK Modus)");
    }

    @Test
    void chooseAndClearStatus() throws Exception {
        // The console may not choose a status, and Alice's second choice names no status.
        String out = run("/addstatus &aTest", "/status Test", "join Alice", "Alice: /status [STATUS] tEST",
                "Alice: /status Rot");
        has(out, "CONSOLE <- &cNur Spieler können ihren Status setzen.", "Alice list name: &f[&aTest&f] Alice",
                "Alice <- &aStatus gesetzt: Test", "Alice <- &cStatus nicht gefunden: Rot");
        // The key is the UUID Console derives from the name Alice.
        assertTrue(config().contains("players: {10920508-d5d8-3eed-93d2-92f193afe7d7: '&aTest'}"), config());
        // This second run starts on the saved config; the trailing newline makes sure /status off
        // printed the bare name.
        has(run("join Alice", "Alice: /status off"), "Alice list name: Alice\n", "Alice <- &aStatus entfernt.");
        assertFalse(config().contains("&aTest'}"), config());
    }

    @Test
    void statusSurvivesRestartAndShowsOnJoin() throws Exception {
        run("/addstatus &aTest", "join Alice", "Alice: /status test", "quit Alice", "stop");
        // Bob chose no status, so the plug-in should print nothing about him on join.
        String out = run("join Alice", "join Bob");
        has(out, "Alice list name: &f[&aTest&f] Alice", "Alice <- &aDein Status ist auf Test gesetzt!");
        assertFalse(out.contains("Bob"), out);
    }

    @Test
    void completeStatus() throws Exception {
        // Alice never joins, so the completer gets a null sender; a trailing space yields an empty
        // last argument that matches every entry, and prefixes match without regard to case.
        has(run("/addstatus &aTest", "/addstatus &bAFK Modus", "tab Alice /status ", "tab Alice /status a",
                "tab Alice /status N"),
                "completions: [Test, AFK Modus, none]", "completions: [AFK Modus]", "completions: [none]");
    }

    @Test
    void completeDelStatus() throws Exception {
        has(run("/addstatus &aTest", "/addstatus &bAFK Modus", "tab Alice /delstatus ", "tab Alice /delstatus t"),
                "completions: [Test, AFK Modus]", "completions: [Test]");
    }

    @Test
    void chatShowsStatus() throws Exception {
        // Bob has no status, so his line keeps the event's default <name> format.
        has(run("/addstatus &aTest", "join Alice", "join Bob", "Alice: /status test", "Alice: hi", "Bob: yo"),
                "Bob <- &f[&aTest&f] Alice: hi", "CONSOLE <- &f[&aTest&f] Alice: hi", "Alice <- <Bob> yo");
    }
}
