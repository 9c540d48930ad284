/*
 * Picks one promoted app at random from a remote, whitespace-separated list and exposes its
 * package, image and store link. loadAds runs on a background thread: it resets to the built-in
 * exit icon, downloads the list into ads.txt with a second URL as fallback, filters lines by
 * region, installed state and own package, then draws one candidate. Candidates are themselves
 * AdManager instances used only as records. Results are published through the synchronized
 * setFields, which the synchronized getters read.
 */
package app.board;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.meldatia.game.imarblefree.R;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;
import java.util.TimeZone;

public class AdManager {
    /**
     * Decoded picture of the chosen ad; null until an image URL decodes, and reset to null at the
     * start of each load.
     */
    private Bitmap image;
    /**
     * Drawable used when no image is set; zero once a downloaded ad is published.
     */
    private int iconResId;
    private String packageName;
    /**
     * Image URLs of a candidate record; null for the default entry and for the published state.
     */
    private ArrayList subAds;
    /**
     * Every constructor sets this to the empty string.
     */
    private String targetUrl;
    /**
     * Primary list source; backupUrl is tried only when this download fails.
     */
    private final String listUrl;
    private final String backupUrl;

    public synchronized Bitmap getImage() {
        return this.image;
    }

    public synchronized int getIconResId() {
        return this.iconResId;
    }

    public ArrayList getSubAds() {
        return this.subAds;
    }

    /**
     * An empty package name yields the publisher search page, any other the details page of that
     * package.
     */
    public synchronized String getStoreUrl() {
        if (this.packageName.isEmpty()) {
            return "https://play.google.com/store/search?q=pub:ExampleStudio";
        }
        return "https://play.google.com/store/apps/details?id=" + this.packageName;
    }

    /**
     * Returns at once; the getters may show defaults or an earlier result until the thread
     * finishes. Any exception while parsing or loading images is swallowed, leaving the last state
     * set.
     */
    public void loadAds(final Context context) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Clears any earlier pick first, so a failed or empty load leaves the default exit
                // icon.
                AdManager.this.setFields("", null, R.drawable.exit_meldatia, null, "");
                File file = new File(context.getFilesDir(), "ads.txt");
                // If both downloads fail, a copy of ads.txt left by an earlier run is still read
                // below.
                if (!AdManager.downloadFile(AdManager.this.listUrl, file)) {
                    AdManager.downloadFile(AdManager.this.backupUrl, file);
                }
                if (!file.exists()) {
                    return;
                }
                ArrayList lines = new ArrayList();
                try {
                    BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
                    while (true) {
                        String line = bufferedReader.readLine();
                        if (line == null) {
                            break;
                        } else if (!line.trim().isEmpty()) {
                            lines.add(line);
                        }
                    }
                    bufferedReader.close();
                } catch (IOException ignored) {
                }
                if (lines.isEmpty()) {
                    return;
                }
                try {
                    ArrayList candidates = new ArrayList();
                    String packageName = context.getPackageName();
                    Iterator lineIterator = lines.iterator();
                    while (lineIterator.hasNext()) {
                        String line = (String) lineIterator.next();
                        // Only lines starting with com. are ads; any other line is ignored.
                        if (line.startsWith("com.")) {
                            String[] parts = line.replaceAll("\\s+", "\t").split("\\t");
                            if (parts.length >= 3) {
                                String adPackage = parts[0].trim();
                                if (AdManager.this.isAllowedRegion(parts[1].trim())) {
                                    ArrayList imageUrls = new ArrayList();
                                    for (int i = 2; i < parts.length; i++) {
                                        // Extra fields that are not URLs are skipped, so an entry
                                        // may end up with no image URLs.
                                        if (parts[i].trim().startsWith("http")) {
                                            imageUrls.add(parts[i]);
                                        }
                                    }
                                    // Skips this app itself and apps already installed on the
                                    // device.
                                    if (!adPackage.equals(packageName) && !AdManager.isPackageInstalled(context, adPackage)) {
                                        candidates.add(new AdManager(adPackage, imageUrls));
                                    }
                                }
                            }
                        }
                    }
                    // The default entry always joins the draw, so it can win over an external ad.
                    candidates.add(new AdManager("", R.drawable.exit_meldatia));
                    int size = candidates.size();
                    // A size of one means only the default entry survived, so the reset state
                    // stands.
                    if (size == 1) {
                        return;
                    }
                    // Uniform pick: with two external ads plus the default entry, each has a
                    // one-in-three chance. Picking the default entry, whose subAds is null, leaves
                    // the reset state.
                    AdManager candidate = (AdManager) candidates.get(new Random().nextInt(size));
                    if (candidate.subAds != null && !candidate.subAds.isEmpty()) {
                        // use the first image URL that decodes to a bitmap
                        Iterator urlIterator = candidate.getSubAds().iterator();
                        Bitmap bitmap;
                        // URLs are tried in order, one that fails to load is skipped, and the
                        // first that decodes wins. If none decodes, the fields stay unchanged.
                        do {
                            if (!urlIterator.hasNext()) return;
                            URL url = new URL((String) urlIterator.next());
                            bitmap = null;
                            try (InputStream in = url.openConnection().getInputStream()) {
                                bitmap = BitmapFactory.decodeStream(in);
                            } catch (IOException ignored) {
                            }
                        } while (bitmap == null);
                        // Publishes package and bitmap together and sets the icon id to zero.
                        AdManager.this.setFields(candidate.packageName, null, 0, bitmap, candidate.targetUrl);
                    }
                } catch (Exception ignored) {
                }
            }
        }.start();
    }

    /**
     * Buffers the whole body in memory and writes the file only after it fully arrives, so a
     * failed transfer leaves an existing file untouched. Any exception yields false.
     */
    private static boolean downloadFile(String networkUrl, File outputFile) {
        try {
            URL url = new URL(networkUrl);
            URLConnection connection = url.openConnection();
            int fileLength = connection.getContentLength();
            // An unknown length (-1) or zero-length body counts as failure.
            if (fileLength <= 0) {
                connection.getInputStream().close();
                return false;
            }
            DataInputStream datainputstream = new DataInputStream(connection.getInputStream());
            ByteArrayOutputStream received = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            try {
                int remaining = fileLength;
                // Reads exactly the announced length; a stream ending early throws EOFException
                // and the method returns false.
                while (remaining > 0) {
                    int read = datainputstream.read(buffer, 0, Math.min(buffer.length, remaining));
                    if (read < 0) {
                        throw new EOFException();
                    }
                    received.write(buffer, 0, read);
                    remaining -= read;
                }
            } finally {
                datainputstream.close();
            }
            DataOutputStream dataoutputstream = new DataOutputStream(new FileOutputStream(outputFile));
            try {
                received.writeTo(dataoutputstream);
                dataoutputstream.flush();
            } finally {
                dataoutputstream.close();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private boolean isAllowedRegion(String regions) {
        if (regions.contains("R")) {
            return false;
        }
        if (regions.contains("I")) {
            return isIndiaTimeZone();
        }
        if (regions.contains("G")) {
            return true;
        }
        if (regions.contains("A")) {
            return true;
        }
        return false;
    }

    private boolean isIndiaTimeZone() {
        // Compares the raw offset in milliseconds, which leaves out daylight saving.
        return TimeZone.getDefault().getRawOffset() == 19800000;
    }

    /**
     * NameNotFoundException from the lookup means the package is not installed.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Writes all five fields under the instance lock, so the synchronized getters never see a mix
     * of old and new values.
     */
    private synchronized void setFields(String packageName, ArrayList subAds, int icon, Bitmap image, String targetUrl) {
        this.iconResId = icon;
        this.packageName = packageName;
        this.subAds = subAds;
        this.image = image;
        this.targetUrl = targetUrl;
    }

    public AdManager() {
        this.image = null;
        this.listUrl = "https://ads.example/ads/?id=list";
        this.backupUrl = "https://drive.google.com/uc?id=DRIVE_FILE_ID";
        setFields("", null, R.drawable.exit_meldatia, null, "");
    }

    /**
     * Record with a fixed icon and no images, used as the default candidate in the draw.
     */
    public AdManager(String packageName, int iconResId) {
        this.image = null;
        this.listUrl = "https://ads.example/ads/?id=list";
        this.backupUrl = "https://drive.google.com/uc?id=DRIVE_FILE_ID";
        setFields(packageName, null, iconResId, null, "");
    }

    /**
     * Record for a listed ad carrying its image URLs and no icon.
     */
    public AdManager(String packageName, ArrayList subAds) {
        this.image = null;
        this.listUrl = "https://ads.example/ads/?id=list";
        this.backupUrl = "https://drive.google.com/uc?id=DRIVE_FILE_ID";
        setFields(packageName, subAds, 0, null, "");
    }
}
