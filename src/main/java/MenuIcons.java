/*
 * Table from menu command labels to their icons, loaded from the menuicons folder under the
 * midlet's pre path. Keys are the lang.get results, so they follow the chosen language, and three
 * of them carry a "..." suffix. GList.paint looks icons up by the exact command label, so a label
 * that differs gets no icon. An image that fails to load makes the constructor throw.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

class MenuIcons extends Hashtable
{
	MenuIcons(MIDlet midlet) throws Exception
	{
		super(20);
		Lang lang=((TinyEncryptor )midlet).lang;
		String pre=((TinyEncryptor )midlet).pre.concat("menuicons/");
		// The "..." suffix is part of the key and must match the command label exactly.
		this.put(lang.get("Файл").concat("..."),Image.createImage(pre.concat("01.png")));
		this.put(lang.get("Сервис").concat("..."),Image.createImage(pre.concat("02.png")));
		this.put(lang.get("В корень"),Image.createImage(pre.concat("03.png")));
		this.put(lang.get("Ключ"),Image.createImage(pre.concat("05.png")));
		this.put(lang.get("Свернуть"),Image.createImage(pre.concat("06.png")));
		this.put(lang.get("Выход"),Image.createImage(pre.concat("07.png")));
		this.put(lang.get("Новый текст"),Image.createImage(pre.concat("08.png")));
		this.put(lang.get("Изменить ключ"),Image.createImage(pre.concat("09.png")));
		this.put(lang.get("Изменить имя"),Image.createImage(pre.concat("10.png")));
		this.put(lang.get("Удалить"),Image.createImage(pre.concat("11.png")));
		this.put(lang.get("О программе"),Image.createImage(pre.concat("12.png")));
		this.put(lang.get("Обновление"),Image.createImage(pre.concat("13.png")));
		this.put(lang.get("Написать отзыв"),Image.createImage(pre.concat("14.png")));
		this.put(lang.get("Настройки"),Image.createImage(pre.concat("15.png")));
		this.put(lang.get("Свойства"),Image.createImage(pre.concat("16.png")));
		this.put(lang.get("Цвета"),Image.createImage(pre.concat("17.png")));
		this.put(lang.get("Буфер обмена")+"...",Image.createImage(pre.concat("18.png")));
		this.put(lang.get("Копировать"),Image.createImage(pre.concat("19.png")));
		this.put(lang.get("Вырезать"),Image.createImage(pre.concat("20.png")));
		this.put(lang.get("Вставить"),Image.createImage(pre.concat("21.png")));
		this.put(lang.get("Создать папку"),Image.createImage(pre.concat("22.png")));
	}	
}
