import java.awt.Canvas;
import java.awt.Color;
import java.awt.Event;
import java.awt.Graphics;

/**
 * The vector pane: the requested structure factor as a vector from the
 * centre, f*fscl pixels long at angle phi. Dragging the mouse sets it.
 */
public class RflCanvas extends Canvas {

  int w, hgt;
  double fscl;
  double f, phi;				// requested amplitude and phase
  double phi0;					// with restrict, phases phi0 and phi0+pi only
  boolean restrict;

  public RflCanvas(int w, int hgt, double fscl) {
    this.w=w; this.hgt=hgt; this.fscl=fscl;
    resize(w, hgt);
  }

  public void setFphi(double f, double phi, double phi0, boolean restrict) {
    this.f=f; this.phi=phi; this.phi0=phi0; this.restrict=restrict;
  }

  public void paint(Graphics g) {
    g.setColor(Color.gray);
    g.drawLine(0, hgt/2, w, hgt/2);
    g.drawLine(w/2, 0, w/2, hgt);
    g.setColor(Color.red);
    g.drawLine(w/2, hgt/2, w/2+(int)Math.round(f*fscl*Math.cos(phi)),
               hgt/2-(int)Math.round(f*fscl*Math.sin(phi)));
  }

  void setxy(int x, int y) {
    double dx=x-w/2, dy=hgt/2-y;
    if(restrict) {				// project onto the line at phi0
      double p=dx*Math.cos(phi0)+dy*Math.sin(phi0);
      dx=p*Math.cos(phi0); dy=p*Math.sin(phi0);
    }
    f=Math.sqrt(dx*dx+dy*dy)/fscl;
    phi=Math.atan2(dy, dx);
    repaint();
  }

  public boolean mouseDown(Event evt, int x, int y) {
    setxy(x, y);
    return(true);
  }

  public boolean mouseDrag(Event evt, int x, int y) {
    setxy(x, y);
    return(true);
  }

  /**
   * Returns false so that the applet shows the new SF on the map.
   */
  public boolean mouseUp(Event evt, int x, int y) {
    setxy(x, y);
    return(false);
  }
}
