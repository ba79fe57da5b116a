import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class Config {

  MIDlet midlet;

  String path = "";          //путь открытия файла при запуске
  int langid = -1;           //язык (для локализационного пакета)
  int encid = 0;             //кодировка
  int fontid = 1;            //размер шрифта
  int iconsid = 0;           //тип иконок
  int sortid = 1;            //сортировка файлов
  String enterpass = "";
  Color colors = new Color();
  boolean showhidden = false;
  boolean smallpass = false;
  boolean replace = false;

  boolean calcsize = true;

  final private static String NAME = "config";
  RecordStore rs = null;

  Config(MIDlet _midlet) {
    midlet = _midlet;

    try {
      rs = RecordStore.openRecordStore(NAME, true);

      byte b[];

      b = rs.getRecord(1); //путь открытия файла при запуске
      path = new String(b, "UTF-8");
      path = path.substring(0, path.length() - 1);

      langid = Integer.valueOf(new String(rs.getRecord(2))).intValue(); //язык (для локализационного пакета)
      encid = Integer.valueOf(new String(rs.getRecord(3))).intValue(); //кодировка
      fontid = Integer.valueOf(new String(rs.getRecord(4))).intValue(); //размер шрифта
      iconsid = Integer.valueOf(new String(rs.getRecord(5))).intValue(); //тип иконок
      sortid = Integer.valueOf(new String(rs.getRecord(6))).intValue(); //сортировка файлов
      showhidden = new String(rs.getRecord(7)).compareTo("true") == 0; //показывать скрытые файлы
      colors.fromString(new String(rs.getRecord(8))); //цвета
      smallpass = new String(rs.getRecord(9)).compareTo("true") == 0; //показывать изменяемый пароль как *
      enterpass = new String(rs.getRecord(10)); //пароль
      enterpass = enterpass.substring(1, enterpass.length());

      replace = new String(rs.getRecord(11)).compareTo("true") == 0; //Перезаписывать файлы без запроса
      calcsize = new String(rs.getRecord(12)).compareTo("true") == 0; //Вычислять размер папок

    } catch (Exception ex) {
    }

    try {
      rs.closeRecordStore();
    } catch (Exception ex) {
    }
  }

  void write() {

    try {
      RecordStore.deleteRecordStore(NAME);

      rs = RecordStore.openRecordStore(NAME, true);

      String s;

      s = path.concat(" ");
      s = new String(s.getBytes("UTF-8"));
      rs.addRecord(s.getBytes(), 0, s.getBytes().length); //путь открытия файла при запуске

      s = String.valueOf(langid);
      rs.addRecord(s.getBytes(), 0, s.length()); //язык (для локализационного пакета)

      s = String.valueOf(encid);
      rs.addRecord(s.getBytes(), 0, s.length()); //кодировка

      s = String.valueOf(fontid);
      rs.addRecord(s.getBytes(), 0, s.length()); //размер шрифта

      s = String.valueOf(iconsid);
      rs.addRecord(s.getBytes(), 0, s.length()); //тип иконок

      s = String.valueOf(sortid);
      rs.addRecord(s.getBytes(), 0, s.length()); //сортировка файлов

      s = String.valueOf(showhidden);
      rs.addRecord(s.getBytes(), 0, s.length()); //показывать скрытые файлы

      s = colors.toString();
      rs.addRecord(s.getBytes(), 0, s.length()); //цвета

      s = String.valueOf(smallpass);
      rs.addRecord(s.getBytes(), 0, s.length()); //показывать изменяемый пароль как *

      s = "@"+enterpass;
      rs.addRecord(s.getBytes(), 0, s.getBytes().length); //пароль

      s = String.valueOf(replace);
      rs.addRecord(s.getBytes(), 0, s.length()); //Перезаписывать файлы без запроса

      s = String.valueOf(calcsize);
      rs.addRecord(s.getBytes(), 0, s.length()); //Вычислять размер папок

    } catch (Exception ex) {
    }

    try {
      rs.closeRecordStore();
    } catch (Exception ex) {
    }

  }

}
