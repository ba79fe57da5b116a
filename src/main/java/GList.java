/*
 * Full-screen paged list with icons, per-item marks, a title bar, a two-label soft key bar and a
 * pop-up command menu. keyPressed moves the cursor (row idx on page scroll, max rows per page) or
 * the menu highlight ms, sends commands to the registered listener, then clamps the position and
 * repaints; paint draws from that state. updateMetrics must run before paint or key handling,
 * since max, fh and the layout offsets come from it and from the configured font. Names too wide
 * for a row scroll sideways: paint schedules a myTimerTask that raises ofs, and any key press
 * cancels it and resets ofs.
 */
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

public class GList extends Canvas
{
	/**
	 * One list row: its text, its icon and the mark toggled by the 0 key; paint reads the icon's
	 * width and height, so the icon must not be null.
	 */
	class GItem
	{
		String name;
		Image img;
		boolean selected = false;
		GItem(String _name, Image _img)
		{
			name = _name;
			img=_img;
		}
	}
	boolean showMenu=false;
	boolean subMenu=false;
	Font f=Font.getDefaultFont();
	String title="";
	MIDlet midlet;
	Color c;
	Lang lang;
	Vector items;
	/**
	 * Entry 0 is the left soft key command; entries 1 and up fill the right key or the pop-up
	 * menu.
	 */
	Vector commands=new Vector(10,5);
	Vector commands_save=new Vector(10,5);
	String subtitle="";
	/**
	 * idx is the cursor row within the visible page and scroll the page number, so the absolute
	 * item index is scroll*max+idx.
	 */
	int idx=0;
	int scroll=0;
	int max;
	int scrollmax;
	int idxmax;
	Command command=null;
	CommandListener l=null;
	Hashtable hash;
	/**
	 * Highlighted menu entry; it starts at 1 because entry 0 stays on the left soft key.
	 */
	int ms=1;
	int w;
	int h;
	int fh;
	int fh2;
	int ta;
	int imageHeight;
	int ay;
	int _div=0;
	Image right;
	Image left;
	/**
	 * Characters skipped from the start of the cursor row's name while it scrolls sideways; -5 is
	 * a pause that the next tick turns back into 0.
	 */
	int ofs;
	Timer timer=new Timer();
	boolean canSelect=true;
	boolean selectZero=true;
	/**
	 * Maps a key code to a Command; keyPressed fires a match before its normal handling.
	 */
	Hashtable hot=new Hashtable(10);
	static class myTimerTask extends TimerTask
	{
		private final GList list;

		myTimerTask( GList _list )
		{
			list = _list;
		}

		public void run()
		{
			// No scrolling while the menu is open or the canvas is hidden; since only paint
			// schedules the next task, this also ends the chain.
			if(list.showMenu) return;
			if(! list.isShown() ) return;
			list.ofs+=5;
			list.repaint();
		}
	}
	myTimerTask mtt;
	
	GList(String _title, int _imageHeight, MIDlet _midlet)
	{
		midlet=_midlet;
		c=((TinyEncryptor )midlet).config.colors;
		try {
			right=Image.createImage("/right.png");
		} catch (Exception e) { }
		// The left arrow is the right arrow mirrored.
		left=Image.createImage(right,0,0,right.getWidth(),right.getHeight(),
			Sprite.TRANS_MIRROR);
		imageHeight=_imageHeight;
		lang=((TinyEncryptor )midlet).lang;
		// Full screen is set before updateMetrics so that getHeight covers the whole screen.
		setFullScreenMode(true);
		title=_title;
		items=new Vector(10,5);
		updateMetrics();
		
	}
	
	public void setMenuIcons(Hashtable _h)
	{
		hash=_h;
	}
	
	public boolean isSelected(int num)
	{
		return((GItem )items.elementAt(num)).selected;
	}
	
	public int numSelected()
	{
		int n=0;
		for(int i=0;i<items.size();i++)
			if(((GItem )items.elementAt(i)).selected) n++;
		return n;
	}
	
	// sorts items 1..div-1 and div..end separately
	void sort(int div)
	{
		_div=div;
		if(((TinyEncryptor )midlet).config.sortid==0) return;
		// Index 0 stays in place, and with sortid 0 the order is left untouched.
		sort(1,div-1);
		sort(div,items.size()-1);
	}
	
	void sort(int from, int to)
	{
		// Each out-of-order adjacent pair is swapped and i restarts at from, so the loop ends only
		// after a pass with no swap. With sortid 2 and numeric six-character names, the three
		// two-character groups are compared in reverse order, so 311299 sorts as 991231; otherwise
		// plain String order applies.
		for(int i=from;i<to;i++)
		{
			GItem a=(GItem )items.elementAt(i);
			GItem b=(GItem )items.elementAt(i+1);
			int a_greater_b=b.name.compareTo(a.name);
			if( ((TinyEncryptor )midlet)
				.config.sortid==2 && a.name.length() >= 6 && b.name.length() >= 6 )
			{
				try
				{
					String aa=a.name.substring(4,6).concat(a.name.substring(2,4)).concat(a.name.substring(0,2));
					String bb=b.name.substring(4,6).concat(b.name.substring(2,4)).concat(b.name.substring(0,2));
					Integer.valueOf(aa);
					Integer.valueOf(bb);
					a_greater_b=bb.compareTo(aa);
				}
				catch(NumberFormatException e)
				{
				}
			}
			if(a_greater_b<0)
			{
				// Inserting b at i pushes a to i+1 and the old b to i+2, which is then removed, so
				// the pair is swapped.
				items.insertElementAt(b,i);
				items.removeElementAt(i+2);
				i=from-1;
			}
		}
	}
	
	public void selectString(String item)
	{
		int i=0;
		while(i<items.size()&&((GItem )items.elementAt(i)).name.compareTo(item)!=0) i++;
		if(i==items.size()) return;
		// Example: max 5 and a match at index 12 give page 2, row 2. Names must match exactly, and
		// no match leaves the position unchanged.
		scroll=i/max;
		idx=i-scroll*max;
		repaint();
	}
	
	public void addHotkey( int key, Command cmd )
	{
		hot.put(new Integer(key),cmd);
	}
	
	public void submenu(String _title, Command [] cmd)
	{
		// When this is called from a command chosen in the open menu, this toggle and the one
		// keyPressed runs after the command cancel out, leaving the menu shown with the new
		// entries.
		toggleMenu();
		subMenu=true;
		commands_save.removeAllElements();
		int i;
		for(i=0;i<commands.size();i++)
			commands_save.addElement(commands.elementAt(i));
		
		commands.removeAllElements();
		// The submenu keeps the left soft key command and lists cmd after it; toggleMenu restores
		// the saved list when the submenu closes.
		commands.addElement(commands_save.elementAt(0));
		for(i=0;i<cmd.length;i++) commands.addElement(cmd[i]);
		subtitle=_title;
		repaint();
	}
	
	public void delete(int elementNum)
	{
		items.removeElementAt(elementNum);
		// Key code 0 matches none of the switch cases, so the call cancels name scrolling, clamps
		// idx and scroll to the shorter list and repaints.
		this.keyPressed(0);
	}
	
	public void addCommand(Command c)
	{
		commands.addElement(c);
		repaint();
	}
	
	int getSelectedIndex()
	{
		return scroll*max+idx;
	}
	
	String getString(int elementNum)
	{
		GItem current=(GItem )items.elementAt(elementNum);
		return current.name;
	}
	
	Image getImage(int elementNum)
	{
		GItem current=(GItem )items.elementAt(elementNum);
		return current.img;
	}
	
	void set(int elementNum, String stringPart, Image imagePart)
	{
		items.setElementAt(new GItem(stringPart,imagePart),elementNum);
		repaint();
	}
	
	void insert(int elementNum, String stringPart, Image imagePart)
	{
		items.insertElementAt(new GItem(stringPart,imagePart),elementNum);
		repaint();
	}
	
	public void setCommandListener(CommandListener _l)
	{
		l=_l;
		super.setCommandListener(_l);
	}
	
	void deleteAll()
	{
		items=new Vector(10,5);
		idx=0;
		scroll=0;
	}
	
	void setSelectCommand(Command _command)
	{
		this.addCommand(_command);
		// Command fired by the centre key outside the menu; it is also added to the soft key
		// commands.
		command=_command;
	}
	
	public void updateMetrics()
	{
		String item=null;
		// The selected name is captured first so the cursor can be put back on it after max
		// changes.
		if(!items.isEmpty()) item=this.getString(this.getSelectedIndex());
		
		Config config=((TinyEncryptor )midlet).config;
		switch (config.fontid)
		{
			case 0: f=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL); break;
			case 1: f=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_MEDIUM); break;
			case 2: f=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_LARGE); break;
		}
		h=getHeight(); w=getWidth();
		// Row height is the font height plus 2, raised to fit the icons; h then loses two rows for
		// the title and soft key bars.
		fh=f.getHeight()+2;
		// if image height > font height then
		if(fh<imageHeight+2) fh=imageHeight+2;
		fh2=f.getHeight();
		h-=2*fh;
		ta=fh;
		max=h/fh;
		// ay centres the rows in the leftover space; for example, h 210 with 20-pixel rows gives
		// max 10 and ay 5.
		ay=(h-max*fh)/2;
		if(item!=null) this.selectString(item);
	}
	
	public void paint(Graphics g)
	{
		int ix=0;
		int iy=0;
		if(hash!=null)
		{
			Enumeration el=hash.elements();
			// Menu text is indented by the width of whichever icon the enumeration returns first,
			// so every icon is laid out with that one size.
			Image imm=(Image )el.nextElement();
			ix=imm.getWidth()+4;
			iy=(imm.getHeight()-fh)/2;
		}
		g.setColor(c.color[2]);
		g.fillRect(0,0,w,getHeight());
		g.setFont(f);
		// scrollmax is the last page index: 10 items with max 5 give 2, lowered to 1 because the
		// last page is full.
		scrollmax=items.size()/max;
		if(items.size()%max==0) scrollmax--;
		g.setColor(c.color[0]);
		g.fillRect(0,0,w,fh);
		g.setColor(c.color[1]);
		g.drawString(title,4,0,0);
		
		for(int i=0;i<max && scroll*max+i<=items.size()-1;i++)
		{
			GItem current=(GItem )items.elementAt(scroll*max+i);
			String cn=current.name;
			int cx=14+current.img.getWidth();
			int cy=ay+ta+i*fh+(fh-fh2)/2;
			if(current.selected)
			{
				g.setColor(c.color[12]);
				g.fillRect(0,ay+ta+i*fh,w-7,fh);
			}
			if(i==idx)
			{
				g.setColor(c.color[4]);
				g.fillRoundRect(0,ay+ta+i*fh,w-7,fh,fh/2,fh/2);
				g.setColor(current.selected?
					c.color[13]:c.color[5]);
				
				// A positive ofs drops that many leading characters and shows the left arrow in
				// their place.
				if(ofs>0)
				{
					cn=cn.substring(ofs,cn.length());
					g.drawImage(left,
						cx,-1+cy+(fh-right.getHeight())/2,0);
					cx+=right.getWidth();
				}
			}
			else g.setColor(current.selected?
				c.color[13]:c.color[3]);
			g.drawImage(current.img,10,ay+ta+i*fh+(fh-current.img.getHeight())/2,0);
			g.setClip(0,0,w-8-1-right.getWidth(),getHeight());
			int k=0;
			// Characters are drawn one by one until the next one would start in the column of the
			// right arrow.
			for(;k<cn.length()&&cx<w-8-1-right.getWidth();k++)
			{
				g.drawChar(cn.charAt(k),cx,cy,0);
				cx+=f.charWidth(cn.charAt(k));
			}
			g.setClip(0,0,w,getHeight());
			if(k<cn.length())
			{
				// if item not fully drawn
				// draw right arrow
				if(i==idx)
				{
					// For a truncated cursor row, a tick one second later adds 5 to ofs and
					// repaints, moving the name along.
					timer.schedule(
						mtt=new myTimerTask(this),
						1000);
				}
				g.drawImage(right,w-8-right.getWidth(),cy+(fh-right.getHeight())/2-1,0);
			}
			else
			{
				g.drawChar(cn.charAt(k-1),cx-f.charWidth(cn.charAt(k-1)),cy,0);
				// name fully drawn but time to assign next timer
				if(i==idx)
				{
					// With the whole name visible, ofs -5 plus the next tick gives 0, so after two
					// seconds the name restarts from its beginning.
					ofs=-5;
					timer.schedule(
						mtt=new myTimerTask(this),
						2000);
				}
			}
		}
		// Separator lines are drawn only when the vertical margin leaves room for them.
		if(ay>=3)
		{
			g.setColor(c.color[10]);
			g.setStrokeStyle(Graphics.DOTTED);
			// draw top line
			g.drawLine(0,fh+ay-2,w,fh+ay-2);
			// draw bottom line
			g.drawLine(0,fh-ay+1+h,w,fh-ay+1+h);
			g.setStrokeStyle(Graphics.SOLID);
		}
			
		// draw slider
		int k=h/(scrollmax==0?1:scrollmax+1);
		g.setColor(c.color[10]);
		g.fillRect(w-6,ta+0,6,h);
		g.setColor(c.color[11]);
		g.fillRect(w-5,ta+k*scroll+1,4,k-2);
		
		g.setFont(f);
		g.setColor(c.color[6]);
		g.fillRect(0,h+fh,w,fh);
		g.setColor(c.color[7]);
		g.drawLine(0,h+fh,w,h+fh);
		if(commands.isEmpty()) return;
		String s=((Command )commands.elementAt(0)).getLabel();
		g.drawString(s,2,h+fh+1,0);
		if(commands.size()==1) return;
		// With more than two commands, the right key shows a fixed localized label and opens the
		// menu instead of running a command.
		if(commands.size()>2) s=lang.get("Функции");
		else s=((Command )commands.elementAt(1)).getLabel();
		g.drawString(s,w-2-g.getFont().stringWidth(s),h+fh+1,0);
		// go on only if menu shown
		if(! showMenu) return;
		// This local max shadows the row count and holds the number of menu entries, which are
		// commands 1 to size-1.
		int max=commands.size()-1;
		int width=0;
		for(int i=1;i<=max;i++)
		{
			int sw=g.getFont().stringWidth(((Command )commands.elementAt(i)).getLabel());
			if(sw>width) width=sw;
		}
		if(g.getFont().stringWidth(subtitle)>width)
			width=g.getFont().stringWidth(subtitle);
		width+=8;
		width+=ix;
		g.setColor(c.color[6]);
		g.fillRect(w-width,-6+h-max*fh+fh,width,max*fh+4);
		g.setColor(c.color[7]);
		// A submenu frame is one row taller to hold its subtitle header.
		if(subMenu) max++;
		g.drawRect(w-width,-6+h-max*fh+fh,width-1,max*fh+4);
		if(subMenu)
		{
			max--;
			g.setColor(c.color[8]);
			g.fillRect(w-width+1,h-max*fh-5,width-2,fh);
			g.setColor(c.color[9]);
			g.drawString(subtitle,w-width+4,h-max*fh-4,0);
			
			g.drawLine(w-width+1,h-(max-1)*fh-6,w,h-(max-1)*fh-6);
		}
		for(int i=1;i<=max;i++)
		{
			if(ms==i)
			{
				g.setColor(c.color[8]);
				g.fillRect(w-width+1,h-(max-i)*fh-3,width-2,fh);
				g.setColor(c.color[9]);
			}
			else
			{
				g.setColor(c.color[7]);
			}
			s=((Command )commands.elementAt(i)).getLabel();
			g.drawString(s,4+w-width+ix,h-(max-i)*fh-1,
				0);
			if(hash != null)
			{
				// Icons are matched by exact label, so MenuIcons keys must equal the command
				// labels.
				Image im=(Image )hash.get(s);
				if(im!=null)
					g.drawImage(im,4+w-width,h-(max-i)*fh-iy-3,0);
			}
		}
	}
	
	public void append(String stringPart, Image imagePart)
	{
		items.addElement(new GItem(stringPart,imagePart));
		repaint();
	}
	
	private void toggleMenu()
	{
		// return to previous menu
		if(subMenu&&showMenu)
		{
			commands.removeAllElements();
			for(int i=0;i<commands_save.size();i++)
				commands.addElement(commands_save.elementAt(i));
			subMenu=false;
		}
		// The menu always opens or closes with the first entry highlighted.
		ms=1;
		showMenu=! showMenu;
	}
	
	public void keyPressed(int k)
	{
		// A hotkey command runs first, and the key is still handled normally below.
		if(l!=null && hot.size()>0 && hot.get(new Integer(k))!=null)
			l.commandAction((Command )hot.get(new Integer(k)),this);
		// any key press resets the scrolled name offset
		ofs=0;
		if(mtt!=null) mtt.cancel();
		// map number keys to the device navigation key codes
		switch(k)
		{
			case Canvas.KEY_NUM2: k=-1; break;
			case Canvas.KEY_NUM8: k=-2; break;
			case Canvas.KEY_NUM4: k=-3; break;
			case Canvas.KEY_NUM6: k=-4; break;
			case Canvas.KEY_NUM5: k=-5; break;
			default: break;
		}
		if(showMenu)
		{
			switch (k)
			{
				// Up and down wrap around through the checks after this switch.
				case -2: ms++; break;
				case -1: ms--; break;
				case -3: ms=1; break;
				case -4: ms=commands.size()-1; break;
				case -5:
					// The chosen command runs, then control falls through to close the menu, just
					// as the -7, -8 and -11 keys do.
					Command cm=(Command )commands.elementAt(ms);
					l.commandAction(cm,this);
				case -7:
				case -8:
				case -11:
					toggleMenu();
					break;
			}
			if(ms>commands.size()-1) ms=1;
			if(ms==0) ms=commands.size()-1;
		}
		else
		{
			Command cm;
			switch (k)
			{
				case -5:
					if(command!=null && l!=null)
						l.commandAction(command,this);
					break;
				// -6 runs the left command; -7 runs the second command, or opens the menu when
				// there are more than two.
				case -6:
					if(commands.size()==0) break;
					cm=(Command )commands.elementAt(0);
					l.commandAction(cm,this);
					break;
				case -7:
					if(commands.size()==1) break;
					if(commands.size()>2)
					{
						toggleMenu();
						break;
					}
					cm=(Command )commands.elementAt(1);
					l.commandAction(cm,this);
					break;
				// Left and right page through the list; up and down move within and across pages
				// through the clamping below.
				case -4: scroll++; break;
				case -3: scroll--; break;
				case -2: idx++; break;
				case -1: idx--; break;
				case Canvas.KEY_NUM0:
				{
					// When canSelect is false, marking is disabled and returning here skips the
					// clamp and the repaint.
					if(! canSelect) return;
					int nn=scroll*max+idx;
					GItem item=(GItem )items.elementAt(nn);
					item.selected=! item.selected;
					// Item 0 can never stay marked when selectZero is false.
					if(nn==0&&(! selectZero)) item.selected=false;
					items.setElementAt(item,nn);
					idx++;
					break;
				}
			}
		}
		
		// Example with max 5 and 12 items: down from page 0 row 4 gives idx 5, above max-1, so the
		// cursor moves to page 1 row 0; page 2 holds only 2 rows (idxmax), so down from row 1
		// stays at row 1. Past the last page, the cursor goes to that page's last item.
		if(scroll>scrollmax)
		{
			scroll=scrollmax;
			idx=max;
		}
		idxmax=items.size()-scroll*max;
		if(idx>idxmax-1) idx=idxmax-1;
		if(idx<0) { scroll--; idx=max-1;}
		if(idx>max-1) { scroll++; idx=0;}
		if(scroll<0) {scroll=0; idx=0;}
		repaint();
	}	
}
