/*
 * Saves and loads named colour schemes in a record store. Each record holds the text form of the
 * colours, then "~~~", then the name. save asks for a name in a text box, and write replaces any
 * record with that name. load lists the stored names and lets the user load or delete one.
 * findRecord maps a displayed name back to a record id by decoding each record in turn. read
 * parses the colour part and passes it to colorsform.schemeback.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

class SchemeLoad
    implements CommandListener
{
    MIDlet midlet;
    ColorsForm colorsform;
    Lang lang;
    Display d;
    Command ok, cancel, load, delete;
    String name="";

    TextBox tb;
    List ls;

    /**
     * Every open call uses this store name with create set, so the first use makes an empty store.
     */
    static String NAME="schemes";

    SchemeLoad(MIDlet _midlet, ColorsForm _colorsform)
    {
        midlet=_midlet;
        colorsform=_colorsform;
        
        lang=((TinyEncryptor)midlet).lang;
        d=Display.getDisplay(midlet);
        ok=new Command(lang.get("Ок"), Command.OK, 1);
        cancel=new Command(lang.get("Отмена"), Command.EXIT, 1);
        load=new Command(lang.get("Загрузить"), Command.ITEM, 1);
        delete=new Command(lang.get("Удалить"), Command.ITEM, 1);
    }

    void save()
    {
        tb=new TextBox(
            lang.get("Введите имя"), "", 255, TextField.ANY);
        tb.addCommand(ok);
        tb.addCommand(cancel);
        tb.setCommandListener(this);
        d.setCurrent(tb);
    }

    void load()
    {
        ls=new List(lang.get("Схемы"), List.IMPLICIT);
        try
        {
            RecordStore rs=RecordStore.openRecordStore(NAME, true);
            RecordEnumeration re=rs.enumerateRecords(null, null, false);
            while(re.hasNextElement())
            {
                String s=new String(re.nextRecord());
                // Everything after the first ",~~~" is the name; read later keeps the part up to
                // and including that comma.
                s = s.substring(s.indexOf(",~~~")+4, s.length());
                try
                {
                // make_name stores the name as its UTF-8 bytes reread in the platform encoding, so
                // here the platform bytes of s are decoded as UTF-8. Two spaces are padded on
                // before decoding and two characters are cut off after. If decoding throws, the
                // raw text is listed instead.
                s=s+"  ";
                    s = new String(s.getBytes(), 0, s.length(), "UTF-8");
                    s=s.substring(0, s.length()-2);
                    }catch(Exception k){}
                ls.append(s, null);
            }
            rs.closeRecordStore();
        }
        catch(Exception e){}
        ls.setSelectCommand(load);
        // Delete appears only when there is something to delete, and the delete handler removes it
        // again once the list becomes empty.
        if(ls.size()!=0)
            ls.addCommand(delete);
        ls.addCommand(load);
        ls.addCommand(cancel);
        ls.setCommandListener(this);
        d.setCurrent(ls);
    }

    // ищет на входе название, на выходе id записи или -1
    int findRecord(RecordStore rs, String find) throws Exception
    {
        // Each stored name is decoded exactly as load does it, so a name taken from the list
        // matches its record. With duplicate names, the first record found in enumeration order is
        // returned.
        RecordEnumeration re = rs.enumerateRecords(null, null, false);
        while(re.hasNextElement())
        {
            int rid = re.nextRecordId();
            String s=new String(rs.getRecord(rid));
            s=s.substring(s.indexOf(",~~~")+4, s.length());
            try
            {
                s = s+"  ";
                s = new String(s.getBytes(), 0, s.length(), "UTF-8");
                s = s.substring(0, s.length()-2);
            }
            catch (Exception e) {}
            if(s.compareTo(find)==0)
                return rid;
        }
        return -1;
    }

    void read(RecordStore rs, int id) throws Exception
    {
        String s = new String(rs.getRecord(id));
        // This keeps the text up to and including the comma before "~~~", and that text is what
        // Color.fromString parses.
        s = s.substring(0, s.indexOf(",~~~")+1);
        Color cl = new Color();
        cl.fromString(s);
        colorsform.schemeback(cl);
    }

    public void commandAction(Command c, Displayable ds)
    {
        if(c==delete)
        {
            if(ls.size()==0) return;

            RecordStore rs;
            try
            {
                rs=RecordStore.openRecordStore(NAME, true);
                try
                {
                    // The record is found by its visible name. If none matches, the -1 makes
                    // deleteRecord throw, and the list entry stays.
                    int rec=findRecord(rs, ls.getString(ls.getSelectedIndex()));
                    rs.deleteRecord(rec);
                    ls.delete(ls.getSelectedIndex());
                }
                finally
                {
                    // The store is closed in finally, so it is closed even when the lookup or the
                    // deletion fails.
                    rs.closeRecordStore();
                }
            }
            catch (Exception e) {}
            if(ls.size()==0)
                ls.removeCommand(delete);
        }

        if(c==load)
        {
            if(ls.size()==0) return;
            RecordStore rs;
            try
            {
                int i;
                rs=RecordStore.openRecordStore(NAME, true);
                try
                {
                    i = findRecord(rs, ls.getString(ls.getSelectedIndex()));
                    // Loading leaves this list on screen and hands the parsed colours to
                    // colorsform.schemeback.
                    read(rs, i);
                }
                finally
                {
                    rs.closeRecordStore();
                }
            }
            catch (Exception e) {}
        }

        if(c==ok)
        {
            // An empty name is ignored and the text box stays on screen.
            if(tb.getString().length()==0) return;
            try
            {
                write();
                d.setCurrent(colorsform);
            }
            catch (Exception e)
            {
                // On a write failure, the alert shows the exception and then moves on to
                // colorsform.
                d.setCurrent(
                    new Alert(lang.get("Ошибка"),
                    e.toString(), null, null), colorsform);
            }
        }

        if(c==cancel)
            d.setCurrent(colorsform);
    }

    private void make_name()
    {
        name = tb.getString();
        try
        {
            // The typed name is turned into its UTF-8 bytes read back in the platform encoding,
            // which the decoding in load and findRecord reverses. On an encoding error the name
            // stays as typed.
            name=new String(name.getBytes("UTF-8"));
        }
        catch (Exception e) {}
    }

    private void write() throws Exception
    {
        make_name();
        RecordStore rs;
        rs=RecordStore.openRecordStore(NAME, true);

        // load, findRecord and read split each record at ",~~~", so they find the name only when
        // the colours' text ends with a comma.
        String s = ((TinyEncryptor)midlet).config.colors.toString()+
            "~~~"+name;
        try
        {
            // The lookup uses the typed text, which matches the decoded stored names, so saving
            // under an existing name replaces that record instead of adding a second one.
            int rid = findRecord(rs, tb.getString());
            if(rid!=-1)
                rs.deleteRecord(rid);
            rs.addRecord(s.getBytes(), 0, s.getBytes().length);
        }
        finally
        {
            rs.closeRecordStore();
        }
    }
}
