/*
 * Exercises AdManager against a loopback HTTP server that serves a text body and two PNG images of
 * different widths, with entries written to ads.txt in the app's files directory. The load helper
 * rebuilds AdManager, waits for its threads and stops as soon as an entry other than the built-in
 * fallback is chosen. The tests then check which entry and image won, which region letters are
 * admitted under a given time zone, and which entries are passed over.
 */
package app.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;

import com.meldatia.game.imarblefree.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.TimeZone;

/**
 * The list's download fails here, so AdManager reads the ads.txt that an earlier run left. Each
 * entry is written nine times, so an admitted entry is picked nine times in ten.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdManagerTest {
    private static final String FALLBACK = "https://play.google.com/store/search?q=pub:ExampleStudio";
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Saved so that tearDown can restore the zone that regionLettersDecide changes.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private HttpServer server;
    private String site;

    /**
     * Each image is the given width by 3 pixels, so the width alone tells which URL the chosen
     * image came from.
     */
    private static byte[] png(int width) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private void serve(String path, byte[] body) {
        server.createContext(path, exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and site is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        serve("/text", "no image".getBytes());
        serve("/seven.png", png(7));
        serve("/nine.png", png(9));
        server.start();
        site = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
        TimeZone.setDefault(zone);
    }

    /** Loads the list up to six times and returns the first ad that is not the built-in one */
    private AdManager load(String... entries) throws Exception {
        // SITE in an entry is replaced by the server's base address before the entry is written.
        try (FileWriter out = new FileWriter(new File(context.getFilesDir(), "ads.txt"))) {
            for (String entry : entries)
                for (int i = 0; i < 9; i++)
                    out.write(entry.replace("SITE", site) + "\n");
        }
        AdManager ad = null;
        // An admitted entry is chosen nine times in ten, so six misses in a row happen about once
        // in a million runs; the fallback after six tries therefore means no entry was admitted.
        for (int i = 0; i < 6; i++) {
            ad = new AdManager();
            ad.loadAds(context);
            // Joins every live thread whose class name starts with AdManager's, which covers its
            // nested and anonymous thread classes. It waits up to 20 seconds each so that
            // downloads finish before the result is read.
            for (Thread thread : Thread.getAllStackTraces().keySet())
                if (thread.getClass().getName().startsWith(AdManager.class.getName()))
                    thread.join(20000);
            if (!ad.getStoreUrl().equals(FALLBACK))
                break;
        }
        return ad;
    }

    @Test
    public void theFirstImageThatDecodesWins() throws Exception {
        // An entry is a package, whitespace and region letters, then image URLs. The text URL is
        // expected to fail to decode, so the 7-pixel image wins over the 9-pixel one, and no icon
        // resource is set.
        AdManager ad = load("com.good.app\tA  SITE/text SITE/seven.png SITE/nine.png");
        assertEquals("https://play.google.com/store/apps/details?id=com.good.app", ad.getStoreUrl());
        assertEquals(7, ad.getImage().getWidth());
        assertEquals(0, ad.getIconResId());
    }

    @Test
    public void regionLettersDecide() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        assertEquals(FALLBACK, load("com.red.app GR SITE/nine.png", "com.india.app I SITE/nine.png",
                "com.none.app X SITE/nine.png").getStoreUrl());
        assertEquals("https://play.google.com/store/apps/details?id=com.global.app",
                load("com.global.app G SITE/nine.png").getStoreUrl());

        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        assertEquals("https://play.google.com/store/apps/details?id=com.india.app",
                load("com.india.app I SITE/nine.png").getStoreUrl());
    }

    @Test
    public void otherLinesThisAppAndInstalledAppsAreSkipped() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.installed.app";
        // Registered with the shadow package manager so that AdManager sees the package as
        // installed.
        shadowOf(context.getPackageManager()).installPackage(installed);
        // Each of these is expected to be passed over: an org. package, an entry with no URL, one
        // whose only URL is not an image, this app's own package, and an installed package.
        AdManager ad = load("org.other.app G SITE/nine.png", "com.short.app G", "com.noimage.app G SITE/text",
                context.getPackageName() + " G SITE/nine.png", "com.installed.app G SITE/nine.png");
        // With nothing admitted, the built-in ad has the fallback URL, no image and the exit
        // drawable as its icon.
        assertEquals(FALLBACK, ad.getStoreUrl());
        assertNull(ad.getImage());
        assertEquals(R.drawable.exit_meldatia, ad.getIconResId());
    }
}
