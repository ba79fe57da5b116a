/*
 * Full-screen editor for one colour held as a six-digit uppercase hex string. Paint parses that
 * string for the swatch and draws each digit in its own cell, while keyPressed moves a cursor over
 * the digits and steps the selected digit. Key -6 stores the value and calls back() on the owning
 * ColorsForm, and key -7 restores the screen that was current when the editor opened.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

class ColorSelect extends Canvas{
    Display d;
    MIDlet  midlet;
    Lang lang;
    ColorsForm  back;
    Displayable old;
    String scolor;
    int comp[]=new int[6];
    int w,h,fh;
    int color;
    String text;
    int p=0; ////позиция
    Font f=Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    Font f2 = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    public void paint(Graphics g) {
	color = Integer.valueOf(scolor,16).intValue();
	g.setColor(0x000000);
	g.fillRect(0,0,w,h);
	
	g.setColor(color);
	g.fillRect(fh,2*fh,w-2*fh,h-6*fh); ////квадрат для выбора цвета
	
	g.setColor(0xFFFFFF);
	g.fillRect(0,0,w,fh);////верхний бордюр
	
	g.fillRect(0,h-fh,w,fh);////нижний бордюр
	
	g.setColor(0x000000);
	String ok=lang.get("Ок");
	String cancel=lang.get("Отмена");
        g.setFont(f2);
	g.drawString(text,(w-f2.stringWidth(text))/2,(fh-f2.getHeight())/2,0);
	g.drawString(ok,2,h-fh,0);
        g.setFont(f);
	g.drawString(cancel,w-f.stringWidth(cancel)-2,h-fh,0);
	
	g.setStrokeStyle(g.SOLID);
	g.setColor(0xAA0000);
	// Digit cells are fh wide and start 3*fh left of centre, so the six cells span 6*fh; red backs
	// digits 0-1, green 2-3, blue 4-5.
	g.fillRect( (w/2)-(3*fh),h-3*fh,2*fh,fh);
	g.setColor(0x00AA00);
	g.fillRect( (w/2)-(fh),h-3*fh,2*fh,fh);
	g.setColor(0x0000AA);
	g.fillRect( (w/2)+(fh),h-3*fh,2*fh,fh);
	
	g.setColor(0x000000);
	for(int i=1;i<6;i++){
	    g.drawLine((w/2)-(3*fh)+i*fh,h-3*fh,(w/2)-(3*fh)+i*fh,h-2*fh);
	}
	
	
	g.setColor(0xFFFFFF);
	for(int i=0;i<6;i++){
	    char c = scolor.charAt(i);
	    g.drawChar(c,(w/2)-(3*fh)+i*fh+(fh-f.charWidth(c))/2,h-3*fh,0);
	}
	g.setStrokeStyle(g.DOTTED);
	g.setColor(0xFFFFFF);
	g.drawRect(fh-3,2*fh-3,w-2*fh+5,h-6*fh+5);////выделяем редактируемый цвет
	
	g.drawRect( (w/2)-(3*fh)+(p*fh)-2,h-3*fh-2,fh+3,fh+3);
    }
      
    /**
     * Left-pads to six digits and uppercases, so 0xFF gives "0000FF".
     */
    String add0(String s){
	String s1=s;
	while(s1.length()<6)s1="0".concat(s1);
	return s1.toUpperCase();
    }
        
    public void keyPressed(int i){
	switch(i){
	    case Canvas.KEY_NUM4:
	    case -3:    p--;  break;
	    case Canvas.KEY_NUM6:
	    case -4:    p++;  break;
	}
	p=(p+6)%6;

	byte b[]=scolor.getBytes();
	int x=0;

	switch(i){
	    case -1:
	    case Canvas.KEY_NUM2:   x++;    break;

	    case -2:
	    case Canvas.KEY_NUM8:   x--;    break;
	    
	    case -6:    color = Integer.valueOf(scolor,16).intValue();
			back.back();
			break;
	    
	    case -7:    
			d.setCurrent(old);
			break;
        }

	// The selected digit is rewritten on every key, even when x stays 0. Adding 16 before the
	// modulo keeps the step wrapping, so F plus one gives 0, and 0 minus one gives 15, written as
	// F.
	x+=Character.digit((char)b[p],16);
	x+=16;
	x%=16;
	b[p]=Integer.toHexString(x).toUpperCase().getBytes()[0];
	scolor=new String(b);

	this.repaint();
    }
    
    ColorSelect(MIDlet midlet, int c, String t, ColorsForm cf){
	this.midlet=midlet;
	back=cf;
	scolor=add0(Integer.toHexString(c));
        text=t;
	this.lang=((TinyEncryptor)this.midlet).lang;
	this.setFullScreenMode(true);
	w=getWidth();
	h=getHeight();
	fh=f.getHeight();
	d = Display.getDisplay(this.midlet);
	// Saved before setCurrent so key -7 can return to the previous screen.
	old=d.getCurrent();
	d.setCurrent(this);
    }
}
