/*
 * Maps fixed Russian interface strings to English ones, and returns either the original text or
 * its English version depending on a language flag read once from the application's configuration.
 * The constructor stores itself in a static field, reads that flag and fills a Hashtable with
 * every pair, so it must run before any lookup. After that, translate and its alias get only read
 * the table. When English is selected and a string has no entry, the lookup puts an error Alert on
 * the MIDlet's display and returns a marker string instead of throwing.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Holds three things: the MIDlet, used both for the display and for the cast to TinyEncryptor; the
 * language flag copied at construction; and the dictionary, sized for 150 entries. Hashtable grows
 * past that size on its own as more pairs are added. The static instance points at whichever Lang
 * was constructed last.
 */
final class Lang {

	//Переменная, содержащая ссылку на основной класс программы
	private MIDlet midlet;
	//Переводить/не переводить
	private int enabled;
	//Словарь (Hashtable объектов String)
	private Hashtable translations = new Hashtable(150);
	//Ссылка на себя
	public static Lang instance;
	
	/**
	 * Конструктор класса Lang.
	 * 
	 * @param midlet Ссылка на основной класс программы.
	 */
	Lang(MIDlet midlet) {
		// Setting the static field first lets other code reach the translator through
		// Lang.instance; building a second Lang replaces the first here.
		instance = this;
		// The MIDlet passed in must be a TinyEncryptor, because the next statement casts it to
		// read config.langid; any other MIDlet makes the constructor throw ClassCastException. The
		// flag is copied once, so a later change to the configuration takes effect only for a
		// newly built Lang.
		this.midlet = midlet;
		//Инициализация переводчика
		enabled = ((TinyEncryptor) this.midlet).config.langid;
		//Добавление слов в словарь
		translations.put("Назад", "Back");
		// Keys are compared with equals, so callers must pass exactly the Russian text written
		// here, including case, spacing and punctuation.
		translations.put("О программе", "About program");
		translations.put("Версия", "Version");
		translations.put("Автор", "Author");
		translations.put("Иван Петрович Сидоров", "Ivan " +
				"Petrovich Sidorov");
		translations.put("г.", "y.");
		translations.put("Ошибка", "Error");
		translations.put("Путь недоступен", "Path inaccessible");
		translations.put("Файл", "File");
		translations.put("Сервис", "Service");
		translations.put("Открыть", "Open");
		translations.put("В корень", "Go root");
		translations.put("Ключ", "Key");
		translations.put("Свернуть", "Minimize");
		translations.put("Выход", "Exit");
		translations.put("Создать", "Create");
		translations.put("Ок", "Ok");
		translations.put("Отмена", "Cancel");
		translations.put("Новый текст", "New text");
		translations.put("Изменить ключ", "Replace key");
		translations.put("Изменить имя", "Rename");
		translations.put("Удалить", "Delete");
		translations.put("Обновление", "Update");
		translations.put("Написать отзыв", "Send reply");
		translations.put("Ключ не установлен", "Key isn't set");
		translations.put("Ключ не подходит", "Wrong key");
		translations.put("Введите имя", "Enter name");
		translations.put("Файл не зашифрован", "File isn't encrypted");
		translations.put("Новое имя", "New name");
		translations.put("Не могу удалить", "Cannot delete");
		translations.put("Не могу переименовать", "Cannot rename");
		translations.put("Не могу создать файл", "Cannot create file");
		translations.put("Не могу создать папку", "Cannot create folder");
		translations.put("Файл пустой", "File is empty");
		translations.put("Да", "Yes");
		translations.put("Нет", "No");
		translations.put("Замена ключа", "Key replacement");
		translations.put("Старый ключ", "Old key");
		translations.put("Новый ключ", "New key");
		translations.put("Повтор ключа", "Repeat key");
		translations.put("Ключи не совпадают", "Keys are not equivalent");
		translations.put("Пароли не совпадают", "Passwords are not equivalent");
		translations.put("Заполните все поля", "Fill all fields");
		// The key and value split across "+" are constants joined at compile time, so the lookup
		// key is the whole sentence with no break.
		translations.put("Новый и старый ключи идентичны", "New key and old" +
				" key are equivalent");
		translations.put("Минимальная длина ключа - 8 символов", "Minimum key" +
				" length - 8 characters");
		// Different Russian keys may share one English value; this key and "Замена ключа" both
		// give "Key replacement".
		translations.put("Смена ключа", "Key replacement");
		translations.put("Завершено", "Completed");
		translations.put("Снятие шифра", "Decryption");
		translations.put("Шифрование", "Encryption");
		translations.put("Сохранить", "Save");
		translations.put("Принять", "Accept");
		translations.put("Редактирование", "Editing");
		// The embedded newline is part of the key, so a caller that writes the question with a
		// space instead of "\n" gets no match.
		translations.put("Текст был изменен.\nВыйти не сохраняя?", "Text had" +
				" been changed.\nQuit without saving?");
		translations.put("Не могу зашифровать запись", "Cannot encrypt text");
		translations.put("Ошибка кодировки текста", "Text encoding failure");
		translations.put("Ошибка ввода/вывода", "Input/output error");
		translations.put("Ключ уже установлен", "Key is already set");
		translations.put("Сообщение автору", "Message to author");
		translations.put("Послать", "Send");
		translations.put("Ваше имя", "Your name");
		translations.put("Сообщение", "Message");
		translations.put("Ждите", "Wait");
		translations.put("Передача сообщения", "Sending message");
		// Hashtable.put replaces the value of an equal key, so the later put of this same key with
		// "Successfully" is what lookups return, not "Successful".
		translations.put("Успешно", "Successful");
		translations.put("Сообщение передано.\n\nСпасибо за ваш отзыв!",
				"Message had been sent.\n\nThank you for your reply!");
		translations.put("Неверный ответ сервера", "Wrong server reply");
		translations.put("Ошибка передачи =(", "Error while sending =(");
		translations.put("Текущая версия", "Current version");
		translations.put("Проверить наличие обновления", "Check for update");
		translations.put("Установите скачанное приложение", "Run downloaded " +
				"file");
		translations.put("Ошибка скачивания", "Error while downloading");
		translations.put("Связь с сервером", "Connecting to server");
		translations.put("Ошибка связи с сервером", "Error connecting to" +
				" server");
		translations.put("Ошибка соединения", "Connection error");
		translations.put("Вы используете последнюю версию программы", "You are" +
				" using the latest version of the program");
		translations.put("Доступна версия", "Available version");
		translations.put("Скачать обновление", "Download update");
		translations.put("Функции", "Functions");
		translations.put("Настройки", "Settings");
		translations.put("Язык", "Language");
		translations.put("Русский", "Russian");
		translations.put("Английский", "English");
		translations.put("Кодировка текста", "Text encoding");
		translations.put("Внимание", "Warning");
		translations.put("Размер шрифта", "Font size");
		translations.put("Очень маленький", "Very small");
		translations.put("Маленький", "Small");
		translations.put("Средний", "Medium");
		translations.put("Большой", "Large");
		translations.put("Набор иконок", "Icons set");
		translations.put("Сортировка файлов", "Files sorting");
		translations.put("Не сортировать", "Don't sort");
		translations.put("По алфавиту", "By alphabet");
		translations.put("По алфавиту (учитывая дату в начале имени)",
								"By alphabet (considering date in a name beginning)");
		translations.put("Вставить дату", "Insert date");
		translations.put("Отменить изменения", "Discard changes");
		translations.put("Показывать скрытые файлы", "Show hidden files");
		translations.put("Нет доступа", "Access denied");
		translations.put("Свойства", "Properties");
		translations.put("Скрытый", "Hidden");
		translations.put("Папка", "Folder");
		translations.put("Не могу изменить", "Can't change");
		translations.put("Цвета", "Colors");
		translations.put("Изменить", "Change");
		translations.put("По умолчанию", "By default");
		translations.put("Фон заголовка", "Title background");
		translations.put("Текст заголовка", "Title text");
		translations.put("Фон текста", "Text background");
		translations.put("Цвет текста", "Text color");
		translations.put("Фон курсора", "Cursor background");
		translations.put("Текст под курсором", "Text under cursor");
		translations.put("Фон меню", "Menu background");
		translations.put("Текст меню", "Menu text");
		translations.put("Фон курсора меню", "Menu cursor background");
		translations.put("Текст под курсором меню", "Menu cursor text");
		translations.put("Скроллер - цвет 1", "Scroller - color 1");
		translations.put("Скроллер - цвет 2", "Scroller - color 2");
		translations.put("Любая длина ключа", "Any key length");
		translations.put("Чем больше длина ключа, тем он надежнее",
											"The larger key length, the more reliable key");
		translations.put("Пароль на программу", "Program password");
		translations.put("Повторите пароль", "Repeat password");
		translations.put("Заблокировано", "Locked");
		translations.put("Введите пароль", "Enter password");
		translations.put("Неверный пароль", "Incorrect password");
		// This key was already put above with the same value, so the repeated put leaves the table
		// unchanged.
		translations.put("Принять", "Accept");
		translations.put("Сохранить схему", "Save scheme");
		translations.put("Загрузить схему", "Load scheme");
		translations.put("Загрузить", "Load");
		translations.put("Схемы", "Schemes");
		translations.put("Фон выделения", "Selection background");
		translations.put("Текст выделения", "Selection text");
		translations.put("Размер", "Size");
		translations.put("байт", "bytes");
		translations.put("Кб", "Kb");
		translations.put("Мб", "Mb");
		translations.put("Гб", "Gb");
		translations.put("Выделение", "Selection");
		translations.put("Не менять", "No change");
		translations.put("Установить", "Set");
		translations.put("Снять", "Unset");
		translations.put("Удаление", "Deleting");
		// Also a repeat of an earlier key with an identical value; the table keeps a single entry
		// for it.
		translations.put("Не могу удалить", "Cannot delete");
		translations.put("Отменено", "Cancelled");
		translations.put("Не удалось заменить", "Cannot change key");
		translations.put("Буфер обмена", "Clipboard");
		translations.put("Копировать", "Copy");
		translations.put("Вырезать", "Cut");
		translations.put("Вставить", "Paste");
		translations.put("Копирование", "Copy");
		translations.put("Ошибка копирования", "Cannot copy");
		translations.put("Буфер обмена пуст", "Clipboard is empty");
		translations.put("Заменить файл", "Replace file");
		translations.put("файлом", "with file");
		translations.put("Заменять всегда", "Always replace");
		translations.put("Создать папку", "New folder");
		translations.put("Перемещение", "Move");
		translations.put("Заменять файлы при копировании", "Replace files" +
				" while copying");
		translations.put("Вычислять размер папок", "Calculate folders size");
		translations.put("Импорт", "Import");
		translations.put("Экспорт", "Export");
		// As the last put for "Успешно", this value replaces the earlier "Successful".
		translations.put("Успешно", "Successfully");
		translations.put("Создан файл", "Created file");
		translations.put("Файл не найден", "File not found");
		translations.put("Путь не установлен", "Path isn't defined");
		translations.put("Настроить кнопки?", "Redefine keys?");
		// The escaped quotes and the full two-sentence text are part of the key, so the caller's
		// string must contain the same quote characters.
		translations.put("Нажмите \"Да\" чтобы изменить конфигурацию кнопок," +
				" нажмите \"Нет\" чтобы использовать конфигурацию по умолчанию.",
				"Press \"Yes\" to change buttons configuration or press \"No\"" +
				" to use default configuration.");
		translations.put("Кнопки", "Buttons");
		translations.put("Настройка кнопок", "Buttons setup");
		translations.put("Добавить", "Add");
		translations.put("Нажмите кнопку", "Press a button");
		translations.put("Код клавиши", "Key code");
		translations.put("Действие", "Action");
	}
			
	/**
	 * Переводит переданное слово на английский.
	 * 
	 * @param str Строка, содержащая русское слово.
	 */
	final String translate(String str) {
		//Если переводчик не включен, просто возвращаем исходную строку
		if (enabled == 0) return str;
		// Any flag value other than zero counts as English here. Hashtable.get throws
		// NullPointerException on a null key, so a null argument fails only when translation is
		// on; with it off, null is returned unchanged.
		String res = (String)translations.get(str);
		if (res == null) {
			// A missing entry is shown as an Alert titled "Error" whose text is only "Lang.java",
			// with no image and no alert type. setCurrent replaces whatever screen was showing,
			// and this method does not restore it.
			Display.getDisplay(midlet).setCurrent(new Alert("Error", "Lang.java", null, null));
			// The caller still gets a non-null string, so labels built from it show "[X]" rather
			// than failing.
			return "[X]";
		}
		return res;
	}

	/**
	 * Forwards to translate, so both names follow the same flag check, missing-key Alert and "[X]"
	 * result.
	 */
	final String get(String str) {
		return translate(str);
	}

}
