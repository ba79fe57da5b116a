/*
 * Lets the user edit a color scheme on a form with one exclusive choice per color index, each
 * shown with a filled-square icon of that color. Edits go straight into config.colors, and the
 * constructor keeps a copy so Cancel can roll everything back. Change hands the selected color to
 * ColorSelect, and back() stores the result. SchemeLoad saves or loads whole schemes, with
 * schemeback() applying a loaded one.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

class ColorsForm extends Form implements CommandListener {
Display d;
Displayable old;
MIDlet midlet;
Config config;
Lang lang;
Color oldcolors=new Color();
Command change, save, bydefault, back, s_save, s_load;
ColorSelect cs;
ChoiceGroup cg;
int cc=0;
/**
 * The icon is a square as tall as the default font, filled with color ind, then copied through
 * getRGB into a new RGB image without alpha.
 */
Image img(int ind) { //Функция для формирования иконки для ChoiceGroup
 int ih=Font.getDefaultFont().getHeight(); //This font exists at least
 Image im=Image.createImage(ih, ih);
 Graphics g=im.getGraphics();
 g.setColor(config.colors.color[ind]);
 g.fillRect(0,0,ih, ih);
 int[] rgb=new int[ih*ih]; //ChoiceGroup.set takes immutable images only on the emulator
 im.getRGB(rgb, 0, ih, 0, 0, ih, ih);
 return Image.createRGBImage(rgb, ih, ih, false);
}
/**
 * Each call binds the next entry to color index cc, so the labels must be appended in color-array
 * order.
 */
void xappend(String t) {
    cg.append(lang.get(t), img(cc));
    cc++;
}
void makeCg() {
  deleteAll();
  // Resetting cc makes the first entry use color 0; the whole form is rebuilt, so the selection
  // returns to the first entry.
  cc=0;
  cg=new ChoiceGroup("", Choice.EXCLUSIVE);
  xappend("Фон заголовка"); //cc=0!!!1
  xappend("Текст заголовка");
  xappend("Фон текста");
  xappend("Цвет текста");
  xappend("Фон курсора");
  xappend("Текст под курсором");
  xappend("Фон меню");
  xappend("Текст меню");
  xappend("Фон курсора меню");
  xappend("Текст под курсором меню");
  xappend("Скроллер - цвет 1");
  xappend("Скроллер - цвет 2");
  xappend("Фон выделения");
  xappend("Текст выделения");
  append(cg);
}  
ColorsForm(MIDlet _midlet) {
 super("");
 midlet=_midlet;
 lang=((TinyEncryptor)midlet).lang;
 config=((TinyEncryptor)midlet).config;
 // The values are copied element by element, so later edits to config.colors leave this snapshot
 // intact.
 for (int i=0; i<oldcolors.color.length; i++)
   oldcolors.color[i]=config.colors.color[i];
 setTitle(lang.get("Цвета"));
 d=Display.getDisplay(midlet);
 // The current screen is captured before this form is shown, so Cancel and Accept can return to
 // it.
 old=d.getCurrent();
 change=new Command(lang.get("Изменить"), Command.OK, 1);
 save=new Command(lang.get("Принять"), Command.ITEM, 1);
 bydefault=new Command(lang.get("По умолчанию"), Command.ITEM, 1);
 s_save=new Command(lang.get("Сохранить схему"), Command.ITEM, 1);
 s_load=new Command(lang.get("Загрузить схему"), Command.ITEM, 1);
 back=new Command(lang.get("Отмена"), Command.ITEM, 1);
 addCommand(change);
 addCommand(save);
 addCommand(bydefault);
 addCommand(s_save);
 addCommand(s_load);
 addCommand(back);
 setCommandListener(this);
 makeCg();
 d.setCurrent(this);
}
//Восстановление со стека
public void back() {
  // This writes cs.color into the selected index and redraws only that icon, so the selection must
  // still match the entry that was changed.
  int ind=cg.getSelectedIndex();
  config.colors.color[ind]=cs.color;
  cg.set(ind, cg.getString(ind), img(ind));
  d.setCurrent(this);
}
public void schemeback(Color cl) {
  // Copies cl entry by entry, so cl.color must be no longer than config.colors.color.
  for (int i=0; i<cl.color.length; i++)
    config.colors.color[i]=cl.color[i];
  makeCg();
  d.setCurrent(this);
}
public void commandAction(Command c, Displayable ds) {
 if (c==s_save) new SchemeLoad(midlet, this).save();
 if (c==s_load) new SchemeLoad(midlet, this).load();
 if (c==change) //Заносим на стек
   cs=new ColorSelect(midlet, config.colors.color[cg.getSelectedIndex()],
    cg.getString(cg.getSelectedIndex()), this);
 if (c==back) {
   // Cancel restores the snapshot, which also discards loaded schemes and defaults.
   for (int i=0; i<oldcolors.color.length; i++)
     config.colors.color[i]=oldcolors.color[i];
   d.setCurrent(old);
 }
 if (c==save) {
   ((TinyEncryptor)midlet).config.write();
   d.setCurrent(old);
 }
 if (c==bydefault) {
   // A fresh Color supplies the default values, which are not saved until Accept.
   Color defcolors=new Color();
   for (int i=0; i<defcolors.color.length; i++)
     config.colors.color[i]=defcolors.color[i];
   makeCg();
 }  
}
}
