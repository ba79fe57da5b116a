/*
 * Deletes one path per doSmth call and shows the current name in a single StringItem on form.
 */
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

public class FO_DeleteFiles extends FO {
	StringItem si;
	
	FO_DeleteFiles (MIDlet midlet) {
		super(midlet);
	}

	public void doSmth(String fname) throws Exception {
		if (si==null) {
			si=new StringItem("",fname);
			form.append(si);
		} else si.setText(fname);
		FileConnection fc=(FileConnection) Connector.open("file://"+fname);
		try {
			// Deleting a non-empty directory throws to the caller; the connection is closed either
			// way.
			fc.delete();
		} finally {
			fc.close();
		}
	}

	public String getTitle() {
		return lang.get("\u0423\u0434\u0430\u043b\u0435\u043d\u0438\u0435");
	}

	public String getError() {
		return lang.get("\u041d\u0435 \u043c\u043e\u0433\u0443 \u0443\u0434\u0430\u043b\u0438\u0442\u044c")+":\n";
	}
	
	public boolean dirsFirst() {return false;}
	
}
