/*
 * Tests the push path: the receiver that turns a JPush broadcast into a notification, the game
 * page BKNewPushActivity, the dialog BKShowPushDialog and the download page BKUpdataActivity.
 * Before each test a local HTTP server on a free port serves four single-colour PNGs and a byte
 * file. The colour of one pixel then tells which image a view shows, and the download can be
 * compared byte for byte. Image loads and the download finish later, so tests poll with waitFor,
 * which also idles the main looper.
 */
package cn.peltevan.game.maddragon.push;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.peltevan.game.maddragon.R;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushTest {

    /**
     * Started per test in serveFiles and stopped in stop; base is its http URL with the port it
     * got.
     */
    private HttpServer files;
    private String base;
    /**
     * 50 KiB body served as game.apk; the download test compares the saved file with it.
     */
    private final byte[] apk = new byte[50 * 1024];
    private final Application app = RuntimeEnvironment.getApplication();

    /** The test's input: a server with three coloured images, an icon and a file. */
    @Before
    public void serveFiles() throws Exception {
        // Filled with a non-zero byte so that a file of zeros cannot match it.
        Arrays.fill(apk, (byte) 3);
        // Port 0 lets the system pick a free port, which is read back for base.
        files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        int[] colors = { Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW };
        String[] names = { "a", "b", "c", "icon" };
        for (int i = 0; i < 4; i++) {
            // Each image is 8×8 pixels of one colour (a red, b green, c blue, icon yellow), and
            // pixel() reads the top-left one.
            Bitmap bmp = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            bmp.eraseColor(colors[i]);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.PNG, 100, png);
            serve("/" + names[i] + ".png", png.toByteArray());
        }
        serve("/game.apk", apk);
        files.start();
        base = "http://127.0.0.1:" + files.getAddress().getPort();
        // Mounted external storage gives the download page a place to write.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Registers a handler that answers 200 with the fixed body; a path with no handler, such as
     * missing.apk, gets the server's 404.
     */
    private void serve(String path, byte[] body) {
        files.createContext(path, exchange -> {
            // the JVM's URL.getContent answers a stream for this type, as Android's does for all
            exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    @After
    public void stop() {
        // Stops at once, with no delay for open exchanges.
        files.stop(0);
    }

    /**
     * Up to 200 rounds of 20 ms, about 4 s, idling the main looper so posted UI updates land; the
     * final assert fails the test if done never holds.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Built from base on each call, so it matches what was sent only within one test; it lists
     * images a, b and c in that order, with a yellow icon.
     */
    private String gameJson() {
        return "{\"type\":2,\"kind\":0,\"title\":\"Dragon Run\",\"describe\":\"Run from the dragon\",\"score\":\"3.5\","
                + "\"download\":123,\"info\":\"12 MB\",\"url\":\"" + base + "/game.apk\",\"icon\":\"" + base + "/icon.png\","
                + "\"image\":[\"" + base + "/a.png\",\"" + base + "/b.png\",\"" + base + "/c.png\"]}";
    }

    /**
     * Sends the broadcast with the app's package as category and idles the looper so the receiver
     * runs. It returns every notification posted so far, not only the new one.
     */
    private List<Notification> push(String action, String message) {
        Intent intent = new Intent(action).addCategory(app.getPackageName());
        intent.putExtra(JPushInterface.EXTRA_MESSAGE, message).putExtra(JPushInterface.EXTRA_REGISTRATION_ID, "reg-1");
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void pushedGameMessagePostsANotificationThatOpensThePage() {
        List<Notification> posted = push(JPushInterface.ACTION_MESSAGE_RECEIVED, gameJson());
        assertEquals(1, posted.size());
        assertEquals("Dragon Run", shadowOf(posted.get(0)).getContentTitle().toString());
        Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(BKNewPushActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(gameJson(), open.getStringExtra("pushData"));
    }

    @Test
    public void pushedLinkOpensTheUrlAndOtherActionsPostNothing() {
        // A registration-id action and a message of type 7 post nothing, so the list is still
        // empty when the link message posts, and get(0) is that notification.
        assertTrue(push(JPushInterface.ACTION_REGISTRATION_ID, null).isEmpty());
        assertTrue(push(JPushInterface.ACTION_MESSAGE_RECEIVED, "{\"type\":7,\"kind\":0}").isEmpty());
        List<Notification> posted = push(JPushInterface.ACTION_MESSAGE_RECEIVED,
                "{\"type\":1,\"kind\":1,\"title\":\"News\",\"describe\":\"d\",\"url\":\"http://news.example/1\"}");
        Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://news.example/1", open.getDataString());
        assertTrue((posted.get(0).flags & Notification.FLAG_ONGOING_EVENT) != 0);
    }

    /**
     * Top-left pixel of the shown bitmap; the view must hold a BitmapDrawable or the cast throws.
     */
    private static int pixel(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0);
    }

    /**
     * Index of the first dot drawn from page_press, or -1 when no dot is.
     */
    private static int pressedDot(LinearLayout dots) {
        for (int i = 0; i < dots.getChildCount(); i++) {
            if (shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId() == R.drawable.page_press) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void gamePageShowsItsDataAndPagesThroughTheImages() throws Exception {
        Intent intent = new Intent(app, BKNewPushActivity.class).putExtra("pushData", gameJson()).putExtra("idIndex", "4");
        Activity page = Robolectric.buildActivity(BKNewPushActivity.class, intent).setup().get();
        assertEquals("Dragon Run", ((TextView) page.findViewById(R.id.tv_commentAuthor)).getText().toString());
        assertEquals(3.5f, ((RatingBar) page.findViewById(R.id.rt_comment)).getRating(), 0.01);
        assertEquals("下载数:123", ((TextView) page.findViewById(R.id.tv_downnumber)).getText().toString());
        assertEquals("12 MB", ((TextView) page.findViewById(R.id.tv_info)).getText().toString());
        assertEquals("Run from the dragon", ((TextView) page.findViewById(R.id.tv_detail)).getText().toString());
        LinearLayout dots = page.findViewById(R.id.ll_number);
        assertEquals(3, dots.getChildCount());
        ImageView big = page.findViewById(R.id.iv_bigimage);
        ProgressBar loading = page.findViewById(R.id.load_img_progress);
        ImageView icon = page.findViewById(R.id.iv_image);
        // Waits until the first image and the icon have loaded: the big view then shows a.png
        // (red), the icon is yellow, and dot 0 is pressed.
        waitFor(() -> loading.getVisibility() == View.GONE && icon.getVisibility() == View.VISIBLE);
        assertEquals(Color.RED, pixel(big));
        assertEquals(Color.YELLOW, pixel(icon));
        assertEquals(0, pressedDot(dots));

        // Paging up from the first of 3 images wraps to the last: dot 2, blue c.png. Paging down
        // from there wraps back to dot 0 and red.
        page.findViewById(R.id.btn_uppage).performClick();
        assertEquals(2, pressedDot(dots));
        waitFor(() -> big.getVisibility() == View.VISIBLE);
        assertEquals(Color.BLUE, pixel(big));
        page.findViewById(R.id.btn_downpage).performClick();
        waitFor(() -> big.getVisibility() == View.VISIBLE);
        assertEquals(0, pressedDot(dots));
        assertEquals(Color.RED, pixel(big));

        // button2 opens the download page with the message's url and finishes this page.
        page.findViewById(R.id.button2).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(BKUpdataActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(base + "/game.apk", next.getStringExtra("updadtaUrl"));
        assertTrue(page.isFinishing());

        // Started with no extras, the page finishes already in create.
        assertTrue(Robolectric.buildActivity(BKNewPushActivity.class).create().get().isFinishing());
    }

    @Test
    public void gamePageWithoutImagesOrWithBadDataStaysUp() throws Exception {
        // The regex replaces the whole image array with one blank entry, which yields no dots.
        String noImages = gameJson().replaceAll("\\[.*\\]", "[\" \"]");
        Intent intent = new Intent(app, BKNewPushActivity.class).putExtra("pushData", noImages).putExtra("idIndex", "4");
        Activity page = Robolectric.buildActivity(BKNewPushActivity.class, intent).setup().get();
        assertEquals(0, ((LinearLayout) page.findViewById(R.id.ll_number)).getChildCount());

        // A message with only a type: the page stays up and button1 starts nothing.
        intent = new Intent(app, BKNewPushActivity.class).putExtra("pushData", "{\"type\":2}").putExtra("idIndex", "5");
        page = Robolectric.buildActivity(BKNewPushActivity.class, intent).setup().get();
        page.findViewById(R.id.button1).performClick();
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    /**
     * Opens the dialog for a type with b.png as its image and waits for it: the image must come
     * out green and the title show the describe extra.
     */
    private Activity dialog(int type) throws Exception {
        Intent intent = new Intent(app, BKShowPushDialog.class).putExtra("type", type).putExtra("describe", "New level")
                .putExtra("appUrl", base + "/game.apk").putExtra("imgUrl", base + "/b.png");
        Activity dialog = Robolectric.buildActivity(BKShowPushDialog.class, intent).setup().get();
        ImageView img = dialog.findViewById(R.id.push_img);
        waitFor(() -> img.getVisibility() == View.VISIBLE);
        assertEquals(Color.GREEN, pixel(img));
        assertEquals("New level", ((TextView) dialog.findViewById(R.id.push_title)).getText().toString());
        return dialog;
    }

    @Test
    public void pushDialogOkOpensTheDownloadOrTheBrowserAndCancelCloses() throws Exception {
        // Type 2: OK opens the download page with appUrl. Type 3: OK opens appUrl in a view
        // intent. Type 5: cancel just finishes.
        Activity dialog = dialog(2);
        dialog.findViewById(R.id.push_ok).performClick();
        Intent next = shadowOf(dialog).getNextStartedActivity();
        assertEquals(BKUpdataActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(base + "/game.apk", next.getStringExtra("updadtaUrl"));

        dialog = dialog(3);
        dialog.findViewById(R.id.push_ok).performClick();
        next = shadowOf(dialog).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals(base + "/game.apk", next.getDataString());

        dialog = dialog(5);
        dialog.findViewById(R.id.push_cancel).performClick();
        assertTrue(dialog.isFinishing());
        assertNull(shadowOf(dialog).getNextStartedActivity());
    }

    @Test
    public void downloadPageFetchesTheFileAndOpensTheInstaller() throws Exception {
        Intent intent = new Intent(app, BKUpdataActivity.class).putExtra("updadtaUrl", base + "/game.apk");
        Activity page = Robolectric.buildActivity(BKUpdataActivity.class, intent).setup().get();
        waitFor(page::isFinishing);
        // The page finishes once the file is complete, with the bar at 100.
        assertEquals(100, ((ProgressBar) page.findViewById(R.id.down_progress_bar)).getProgress());
        Intent install = shadowOf(page).getNextStartedActivity();
        // The installer intent carries the APK MIME type and points at a file whose bytes equal
        // the served body.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));

        // A path the server has no handler for gets a 404, so the title shows the failure text and
        // the page stays open.
        intent = new Intent(app, BKUpdataActivity.class).putExtra("updadtaUrl", base + "/missing.apk");
        Activity failed = Robolectric.buildActivity(BKUpdataActivity.class, intent).setup().get();
        TextView title = failed.findViewById(R.id.down_title);
        waitFor(() -> title.getText().toString().equals("下载失败"));
        assertFalse(failed.isFinishing());
    }
}
