/*
 * Drives SFApplet inside a Frame through a stub that supplies its parameters, then checks the map
 * density against an independent formula (wave, sfsmap), the stored pattern including Friedel
 * mates, and the responses to typed, clicked and dragged input. Each test calls start first, and
 * start waits on mapsetup so that every listed SF has been added before any assertion. The helpers
 * type, press and drag post AWT 1.0 events straight to the components.
 */
import static org.junit.Assert.*;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Component;
import java.awt.Event;
import java.awt.Frame;
import java.net.URL;
import java.util.Hashtable;
import org.junit.After;
import org.junit.Test;

public class SFAppletTest {

  /**
   * Entries are h,k,|F|,phase in degrees, separated by semicolons; the checks expect each
   * amplitude divided by ten, so 50 becomes 5.
   */
  static final String SFS = "1,0,50,30;0,1,20,-90;1,1,40,45;2,1,40,-72";
  SFApplet ap;
  Frame fr = new Frame();

  /** Starts the applet as the host does, with the example parameters and these. */
  void start(String... kv) throws Exception {
    final Hashtable<String, String> p = new Hashtable<>();
    String[] ex = {"size", "480", "hkmax", "3", "scale", "10", "a", "80", "b", "60",
        "gamma", "100", "sfs", SFS};
    for (int i = 0; i < ex.length; i += 2) p.put(ex[i], ex[i + 1]);
    // Put after the defaults, so a key given here replaces the example value.
    for (int i = 0; i < kv.length; i += 2) p.put(kv[i], kv[i + 1]);
    ap = new SFApplet();
    ap.setStub(new AppletStub() {
      public boolean isActive() { return true; }
      public URL getDocumentBase() { return null; }
      public URL getCodeBase() { return null; }
      public String getParameter(String n) { return p.get(n); }
      public AppletContext getAppletContext() { return null; }
      public void appletResize(int w, int h) {}
    });
    fr.add(ap);
    fr.addNotify();
    ap.init();
    ap.start();
    // Without this join, rho could still be missing some of the four waves.
    ap.mapsetup.join();
  }

  @After
  public void close() {
    fr.dispose();
  }

  void press(Component c) {
    c.postEvent(new Event(c, Event.ACTION_EVENT, null));
  }

  void type(java.awt.TextField t, String s) {
    t.setText(s);
    press(t);
  }

  /** Types h (k stays 0), then |F| 30 and phase 90. */
  void request(String h) {
    type(ap.hbox, h);
    type(ap.fbox, "30");
    type(ap.phibox, "90");
  }

  /** The wave of one SF at map pixel i,j: cell 80, 60, 100 degrees, origin bottom left, y up. */
  double wave(int i, int j, double h, double k, double f, double phi) {
    // Y counts up from the bottom row 239 of the 240-pixel map and repeats the skewed-cell mapping
    // of MapCanvas.addSFs, so a match checks that code against an independent copy.
    double g = Math.toRadians(100), Y = 239 - j, y = Y / (60 * Math.sin(g));
    double x = (i - Y * Math.cos(g) / Math.sin(g)) / 80;
    return f * Math.cos(2 * Math.PI * (h * x + k * y) - phi);
  }

  double sfsmap(int i, int j) {
    return wave(i, j, 1, 0, 5, Math.toRadians(30)) + wave(i, j, 0, 1, 2, Math.toRadians(-90))
        + wave(i, j, 1, 1, 4, Math.toRadians(45)) + wave(i, j, 2, 1, 4, Math.toRadians(-72));
  }

  double rho(int i, int j) {
    // 240 is the map width, so row j starts at j*240.
    return ap.mc.rho[j * 240 + i];
  }

  /** The SF stored at h,k as |F|, phase. */
  double[] sf(int h, int k) {
    ap.sc.setHK(h, k);
    return new double[] {ap.sc.getF(), ap.sc.getPhi()};
  }

  @Test
  public void startsWithFourPanes() throws Exception {
    start();
    assertArrayEquals(new Component[] {ap.control, ap.sc, ap.rc, ap.mc}, ap.getComponents());
    assertEquals("", ap.statusbox.getText());
  }

  @Test
  public void mapAndPatternFromSfs() throws Exception {
    start();
    for (int[] p : new int[][] {{0, 0}, {17, 100}, {239, 239}})
      assertEquals(sfsmap(p[0], p[1]), rho(p[0], p[1]), 1e-6);
    assertArrayEquals(new double[] {5, Math.toRadians(30)}, sf(1, 0), 1e-6);
    // The Friedel mate of (1,0) keeps |F| 5 and negates the phase, 30 to -30 degrees.
    assertArrayEquals(new double[] {5, -Math.toRadians(30)}, sf(-1, 0), 1e-6);
    assertArrayEquals(new double[] {4, -Math.toRadians(45)}, sf(-1, -1), 1e-6);
  }

  @Test
  public void fastModeFillsTwoByTwoBlocks() throws Exception {
    // Pixel 10,10 starts a 2x2 block because both coordinates are even, so it is computed exactly
    // and 11,10, 10,11 and 11,11 copy it.
    start("fast", "");
    assertNotEquals(0, rho(10, 10), 1e-6);
    assertEquals(sfsmap(10, 10), rho(10, 10), 1e-6);
    assertEquals(rho(10, 10), rho(11, 10), 0);
    assertEquals(rho(10, 10), rho(10, 11), 0);
    assertEquals(rho(10, 10), rho(11, 11), 0);
  }

  @Test
  public void selectByTypingHK() throws Exception {
    start();
    type(ap.hbox, "1");
    type(ap.kbox, "1");
    // The box shows the stored |F| 4 times ten, as "40.".
    assertEquals("40.", ap.fbox.getText());
    assertEquals("45", ap.phibox.getText());
    ap.hbox.setText("2");
    // Losing focus reads the h box too, with no action event.
    ap.postEvent(new Event(ap.hbox, Event.LOST_FOCUS, null));
    assertEquals("40.", ap.fbox.getText());
    assertEquals("-72", ap.phibox.getText());
  }

  @Test
  public void selectByClickingPattern() throws Exception {
    start();
    // Clicking exactly on the pixel of lattice point -1,-1 makes it the nearest, so mouseDown
    // selects it.
    int x = (int) Math.round(ap.sc.X(-1, -1)), y = (int) Math.round(ap.sc.Y(-1, -1));
    ap.sc.postEvent(new Event(ap.sc, 0, Event.MOUSE_DOWN, x, y, 0, 0));
    assertEquals("-1", ap.hbox.getText());
    assertEquals("-1", ap.kbox.getText());
    assertEquals("40.", ap.fbox.getText());
    assertEquals("-45", ap.phibox.getText());
  }

  @Test
  public void requestByTypingDrawsOnMap() throws Exception {
    start();
    request("2");
    // The typed amplitude 30 reaches the vector pane divided by ten.
    assertEquals(3, ap.rc.f, 1e-9);
    assertEquals(Math.PI / 2, ap.rc.phi, 1e-6);
    assertArrayEquals(new double[] {2, 0, 3, ap.rc.phi},
        new double[] {ap.mc.dh, ap.mc.dk, ap.mc.df, ap.mc.dphi}, 0);
    ap.drawsf.setState(false);
    press(ap.drawsf);
    assertFalse(ap.mc.drawsf);
    ap.drawsf.setState(true);
    press(ap.drawsf);
    assertTrue(ap.mc.drawsf);
  }

  @Test
  public void setAndDeleteSF() throws Exception {
    start();
    request("1");
    press(ap.set);
    // Setting (1,0) replaces its SF, so the expected density removes the old wave of |F| 5 and
    // adds the new one of |F| 3 at phase pi/2.
    double old = wave(5, 7, 1, 0, 5, Math.toRadians(30));
    assertEquals(sfsmap(5, 7) - old + wave(5, 7, 1, 0, 3, Math.PI / 2), rho(5, 7), 1e-6);
    assertArrayEquals(new double[] {3, Math.PI / 2}, sf(1, 0), 1e-6);
    assertArrayEquals(new double[] {3, -Math.PI / 2}, sf(-1, 0), 1e-6);
    ap.sc.setHK(1, 0);
    press(ap.del);
    assertEquals(sfsmap(5, 7) - old, rho(5, 7), 1e-6);
    assertEquals(0, sf(1, 0)[0], 1e-6);
    assertEquals(0, sf(-1, 0)[0], 1e-6);
  }

  @Test
  public void clearAndResetMap() throws Exception {
    start();
    press(ap.clr);
    for (double r : ap.mc.rho) assertEquals(0, r, 0);
    assertEquals(0, sf(1, 1)[0], 0);
    press(ap.rst);
    // The second reset arrives while the first may still be adding SFs; the final density must
    // still equal one copy of sfsmap.
    press(ap.rst); // while the first reset still adds SFs
    ap.mapsetup.join();
    assertEquals(sfsmap(5, 7), rho(5, 7), 1e-6);
    assertArrayEquals(new double[] {4, Math.toRadians(45)}, sf(1, 1), 1e-6);
  }

  /** Drags in the vector pane from the centre to x,y from it, y upward. */
  void drag(int x, int y) {
    ap.rc.postEvent(new Event(ap.rc, 0, Event.MOUSE_DOWN, 120, 120, 0, 0));
    // The drag point only shows the mouse in between; mouseUp fixes the final vector.
    ap.rc.postEvent(new Event(ap.rc, 0, Event.MOUSE_DRAG, 100, 90, 0, 0));
    ap.rc.postEvent(new Event(ap.rc, 0, Event.MOUSE_UP, 120 + x, 120 - y, 0, 0));
  }

  @Test
  public void requestByDragging() throws Exception {
    start();
    type(ap.hbox, "1");
    // 30,40 gives a 50-pixel vector, which the check reads as |F| 5 at atan2(40,30).
    drag(30, 40);
    assertEquals(5, ap.mc.df, 1e-9);
    press(ap.set);
    assertArrayEquals(new double[] {5, Math.atan2(40, 30)}, sf(1, 0), 1e-9);
  }

  @Test
  public void dragAtOriginGivesRealF() throws Exception {
    start();
    drag(-30, 40);
    press(ap.set);
    // For h=k=0 the drag is projected onto the real axis: -30,40 keeps -30 pixels, |F| 3 at phase
    // pi, stored as x -3, y 0.
    assertArrayEquals(new double[] {-3, 0}, ap.sc.sf(0, 0), 1e-9);
  }
}
