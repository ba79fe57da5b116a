import java.io.IOException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemListener;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.bouncycastle.crypto.InvalidCipherTextException;

public final class FileBrowser extends AppHolder implements FileSystemListener, CommandListener {
	
	public static FileBrowser instance;
		
	/**
	 * Index order is load-bearing: 0 root, 1 folder, 2 plain file, 3 ".cry", 4 ".cryt"; entries
	 * are later classified by comparing their icon with these exact Image objects.
	 */
	private String[] fileNames = new String[] {"disk.png", "folder.png", "file.png", "closed.png", "text.png"};
	private Image[] icons = new Image[fileNames.length];
	
	//ui
	BaseForm rootList, currentList;
	/**
	 * Holds the form that was current when copy or cut was chosen, not a file name; null means the
	 * clipboard is empty.
	 */
	private BaseForm clipboardList;
	KeyEntryListener keyManager;
	
	/**
	 * Shared by the new-text and rename dialogs; which one is open is told apart by createCommand
	 * versus okCommand.
	 */
	private TextBox nameBox = null;
	private boolean cutMode = false;
		
	Settings state;
	private Hashtable settings;
	private Lang localizer;
	
	private Command fileMenuCommand;
	/**
	 * Array sizes must match the slots filled in start, since each array is passed whole to
	 * showSubmenu.
	 */
	private Command[] fileCommands = new Command[6];
	
	private Command bufferCommand;
	private Command[] bufferCommands = new Command[3];
	
	private Command serviceCommand;
	private Command[] serviceCommands = new Command[6];
	
	private Command openCommand, minimizeCommand, exitCommand, createCommand, okCommand, cancelCommand, backCommand, keyCommand, rootCommand, pasteDateCommand;
	
	/**
	 * Replaces the screen with the exception text and then loops forever, so no statement after a
	 * call to this method ever runs. TextBox rejects text longer than its 255-character maximum.
	 */
	static void showException(final Exception e) {
		Display.getDisplay(AppHolder.midlet).setCurrent(new TextBox("EXCEPTION", e.toString(), 255, TextField.ANY));
		while(true) {}
	}
			
	/**
	 * Builds a new directory form for state.path and makes it current. With hasFiles true, the
	 * entries are copied from the previous form instead of from the listing. An unreadable path
	 * falls back to the root list with an alert.
	 */
	private void loadDirectory(boolean hasFiles) {							
		try {
			// Next insertion slot for a folder, starting just after the ".." row at index 0, so
			// folders stay grouped ahead of files.
			int pos = 1;
			FileConnection dir = (FileConnection)Connector.open("file://" + state.path);
			Enumeration files;
			try {
				files = dir.list("*", state.showHidden);
			} finally {
				dir.close();
			}
			// The old form is kept so its entries can be reused and so refresh can still read its
			// scroll state after currentList is replaced.
			BaseForm clone = currentList;
			
			// Row height follows the icon height, so the medium and small icon sets give different
			// row sizes.
			currentList = new BaseForm(state.path, icons[0].getHeight());						
			
			// Eight bracketed entries are bound to commands before any file rows are added.
			currentList.addItem("[Back]", backCommand);
			currentList.addItem("[SetKey]", keyCommand);
			currentList.addItem("[FileMenu]", fileMenuCommand);
			currentList.addItem("[BufferMenu]", bufferCommand);
			currentList.addItem("[Minimize]", minimizeCommand);
			currentList.addItem("[GoRoot]", rootCommand);
			currentList.addItem("[Exit]", exitCommand);				
			currentList.addItem("[ServiceMenu]", serviceCommand);
			currentList.hasTitle = false;
						
			if(hasFiles) {
				for(int i = 0; i < clone.items.size(); i++) {						
					currentList.items.addElement(clone.items.elementAt(i));
				}
				
			} else {
				// A four-character path such as "/E:/" is a root, so ".." gets the disk icon; goUp
				// checks that icon to return to the root list.
				currentList.addItem("..", state.path.length() == 4 ? icons[0] : icons[1]);
											
				while(files.hasMoreElements()) {
					String fileName = (String)files.nextElement();
										
					if(fileName.endsWith("/")) {//folder
						// Folders go in at pos, which then advances; files are appended at the
						// end, after all folders.
						currentList.items.insertElementAt(new FileEntry(currentList, fileName, icons[1]), pos++);
						
						currentList.repaint();
						
					} else {			
						// Extension checks use the lowercased name, so "A.CRY" counts as
						// encrypted; ".cryt" does not end with ".cry", so the two tests never
						// overlap.
						if(fileName.toLowerCase().endsWith(".cry")) {//encrypted
							currentList.addItem(fileName, icons[3]);
						
						} else if(fileName.toLowerCase().endsWith(".cryt")) {//encrypted text
							currentList.addItem(fileName, icons[4]);
							
						} else {//file
							currentList.addItem(fileName, icons[2]);
						}									
					}
					
					// When a sort order is set, folders (1..pos-1) and files (pos..end) are sorted
					// separately after each entry. With ".." and two folders, pos is 3, so rows
					// 1-2 and 3 onward are sorted.
					if(((TinyEncryptor)currentList.midlet).state.sortOrder != 0) {
						currentList.sortRange(1, pos - 1);
						currentList.sortRange(pos, currentList.items.size() - 1);
					}
				}
			}
								
			currentList.addAction(openCommand);
			currentList.settings = settings;
											
			currentList.addCommand(fileMenuCommand);
			currentList.addCommand(bufferCommand);
			currentList.addCommand(serviceCommand);
			currentList.addCommand(rootCommand);
			currentList.addCommand(keyCommand);
			currentList.addCommand(minimizeCommand);
			currentList.addCommand(exitCommand);
			currentList.setCommandListener(this);			
										
			Display.getDisplay(midlet).setCurrent(currentList);
			
		} catch (IOException ioe) {			
			Display.getDisplay(midlet).setCurrent(rootList);
			Display.getDisplay(midlet).setCurrent(new Alert(localizer.translate("Ошибка"), localizer.translate("Путь недоступен"), null, null));
		} catch (Exception e) {
			showException(e);
		}
	}		
				
	/**
	 * Appends every registered root without clearing, so callers that rebuild must clear rootList
	 * first.
	 */
	private void loadRoots() {
		Enumeration roots = FileSystemRegistry.listRoots();
		
		while(roots.hasMoreElements()) {
			rootList.addItem((String)roots.nextElement(), icons[0]);
		}
	}	
		
	/**
	 * Order matters: commands and icons must exist before any form is built, and settings before
	 * they are attached to rootList.
	 */
	public final void start() {
		((TinyEncryptor)midlet).lang = new Lang(midlet);
		localizer = ((TinyEncryptor)midlet).lang;
				
		// iconSet 0 selects the "/medium/" images; any other value selects "/small/".
		if(state.iconSet == 0) {
			((TinyEncryptor)midlet).iconDir = "/medium/";
			
		} else {
			((TinyEncryptor)midlet).iconDir = "/small/";
		}
				
		fileMenuCommand = new Command(localizer.translate("Файл").concat("..."), Command.ITEM, 1);
		serviceCommand = new Command(localizer.translate("Сервис").concat("..."), Command.ITEM, 1);
		openCommand = new Command(localizer.translate("Открыть"), Command.ITEM, 1);
		rootCommand = new Command(localizer.translate("В корень"), Command.ITEM, 2);
		backCommand = new Command(localizer.translate("Назад"), Command.ITEM, 3);
		keyCommand = new Command(localizer.translate("Ключ"), Command.ITEM, 4);
		minimizeCommand = new Command(localizer.translate("Свернуть"), Command.ITEM, 5);
		exitCommand = new Command(localizer.translate("Выход"), Command.EXIT, 6);
		createCommand = new Command(localizer.translate("Создать"), Command.OK, 1);
		pasteDateCommand = new Command(localizer.translate("Вставить дату"), Command.ITEM, 1);
		okCommand = new Command(localizer.translate("Ок"), Command.OK, 1);
		cancelCommand = new Command(localizer.translate("Отмена"), Command.CANCEL, 2);
				
		fileCommands[0] = new Command(localizer.translate("Создать папку"), Command.ITEM, 2);
		fileCommands[1] = new Command(localizer.translate("Новый текст"), Command.ITEM, 2);
		fileCommands[2] = new Command(localizer.translate("Изменить ключ"), Command.ITEM, 2);
		fileCommands[3] = new Command(localizer.translate("Свойства"), Command.ITEM, 2);
		fileCommands[4] = new Command(localizer.translate("Изменить имя"), Command.ITEM, 2);
		fileCommands[5] = new Command(localizer.translate("Удалить"), Command.ITEM, 2);
		
		bufferCommand = new Command(localizer.translate("Буфер обмена").concat("..."), Command.ITEM, 2);
		bufferCommands[0] = new Command(localizer.translate("Копировать"), Command.ITEM, 2);
		bufferCommands[1] = new Command(localizer.translate("Вырезать"), Command.ITEM, 2);
		bufferCommands[2] = new Command(localizer.translate("Вставить"), Command.ITEM, 2);
			
		serviceCommands[0] = new Command(localizer.translate("Настройки"), Command.ITEM, 2);
		serviceCommands[1] = new Command(localizer.translate("Цвета"), Command.ITEM, 2);
		serviceCommands[2] = new Command(Lang.instance.translate("Кнопки"), Command.ITEM, 2);
		serviceCommands[3] = new Command(localizer.translate("О программе"), Command.ITEM, 2);
		serviceCommands[4] = new Command(localizer.translate("Обновление"), Command.ITEM, 2);
		serviceCommands[5] = new Command(localizer.translate("Написать отзыв"), Command.ITEM, 2);
						
		keyManager = new KeyEntryListener(midlet);
										
		try {
			for(int i = 0; i < fileNames.length; i++) {					
				// For example "/medium/" plus "disk.png" gives the resource "/medium/disk.png".
				icons[i] = Image.createImage(((TinyEncryptor)midlet).iconDir.concat(fileNames[i]));
			}
			
			settings = new SettingsStore(midlet);
			
		} catch (Exception e) {
			showException(e);
		}
													
		//list roots
		rootList = new BaseForm("/", icons[0].getHeight());			
		rootList.pathVisible = false;
		
		loadRoots();
		// Registered after the first loadRoots, so later mounts and removals reach rootChanged.
		FileSystemRegistry.addFileSystemListener(this);
		
		rootList.settings = settings;
		
		rootList.addAction(openCommand);
		rootList.addCommand(serviceCommand);
		rootList.addCommand(keyCommand);
		rootList.addCommand(minimizeCommand);
		rootList.addCommand(exitCommand);
				
		rootList.setCommandListener(this);			
		
		rootList.addItem("[Minimize]", minimizeCommand);
		rootList.addItem("[Exit]", exitCommand);				
		rootList.addItem("[ServiceMenu]", serviceCommand);	
		
		// Probes the saved path by opening and listing it. If that throws, the root list is shown
		// instead of a directory.
		try {						
			FileConnection test = (FileConnection)Connector.open("file://" + state.path);						
									
			try {
				test.list();
			} finally {
				test.close();
			}
						
			loadDirectory(false);
										
		} catch (Exception e) {
			Display.getDisplay(midlet).setCurrent(rootList);
		}
	}
		
	//root changed
	public final void rootChanged(int state, String rootName) {
		//root added
		if(state == FileSystemListener.ROOT_ADDED) {									
			// An added root is appended. A removal instead rebuilds from the registry, since the
			// removed name is not searched for in the list.
			rootList.addItem(rootName, icons[0]);
		}
		
		//root removed
		if(state == FileSystemListener.ROOT_REMOVED) {					
			rootList.clearItems();
			loadRoots();
		}
	}		
	
	/**
	 * Goes up one level: from a root's top folder to the root list, otherwise to the parent
	 * directory, with the folder just left selected again.
	 */
	private void goUp() {				
		String selectedName = "";				
		
		if(currentList.getItemIcon(0) == icons[0]) {
			Display.getDisplay(midlet).setCurrent(rootList);
		
		} else {
			try {
				FileConnection conn = (FileConnection)Connector.open("file://" + state.path);
				// getPath gives the parent directory of the URL. For "/E:/docs/sub/" it returns
				// "/E:/docs/", so selectedName becomes "sub/".
				String old = conn.getPath();
				conn.close();
				selectedName = state.path.substring(old.length(), state.path.length());
				state.path = old;														
										
			} catch (Exception e) {	
				showException(e); 
			}
			loadDirectory(false);
			currentList.selectItem(selectedName);
		}
	}
			
	/**
	 * An empty key blocks every action that encrypts or decrypts; the alert explains why.
	 */
	private boolean checkKeySet() {
		if(keyManager.key.length() == 0) {
			Display.getDisplay(midlet).setCurrent(new Alert(localizer.translate("Ошибка"),
															localizer.translate("Ключ не установлен"),
															null, null));
			return false;
			
		} else {
			return true;
		}
	}
	
	private void showWrongKey() {
		// The list is set first so the alert that follows returns to it when dismissed.
		Display.getDisplay(midlet).setCurrent(currentList);
																			
		Display.getDisplay(midlet).setCurrent(new Alert(localizer.translate("Ошибка"),
														localizer.translate("Ключ не подходит"), null, null));
	}
	
	//open encrypted file (.cryt)
	private void openEncrypted(String fileName) {
		// The key and the base URL are captured now. An InvalidCipherTextException from openFile
		// means this key does not decrypt the file.
		EncryptedFileSaver saver = new EncryptedFileSaver(midlet, keyManager.key, "file://" + state.path, fileName);
			
		//display editor
		try {
			saver.openFile();
			
		} catch (InvalidCipherTextException wrongKey) {
			showWrongKey();
			
		} catch (Exception e) {
			showException(e);
		}		
	}
	
	//refresh file list
	public final void refresh(boolean selectNew) {
		// Nothing to refresh before the first directory has been loaded.
		if(currentList == null) { 
			return;
		}
			
		BaseForm clone = currentList; 
		// selectNew is passed as hasFiles, so true reuses the old rows instead of re-reading the
		// directory.
		loadDirectory(selectNew);
		
		//save scroll position
		currentList.topIndex = clone.topIndex;
		currentList.scrollOffset = clone.scrollOffset;
				
		currentList.keyPressed(0);
				
		//select item
		currentList.selectItem(clone.getItemName(clone.getSelectedIndex()));							
	}			

	//command action
	public final void commandAction(final Command command, final Displayable displayable) {						
		// Read once before any branch. The rename and menu branches all act on this selection,
		// even when the event came from nameBox.
		String selectedName = "";
		
		if(currentList != null) {
			selectedName = currentList.getItemName(currentList.getSelectedIndex());
		}
		
		//service commands		
		if(command == serviceCommands[0]) {
			new SettingsForm(midlet, this);
		}
		
		if(command == serviceCommands[1]) {
			new ColorSettings(this);
		}
		
		if(command == serviceCommands[2]) {
			new KeyMappingList();
		}
		
		if(command == serviceCommands[3]) {
			new AboutForm(midlet);
		}
		
		if(command == serviceCommands[4]) {
			new UpdateForm(midlet);
		}
		
		if(command == serviceCommands[5]) {
			new FeedbackForm(midlet);
		}
		
		//file menu
		if(command == fileCommands[0]) {//create folder
			new FolderCreateForm(this, midlet);
		}
		
		// A key is required up front because the new text file is opened encrypted as soon as it
		// is created.
		if(command == fileCommands[1]) {//create text	
			if(checkKeySet() == false) {
				return;
			}
			
			nameBox = new TextBox(localizer.translate("Введите имя"), "", 255, TextField.ANY);
			nameBox.addCommand(createCommand);
			nameBox.addCommand(pasteDateCommand);
			nameBox.addCommand(cancelCommand);
			nameBox.setCommandListener(this);
			
			Display.getDisplay(midlet).setCurrent(nameBox);		
		}
		
		if(command == fileCommands[2]) {//change key
			if(currentList.getItemName(currentList.getSelectedIndex()).compareTo("..") == 0 && currentList.getCount() == 0) {
				return;
			}
			
			new KeyChangeForm(midlet, this, currentList);
		}
		
		if(command == fileCommands[3]) {//properties
			if(currentList.getItemIcon(currentList.getSelectedIndex()) == icons[0] &&
				currentList.getCount() == 0) {
				return;
			}
			
			new PropertiesForm(midlet, currentList);
		}
		
		if(command == fileCommands[4]) {//rename
			// Root rows and ".." cannot be renamed.
			if(currentList.getItemIcon(currentList.getSelectedIndex()) == icons[0]) {
				return;
			}
			
			if(selectedName.compareTo("..") == 0) {
				return;
			}
			
			String name = selectedName;
			
			//remove slash or file extension
			if(name.endsWith("/")) {
				name = name.substring(0, name.length() - 1);							
										
			} else {
				if(name.indexOf('.') != -1) {
					name = name.substring(0, name.lastIndexOf('.'));
				}
			}
			
			nameBox = new TextBox(localizer.translate("Новое имя"), name, 255, TextField.ANY);
			nameBox.addCommand(okCommand);
			nameBox.addCommand(cancelCommand);
			nameBox.setCommandListener(this);				
									
			Display.getDisplay(midlet).setCurrent(nameBox);
		}
		
		if(command == bufferCommands[0]) {//copy
			// Only the source form is remembered; the copy or cut happens at paste time through
			// FileTransferTask.
			clipboardList = currentList;			
			cutMode = false;
			
			refresh(true);			
		}
		
		if(command == bufferCommands[1]) {//cut
			clipboardList = currentList;
			cutMode = true;
			
			refresh(true);			
		}
		
		if(command == bufferCommands[2]) {//paste
			if(clipboardList == null) {
				Display.getDisplay(midlet).setCurrent(new Alert("", localizer.translate("Буфер обмена пуст"), null, null));
				
			} else {
				// A paste into the folder it came from is ignored.
				if(currentList.path.compareTo(clipboardList.path) == 0) {
					return;//same folder
				}
				
				//file transfer task
				FileTransferTask task = new FileTransferTask(clipboardList, currentList, midlet, cutMode);

				//display delete scan form
				new DeleteScanForm(this, clipboardList, task);
				
				// After a cut the clipboard is emptied, so a second paste shows the
				// empty-clipboard alert.
				if(cutMode) {
					clipboardList = null;
				}
			}
		}
		
		if(command == fileCommands[5]) {//delete file
			if(currentList.getItemName(currentList.getSelectedIndex()).compareTo("..") == 0 && currentList.getCount() == 0) {
				return;
			}
			
			new DeleteConfirmForm(midlet, this, currentList);
		}
		
		//command menu
		if(command == fileMenuCommand) {		
			((BaseForm)displayable).showSubmenu(fileMenuCommand.getLabel(), fileCommands);
		}
		
		if(command == bufferCommand) {			
			((BaseForm)displayable).showSubmenu(bufferCommand.getLabel(), bufferCommands);
		}
		
		if(command == serviceCommand) {
			((BaseForm)displayable).showSubmenu(serviceCommand.getLabel(), serviceCommands);
		}
		
		if(command == cancelCommand) {
			Display.getDisplay(midlet).setCurrent(currentList);
		}
		
		if(command == okCommand) {//rename
			// The suffix is taken again from the selected row. Renaming "notes.cryt" to "diary"
			// calls rename("diary.cryt") and shows "diary.cryt".
			String fileName = currentList.getItemName(currentList.getSelectedIndex());
			String ext = "";
			
			if(fileName.endsWith("/")) {
				fileName.substring(0, fileName.length() - 1);
								
			} else {
				if(fileName.indexOf('.') != -1) {//store file extension
					ext = fileName.substring(fileName.lastIndexOf('.'), fileName.length());
				}
			}
			
			try {			
				FileConnection fileConn = (FileConnection)Connector.open("file://" + state.path + selectedName);
				
				// Folders get "/" added to ext, so a renamed folder row keeps its trailing slash,
				// e.g. "new/".
				if(fileConn.isDirectory()) {
					ext = ext.concat("/");
				}
			
				// JSR-75 takes the new name without a folder's slash; the entry keeps it.
				try {
					fileConn.rename(nameBox.getString() + (ext.endsWith("/") ? "" : ext));
				} finally {
					fileConn.close();
				}
								
				// The icon is reused, so the entry's type classification does not change on
				// rename.
				currentList.setItem(currentList.getSelectedIndex(), nameBox.getString() + ext, currentList.getItemIcon(currentList.getSelectedIndex()));
				
				Display.getDisplay(midlet).setCurrent(currentList);
								
			} catch(Exception e) {							
				Display.getDisplay(midlet).setCurrent(new Alert(localizer.translate("Ошибка"),
						 										localizer.translate("Не могу переименовать"), null, null));
			}
		}		
		
		if(command == pasteDateCommand) {//paste date
			String date = "";
			
			Calendar cal = Calendar.getInstance();
			
			// Day and month are zero-padded to two digits: day 5 becomes "05", and month index 2
			// becomes "03".
			date = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
			
			if(date.length() < 2) {
				date = "0".concat(date);
			}
			
			String month = String.valueOf(cal.get(Calendar.MONTH) + 1);
						
			if(month.length() < 2) {
				month = "0".concat(month);
			}
			
			// substring(2, 4) keeps the last two digits of a four-digit year, so the appended text
			// is DDMMYY.
			date = date.concat(month).concat(String.valueOf(cal.get(Calendar.YEAR)).substring(2, 4));
			
			nameBox.setString(nameBox.getString().concat(date));
		}
				
		if(command == createCommand) {//create file
			String fileName = "";
			
			try {
				//create file
				fileName = nameBox.getString().concat(".cryt");
				FileConnection file = (FileConnection)Connector.open("file://" + state.path + fileName);
				try {
					file.create();
				} finally {
					file.close();
				}
				
				//add to file list
				currentList.addItem(fileName, icons[4]);
				
				//show file list
				Display.getDisplay(midlet).setCurrent(currentList);
								
				// openEncrypted handles its own errors, so this catch only covers creating the
				// file and the list update.
				openEncrypted(fileName);
				
			} catch (Exception e) {
				Display.getDisplay(midlet).setCurrent(new Alert(localizer.translate("Ошибка"),
						 										localizer.translate("Не могу создать файл").concat("\n")
						 										.concat(fileName),						 										
																null, null));
			}
		}
		
		if(command == minimizeCommand) {
			// A null displayable asks the platform to move the MIDlet to the background.
			Display.getDisplay(midlet).setCurrent(null);
		}
		
		if(command == rootCommand) {
			Display.getDisplay(midlet).setCurrent(rootList);
		}
		
		if(command == exitCommand) {
			// Leaving from the root list stores an empty path, so the next start finds no saved
			// directory.
			if(rootList.isShown() == true) {
				state.path = "";
			}
			
			state.save();
			
			midlet.notifyDestroyed();
		}				
		
		if(command == backCommand) {//go up
			goUp();
		}
		
		if(command == keyCommand) {//key settings
			keyManager.handleCommand(keyCommand);
		}
		
		if(command == openCommand) {
			//display selected root dir
			if(displayable == rootList) {				
				// A root name such as "E:/" gives the path "/E:/".
				state.path = "/" + rootList.getItemName(rootList.getSelectedIndex());
												
				loadDirectory(false);
				
				// On a root that cannot be listed, loadDirectory shows the root list and its alert.
				if(currentList != null && currentList.currentPath.compareTo(state.path) == 0) {
					Display.getDisplay(midlet).setCurrent(currentList);
				}
			}						
		
			//select file
			if(displayable == currentList) {												
				if(selectedName.compareTo("..") == 0) {//up					
					goUp();					
								
				} else if(currentList.getItemIcon(currentList.getSelectedIndex()) == icons[1]) {//if directory
					state.path = state.path + selectedName;					
					
					loadDirectory(false);
					
				} else {//if file																							
					if(checkKeySet() == false) {
						return;
					}
									
					try {
						// ".cryt" opens the text editor. ".cry" is decrypted in place and plain
						// files are encrypted. The returned name replaces the row, with the icon
						// switched to match.
						if(selectedName.toLowerCase().endsWith(".cryt")) {//.cryt
							openEncrypted(selectedName);
						
						} else if(selectedName.toLowerCase().endsWith(".cry")) {//.cry							
							String name = FileCipher.encryptFile(midlet, keyManager.key, "file://" + state.path, selectedName, true);
							
							currentList.setItem(currentList.getSelectedIndex(), name, icons[2]);
							
						} else {//plain file
							String name = FileCipher.encryptFile(midlet, keyManager.key, "file://" + state.path, selectedName, false);																							
							
							currentList.setItem(currentList.getSelectedIndex(), name, icons[3]);
						}					
						
					} catch (InvalidCipherTextException wrongKey) {
						showWrongKey();
					
					} catch (SecurityException e) {
						Display.getDisplay(midlet).setCurrent(currentList);
						
						Display.getDisplay(midlet).setCurrent(new Alert(localizer.translate("Ошибка"), localizer.translate("Нет доступа"), null, null));
					
					} catch (EmptyFileException efe) {
						Display.getDisplay(midlet).setCurrent(currentList);
						
						Display.getDisplay(midlet)
							  .setCurrent(new Alert(localizer.translate("Ошибка"), localizer.translate("Файл пустой"), null, null));
						
					} catch (Exception e) {
						showException(e);
					} 
				}
			}		
		}
	}
}
