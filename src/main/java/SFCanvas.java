import java.awt.Canvas;
import java.awt.Color;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Point;
import java.util.Hashtable;

/**
 * The diffraction pattern: one complex structure factor for each whole h,k,
 * shown as spots on the reciprocal lattice.
 */
public class SFCanvas extends Canvas {

  int w, hgt, hkmax;
  int h, k;						// current reflection
  int mouseh, mousek;			// reflection last clicked
  double ax, ay, by;			// a* and b* in pixels, y upward (b* is along y)
  double d;						// shortest lattice spacing in pixels
  Hashtable<Point,double[]> sfs=new Hashtable<Point,double[]>();	// F as x,y

  public SFCanvas(int w, int hgt, double a, double b, double gamma, int hkmax) {
    this.w=w; this.hgt=hgt; this.hkmax=hkmax;
    double g=gamma*Math.PI/180.0;
    ax=1/a; ay=-Math.cos(g)/(a*Math.sin(g)); by=1/(b*Math.sin(g));
    // Scale so that h,k up to hkmax, and half a spacing more, fill the pane
    double s=Math.min(w/2.0/(Math.abs(ax)*(hkmax+.5)), hgt/2.0/((Math.abs(ay)+by)*(hkmax+.5)));
    ax*=s; ay*=s; by*=s;
    d=Math.min(Math.min(Math.hypot(ax, ay), by), Math.min(Math.hypot(ax, ay+by), Math.hypot(ax, ay-by)));
    resize(w, hgt);
  }

  double[] sf(int h, int k) {
    Point p=new Point(h, k);
    if(sfs.get(p)==null) sfs.put(p, new double[2]);
    return sfs.get(p);
  }

  /**
   * Adds f at phi to h,k and its Friedel mate, f at -phi, to -h,-k.
   */
  public void addSF(double h, double k, double f, double phi) {
    int ih=(int)Math.round(h), ik=(int)Math.round(k);
    double[] c=sf(ih, ik);
    c[0]+=f*Math.cos(phi); c[1]+=f*Math.sin(phi);
    if(ih==0 && ik==0) return;		// F(0,0) is its own mate
    c=sf(-ih, -ik);
    c[0]+=f*Math.cos(phi); c[1]-=f*Math.sin(phi);
  }

  public void setHK(int h, int k) {
    this.h=h; this.k=k;
  }

  public double getF() {
    double[] c=sf(h, k);
    return Math.sqrt(c[0]*c[0]+c[1]*c[1]);
  }

  public double getPhi() {
    double[] c=sf(h, k);
    return Math.atan2(c[1], c[0]);
  }

  public void clrSF() {
    sfs.clear();
  }

  double X(int h, int k) { return w/2.0+h*ax; }
  double Y(int h, int k) { return hgt/2.0-h*ay-k*by; }

  public void paint(Graphics g) {
    double m=0;
    for(double[] c : sfs.values()) m=Math.max(m, Math.hypot(c[0], c[1]));
    for(int i=-hkmax; i<=hkmax; i++)
      for(int j=-hkmax; j<=hkmax; j++) {
        int x=(int)X(i, j), y=(int)Y(i, j);
        double[] c=sfs.get(new Point(i, j));
        int r = c==null || m==0 ? 0 : (int)(d/2*Math.hypot(c[0], c[1])/m);
        g.setColor(Color.black);
        g.fillRect(x, y, 1, 1);
        g.fillOval(x-r, y-r, 2*r, 2*r);
      }
    g.setColor(Color.red);
    g.drawRect((int)(X(h, k)-d/2), (int)(Y(h, k)-d/2), (int)d, (int)d);
  }

  /**
   * Selects the lattice point nearest the click; the applet reads it.
   */
  public boolean mouseDown(Event evt, int x, int y) {
    double fh=(x-w/2.0)/ax, fk=(hgt/2.0-y-fh*ay)/by, dm=1e9;
    for(int i=(int)Math.floor(fh); i<=fh+1; i++)
      for(int j=(int)Math.floor(fk); j<=fk+1; j++) {
        double dd=Math.hypot(x-X(i, j), y-Y(i, j));
        if(dd<dm) { dm=dd; mouseh=i; mousek=j; }
      }
    setHK(mouseh, mousek);
    return(false);
  }
}
