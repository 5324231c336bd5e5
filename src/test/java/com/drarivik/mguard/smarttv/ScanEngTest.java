/*
 * Tests ScanEng's order of verdicts for a single file. An empty file is judged clean at once, and
 * a local malware verdict ends the lookup. An unsure or missing local verdict goes on to the
 * cloud, and a cloud verdict is kept for later offline scans. Local verdicts are seeded as
 * RiskItems keyed by file MD5 in VirusDb, and cloud verdicts come from a StandInServer serving
 * "md5 score summary" lines whose URL is written to the shared preferences. start and stop give
 * each test a fresh engine.
 */
package com.drarivik.mguard.smarttv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.ixvatra.security.Config;
import com.ixvatra.security.lookup.VirusDb;
import com.ixvatra.security.model.RiskItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ScanEngTest {

    /**
     * Both engine flags together, so each scan may consult the local database and the cloud.
     */
    private static final int ALL = ScanEng.ENG_LOCAL | ScanEng.ENG_CLOUND;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StandInServer server;
    private ScanEng engine;
    private Context app;

    /**
     * The content decides the file's MD5, which is the key of every seeded verdict.
     */
    private File file(String name, String content) throws Exception {
        File f = tmp.newFile(name);
        Files.writeString(f.toPath(), content);
        return f;
    }

    /**
     * Saves a verdict for the file's MD5 in VirusDb, then closes the database. The boolean goes
     * straight to the VirusDb constructor: the tests pass false for the final malware verdict and
     * true for the unsure one.
     */
    private void local(boolean white, File f, int score, String summary) {
        RiskItem item = new RiskItem();
        item.title = ScanMainLeftTest.md5(f);
        item.score = score;
        item.summary = summary;
        VirusDb db = new VirusDb(app, white);
        db.save(item);
        db.close();
    }

    private void cloud(String lines) throws Exception {
        // The folder name is fixed, so this can run once per test, since TemporaryFolder refuses a
        // second folder of the same name.
        File folder = tmp.newFolder("server");
        Files.writeString(new File(folder, "cloud.txt").toPath(), lines);
        // Port 0 lets the server pick a free port, which is read back for the URL.
        server = StandInServer.start(folder, 0);
        app.getSharedPreferences(Config.PREFERENCES, 0).edit()
                .putString("server_url", "http://127.0.0.1:" + server.getPort()).commit();
    }

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        engine = new ScanEng();
        engine.startup(app);
    }

    @After
    public void stop() {
        engine.shutdown();
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void guessWhiteThenLocalThenCloud() throws Exception {
        File empty = tmp.newFile("empty.apk");
        File localBad = file("a.apk", "a");
        File localUnknown = file("b.apk", "b");
        File nowhere = file("c.apk", "c");
        local(false, localBad, 6, "local");
        local(true, localUnknown, 2, "unsure");
        // The cloud lines disagree with the local seeds: the empty file and the unsure file are 6
        // here, the locally bad file is 0, and c.apk is absent.
        cloud(ScanMainLeftTest.md5(empty) + " 6 Empty\n" + ScanMainLeftTest.md5(localBad) + " 0 clean\n"
                + ScanMainLeftTest.md5(localUnknown) + " 6 Trojan.B\n");

        // an empty file is guessed clean before anything is asked
        assertEquals(0, engine.scanFile(empty.getPath(), ALL, null).score);
        // a local malware verdict is final: the cloud's "clean" is not asked for
        RiskItem bad = engine.scanFile(localBad.getPath(), ALL, null);
        assertEquals(6, bad.score);
        assertEquals("local", bad.summary);
        // an unsure local verdict (1..5) goes on to the cloud, whose answer wins
        RiskItem asked = engine.scanFile(localUnknown.getPath(), ALL, null);
        assertEquals(6, asked.score);
        assertEquals(ScanMainLeftTest.md5(localUnknown), asked.title);
        // known nowhere: score 1 with the file's MD5
        RiskItem unknown = engine.scanFile(nowhere.getPath(), ALL, null);
        assertEquals(1, unknown.score);
        assertEquals(ScanMainLeftTest.md5(nowhere), unknown.title);
    }

    @Test
    public void cloudVerdictIsFoundOffline() throws Exception {
        File bad = file("bad.apk", "bad");
        cloud(ScanMainLeftTest.md5(bad) + " 6 Trojan.Cached\n");
        assertEquals(6, engine.scanFile(bad.getPath(), ALL, null).score);
        // Idling the main looper lets anything the first scan queued there run while the server is
        // still up.
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
        // Cleared so that stop in @After does not stop the server a second time.
        server = null;

        // With the server gone, score 6 and the summary can only come from what the first scan
        // kept.
        RiskItem cached = engine.scanFile(bad.getPath(), ALL, null);
        assertEquals(6, cached.score);
        assertEquals("Trojan.Cached", cached.summary);
    }
}
