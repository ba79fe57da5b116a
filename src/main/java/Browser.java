/*
 * A J2ME file manager for a tiny encryptor: it shows the storage roots, browses folders, and opens
 * rows by type. A ".cryt" file opens in a text editor, a ".cry" file goes to CryComm with true,
 * and any other file goes with false. startApp sets up language and program-password gating before
 * startApp2, which builds every command, the icons, the root list and the first listing. After
 * that, commandAction handles all commands. Shared state includes config.path (the current folder,
 * ending in "/"), ls (the live listing, replaced by every scanDir), copylist with cut (the
 * clipboard), pwd.key, and the TextBox f, which both the new-text and rename flows reuse.
 */
import java.io.IOException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemListener;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

import org.bouncycastle.crypto.InvalidCipherTextException;

public class Browser extends AppHolder
        implements CommandListener, FileSystemListener {

    /**
     * Order matters: rows are classified later by comparing their Image object against icons[0]
     * (root-level ".."), icons[1] (folder), icons[3] (".cry") and icons[4] (".cryt").
     */
    String[] icon_names = {"disk.png", // 0
        "folder.png", // 1
        "file.png", // 2
        "closed.png", // 3
        "text.png" // 4
    };
    Image[] icons = new Image[icon_names.length];

    Pwd pwd;
    Lang lang;
    GList ls;
    /**
     * Clipboard: the GList object that was current when copy or cut was chosen, kept with its
     * marked and selected rows; null when empty.
     */
    GList copylist;
    GList roots;
    /**
     * Single text box shared by the new-text and rename dialogs; new_ok, rename_ok and adddate
     * read or change whichever one was shown last.
     */
    TextBox f = null;
    Hashtable menuicons;
    Command file;
    Command buffer;
    Command pservice;
    Command go;
    Config config;
    Command[] filemenu = new Command[6];
    Command[] buffermenu = new Command[3];
    Command[] service = new Command[5];
    Command goroot;
    Command back;
    Command pass;
    Command min;
    Command exit;
    Command new_ok;
    Command adddate;
    Command rename_ok;
    Command cancel;
    Command del_yes;
    boolean cut = false;

    /**
     * Shows the exception text full-screen, then spins in an empty loop, so callers never continue
     * after Die.
     */
    void Die(Exception e) {
        Display.getDisplay(midlet).setCurrent(
                new TextBox("EXCEPTION", e.toString(), 255, 0));
        for ( ; ; );
    }

    /**
     * Rebuilds ls from scratch for config.path, so any earlier GList reference (prev in reScan,
     * copylist) keeps its own rows and selection.
     */
    void scanDir() {
        try {
            FileConnection fc =
                    (FileConnection) Connector.open("file://" + config.path);

            Enumeration l;
            try {
                // The enumeration is read after close, so every name must be fetched by list()
                // itself; hidden entries appear only when config.showhidden is set.
                l = fc.list("*", config.showhidden);
            } finally {
                fc.close();
            }
            ls = new GList(config.path, icons[0].getHeight(), midlet);
            ls.addHotkey(-8, back);
            ls.addHotkey(Canvas.KEY_NUM7, back);
            ls.addHotkey(Canvas.KEY_NUM1, pass);
            ls.addHotkey(Canvas.KEY_NUM9, file);
            ls.addHotkey(Canvas.KEY_NUM3, buffer);
            ls.addHotkey(Canvas.KEY_STAR, min);
            ls.selectZero = false;
            // A path of length 4 is a bare root such as "/E:/" (slash, two-character root name,
            // slash), so ".." there gets the disk icon, and goBack then returns to the root list.
            ls.append("..", config.path.length() == 4 ? icons[0] : icons[1]);
            // Folders are inserted at position folders++ and files appended, which keeps ".." at
            // row 0, then all folders, then all files; sort receives the index where files begin.
            int folders = 1;
            while (l.hasMoreElements()) {
                String el = (String) l.nextElement();
                if (el.endsWith("/")) {
                    ls.insert(folders++, el, icons[1]);
                } else if (el.toLowerCase().endsWith(".cry")) {
                    ls.append(el, icons[3]);
                } else if (el.toLowerCase().endsWith(".cryt")) {
                    ls.append(el, icons[4]);
                } else {
                    ls.append(el, icons[2]);
                }
            }
            ls.setSelectCommand(go);
            ls.setMenuIcons(menuicons);
            ls.addCommand(file);
            ls.addCommand(buffer);
            ls.addCommand(pservice);
            ls.addCommand(goroot);
            ls.addCommand(pass);
            ls.addCommand(min);
            ls.addCommand(exit);
            ls.setCommandListener(this);
            ls.sort(folders);
            Display.getDisplay(midlet).setCurrent(ls);
        } catch (IOException e) {
            Display.getDisplay(midlet).setCurrent(roots);
            Display.getDisplay(midlet).setCurrent(new Alert(lang.get("Ошибка"),lang.get("Путь недоступен"),null,null));
        } catch (Exception e) {
            Die(e);
        }
    }

    void listRoots() {
        Enumeration rt = FileSystemRegistry.listRoots();
        while (rt.hasMoreElements()) {
            roots.append((String) rt.nextElement(), icons[0]);
        }
    }

    /**
     * Re-entry path that restores a previous key and selected row. The key is assigned after
     * startApp2 because startApp2 creates a fresh Pwd.
     */
    public void startApp(String key, String selected) {
        ((TinyEncryptor) midlet).config = new Config(midlet);
        config = ((TinyEncryptor) midlet).config;
        try {
            startApp2();
        } catch (Exception e) {
            Die(e);
        }
        pwd.key = key;
        if (ls != null && selected != null) {
            ls.selectString(selected);
        }
    }

    public void startApp() {
        try {
            ((TinyEncryptor) midlet).config = new Config(midlet);
            config = ((TinyEncryptor) midlet).config;
            // A langid of -1 means no language was chosen yet. LanguageSelect is shown first, and
            // a non-empty enterpass routes through ProgramPass before startApp2 runs.
            if (config.langid == -1) {
                new LanguageSelect(this);
            } else {
                ((TinyEncryptor) midlet).lang = new Lang(midlet);
                if (config.enterpass.length() == 0) {
                    startApp2();
                } else {
                    new ProgramPass(midlet,this);
                }
            }
        } catch (Exception e) {
            Die(e);
        }
    }

    public void startApp2() throws Exception {
        ((TinyEncryptor) midlet).lang = new Lang(midlet);
        lang = ((TinyEncryptor) midlet).lang;
        // The iconsid chooses the resource folder that every icon and menu icon below is loaded
        // from: 0 picks the medium set, any other value the small set.
        if (config.iconsid == 0) {
            ((TinyEncryptor) midlet).pre = "/medium/";
        } else {
            ((TinyEncryptor) midlet).pre = "/small/";
        }
        file = new Command(lang.get("Файл").concat("..."), Command.ITEM, 1);
        pservice = new Command(lang.get("Сервис").concat("..."),Command.ITEM, 1);
        go = new Command(lang.get("Открыть"), Command.ITEM, 1);
        goroot = new Command(lang.get("В корень"), Command.ITEM, 2);
        back = new Command(lang.get("Назад"), Command.ITEM, 3);
        pass = new Command(lang.get("Ключ"), Command.ITEM, 4);
        min = new Command(lang.get("Свернуть"), Command.ITEM, 5);
        exit = new Command(lang.get("Выход"), Command.EXIT, 6);
        new_ok = new Command(lang.get("Создать"), Command.OK, 1);
        adddate = new Command(lang.get("Вставить дату"),Command.ITEM, 1);
        rename_ok = new Command(lang.get("Ок"), Command.OK, 1);
        cancel = new Command(lang.get("Отмена"), Command.EXIT, 2);

        filemenu [0]= new Command(lang.get("Создать папку"),Command.ITEM,2);
        filemenu [1]= new Command(lang.get("Новый текст"),Command.ITEM,2);
        filemenu [2]= new Command(lang.get("Изменить ключ"),Command.ITEM,2);
        filemenu [3]= new Command(lang.get("Свойства"),Command.ITEM,2);
        filemenu [4]= new Command(lang.get("Изменить имя"),Command.ITEM,2);
        filemenu [5]= new Command(lang.get("Удалить"),Command.ITEM,2);
        buffer = new Command(lang.get("Буфер обмена")+"...", Command.ITEM, 2);
        buffermenu[0]= new Command(lang.get("Копировать"),Command.ITEM,2);
        buffermenu[1]= new Command(lang.get("Вырезать"),Command.ITEM,2);
        buffermenu[2]= new Command(lang.get("Вставить"),Command.ITEM,2);
        service[0]= new Command(lang.get("Настройки"),Command.ITEM,2);
        service[1]= new Command(lang.get("Цвета"),Command.ITEM,2);
        service[2]= new Command(lang.get("О программе"),Command.ITEM,2);
        service[3]= new Command(lang.get("Обновление"),Command.ITEM,2);
        service[4]= new Command(lang.get("Написать отзыв"),Command.ITEM,2);
        pwd = new Pwd(midlet);
        try {
            for (int i = 0; i < icon_names.length; i++) {
                icons[i] = Image.createImage(
                        ((TinyEncryptor) midlet).pre.concat(icon_names[i]));
            }
            menuicons = new MenuIcons(midlet);
        } catch (Exception e) {
            Die(e);
        }
        // Roots are displayed with the disk icon's height, so icons must be loaded before this
        // line.
        roots = new GList("/", icons[0].getHeight(), midlet);
        roots.canSelect = false;
        listRoots();
        FileSystemRegistry.addFileSystemListener(this);
        roots.setMenuIcons(menuicons);
        roots.setSelectCommand(go);
        roots.addCommand(pservice);
        roots.addCommand(pass);
        roots.addCommand(min);
        roots.addCommand(exit);
        roots.setCommandListener(this);
        // Probes the saved path first so a stale or empty path (exit clears it) silently shows the
        // root list, instead of scanDir's error alert.
        try {
            FileConnection fc = (FileConnection) Connector.open("file://" + config.path);
            try {
                fc.list();
            } finally {
                fc.close();
            }
            scanDir();
        } catch (Exception e) {
            Display.getDisplay(midlet).setCurrent(roots);
        }
    }

    /**
     * A removed root cannot be located by row, so the whole list is rebuilt from
     * FileSystemRegistry; added roots are just appended.
     */
    public void rootChanged(int state, String root) {
        if (state == FileSystemListener.ROOT_ADDED) {
            roots.append(root, icons[0]);
        }
        if (state == FileSystemListener.ROOT_REMOVED) {
            roots.deleteAll();
            listRoots();
        }
    }

    /**
     * JSR-75 getPath returns the parent folder of the opened URL. For example, "/E:/docs/work/"
     * yields "/E:/docs/", so oldpath becomes "work/" and that row is reselected in the parent.
     */
    void goBack() {
        if (ls.getImage(0) == icons[0]) {
            Display.getDisplay(midlet).setCurrent(roots);
        } else {
            String oldpath = "";
            try {
                FileConnection fc = (FileConnection) Connector.open
                        ("file://" + config.path);
                String rootpath = fc.getPath();
                fc.close();
                oldpath =
                        config.path.substring(rootpath.length(), config.path.length());
                config.path = rootpath;
            } catch (Exception e) {
                Die(e);
            }
            scanDir();
            ls.selectString(oldpath);

        }
    }

    /**
     * Guards every operation that needs an encryption key; an empty key shows an alert and returns
     * false.
     */
    boolean haveKey() {
        if (pwd.key.length() == 0) {
            Display.getDisplay(midlet).setCurrent(new Alert(lang.get("Ошибка"), lang.get("Ключ не установлен"), null, null));
            return false;
        } else {
            return true;
        }
    }

    private void badKey() {
        // Showing ls before the alert makes the alert return to the listing, not to a
        // half-finished screen.
        Display.getDisplay(midlet).setCurrent(ls);
        Display.getDisplay(midlet).setCurrent(new Alert(lang.get("Ошибка"), lang.get("Ключ не подходит"),null, null));
    }
    private void badAccess() {
        Display.getDisplay(midlet).setCurrent(ls);
        Display.getDisplay(midlet).setCurrent(new Alert(lang.get("Ошибка"), lang.get("Нет доступа"),null, null));
    }

    private void startEditor(String el) {
        Editor ed = new Editor(midlet, pwd.key,
                "file://" + config.path, el);
        // The editor receives the listing as its ds field.
        ed.ds = ls;
        try {
            ed.start();
        } catch (InvalidCipherTextException e) {
            badKey();
        } catch (Exception e) {
            Die(e);
        }
    }

    /**
     * Refreshes layout for both lists; ls is null until a folder has been listed.
     */
    public void renew() {
        roots.updateMetrics();
        roots.repaint();
        if (ls == null) {
            return;
        }
        ls.updateMetrics();
        ls.repaint();
    }

    /**
     * Replaces ls with a fresh listing while keeping the scroll offset, cursor index and selected
     * name, so the view does not jump.
     */
    public void reScan() {
        if (ls == null) {
            return;
        }
        GList prev = ls;
        scanDir();
        ls.scroll = prev.scroll;
        ls.idx = prev.idx;
        // refresh the view after restoring the position
        ls.keyPressed(0);
        // Reselects by name because rows may have shifted if files were added or removed since the
        // previous scan.
        ls.selectString(prev.getString(prev.getSelectedIndex()));
    }

    public void commandAction(Command c, Displayable d) {
        // Name of the selected listing row, taken once for all branches; it stays "" while no
        // folder has been listed, even when the command comes from the root list.
        String el = "";
        if (ls != null) {
            el = ls.getString(ls.getSelectedIndex());
        }
        if (c==service[0]) {
                new SettingsForm(midlet,this);
        }
        if (c==service[1]) {
            new ColorsForm(midlet);
        }
        if (c==service[2]) {
            new AboutForm(midlet);
        }
        if (c==service[3]) {
            new UpdateForm(midlet);
        }
        if (c==service[4]) {
            new ReplySender(midlet);
        }
        
        if (c==filemenu[0]) {
                new mkDir(this,midlet);
        }
        if (c == filemenu[1]) {
            if (!haveKey()) {
                return;
            }
            f = new TextBox(lang.get("Введите имя"),"", 255, 0);
            f.addCommand(new_ok);
            f.addCommand(adddate);
            f.addCommand(cancel);
            f.setCommandListener(this);
            Display.getDisplay(midlet).setCurrent(f);
        }
        if (c==filemenu[2]) {
            // Changing the key needs a target: a ".." cursor with no marked rows does nothing.
            if (
                ((ls.getString(ls.getSelectedIndex()).compareTo("..")==0) &&
                (ls.numSelected() == 0))
            ) {
                return;
            }
            new ChangerForm(midlet, this, ls);
        }
        // Properties are refused only on a root-level ".." row (disk icon) with nothing marked.
        if (
            (c == filemenu[3]) &&
            ((ls.getImage(ls.getSelectedIndex()) != icons[0]) ||
            (ls.numSelected() > 0))
        ) {
            new AttribForm(midlet, ls);
        }
        if (c==filemenu[4]) {
            if (ls.getImage(ls.getSelectedIndex()) == icons[0]) {
                return;
            }
            if (el.compareTo("..") == 0) {
                return;
            }
            // Prefills the current name without its folder slash or its last extension. For
            // example, "a.b.cryt" becomes "a.b" and "photos/" becomes "photos"; the extension is
            // re-added on confirm.
            String ll = el;
            if (ll.endsWith("/")) {
                ll = ll.substring(0, ll.length() - 1);
            } else {
                if (ll.indexOf('.') != -1) {
                    ll = ll.substring(0, ll.lastIndexOf('.'));
                }
            }
            f = new TextBox(lang.get("Новое имя"),ll, 255, 0);
            f.addCommand(rename_ok);
            f.addCommand(cancel);
            f.setCommandListener(this);
            Display.getDisplay(midlet).setCurrent(f);
        }

        if (c==buffermenu[0]) {
            // The clipboard keeps the current GList object and reScan gives ls a new one, so later
            // browsing cannot change what was copied.
            copylist = ls;
            cut = false;
            reScan();
        }
        if (c==buffermenu[1]) {
            copylist = ls;
            cut = true;
            reScan();
        }
        if (c==buffermenu[2]) {
            if (copylist == null) {
                Display.getDisplay(midlet).setCurrent(new Alert("", lang.get("Буфер обмена пуст"), null, null));
            } else {
                // Paste is ignored when the listing title matches the clipboard's, that is, when
                // pasting into the same folder.
                if (ls.title.compareTo(copylist.title) == 0) {
                    return;
                }
                new FileOps(
                        this, copylist, new FO_CopyFiles(
                                copylist, ls, midlet, cut));
                // A cut clipboard is cleared after the paste is started, so the same files cannot
                // be pasted twice.
                if (cut) {
                    copylist = null;
                }
            }
        }

        if (c==filemenu[5]) {
            if (
                    (ls.getString(ls.getSelectedIndex()).compareTo("..")==0 && ls.numSelected() == 0)
            ) {
                return;
            }
            new DeleteForm(midlet, this, ls);
        }
        if (c == file) {
            ((GList) d).submenu(file.getLabel(), filemenu);
        }
        if (c == buffer) {
            ((GList) d).submenu(buffer.getLabel(), buffermenu);
        }
        if (c == pservice) {
            ((GList) d).submenu(pservice.getLabel(), service);
        }
        if (c == cancel) {
            Display.getDisplay(midlet).setCurrent(ls);
        }
        if (c == rename_ok) {
            // Recomputes the extension from the selected row. For example, renaming "notes.cryt"
            // to "diary" gives ext ".cryt", so the file becomes "diary.cryt"; a folder ends with
            // ext "/".
            String ll = ls.getString(ls.getSelectedIndex());
            String ext = "";
            if (ll.endsWith("/")) {
                ll = ll.substring(0, ll.length() - 1);
            } else {
                if (ll.indexOf('.') != -1) {
                    ext =
                            ll.substring(ll.lastIndexOf('.'), ll.length());
                }
            }
            try {
                FileConnection fc =
                        (FileConnection) Connector.open
                        ("file://" + config.path.concat(el));
                if (fc.isDirectory()) {
                    ext = ext.concat("/");
                }

                // JSR-75 takes the new name without a folder's slash; the row keeps it.
                try {
                    fc.rename(f.getString() + (ext.endsWith("/") ? "" : ext));
                } finally {
                    fc.close();
                }
                // Updates the row in place rather than rescanning, keeping its icon and position.
                ls.set(ls.getSelectedIndex(), f.getString() + ext,
                        ls.getImage(ls.getSelectedIndex()));
                Display.getDisplay(midlet).setCurrent(ls);
            } catch (Exception e) {
                Display.getDisplay(midlet).setCurrent(new Alert(lang.get("Ошибка"),
                lang.get("Не могу переименовать"), null, null));
            }
        }
        if (c == adddate) {
            f.setString(f.getString().concat(now_date()));
        }

        if (c == new_ok) {
            String name = "";
            try {
                // New texts always get the ".cryt" suffix. The file is created empty, shown with
                // the text icon and opened straight in the editor.
                name = f.getString() + ".cryt";
                FileConnection fc =
                        (FileConnection) Connector.open("file://" + config.path.concat(name));
                try {
                    fc.create();
                } finally {
                    fc.close();
                }
                ls.append(name, icons[4]);
                Display.getDisplay(midlet).setCurrent(ls);
                startEditor(name);
            } catch (Exception e) {
                Display.getDisplay(midlet).setCurrent(new Alert(lang.get("Ошибка"),lang.get("Не могу создать файл")+"\n" + name, null, null));
            }
        }
        if (c == min) {
            // Passing null to setCurrent asks the device to move the MIDlet to the background.
            Display.getDisplay(midlet).setCurrent(null);
        }
        if (c == goroot) {
            Display.getDisplay(midlet).setCurrent(roots);
        }
        if (c == exit) {
            // Leaving from the root list clears the saved path, so the next start shows the roots,
            // as the startApp2 probe fails.
            if (roots.isShown()) {
                config.path = "";
            }
            config.write();
            midlet.notifyDestroyed();
        }
        if (c == back) {
            goBack();
        }
        if (c == pass) {
            pwd.setPass();
        }
        if (c == go) {
            // Root names from FileSystemRegistry end with "/", so "/" plus a name such as "E:/"
            // forms a listable path.
            if (d == roots) {
                config.path =
                        "/" + roots.getString(roots.getSelectedIndex());
                scanDir();
                // On a root that cannot be listed, scanDir shows the root list and its alert.
                if (ls != null && ls.title.compareTo(config.path) == 0) {
                    Display.getDisplay(midlet).setCurrent(ls);
                }
            }
            if (d == ls) {
                if (el.compareTo("..") == 0) {
                    goBack();
                } else if (ls.getImage(ls.getSelectedIndex()) == icons[1]) {
                    // Folder names already end with "/", so concatenation keeps config.path
                    // slash-terminated.
                    config.path = config.path.concat(el);
                    scanDir();
                } else {
                    if (haveKey()) {
                        try {
                            if (el.toLowerCase().endsWith(".cryt")) {
                                startEditor(el);
                            } else if (el.toLowerCase().endsWith(".cry")) {
                                // The row takes the name CryComm returns. With true the row
                                // switches to the plain-file icon, and with false it switches to
                                // the ".cry" icon.
                                String nn = CryComm.start(midlet, pwd.key,
                                        "file://" + config.path, el, true);
                                ls.set(ls.getSelectedIndex(), nn, icons[2]);
                            } else {
                                String nn = CryComm.start(midlet, pwd.key,
                                        "file://" + config.path, el, false);
                                ls.set(ls.getSelectedIndex(), nn, icons[3]);
                            }
                        } catch (InvalidCipherTextException e) {
                            badKey ();
                        } catch (SecurityException e) {
                            badAccess ();
                        } catch (ZeroSizeException e) {
                            Display.getDisplay(midlet).setCurrent(ls);
                            Display.getDisplay(midlet).setCurrent(new Alert(lang.get("Ошибка"), lang.get("Файл пустой"), null, null));
                        } catch (Exception e) {
                            Die(e);
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a ddMMyy stamp with zero padding. For example, day 5 of the third month gives "05"
     * and "03", followed by the last two digits of a four-digit year.
     */
    String now_date() {
        String ret="";
        Calendar cl = Calendar.getInstance();
        String part = String.valueOf(cl.get(Calendar.DAY_OF_MONTH));
        ret=ret.concat((part.length()>=2 ? "" : "0").concat(part));
        // Calendar.MONTH is zero-based
        part = String.valueOf(cl.get(Calendar.MONTH) + 1);
        ret=ret.concat((part.length()>=2 ? "" : "0").concat(part));
        // Takes characters 2 and 3 of the year string, which assumes a four-digit year.
        part = String.valueOf(cl.get(Calendar.YEAR)).substring(2,4);
        ret=ret.concat(part);
      return ret;
    }

    public void pauseApp() {

    }

    public void destroyApp(boolean unconditional) {

    }
}
