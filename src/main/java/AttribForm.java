/*
 * Shows a properties screen for the file-browser list and lets the user change the hidden flag. If
 * entries are selected, it sums their sizes and offers a three-way hidden choice. Otherwise it
 * opens the focused entry, shows its name, size and hidden flag, and keeps that connection in fc.
 * On save, commandAction applies the choice through setHidden, then runs the back branch, which
 * closes fc and restores the screen saved in old.
 */
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

class AttribForm extends Form implements CommandListener
{
  Display d;
  Displayable old;
  MIDlet midlet;
  Lang lang;
  Command save;
  Command back;
  FileConnection fc;
  ChoiceGroup hid;
  StringItem si;
  ChoiceGroup cg;
  GList list;
  /**
   * Divides by 1024 at most three times while the quotient is nonzero, advancing the unit index;
   * e.g. 3000000 becomes 2929 and then 2, so it shows 2 with the third unit plus the exact byte
   * count in brackets.
   */
  String sizeString(long sz)
  {
    String sizes[] = {lang.get("байт"), lang.get("Кб"), lang.get("Мб"), lang.get("Гб")};
    int sz_i = 0;
    long sz0 = sz;
    for(int i = 0; i < 3 && ((sz / 1024l) != 0); i++, sz /= 1024l) sz_i++;
    String s = lang.get("Размер")+": ";
    s += String.valueOf(sz) + " " + sizes[sz_i] + "\n";
    if (sz_i > 0) s += "(" + String.valueOf(sz0) + " " + sizes[0] + ")\n";
    return s;
  }
  /**
   * Opens a separate connection per path and closes it in finally even when a query throws; errors
   * reach the caller.
   */
  long calcSize(String n) throws Exception
  {
    FileConnection f = (FileConnection)Connector.open("file://" + n);
    try
    {
      // A folder counts only with config.calcsize; passing true includes its subdirectories.
      if (f.isDirectory()) return ((TinyEncryptor)midlet).config.calcsize ? f.directorySize(true) : 0;
      else return f.fileSize();
    }
    finally
    {
      f.close();
    }
  }
  AttribForm(MIDlet midlet, GList list)
  {
    super("");
    this.list = list;
    // list.title serves as the directory prefix for every entry path.
    String file = list.title + list.getString(list.getSelectedIndex());
    this.midlet = midlet;
    d = Display.getDisplay(this.midlet);
    // Captured before setCurrent(this) below, so back can return to the previous screen.
    old = d.getCurrent();
    lang = ((TinyEncryptor)this.midlet).lang;
    setTitle(lang.get("Свойства"));
    save = new Command(lang.get("Сохранить"), Command.OK, 1);
    back = new Command(lang.get("Назад"), Command.EXIT, 1);
    hid = new ChoiceGroup("", ChoiceGroup.MULTIPLE);
    hid.append(lang.get("Скрытый"), null);
    // A nonempty selection takes precedence over the focused entry.
    if (this.list.numSelected() > 0)
    {
      append(new StringItem("(" + lang.get("Выделение") + ")", ""));
      long sz = 0;
      // The catch wraps the whole loop, so the first failing entry stops the sum and the partial
      // total is shown.
      try {
        for(int i = 0; i < this.list.items.size(); i++)
        {
          if (this.list.isSelected(i)) sz += calcSize(this.list.title + this.list.getString(i));
        }
      }
      catch (Exception e) {}
      append(sizeString(sz));
      append(cg = new ChoiceGroup(lang.get("Скрытый"), ChoiceGroup.EXCLUSIVE));
      // Order matters: commandAction treats index 0 as no change, 1 as set and 2 as clear.
      cg.append(lang.get("Не мен\u044fть"), null);
      cg.append(lang.get("Установить"), null);
      cg.append(lang.get("Снять"), null);
      addCommand(save);
    } else try
    {
      append(new StringItem(file, "")); append("\n");
      fc = (FileConnection)Connector.open("file://" + file);
      if (fc.isDirectory())
      {
        append(new StringItem("(" + lang.get("Папка") + ")\n", ""));
        if (((TinyEncryptor)midlet).config.calcsize) append(sizeString(fc.directorySize(true)));
      } else
      {
        append(sizeString(fc.fileSize()));
      }
      hid.setSelectedIndex(0, fc.isHidden());
      append(hid);
      // Save is added only if every query above succeeded; otherwise the form offers just back.
      addCommand(save);
    }
    catch (Exception e) { }
    addCommand(back);
    setCommandListener(this);

    d.setCurrent(this);
  }

  public void commandAction(Command c, Displayable s)
  {
    boolean fError = false;
    if (c == save)
    {
      if (list.numSelected() > 0)
      {
        try
        {
          for(int i = 0; i < list.items.size(); i++)
          {
            // With index 0 no file is opened at all.
            if (list.isSelected(i) && cg.getSelectedIndex() != 0)
            {
              FileConnection f = (FileConnection)Connector.open("file://"+list.title+list.getString(i));
              try
              {
                f.setHidden(cg.getSelectedIndex() == 1);
              }
              finally
              {
                f.close();
              }
            }
          }
        } catch (Exception e)
        {
          fError = true;
        }
      }
      else
      {
        try
        {
          fc.setHidden(hid.isSelected(0));
          commandAction(back, this);

        } catch (Exception e)
        {
          fError = true;
        }
      }
      if (fError)
      {
        commandAction(back, this);
        // The two-argument setCurrent shows the alert and returns to old after it is dismissed.
        Display.getDisplay(midlet).setCurrent(new Alert(lang.get("Ошибка"), lang.get("Не могу изменить"), null, null), old);
      } else commandAction(back, this);
    }
    if (c == back)
    {
      try
      {
        // fc stays null in selection mode or when opening failed.
        if (fc != null) fc.close();
      }
      catch (Exception e) { }
      d.setCurrent(old);
    }
  }
}
