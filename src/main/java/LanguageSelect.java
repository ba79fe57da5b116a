/*
 * First-run screen for choosing between two languages: it shows a header image with an option
 * image below it and a highlight bar on option s. The constructor prepares the images and makes
 * itself current. Up and down move s, and confirming writes the language, encoding, font and icon
 * settings to the config before handing control to browser.startApp2.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class LanguageSelect extends Canvas
{
	Display d;
	int w;
	int h;
	Image i1;
	Image i2;
	int ay;
	int s=0;
	Browser browser;

	LanguageSelect( Browser _browser)
	{
		browser=_browser;
		d=Display.getDisplay(browser.midlet);
		setFullScreenMode(true);
		this.w=getWidth();
		this.h=getHeight();
		try
		{
			i1=Image.createImage("/lang/lang1.png");
			i2=Image.createImage("/lang/lang2.png");
		}
		catch(Exception e) { browser.Die(e); }
		// ay centres both images and the 10-pixel gap between them.
		ay=(h-(i1.getHeight()+i2.getHeight()+10))/2;
		int [] b=new int [i2.getWidth()*i2.getHeight()];
		i2.getRGB(b,0,i2.getWidth(),0,0,i2.getWidth(),i2.getHeight());
		// Only fully opaque pure black pixels become transparent, which lets the highlight bar
		// show through i2.
		for (int i=0;i<b.length;i++)
			if(b[i]==0xff000000) b[i]=0;
		i2=Image.createRGBImage(b,i2.getWidth(),i2.getHeight(),true);
		d.setCurrent(this);
	}
	
	public void paint(Graphics g)
	{
		g.setColor(0);
		g.fillRect(0,0,w,h);
		g.drawImage(i1,(w-i1.getWidth())/2,ay,0);
		g.setColor(0x000088);
		// The bar is 38 pixels tall, moves down 38 pixels per option and extends 3 pixels beyond
		// i2 on each side.
		g.fillRoundRect((w-i2.getWidth())/2-3,s*38+ay+i1.getHeight()+10-3,i2.getWidth()+6,38,4,4);
		g.drawImage(i2,(w-i2.getWidth())/2,ay+i1.getHeight()+10,0);
	}
	
	public void keyPressed(int k)
	{
		switch(k)
		{
			case KEY_NUM2: k=-1; break;
			case KEY_NUM8: k=-2; break;
			case KEY_NUM5:
			case -7:
			case -6: k=-5; break;
			default: break;
		}
		switch (k)
		{
			case -2: s=1; repaint(); break;
			case -1: s=0; repaint(); break;
			case -5:
				((TinyEncryptor )browser.midlet).config.langid=s;
				((TinyEncryptor )browser.midlet).config.encid=(s==0?0:1);
				int ff=1; int ff2 = 0;
				// Screens at most 132 pixels wide, such as 128, get font 0 (small in
				// GList.updateMetrics) and icon set 1; wider ones, such as 176, get font 1 and
				// icon set 0.
				if(w <= 132) { ff = 0; ff2 = 1; }
				((TinyEncryptor )browser.midlet).config.fontid=ff;
				((TinyEncryptor )browser.midlet).config.iconsid=ff2;
				try { browser.startApp2(); } catch(Exception e) { browser.Die(e); }
				break;
			default: break;
		}
	}
}
