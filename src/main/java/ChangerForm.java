/*
 * Builds a confirmation screen for re-keying either the focused list entry or the current
 * multi-selection, then collects the old key and the new key twice in password fields. The
 * constructor shows the form at once. On the OK command the entries are checked in a fixed order,
 * and only when every check passes is a FileOps run started with an FO_ChangeKeys job carrying
 * both keys. Cancel returns to the list.
 */
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class ChangerForm extends Form implements CommandListener{
    MIDlet midlet;
    GList list;
    Lang lang;
    Display d;
    Command ok,back;
    Browser browser;
    Image warn;
    String oldkey=""; 
    String newkey="";
    
    TextField tf1,tf2,tf3;
    
    ChangerForm(MIDlet midlet, Browser browser, GList list){
	super("");
	this.browser = browser;
	this.midlet=midlet;
	this.list=list;
	// Assumes the MIDlet is a TinyEncryptor; any other MIDlet type fails this cast.
	lang=((TinyEncryptor)this.midlet).lang;
	setTitle(lang.get("Замена ключа"));
	
	try{
	    warn = Image.createImage("/warn.png");
	}catch(Exception e){
	}
	
	// With nothing marked, the header names the focused entry as the list title followed by the
	// entry text. A directory also gets a warning image and a folder label, a plain file only its
	// path. An exception while probing the path is caught, so the key fields are still added.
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
	    append(new ImageItem("",warn,Item.LAYOUT_CENTER,""));
	    append("\n");
	    StringItem x = new StringItem("("+lang.get("Выделение")+")\n","");
	    x.setLayout(Item.LAYOUT_CENTER);
	    append(x);
	}
	
	ok = new Command(lang.get("Изменить"),          Command.OK,     1);
	back= new Command(lang.get("Отмена"),         Command.EXIT,   1);
	
	tf1=new TextField(lang.get("Старый ключ"), "", 255, TextField.PASSWORD);
	tf2=new TextField(lang.get("Новый ключ"), "", 255, TextField.PASSWORD);
	tf3=new TextField(lang.get("Повтор ключа"), "", 255, TextField.PASSWORD);
	    
	append(tf1);
	append(tf2);
	append(tf3);
	addCommand(ok);
	addCommand(back);
	this.setCommandListener(this);
	d = Display.getDisplay(this.midlet);
	d.setCurrent(this);
    }
        
    public void commandAction  (Command c, Displayable s){
	if(c==ok){
	    // Checks run in this order: new and repeat must match, neither old nor new may be empty,
	    // new must differ from old, and new must have at least 8 characters unless
	    // config.smallpass is set. Mismatch and length failures clear both new-key fields but keep
	    // the old key. Example: new "abc" typed twice with smallpass off passes the first three
	    // checks and stops at the length check.
	    if(tf2.getString().compareTo(tf3.getString())!=0){
		Alert alert = new Alert(
			lang.get("Ошибка"),
			lang.get("Ключи не совпадают"),
			null,
			null);
		Display.getDisplay(midlet).setCurrent(alert); 
		tf2.setString("");
		tf3.setString("");
		return;
	    }
	    
	    newkey=tf2.getString();
	    oldkey=tf1.getString();

	    if( (oldkey.length()==0)||(newkey.length()==0)){
		Alert alert = new Alert(
			lang.get("Ошибка"),
			lang.get("Заполните все поля"),
			null,
			null);
		Display.getDisplay(midlet).setCurrent(alert); 
		return;
	    }
	    
	    if(newkey.compareTo(oldkey)==0){
		Alert alert = new Alert(
			lang.get("Ошибка"),
			lang.get("Новый и старый ключи идентичны"),
			null,
			null);
		Display.getDisplay(midlet).setCurrent(alert); 
		return;
	    }
	    
	    if((newkey.length()<8)&&(!((TinyEncryptor)midlet).config.smallpass)){
		Alert alert = new Alert(
			lang.get("Ошибка"),
			lang.get("Минимальная длина ключа - 8 символов"),
			null,
			null);
		Display.getDisplay(midlet).setCurrent(alert); 
		tf2.setString("");
		tf3.setString("");
		return;
	    }
	    new FileOps(browser, list, new FO_ChangeKeys(midlet,oldkey,newkey));
	}
	if(c==back)d.setCurrent(list);
    }
}
