/*
 * Copies, or with cut moves, one entry per doSmth call from under from.title to the same relative
 * path under to.title. Missing destination directories are created, and files are streamed with a
 * percentage shown on form. With cut, copied files are deleted at once, and doAfter later deletes
 * the source path, recording any failure in errors.
 */
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

public class FO_CopyFiles extends FO {
	StringItem si;
	StringItem c;
	GList from;
	GList to;
	boolean cut;
	ChoiceGroup cg;
	Display d;
	
	Config config;
	
	FO_CopyFiles(GList _from, GList _to, MIDlet midlet, boolean _cut) {
		super(midlet);
		config= ((TinyEncryptor)midlet).config;
		
		d=Display.getDisplay(midlet);
		
		from=_from;
		to=_to;
		cut=_cut;
	}

	public void doSmth(String fname) throws Exception {
		if (si==null) {
			si=new StringItem("",fname);
			form.append(si);
		} else si.setText(fname);

		// For example, from.title "/a/", to.title "/b/" and fname "/a/x/y.txt" give "/b/x/y.txt";
		// fname must start with from.title.
		String destname=to.title+fname.substring(from.title.length(),fname.length()); 

		FileConnection fc=(FileConnection) Connector.open("file://"+fname);
		FileConnection fc2=(FileConnection) Connector.open("file://"+destname);
		
		try {
			if (fc.isDirectory()) {
				if (!fc2.exists()) fc2.mkdir();
			} else {
				// Without config.replace, an existing file stays in place, so create throws and
				// this entry fails.
				if (fc2.exists()&&config.replace) fc2.delete();
				fc2.create();
				doCopy(fc.fileSize(),fc.openInputStream(),fc2.openOutputStream());
				if (cut) fc.delete();
			}
		} finally {
			fc.close();
			fc2.close();
		}
	}
	
	private void doCopy(long sz, InputStream in, OutputStream out) throws Exception {
		if (c==null) {
			c=new StringItem("\n"+lang.get("\u0417\u0430\u0432\u0435\u0440\u0448\u0435\u043d\u043e")+"\n","");
			form.append(c);
		}
		int rr;
		byte[] buf = new byte[3*65535]; 
		long k=0;
		try {
			while ((rr=in.read(buf))!=-1) {
				k+=rr;
				// Uses long arithmetic; for example, 98303 of 196606 bytes shows 49%.
				c.setText(String.valueOf(k*100/sz)+"%");
				out.write(buf,0,rr);
			}
		} finally {
			out.close();
			in.close();
		}
	}

	public String getTitle() {
		if (cut) return lang.get("\u041f\u0435\u0440\u0435\u043c\u0435\u0449\u0435\u043d\u0438\u0435");
		return lang.get("\u041a\u043e\u043f\u0438\u0440\u043e\u0432\u0430\u043d\u0438\u0435");
	}

	public String getError() {
		return lang.get("\u041e\u0448\u0438\u0431\u043a\u0430 \u043a\u043e\u043f\u0438\u0440\u043e\u0432\u0430\u043d\u0438\u044f")+":\n";
	}
	
	public boolean dirsFirst() {return true;}
	
	/**
	 * A directory can be deleted only once it is empty; a failure is added to errors instead of
	 * being thrown.
	 */
	public void doAfter(String fname, Vector errors) {
		if (!cut) return;
		FileConnection fc2;
		try {
			fc2=(FileConnection) Connector.open("file://"+fname);
			try {
				fc2.delete();
			} finally {
				fc2.close();
			}
		} catch (Exception e) {
			errors.addElement(lang.get("\u041d\u0435 \u043c\u043e\u0433\u0443 \u0443\u0434\u0430\u043b\u0438\u0442\u044c")+": "+fname);
		}
	}
}
