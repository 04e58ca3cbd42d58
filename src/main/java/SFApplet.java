import java.applet.Applet;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.util.StringTokenizer;

/**
 * This applet was designed to demonstrate the difference map within a 
 * real-space pattern based on a given set of structure factors.
 */
public class SFApplet extends Applet implements Runnable {	

  double pi=3.14159265;

  /**
   * Each of the four panels gets size/2 square.
   */
  int size=240;					// 2x size of real-space square window
  double a=40, b=30, gamma=100;	// Parameters for unit cell
  double f,phi;					// amplitude and phase
  double fscl=10.;
  int h,k;
  int hkmax=5;					// range of reciprocal-space window

  Button set,del,clr,rst;
  TextField hbox,kbox,fbox,phibox;
  TextField statusbox;
  Checkbox drawsf;
  MapCanvas mc;
  SFCanvas sc;
  RflCanvas rc;
  Panel control;
  
  double[][] pnts;				// Optional points to draw
  double[][] lins;				// Optional line-segments to draw
  Thread mapsetup;
  String sfs;					// Optional h,k,|F|,phase quadruples 
								// for initial structure factor set
 
  public void init() {

    String sizestr = getParameter("size"); 		
    String hkmaxstr = getParameter("hkmax"); 	
    String fsclstr = getParameter("scale"); 	
    String astr = getParameter("a"); 	
    String bstr = getParameter("b"); 	
    String gammastr = getParameter("gamma");
    String ptstr = getParameter("points");
    String linestr = getParameter("lines");
    String mode = getParameter("fast");
    sfs = getParameter("sfs");
    StringTokenizer st;
	
    if(sizestr!=null) size = Integer.valueOf(sizestr.trim()).intValue(); 
    if(hkmaxstr!=null) hkmax = Integer.valueOf(hkmaxstr.trim()).intValue(); 
    if(fsclstr!=null) fscl = Double.valueOf(fsclstr.trim()).doubleValue(); 
    if(astr!=null) a = Double.valueOf(astr.trim()).doubleValue(); 
    if(bstr!=null) b = Double.valueOf(bstr.trim()).doubleValue(); 
    if(gammastr!=null) gamma = Double.valueOf(gammastr.trim()).doubleValue();
    
	if(ptstr!=null) { 
      st=new StringTokenizer(ptstr,";,");
      // Pairs are x,y, and an odd trailing value is dropped. Example: "1,2;3,4" gives two points.
      pnts=new double[2][st.countTokens()/2];
      for(int i=0; i<pnts[0].length; i++) {
        for(int l=0; l<2; l++) 
          pnts[l][i] = Double.valueOf(st.nextToken().trim()).doubleValue();
      }
    }
    if(linestr!=null) { 
      st=new StringTokenizer(linestr,";,");
      // Each segment takes four values, and any leftover is dropped.
      lins=new double[4][st.countTokens()/4];
      for(int i=0; i<lins[0].length; i++) {
        for(int l=0; l<4; l++)
          lins[l][i] = Double.valueOf(st.nextToken().trim()).doubleValue();
      }
    }
    
    // Set up font and background color

    Font font = getFont();
    setBackground(Color.lightGray);

	// Create new MapCanvas, SFCanvas and RflCanvas  	
	
    mc = new MapCanvas(size/2, size/2, a, b, gamma, mode!=null, pnts, lins);
    sc = new SFCanvas(size/2, size/2, a, b, gamma, hkmax);
	rc = new RflCanvas(size/2, size/2, fscl);

    // Fonts and layout for control panel
    if(size<480)
      font = new Font(font.getName(), Font.BOLD, font.getSize()-4);
    Font smallfont = new Font(font.getName(), Font.PLAIN, font.getSize()-2);
    Font bigfont = new Font(font.getName(), Font.PLAIN, font.getSize()+2);
    Font headfont = new Font(font.getName(), Font.BOLD, font.getSize()+3);
    control = new Panel();
    control.setFont(bigfont);
    control.setLayout(new FlowLayout(FlowLayout.CENTER));
  
	// Create, initialize and add control items
   
    Component ctitle = new Label("  Structure Factor Applet  ");
    ctitle.setFont(headfont);
    hbox = new TextField("0", 4);
    hbox.setFont(smallfont);
    kbox = new TextField("0", 4);
    kbox.setFont(smallfont);
    fbox = new TextField("0", 4);
    fbox.setFont(smallfont);
    phibox = new TextField("0", 4);
    phibox.setFont(smallfont);
    set=new Button("Set SF");
    del=new Button("Delete SF");
    clr=new Button("Clear Map");
    rst=new Button("Reset Map");
    drawsf=new Checkbox("Draw SF on map  ", null, true);

	// Arrange controls in panel
	
    Container hkpanel = new Panel();
    hkpanel.setLayout(new GridLayout(2,4));
    hkpanel.add(new Label("h"));
    hkpanel.add(hbox);
    hkpanel.add(new Label("k"));
    hkpanel.add(kbox);
    hkpanel.add(new Label("|F|"));
    hkpanel.add(fbox);
    hkpanel.add(new Label("phase"));
    hkpanel.add(phibox);

    Container bpanel = new Panel();
    bpanel.setLayout(new GridLayout(2,2));
    bpanel.add(set);
    bpanel.add(del);
    bpanel.add(clr);
    bpanel.add(rst);
  
    statusbox = new TextField(20);
    statusbox.setEditable(false);
    
	Container statuspanel = new Panel();
    statuspanel.setLayout(new GridLayout(2,1));
    statuspanel.add(drawsf);
    statuspanel.add(statusbox);

    control.add(ctitle);
    control.add(hkpanel);
    control.add(bpanel);
    control.add(statuspanel);
    control.resize(size/2, size/2);
    control.validate();
  
    // Add control panel and three maps to applet panel
    
    setLayout(new GridLayout(0,2));
    add(control);
    add(sc);
    add(rc);
    add(mc);
    validate();
    
	rc.setFphi(0,0,0,true);
  }

  public void start() {
    // Runs only once. A later start() after stop() does not rerun, since mapsetup stays set.
    if(mapsetup==null) {
      mapsetup = new Thread(this);
      mapsetup.start();
    }
  }

  public void stop() {	
    if(mapsetup!=null) mapsetup.stop();
  }

  public void run() {	
    // Low priority so the setup loop does not starve the user interface.
    Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
	statusbox.setText("Working, please wait..");
	if(sfs!=null) {
      StringTokenizer st=new StringTokenizer(sfs,";,");
      // Integer division, so leftover tokens that do not form a full h,k,|F|,phase quadruple are
      // ignored.
      int nsf=st.countTokens()/4;			// Calculate max number of quadruples
	  for(int i=0; i<nsf; i++) {
        double h=Double.valueOf(st.nextToken().trim()).doubleValue();
        double k=Double.valueOf(st.nextToken().trim()).doubleValue();
        // The amplitude is divided by the display scale and the phase converted from degrees to
        // radians. Example: 50 with scale 10 gives 5.
        double f=Double.valueOf(st.nextToken().trim()).doubleValue()/fscl;
        double p=Double.valueOf(st.nextToken().trim()).doubleValue()*pi/180.0;
        mc.addSFs(h,k,f,p);
        sc.addSF(h,k,f,p);
	    statusbox.setText("Working, "+String.valueOf(i+1)+"/"+String.valueOf(nsf));
	  }
	  // Built once after all SFs are added, not once per SF.
	  mc.mkimg();
	}
	statusbox.setText("");
	mc.repaint();
	sc.repaint();
  } 
  
  /**
   * Action-method catches all buttons and input-fields, updates
   * all three maps carrying out requested actions.
   */
  public boolean action(Event evt, Object arg) {
    if(evt.target==set) {				// Set Structure Factor
      double frcl=rc.f;
      double prcl=rc.phi;
      double fsc=sc.getF();
      double psc=sc.getPhi();
      // Adds the difference between the requested vector (rc) and the current one at h,k (sc), so
      // the stored SF becomes the requested one. Example: current 2 at 0, requested 3 at 0 gives 1
      // at 0.
      double dx=frcl*Math.cos(prcl)-fsc*Math.cos(psc),
             dy=frcl*Math.sin(prcl)-fsc*Math.sin(psc);
      double f=Math.sqrt(dx*dx+dy*dy);
      double phi=Math.atan2(dy,dx);
      mc.addSF(h,k,f,phi);				// Add SF to Coefficient Map 
      sc.addSF(h,k,f,phi);				// Add SF to Pattern Map
      mc.repaint();
      sc.repaint();
    } 
    if(evt.target==del) {				// Delete Structure Factor
      double f=sc.getF();
      // Adds the same amplitude with the phase turned by pi, i.e. the negated current vector,
      // which cancels the SF at h,k.
      double phi=sc.getPhi()+pi;
      mc.addSF(h,k,f,phi);				// Add SF to Coefficient Map 
      sc.addSF(h,k,f,phi);				// Add SF to Pattern Map
      mc.repaint();
      sc.repaint();      
    }	
    else if(evt.target==clr) {			// Clear coefficient map
	  mc.clrSF();
      sc.clrSF();
      mc.repaint();
      sc.repaint();
    }
    else if(evt.target==rst) {			// Reset coefficient map
    	// An earlier setup still adding SFs is stopped first, so the SFs are not added twice.
    	stop();
    	try { mapsetup.join(); } catch(InterruptedException e) {}
    	mc.clrSF();
    	sc.clrSF();
    	// The reset rebuilds the map from the sfs parameter in a new thread. Reassigning mapsetup
    	// lets stop() reach the newest one.
    	mapsetup = new Thread(this);
    	mapsetup.start();
	    mc.repaint();
	    sc.repaint();
    }	
    else if(evt.target==hbox || evt.target==kbox) {	// Input HK
      try {
        h=Integer.valueOf(hbox.getText().trim()).intValue();
        k=Integer.valueOf(kbox.getText().trim()).intValue();
      } catch(NumberFormatException e) {	// Not a whole number: h,k stay as selected
        h=sc.h;
        k=sc.k;
        return(true);
      }
      sc.setHK(h,k);
      setFphi();
    }	
    else if(evt.target==fbox || evt.target==phibox) {	// Draw VEC
      // The box holds scaled amplitude and phase in degrees, converted the same way as in run().
      try {
        f=Double.valueOf(fbox.getText()).doubleValue()/fscl;
        phi=Double.valueOf(phibox.getText()).doubleValue()*pi/180.0;
      } catch(NumberFormatException e) {	// Not a number: the vector stays as drawn
        return(true);
      }
      rc.setFphi(f, phi, 0, h==0 && k==0);
      mc.drawSF(h,k,f,phi);
	  rc.repaint();
      mc.repaint();
    }	
    else if(evt.target==drawsf) {	// Display SFs on coefficient map
    	mc.setdrawSF(drawsf.getState());
      	mc.repaint();
    }
	return(true);
  }

  /**
   * LostFocus to catch cursor movement out of text fields
   */
  public boolean lostFocus(Event evt, Object arg) {	
    // Forwards edits so leaving a field applies it without pressing Enter.
    if(evt.target==hbox || evt.target==kbox || evt.target==fbox || evt.target==phibox) 
      action(evt,arg);
	return(true);
  }
    
  public boolean mouseDown(Event evt, int x,int y) { // Catch new h and k
    if(evt.target==sc) {
      // A click on the pattern map selects h,k. setFphi then loads the stored SF for it.
      h = sc.mouseh;
      k = sc.mousek;
      hbox.setText(String.valueOf(sc.mouseh));
      kbox.setText(String.valueOf(sc.mousek));
      setFphi();
    }	
    return(true);
  }

  public boolean mouseUp(Event evt, int x,int y) {	
    if(evt.target==rc) {
      // Dragging on rc only previews the vector on the map. It is stored when Set SF is pressed.
      f=rc.f;
      phi=rc.phi;
      mc.drawSF(h,k,f,phi);
      mc.repaint();
    }	
    return(true);
  }

  public void setFphi() {
    f=sc.getF();
    phi=sc.getPhi();
    // The trailing spaces keep substring(0,3) from failing on short strings. Rounded to tenths,
    // only three characters are shown: 25.0 becomes "25.", and 1234.0 becomes "123".
    String s = String.valueOf(Math.round(f*fscl*10)/10.0)+"   ";
    fbox.setText(s.substring(0,3));
    // The phase is shown rounded to whole degrees.
    phibox.setText(String.valueOf(Math.round(phi*180.0/pi)));
    rc.setFphi(f, phi, 0, h==0 && k==0);
    mc.drawSF(h,k,f,phi);
    rc.repaint();
    mc.repaint();
    sc.repaint();
  }  
}
