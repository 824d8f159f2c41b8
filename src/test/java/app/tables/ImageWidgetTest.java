package app.tables;

import static app.tables.AppHarness.js;
import static app.tables.AppHarness.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vmintf.KonyJSVM;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The image widgets as a JavaScript app makes them, with an image served on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageWidgetTest {

    private HttpServer server;
    /**
     * Counts requests to any path; the cache test expects exactly one.
     */
    private final AtomicInteger requests = new AtomicInteger();
    private String url;

    @Before
    public void start() throws Exception {
        // Read once; each response sends the same bytes with their exact length.
        final byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/icon.png"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/photo.png";
        Robolectric.buildActivity(KonyMain.class).setup();
        // The form must exist before show adds widgets to it by the name form.
        js("var form = Form({id: 'images'}); showForm(form);");
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void imagesShowFromResourcesAndAUrlAndAMissingOneShowsTheError() {
        ImageWidgetA icon = image("Image({id: 'icon', src: 'icon.png'})");
        ImageWidgetA remote = image("Image({id: 'remote', src: '" + url + "'})");
        ImageWidgetA missing = image("Image({id: 'missing', src: 'no_such_image.png'})");
        // Only remote loads over the network, so the test waits on it alone.
        settle(() -> remote.getLoadState() >= ImageWidgetA.STATE_FAILED);
        assertEquals(ImageWidgetA.STATE_SHOWN, icon.getLoadState());
        assertEquals(ImageWidgetA.STATE_SHOWN, remote.getLoadState());
        assertEquals(ImageWidgetA.STATE_FAILED, missing.getLoadState());
        // The missing image shows a drawable 32 px wide in place of the image.
        assertEquals(32, missing.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void theSecondLoadOfAUrlComesFromTheCache() {
        ImageWidgetA first = image("Image({id: 'first', src: '" + url + "'})");
        settle(() -> first.getLoadState() == ImageWidgetA.STATE_SHOWN);
        ImageWidgetA second = image("Image({id: 'second', src: '" + url + "'})");
        settle(() -> second.getLoadState() == ImageWidgetA.STATE_SHOWN);
        assertEquals(ImageWidgetA.STATE_SHOWN, second.getLoadState());
        // One request for two widgets: the second was served without the server.
        assertEquals(1, requests.get());
    }

    @Test
    public void theScaleModeChoosesHowTheImageFills() {
        assertSame(ImageView.ScaleType.CENTER_INSIDE, image("Image({id: 'a', src: 'icon.png'})").getScaleType());
        assertSame(ImageView.ScaleType.MATRIX, image("Image({id: 'b', src: 'icon.png', imageScaleMode: 1})").getScaleType());
        ImageWidgetA stretched = image("Image({id: 'c', src: 'icon.png'})");
        // A mode set after creation is applied later, hence the settle below.
        js("c.imageScaleMode = 3;");
        settle(() -> stretched.getScaleType() == ImageView.ScaleType.FIT_XY);
        assertSame(ImageView.ScaleType.FIT_XY, stretched.getScaleType());
    }

    @Test
    public void aClickOnTheSecondImageRunsOnSelectionWithItsIndex() {
        // onSelection writes the widget's id and the index into the global picked, such as "g 1".
        String data = "data: ['icon.png', 'icon.png', 'icon.png'], onSelection: function (w, i) { picked = w.id + ' ' + i; }";
        ImageGallery grid = (ImageGallery) show("var picked = ''; var g = ImageGallery({id: 'g', " + data + "}); g");
        settle(() -> grid.getChildCount() == 3);
        tap(grid.getChildAt(1));
        settle(() -> "g 1".equals(js("picked")));
        assertEquals("g 1", js("picked"));
        // Script numbers come back as Double, hence 1.0.
        assertEquals(1.0, js("g.selectedIndex"));

        // For the strip, the tapped image is the second child of the row's first child, and the
        // row is the first child of the widget's view.
        ViewGroup row = (ViewGroup) ((ViewGroup) show("var s = HImageStrip({id: 's', " + data + "}); s")).getChildAt(0);
        tap(((ViewGroup) row.getChildAt(0)).getChildAt(1));
        settle(() -> "s 1".equals(js("picked")));
        assertEquals("s 1", js("picked"));
    }

    @Test
    public void aTapOnTheCoverFlowsCentreImageRunsOnSelectionWithItsIndex() {
        // 21 images with selectedIndex 20, so a tap at the middle of the flow must report index
        // 20.
        ViewGroup flow = (ViewGroup) ((ViewGroup) show("var picked = ''; var images = [];"
                + " for (var i = 0; i < 21; i++) { images.push('icon.png'); }"
                + " var c = ImageGallery({id: 'c', viewType: 4, data: images, selectedIndex: 20,"
                + " onSelection: function (w, i) { picked = w.id + ' ' + i; }}); c")).getChildAt(0);
        settle(() -> flow.getChildCount() > 0);
        tap(flow);
        settle(() -> !"".equals(js("picked")));
        assertEquals("c 20", js("picked"));
    }

    @Test
    public void theSelectedIndexCountsAsTheAppCounts() {
        show("var s = HImageStrip({id: 's', data: ['icon.png', 'icon.png', 'icon.png'], selectedIndex: 2}); s");
        LuaWidget strip = (LuaWidget) js("s");
        DefaultCell cell = (DefaultCell) ((ViewGroup) strip.getWidget()).getChildAt(0);
        assertEquals(2, cell.getSelectedIndex());
        js("s.selectedIndex = 0;");
        settle(() -> cell.getSelectedIndex() == 0);
        assertEquals(0, cell.getSelectedIndex());
        // An app that counts from 1 (a Lua app) is told the index one higher.
        KonyMain.appType = 1;
        // Set to 1 just for this call; the finally puts back 3 because the field is static and
        // would carry into later tests.
        try {
            ((ImageListWidget) strip).onPropertySet(EventType.SELECTED_INDEX, 1.0);
        } finally {
            KonyMain.appType = 3;
        }
        // Set as 1.0 and stored as 2.0: one higher for an app that counts from 1.
        assertEquals(2.0, strip.getTable(EventType.SELECTED_INDEX));
    }

    /** A drag shorter than the slot view's threshold, set in millimetres (4 mm, about 25 px here), flips no image. */
    @Test
    public void aDragShorterThanTheSlotViewsThresholdFlipsNoImage() {
        SlotView slot = AppHarness.findClass(show("var g = ImageGallery({id: 'g', viewType: 2, data: ['icon.png', 'icon.png', 'icon.png']}); g"),
                SlotView.class);
        // The threshold is given in millimetres; the method's comment puts 4 mm at about 25 px,
        // more than the 20 px drag below.
        slot.setScrollThreshold(4);
        int shown = slot.getDisplayedChild();
        long down = SystemClock.uptimeMillis();
        // 20 px to the left, past the touch slop (16 px), the finger still down.
        for (int dx = 0; dx <= 20; dx += 4) {
            // Six events share one down time: a DOWN at x = 100, then MOVEs to 96, 92 and on to
            // 80, 40 ms apart; no UP is sent.
            slot.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * dx, dx == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
                    100 - dx, 10, 0));
        }
        assertEquals(shown, slot.getDisplayedChild());
    }

    @Test
    public void aDilateOfRadiusTwoKeepsTheColourOfAFlatImage() {
        image("Image({id: 'icon', src: 'icon.png'})");
        // The first filter gives every pixel the same colour from the bias vector; the second,
        // 1003, runs with radius 2 on its output.
        KonyImage dilated = (KonyImage) js("var f = kony.filter.createFilter(); var none = [0, 0, 0, 0];"
                + " f.applyFilter({filterName: 1006, inputImage: kony.ui.imagingAPI.createImageFromSnapShot(icon),"
                + " inputRVector: none, inputGVector: none, inputBVector: none, inputAVector: none,"
                + " inputBiasVector: [200, 100, 50, 255]});"
                + " f.applyFilter({filterName: 1003, inputImage: f.getOutputImage(), inputRadius: 2}); f.getOutputImage()");
        Bitmap bitmap = dilated.getBitmap();
        // 0xFFC86432 is alpha 255, red 200, green 100, blue 50, the bias vector itself, so the
        // filter left the colour as it was.
        assertEquals(0xFFC86432, bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
    }

    /** A dilate gives each pixel's channels their largest around it: no channel is lower, some are higher. */
    @Test
    public void aDilateLowersNoChannelOfAnImage() {
        int[] changed = lowerAndHigherChannels(1003);
        // changed[0] counts channels lowered, changed[1] channels raised.
        assertEquals(0, changed[0]);
        assertTrue(changed[1] > 0);
    }

    /** An erode gives each pixel's channels their smallest around it: no channel is higher, some are lower. */
    @Test
    public void anErodeRaisesNoChannelOfAnImage() {
        int[] changed = lowerAndHigherChannels(1005);
        assertEquals(0, changed[1]);
        assertTrue(changed[0] > 0);
    }

    @Test
    public void aLocalImageSetWhileAUrlLoadsIsNotOverwrittenByTheUrlsImage() throws Exception {
        CountDownLatch asked = new CountDownLatch(1);
        CountDownLatch answer = new CountDownLatch(1);
        server.createContext("/slow.png", exchange -> {
            asked.countDown();
            try {
                answer.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and answers anyway.
                Thread.currentThread().interrupt();
            }
            byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/icon.png"));
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        // The local file is a pipe, so its read waits until the test writes the image into it.
        Path local = Paths.get("target", "local-image.png");
        Files.deleteIfExists(local);
        // Needs the mkfifo tool; reading the pipe blocks until something writes to it.
        new ProcessBuilder("mkfifo", local.toString()).start().waitFor();
        ImageCell cell = new ImageCell(KonyMain.getActContext());
        cell.setLoadMode(1);
        cell.setImageUrl(url.replace("photo.png", "slow.png"));
        // After this the URL load is in flight and held at the server.
        asked.await(10, TimeUnit.SECONDS);
        cell.setLocalImagePath(local.toString());
        // The URL's image now arrives while the local read still waits on the pipe.
        answer.countDown();
        try {
            settle(() -> cell.getLoadState() >= ImageCell.STATE_DEFAULT, 30);
            // The state must stay below STATE_DEFAULT: the URL's image may not take the place of
            // the local file the cell is waiting for.
            assertTrue(cell.getLoadState() < ImageCell.STATE_DEFAULT);
        } finally {
            // In finally, so the reader blocked on the pipe is released even if the assertion
            // fails.
            Files.write(local, Files.readAllBytes(Paths.get("src/main/res/drawable/ic_cal_next.png")));
        }
        settle(() -> cell.getLoadState() == ImageCell.STATE_BITMAP);
        // ic_cal_next is wider than tall and icon.png is square, so a wide drawable shows the
        // local file won.
        assertTrue(cell.getDrawable().getIntrinsicWidth() > cell.getDrawable().getIntrinsicHeight());
    }

    @Test
    public void aResourceNameSetAfterALocalFileIsLoadedAtOnce() throws Exception {
        Path local = Paths.get("target", "local-shown.png");
        Files.copy(Paths.get("src/main/res/drawable/ic_cal_next.png"), local, StandardCopyOption.REPLACE_EXISTING);
        ImageCell cell = new ImageCell(KonyMain.getActContext());
        cell.setLoadMode(1);
        cell.setLocalImagePath(local.toString());
        settle(() -> cell.getLoadState() == ImageCell.STATE_BITMAP);
        cell.setImageUrl("icon.png");
        // The resource name must take effect at once: the state is checked with no settle.
        assertEquals(ImageCell.STATE_BITMAP, cell.getLoadState());
        assertEquals(cell.getDrawable().getIntrinsicWidth(), cell.getDrawable().getIntrinsicHeight());
    }

    @Test
    public void aNameSetWhileALocalFileLoadsIsNotOverwrittenByTheFile() throws Exception {
        Path local = Paths.get("target", "local-pending.png");
        Files.deleteIfExists(local);
        new ProcessBuilder("mkfifo", local.toString()).start().waitFor();
        ImageCell cell = new ImageCell(KonyMain.getActContext());
        cell.setLoadMode(1);
        cell.setLocalImagePath(local.toString());
        // The pipe opens for writing once the cell's load has opened it for reading.
        try (OutputStream pipe = Files.newOutputStream(local)) {
            // The name is set while the file read is still pending, and the file's bytes come only
            // after it.
            cell.setImageUrl("icon.png");
            pipe.write(Files.readAllBytes(Paths.get("src/main/res/drawable/ic_cal_next.png")));
        }
        // The condition is never true, so this only waits the full time for a late file load to
        // show.
        settle(() -> false, 10);
        // A square drawable means icon.png stayed and the file's wider image was not applied.
        assertEquals(cell.getDrawable().getIntrinsicWidth(), cell.getDrawable().getIntrinsicHeight());
    }

    @Test
    public void aRowStateWhoseSelectionImageIsAnImageWidgetIsReleased() {
        ViewDrawableState state = new ViewDrawableState();
        state.view = show("var mark = Image({id: 'mark', src: 'icon.png'}); mark");
        state.release();
        assertNull(state.view);
    }

    /** The channels of an image widget's snapshot that the filter, of radius 1, lowers and raises. */
    private int[] lowerAndHigherChannels(int filterName) {
        // The snapshot is taken before the filter runs, so in is the image the filter starts from.
        image("Image({id: 'icon', src: 'ic_cal_next.png'})");
        Bitmap in = ((KonyImage) js("var f = kony.filter.createFilter(); var src = kony.ui.imagingAPI.createImageFromSnapShot(icon); src")).getBitmap();
        Bitmap out = ((KonyImage) js("f.applyFilter({filterName: " + filterName + ", inputImage: src, inputRadius: 1}); f.getOutputImage()")).getBitmap();
        int[] changed = new int[2];
        // i walks every channel of every pixel: pixel i / 4 sits at x = pixel % width, y = pixel /
        // width, and i % 4 * 8 picks the byte; i = 6 gives pixel 1 and shift 16, the red of pixel
        // (1, 0) when the width exceeds 1.
        for (int i = 0; i < in.getWidth() * in.getHeight() * 4; i++) {
            int before = in.getPixel(i / 4 % in.getWidth(), i / 4 / in.getWidth()) >> i % 4 * 8 & 0xFF;
            int after = out.getPixel(i / 4 % in.getWidth(), i / 4 / in.getWidth()) >> i % 4 * 8 & 0xFF;
            changed[0] += after < before ? 1 : 0;
            changed[1] += after > before ? 1 : 0;
        }
        return changed;
    }

    /** The view of the widget that the script's last expression makes, added to the form and shown. */
    private View show(String script) {
        LuaWidget widget = (LuaWidget) js(script);
        // The widget is added by the ID its script variable holds, and its view is only set later,
        // hence the settle.
        KonyJSVM.evaluate("kony.ui.FlexContainer.add(form, " + widget.getID() + ");", "add.js");
        settle(() -> widget.widgetView != null);
        return widget.widgetView;
    }

    /** The image view of the image widget that the expression makes, as in var id = expression. */
    private ImageWidgetA image(String expression) {
        // Pulls the lowercase id out of the expression, so "Image({id: 'icon', ...})" gives icon;
        // with no match the whole expression is returned, so an id must be lowercase letters only.
        String id = expression.replaceAll(".*id: '([a-z]+)'.*", "$1");
        // The image view is the first child of the widget's view.
        return (ImageWidgetA) ((ViewGroup) show("var " + id + " = " + expression + "; " + id)).getChildAt(0);
    }

    /** A finger's touch down and up on the middle of the view. */
    private static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Centre in window coordinates, because the events go to the root view, which routes them
        // by position as a real touch would.
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
            view.getRootView().dispatchTouchEvent(event);
            event.recycle();
        }
    }
}
