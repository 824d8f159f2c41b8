/*
 * Calls the Lua device libraries (contacts, phone, messaging, barcode, audio and camera), either
 * from Lua source loaded by RunLua or directly with Lua tables. It checks what reaches Android's
 * shadows: content provider operations, started intents, the media player's completions and the
 * camera's capture. run returns a chunk's return values, and global reads a global the chunk set.
 * Most tests also call a function with a wrong argument under pcall and check the error text
 * exactly. image writes a ZXing matrix out as a PNG in the app's files, so barcode.decode reads a
 * real file.
 */
package app.tables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProviderOperation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.solvavo.android.KonyMain;
import com.solvavo.nativecodegen.api.Contacts;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

/** The device libraries that LuaBootstrap registers, called as a Lua app calls them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LuaDeviceLibrariesTest {

    private static Object[] run(String source) throws Exception {
        // start runs the loaded chunk and hands back its return values in order.
        return RunLua.load(source).start();
    }

    private static Object global(String name) {
        // A chunk's globals are looked up by name in Interpreter.functionsByName.
        return Interpreter.functionsByName.get(name);
    }

    /**
     * Robolectric has no contacts provider: the resolver keeps what it is handed and answers with
     * nothing. add hands it the new contact's rows (and gets no id back), find finds nothing, delete
     * deletes the contact's raw contacts.
     */
    @Test
    public void contactsAddFindAndDeleteReachTheProvider() {
        // Must run before add, find or delete.
        Contacts.initialize();
        LuaTable entry = new LuaTable();
        entry.setTable("name", "mobile");
        // A Lua number, so a Double; the phone row shows it as 5550102, without a decimal part.
        entry.setTable("number", 5550102.0);
        LuaTable phones = new LuaTable();
        phones.add(entry);
        LuaTable ada = new LuaTable();
        ada.setTable("firstname", "Ada");
        ada.setTable("lastname", "Lovelace");
        ada.setTable("phone", phones);
        assertEquals(LuaNil.nil, Contacts.add(new Object[] {ada}));
        ShadowContentResolver resolver = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
        List<ContentProviderOperation> ops = resolver.getContentProviderOperations(ContactsContract.AUTHORITY);
        // Three operations: the raw contact's insert, the name row and the phone row.
        assertEquals(3, ops.size());
        assertEquals(ContactsContract.RawContacts.CONTENT_URI, ops.get(0).getUri());
        // data2 in the name row holds the first name.
        assertTrue(ops.get(1).toString(), ops.get(1).toString().contains("data2=Ada"));
        assertTrue(ops.get(2).toString(), ops.get(2).toString().contains("data1=5550102"));
        assertEquals(0, ((LuaTable) Contacts.find(new Object[] {"Ada"})).size());

        // The contact id 7.0 reaches the delete statement as "7", without its decimal part.
        assertEquals(Boolean.TRUE, Contacts.delete(new Object[] {7.0}));
        ShadowContentResolver.DeleteStatement delete = resolver.getDeleteStatements().get(0);
        assertEquals(ContactsContract.RawContacts.CONTENT_URI, delete.getUri());
        assertEquals("7", delete.getSelectionArgs()[0]);
        try {
            Contacts.add(new Object[0]);
        } catch (LuaError e) {
            assertEquals("Invalid contact passed to add, Expected: Type Table", e.getErrorMessage());
        }
    }

    @Test
    public void phoneAndMessageHandAndroidTheirIntents() throws Exception {
        // An activity must be running for the intents to be started.
        Robolectric.buildActivity(KonyMain.class).setup();
        // pcall returns its status first and the message second, so index 1 is the message.
        assertEquals("Invalid number passed to sendsms, Expected: Type String", run("phone.dial('+1 555 0100')"
                + " messaging.sendsms(5550101, 'hello') return pcall(messaging.sendsms)")[1]);
        // The latest comes first.
        Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The Lua number 5550101 appears in the smsto URI without a decimal part.
        assertEquals("smsto:5550101", sms.getScheme() + ":" + sms.getData().getSchemeSpecificPart());
        assertEquals("hello", sms.getStringExtra("sms_body"));
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+1 555 0100", dial.getScheme() + ":" + dial.getData().getSchemeSpecificPart());
    }

    @Test
    public void aBarcodeImageDecodesToItsText() throws Exception {
        String qr = image("qr.png", new MultiFormatWriter().encode("Hello from Lua", BarcodeFormat.QR_CODE, 200, 200));
        // A 50 by 50 matrix with no bits set gives an all-white image, which decodes to nil.
        String blank = image("blank.png", new BitMatrix(50));
        Object[] results = run("local ok, missing = pcall(barcode.decode)"
                + " return barcode.decode('" + qr + "'), missing, barcode.decode('" + blank + "')");
        assertEquals("Hello from Lua", results[0]);
        // pcall(barcode.decode) without a path leaves this message in missing.
        assertEquals("Invalid image passed to decode, Expected: the path of an image file", results[1]);
        assertEquals(LuaNil.nil, results[2]);
    }

    @Test
    public void aPlayedSoundRunsItsCompletionCallback() throws Exception {
        Robolectric.buildActivity(KonyMain.class).setup();
        // Gives the source a duration of 1000 ms and a preparation delay of 0, so the shadow
        // player can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1/tone.mp3"),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The returned function plays again once the test calls it, after preparation; the string
        // 'm' is not a media object, which puts the error in wrong.
        Object[] results = run("done = 0 local m = audio.createFromUri('http://127.0.0.1/tone.mp3')"
                + " audio.setCallbacks(m, {onMediaCompleted = function() done = done + 1 end})"
                + " ok, wrong = pcall(audio.play, 'm') return function() audio.play(m, 2) end");
        // Played once it is prepared, twice over.
        shadowOf(Looper.getMainLooper()).idle();
        ((Function) results[0]).execute(null);
        // play(m, 2) plays the 1000 ms sound twice; 3 seconds of clock covers both plays, each
        // ending in onMediaCompleted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(2.0, global("done"));
        assertEquals("Invalid media passed to play,Expected :Object of type Media", global("wrong"));
    }

    @Test
    public void aSoundPlayedAsSoonAsItIsMadePlaysOncePrepared() throws Exception {
        Robolectric.buildActivity(KonyMain.class).setup();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1/tone.mp3"),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        // play is called before the player is prepared.
        run("done = 0 local m = audio.createFromUri('http://127.0.0.1/tone.mp3')"
                + " audio.setCallbacks(m, {onMediaCompleted = function() done = done + 1 end}) audio.play(m)");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // One completion: the early play waited for preparation and then played once.
        assertEquals(1.0, global("done"));
    }

    @Test
    public void aCaptureThroughTheLibraryReachesOnCapture() throws Exception {
        KonyMain activity = Robolectric.buildActivity(KonyMain.class).setup().get();
        // Granted up front, so the capture asks for no permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA",
                "android.permission.WRITE_EXTERNAL_STORAGE");
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // One back-facing camera at index 0, for the preview to open.
        ShadowCamera.addCameraInfo(0, back);
        Object[] results = run("local cam = Camera({id = 'cam', text = 'Capture', onCapture = function(c, r) got = r end})"
                + " return cam, function() camera.capture(cam) ok, wrong = pcall(camera.capture, {}) end");
        CameraWidget cam = (CameraWidget) results[0];
        // The widget is put in the window so its preview has a surface.
        activity.setContentView(cam.getWidget());
        SurfaceView preview = cam.getPreview();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // The fake holder stands in for the surface the system would create; 288 by 240 is the
        // size the preview is given.
        cam.getPreview().surfaceCreated(holder);
        cam.getPreview().surfaceChanged(holder, 0, 288, 240);
        ((Function) results[1]).execute(null);
        // Idling lets the capture request reach the camera, which then waits on autofocus.
        shadowOf(Looper.getMainLooper()).idle();
        // A successful autofocus lets the picture be taken, and the next idle delivers onCapture.
        shadowOf(cam.getPreview().camera).invokeAutoFocusCallback(true, cam.getPreview().camera);
        shadowOf(Looper.getMainLooper()).idle();
        // The result r is a media store content URI.
        assertTrue(String.valueOf(global("got")), String.valueOf(global("got")).startsWith("content://media/"));
        assertEquals("Invalid camera passed to capture, Expected: a Camera widget that shows", global("wrong"));
    }

    /** The matrix as a black-on-white PNG in the app's files; its path. */
    private static String image(String name, BitMatrix matrix) throws Exception {
        // ARGB_8888 keeps the exact black and white that setPixel writes.
        Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                // Set bits are black and unset bits white, one pixel for each module.
                bitmap.setPixel(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The path is put inside single quotes in Lua source, so it must contain no quote.
        return file.getPath();
    }
}
