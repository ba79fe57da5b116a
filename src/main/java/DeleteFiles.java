/*
 * Deletes one file-system path per doSmth call and shows the path being processed.
 */
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

public class DeleteFiles extends FileOperation
{
  StringItem si;

  DeleteFiles(MIDlet midlet)
  {
    super(midlet);
  }

  public void doSmth(String fn)throws Exception
  {
    // One StringItem is appended on the first call and reused afterwards; the connection closes
    // even if delete throws, and the exception still propagates.
    if(si==null) {
      si=new StringItem("", fn);
      form.append(si);
    } else
      si.setText(fn);
    FileConnection fc = (FileConnection)Connector.open ("file://"+fn);
    try {
      fc.delete();
    } finally {
      fc.close();
    }
  }

  public String getTitle(){ return lang.get("Удаление"); }

  public String getError(){ return lang.get("Не могу удалить")+":\n"; }
}
