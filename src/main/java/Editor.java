/*
 * Decrypts a Blowfish-CBC encrypted file into text, shows it in an ECanvas for editing, and
 * encrypts the edited text back over the same file. The constructor records the screen that was
 * showing, so the yes command can return to it. start must run before commandAction does more than
 * switch screens, because start creates the canvas e. One padded cipher is shared: start
 * initialises it for decryption, and each save re-initialises it for encryption with the same key.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.BlowfishEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.modes.PaddedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

public class Editor implements CommandListener {
	Displayable ds;
	Command yes;
	Command no;
	
	MIDlet midlet;
	Lang lang;	
	/**
	 * Charset name taken from config.encid: Cp1251 when it is 0, UTF-8 for any other value.
	 */
	String enc;
	Config config;
	ECanvas e=null;
	
	String key;
	String path;
	String file;
	
	/**
	 * Must be re-initialised before each use, because it switches between decryption in start and
	 * encryption in save.
	 */
	PaddedBlockCipher cipher = new PaddedBlockCipher(
			 new CBCBlockCipher(new BlowfishEngine()));
			
	Editor(MIDlet _midlet, String _key, String _path, String _file) {
		midlet = _midlet;
		lang= ((TinyEncryptor)midlet).lang;
		config= ((TinyEncryptor)midlet).config; 
		if (config.encid==0) enc="Cp1251";
		else enc="UTF-8";
    
    yes= new Command(lang.get("\u0414\u0430"),Command.OK,1);
    no= new Command(lang.get("\u041d\u0435\u0442"),Command.EXIT,2);
    
    key=_key;path=_path;file=_file;
    
    // The screen shown before the editor, restored by the yes command.
    ds=Display.getDisplay(midlet).getCurrent();
    
	}
	
	public void start() throws Exception {
		String s;
		cipher.init(false, new KeyParameter(key.getBytes()));
		
		FileConnection fc = (FileConnection)Connector.open(path+file);
	  // fileSize is a long and is converted to int through its decimal string, so a size above
	  // Integer.MAX_VALUE throws NumberFormatException here.
	  int size=Integer.parseInt(new Long(fc.fileSize()).toString());
	  
	  // A size-0 file skips reading and decryption and opens the editor with empty text.
	  if (size>0) {
		  InputStream is=fc.openInputStream();
		  byte buf[] = new byte[size];
	  	try {
	  		// readFully fills buf completely or throws EOFException; the finally closes the stream
	  		// and the connection either way.
	  		new DataInputStream(is).readFully(buf);
	  	} finally {
	  		is.close();
	  		fc.close();
	  	}
	  
	  	// getOutputSize is only an upper bound, and doFinal strips the padding; for example, 16
	  	// cipher bytes with 3 padding bytes end with len 13.
	  	byte[] out = new byte[cipher.getOutputSize(buf.length)];

	  	int len = cipher.processBytes(buf, 0, buf.length, out, 0);
	  	len += cipher.doFinal(out, len);

	  	s = new String(out,0,len);
	  	
	  	// With encid 1, two extra characters are appended, s.length() bytes are decoded as enc,
	  	// and the last two characters are then dropped if at least two remain.
	  	if (config.encid==1) {
	  		s=s.concat("!!");
	  		s=new String(s.getBytes(),0,s.length(),enc);
	  		if (s.length()>=2)
	  			s=s.substring(0,s.length()-2);
	  	} else s=new String(s.getBytes(),0,s.length(),enc);
	  		
	  } else {
	  	s="";
	  	fc.close();
	  }
	  
	  // The canvas gets this editor and the text; commandAction later reads its cm_back and
	  // cm_save commands, its title and its text.
	  e=new ECanvas(midlet,this,file,s);	  
	  Display.getDisplay(midlet).setCurrent(e);	
	}
	
	public void commandAction(Command cm, Displayable displayable) {
		// yes restores the earlier screen and no returns to the canvas; until start has created e,
		// nothing more is handled.
		if (cm==yes) {Display.getDisplay(midlet).setCurrent(ds);}
		if (cm==no) {Display.getDisplay(midlet).setCurrent(e);}
		if (e==null) return;
		
		if (cm==e.cm_back) {
			// A title without a trailing asterisk leaves at once through the yes path.
			if (!e.title.endsWith("*")) {
				commandAction(yes,e);
				return;
			}
			// Otherwise a yes/no form asks for confirmation, and its answer comes back into this
			// method.
			Form f=new Form(lang.get("\u041d\u0430\u0437\u0430\u0434"));
			f.append(lang.get("\u0422\u0435\u043a\u0441\u0442 \u0431\u044b\u043b \u0438\u0437\u043c\u0435\u043d\u0435\u043d.\n\u0412\u044b\u0439\u0442\u0438 \u043d\u0435 \u0441\u043e\u0445\u0440\u0430\u043d\u044f\u044f?"));
			f.addCommand(yes); f.addCommand(no);
			f.setCommandListener(this);
			Display.getDisplay(midlet).setCurrent(f);
		}
		if (cm==e.cm_save) {
			byte[] in,buf;
			int len,len2;
			try {
				// UnsupportedEncodingException from this encoding is caught below and shown as an
				// alert.
				in=e.getText().getBytes(enc);
				cipher.init(true, new KeyParameter(key.getBytes()));
		    buf = new byte[cipher.getOutputSize(in.length)];
		    len = cipher.processBytes(in, 0, in.length, buf, 0);
		    // For example, 13 plain bytes are padded to 16 bytes of output, so len+len2 is 16.
		    len2 = cipher.doFinal(buf, len);
		    
				FileConnection fc = (FileConnection)Connector.open(path+file);
				OutputStream os=fc.openOutputStream();
				try {
					os.write(buf,0,len+len2);
					os.close();
					// openOutputStream writes from offset 0, so truncating cuts off old bytes when
					// the new ciphertext is shorter than the file.
					fc.truncate(len+len2);
				} finally {
					os.close();
					fc.close();
				}
	
				// The asterisk is removed only after a successful write; on a caught failure an
				// alert is shown and the title keeps it.
				if (e.title.endsWith("*")) e.title=e.title.substring(0,e.title.length()-1);
				e.repaint();
			} catch (InvalidCipherTextException ex) {
				Display.getDisplay(midlet).setCurrent(new Alert(lang.get("\u041e\u0448\u0438\u0431\u043a\u0430"),lang.get("\u041d\u0435 \u043c\u043e\u0433\u0443 \u0437\u0430\u0448\u0438\u0444\u0440\u043e\u0432\u0430\u0442\u044c \u0437\u0430\u043f\u0438\u0441\u044c"),null,AlertType.ERROR));
			} catch (UnsupportedEncodingException ex) {
				Display.getDisplay(midlet).setCurrent(new Alert(lang.get("\u041e\u0448\u0438\u0431\u043a\u0430"),lang.get("\u041e\u0448\u0438\u0431\u043a\u0430 \u043a\u043e\u0434\u0438\u0440\u043e\u0432\u043a\u0438 \u0442\u0435\u043a\u0441\u0442\u0430"),null,AlertType.ERROR));
			} catch (IOException ex) {
				Display.getDisplay(midlet).setCurrent(new Alert(lang.get("\u041e\u0448\u0438\u0431\u043a\u0430"),lang.get("\u041e\u0448\u0438\u0431\u043a\u0430 \u0432\u0432\u043e\u0434\u0430/\u0432\u044b\u0432\u043e\u0434\u0430"),null,AlertType.ERROR));
			}
		}
		
	}
	
	
}
