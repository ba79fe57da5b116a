/*
 * Asks for confirmation before deleting either the focused list entry or every marked entry. On OK
 * it starts a FileOps run with an FO_DeleteFiles job; Cancel returns to the list.
 */
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

public class DeleteForm extends Form implements CommandListener
{
    MIDlet midlet;
    GList list;
    Lang lang;
    Display d;
    Command ok,back;
    Browser browser;
    Image warn;

    DeleteForm(MIDlet midlet, Browser browser, GList list){
	super("");
	this.browser = browser;
	this.midlet=midlet;
	this.list=list;
	lang=((TinyEncryptor)this.midlet).lang;
	setTitle(lang.get("Удалить")+"?");

	try{
	    warn = Image.createImage("/warn.png");
	}catch(Exception e){
	}

	// With nothing marked, the header is the full path, the list title plus the entry text, with a
	// warning image and a folder label for a directory. A failure while probing the path is
	// caught, so the commands are still added.
	if(this.list.numSelected()==0){
	    String s = this.list.title+this.list.getString(this.list.getSelectedIndex());
	    FileConnection fileConnection;
	    try{
		fileConnection = (FileConnection) Connector.open ("file://"+s);
		if(fileConnection.isDirectory()){
		    append(new StringItem(s+"\n",""));
		    append(new ImageItem("",warn,Item.LAYOUT_CENTER,""));
		    append("\n");
		    StringItem x = new StringItem("("+lang.get("Папка")+")\n","");
		    x.setLayout(Item.LAYOUT_CENTER);
		    append(x);
		}else{
		    append(s.concat("\n"));
		}
		fileConnection.close();
	    }catch(Exception e){
	    }
	}else{
	    // Marked entries are listed by their entry text only, without the list title, followed by
	    // the warning image and the selection label.
	    for(int i=0;i<list.items.size();i++){
		if(list.isSelected(i))append(list.getString(i)+"\n");
	    }
	    append(new ImageItem("",warn,Item.LAYOUT_CENTER,""));
	    append("\n");
	    StringItem x = new StringItem("("+lang.get("Выделение")+")\n","");
	    x.setLayout(Item.LAYOUT_CENTER);
	    append(x);
	}

	ok      = new Command(lang.get("Удалить"),          Command.OK,         1);
	back    = new Command(lang.get("Отмена"),           Command.EXIT,       1);
	addCommand(ok);
	addCommand(back);
	this.setCommandListener(this);
	d = Display.getDisplay(this.midlet);
	// The form makes itself current at the end of construction, so creating it is enough to show
	// it.
	d.setCurrent(this);
    }

    public void commandAction  (Command c, Displayable s){
	if(c==ok)new FileOps(browser, list,  new FO_DeleteFiles(midlet));
	if(c==back)d.setCurrent(list);
    }
}
