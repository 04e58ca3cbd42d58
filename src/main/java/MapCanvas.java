import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.MemoryImageSource;

/**
 * The real-space map: the density of all structure factors added so far,
 * with optional points and line-segments, and the crests of one SF.
 */
public class MapCanvas extends Canvas {

  int w, hgt;					// window size in pixels
  double a, b, cg, sg;			// cell edges in pixels, cos and sin of gamma
  boolean fast;					// compute every second pixel only
  double[][] pnts, lins;
  double[] rho;					// density, one value a pixel, row by row
  Image img;
  boolean drawsf=true;			// draw the crests of the SF below
  double dh, dk, df, dphi;		// SF drawn as a wave

  public MapCanvas(int w, int hgt, double a, double b, double gamma,
                   boolean fast, double[][] pnts, double[][] lins) {
    this.w=w; this.hgt=hgt; this.a=a; this.b=b; this.fast=fast;
    this.pnts=pnts; this.lins=lins;
    cg=Math.cos(gamma*Math.PI/180.0);
    sg=Math.sin(gamma*Math.PI/180.0);
    resize(w, hgt);
    clrSF();
  }

  /**
   * Adds the wave f*cos(2pi(hx+ky)-phi) to the density; the image is
   * not rebuilt. Origin at the bottom-left corner, a along x, y upward.
   */
  public void addSFs(double h, double k, double f, double phi) {
    int s = fast ? 2 : 1;
    for(int py=0; py<hgt; py+=s) {
      double Y=hgt-1-py, y=Y/(b*sg);
      for(int px=0; px<w; px+=s) {
        double x=(px-Y*cg/sg)/a;
        double r=f*Math.cos(2*Math.PI*(h*x+k*y)-phi);
        for(int j=py; j<py+s && j<hgt; j++)		// fill the s x s block
          for(int i=px; i<px+s && i<w; i++) rho[j*w+i]+=r;
      }
    }
  }

  public void addSF(double h, double k, double f, double phi) {
    addSFs(h, k, f, phi);
    mkimg();
  }

  public void clrSF() {
    rho=new double[w*hgt];
    mkimg();
  }

  /**
   * Builds the image: positive red, negative blue, zero white,
   * scaled to the largest |rho|.
   */
  public void mkimg() {
    double m=0;
    for(int i=0; i<rho.length; i++) m=Math.max(m, Math.abs(rho[i]));
    int[] pix=new int[rho.length];
    for(int i=0; i<rho.length; i++) {
      int c = m>0 ? (int)(255*(1-Math.abs(rho[i])/m)) : 255;
      pix[i] = 0xff000000 | (rho[i]<0 ? c<<16 | c<<8 | 255 : 255<<16 | c<<8 | c);
    }
    img=createImage(new MemoryImageSource(w, hgt, pix, 0, w));
  }

  public void drawSF(double h, double k, double f, double phi) {
    dh=h; dk=k; df=f; dphi=phi;
  }

  public void setdrawSF(boolean on) {
    drawsf=on;
  }

  int px(double x, double y) { return (int)Math.round(a*x+b*y*cg); }
  int py(double x, double y) { return hgt-1-(int)Math.round(b*y*sg); }

  public void paint(Graphics g) {
    g.drawImage(img, 0, 0, this);
    // Points and lines in every cell the window shows
    int ny=(int)(hgt/(b*sg))+1;
    int nx=(int)((w+hgt*Math.abs(cg)/sg)/a)+1;
    g.setColor(Color.black);
    for(int j=-1; j<=ny; j++)
      for(int i=-nx; i<=nx; i++) {
        for(int l=0; pnts!=null && l<pnts[0].length; l++)
          g.fillOval(px(pnts[0][l]+i, pnts[1][l]+j)-2, py(pnts[0][l]+i, pnts[1][l]+j)-2, 5, 5);
        for(int l=0; lins!=null && l<lins[0].length; l++)
          g.drawLine(px(lins[0][l]+i, lins[1][l]+j), py(lins[0][l]+i, lins[1][l]+j),
                     px(lins[2][l]+i, lins[3][l]+j), py(lins[2][l]+i, lins[3][l]+j));
      }
    // Crests: h*x+k*y = n+phi/2pi, in pixels A*X+B*Y = c
    if(!drawsf || df==0 || (dh==0 && dk==0)) return;
    double A=dh/a, B=(dk/b-dh*cg/a)/sg, c0=dphi/(2*Math.PI);
    double lo=Math.min(0, A*w)+Math.min(0, B*hgt), hi=Math.max(0, A*w)+Math.max(0, B*hgt);
    g.setColor(Color.green.darker());
    for(int n=(int)Math.ceil(lo-c0); n<=hi-c0; n++) {
      double c=n+c0;
      if(Math.abs(B)>Math.abs(A))
        g.drawLine(0, hgt-1-(int)Math.round(c/B), w, hgt-1-(int)Math.round((c-A*w)/B));
      else
        g.drawLine((int)Math.round(c/A), hgt-1, (int)Math.round((c-B*hgt)/A), -1);
    }
  }
}
