/*
 * Tests the CountDown applet by standing in for its browser host with a dynamic proxy that answers
 * stub and context calls from a parameter map and records showDocument requests. Each test builds
 * an applet with start, which calls init and so starts the counting thread. The tests then read
 * the applet's fields, or paint it into an offscreen image and compare the pixels with the web/
 * images drawn directly. Where a test checks that counting stops, it ends the thread through
 * destroy.
 */
import static org.junit.Assert.*;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Button;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.*;
import javax.imageio.ImageIO;
import org.junit.Test;

/**
 * Drives the applet as its host does: parameters, document base web/ and showDocument come from a
 * stub, init() starts the counting thread. Needs a display (xvfb-run).
 */
public class CountDownTest {
    static final File WEB = new File("web");
    /**
     * Synchronized because showDocument may be called from the applet's counting thread while the
     * test thread polls and reads this list.
     */
    final List<String> shown = Collections.synchronizedList(new ArrayList<>());

    CountDown start(Map<String, String> params) throws Exception {
        URL base = WEB.toURI().toURL();
        // One proxy implements both interfaces, and getAppletContext returns the proxy itself, so
        // stub and context calls reach the same handler; any other method gets null.
        Object host = Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {AppletStub.class, AppletContext.class}, (p, m, a) -> {
                switch (m.getName()) {
                case "getParameter": return params.get(a[0]);
                case "getDocumentBase": return base;
                case "getAppletContext": return p;
                case "getImage": return Toolkit.getDefaultToolkit().getImage((URL) a[0]);
                // With no break, this falls out of the switch to the shared null return, which
                // suits showDocument's void result.
                case "showDocument": shown.add(a[0] + " " + a[1]);
                }
                return null;
            });
        CountDown applet = new CountDown();
        applet.setStub((AppletStub) host);
        applet.init();
        return applet;
    }

    static void waitForZero(CountDown applet) throws Exception {
        // Polls at most 500 times at 10 ms, about five seconds, and then lets the assertion report
        // a count that never reached zero.
        for (int i = 0; applet.cnt > 0 && i < 500; i++) Thread.sleep(10);
        assertEquals(0, applet.cnt);
    }

    static int[] painted(CountDown applet) throws Exception {
        // Toolkit images load asynchronously, so painting before the tracker reports them loaded
        // could draw nothing and fail the pixel comparison.
        MediaTracker tracker = new MediaTracker(applet);
        for (Image i : new Image[] {applet.img, applet.img0, applet.img1, applet.img2, applet.img3,
                applet.img4, applet.img5, applet.img6, applet.img7, applet.img8, applet.img9}) {
            if (i != null) tracker.addImage(i, 0);
        }
        tracker.waitForAll();
        BufferedImage b = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
        applet.paint(b.getGraphics());
        // Row-major pixels with a scanline of 120, the same layout that expected produces, so the
        // two arrays compare index by index.
        return b.getRGB(0, 0, 120, 40, null, 0, 120);
    }

    /** The web/ images named by files, side by side from x,y, 16 pixels apart. */
    static int[] expected(int x, int y, String... files) throws Exception {
        BufferedImage b = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
        for (String f : files) {
            b.getGraphics().drawImage(ImageIO.read(new File(WEB, f)), x, y, null);
            // Each digit image is placed 16 pixels right of the previous one, so three files
            // starting at x=5 land at 5, 21 and 37.
            x += 16;
        }
        return b.getRGB(0, 0, 120, 40, null, 0, 120);
    }

    @Test
    public void countsDownAndDrawsDigitImages() throws Exception {
        CountDown applet = start(Map.of("COUNT", "100", "UNIT", "1", "X", "5", "Y", "7"));
        waitForZero(applet);
        // No IMAGE: at 0 the digits stay.
        assertArrayEquals(expected(5, 7, "0.gif", "0.gif", "0.gif"), painted(applet));
        // Setting cnt directly to 42 checks the zero-padded three-digit layout 0, 4, 2 without
        // waiting for the thread.
        applet.cnt = 42;
        assertArrayEquals(expected(5, 7, "0.gif", "4.gif", "2.gif"), painted(applet));
    }

    @Test
    public void atZeroShowsUrlOnceThenImage() throws Exception {
        CountDown applet = start(Map.of("COUNT", "3", "UNIT", "1", "URL", "http://localhost/end",
            "TARGET", "_blank", "IMAGE", "end.gif"));
        waitForZero(applet);
        for (int i = 0; shown.isEmpty() && i < 500; i++) Thread.sleep(10);
        // The extra 600 ms gives a second showDocument call time to arrive, so the single-entry
        // assertion proves the URL was opened once.
        Thread.sleep(600);
        assertEquals(List.of("http://localhost/end _blank"), shown);
        assertArrayEquals(expected(0, 0, "end.gif"), painted(applet));
        assertEndsOnDestroy(applet);

        // Unloaded while counting: no jump afterwards.
        CountDown left = start(Map.of("UNIT", "100000", "URL", "http://localhost/end"));
        assertEndsOnDestroy(left);
        // The list still holds only the first applet's entry, showing that destroying the second
        // applet before zero stopped it from opening its URL.
        assertEquals(1, shown.size());
    }

    static void assertEndsOnDestroy(CountDown applet) throws Exception {
        applet.destroy();
        // The join is bounded to two seconds, so a thread that ignores destroy fails the assertion
        // instead of hanging the test.
        applet.t.join(2000);
        assertFalse(applet.t.isAlive());
    }

    static void click(CountDown applet) {
        applet.dispatchEvent(new MouseEvent(applet, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
    }

    @Test
    public void clickOpensOneAboutWindow() throws Exception {
        CountDown applet = start(Map.of("UNIT", "100000"));
        click(applet);
        CountAbout first = applet.abt;
        assertTrue(first.isShowing());
        click(applet);
        // A second click while the window is open keeps the same CountAbout instead of creating
        // another.
        assertSame(first, applet.abt);
        first.dispatchEvent(new WindowEvent(first, WindowEvent.WINDOW_CLOSING));
        // Closing the window clears abt, which lets the next click create a fresh window.
        assertNull(applet.abt);
        click(applet);
        assertNotSame(first, applet.abt);
        applet.abt.dispose();

        CountDown off = start(Map.of("UNIT", "100000", "ABOUT", "NONE"));
        click(off);
        assertNull(off.abt);
    }

    @Test
    public void aboutButtonShowsAuthorPage() throws Exception {
        CountDown applet = start(Map.of("UNIT", "100000"));
        click(applet);
        // Relies on the About window's component order, with the button at index 5.
        Button button = (Button) applet.abt.getComponent(5);
        button.dispatchEvent(new ActionEvent(button, ActionEvent.ACTION_PERFORMED,
            button.getActionCommand()));
        assertEquals(List.of("http://countdown.example/ _top"), shown);
        applet.abt.dispose();
    }

    @Test
    public void parametersFallBackToDefaults() throws Exception {
        CountDown applet = start(Map.of("UNIT", "abc", "X", "0x10", "Y", "010", "URL", "no url"));
        // COUNT is absent and UNIT is not a number, so both fall back to 100; X and Y show that
        // hex and octal prefixes are decoded.
        assertEquals(100, applet.cnt);
        assertEquals(100, applet.unit);
        assertEquals(16, applet.x);
        assertEquals(8, applet.y);
        assertNull(applet.url);

        CountDown bare = start(Map.of());
        assertEquals(0, bare.x);
        assertEquals(0, bare.y);
        assertNull(bare.url);
        assertEquals("./", bare.path);
        assertEquals("_top", bare.target);
    }
}
