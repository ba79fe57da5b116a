import org.bouncycastle.crypto.CipherParameters;

/**
 * Direction is fixed by init, so init has to run before any processBytes call.
 */
public interface Cipher {
	/**
	 * Инициализация движка шифрования
	 * 
	 * @param encrypt true - шифрование, false - снятие шифра
	 * @param params параметры шифрования
	 */
	public void init(boolean encrypt, CipherParameters params);

	/** возвращает длину блока шифрования */
	public int getBlockSize();

	/**
	 * осуществление шифрования или снятие шифра размером с один блок
	 * 
	 * @param in входящий блок
	 * @param inOff смещение входящего блока
	 * @param out выходящий блок
	 * @param outOff смещение выходящего блока
	 * @return длина бработанных байт
	 */
	public int processBytes(byte[] in, int inOff, byte[] out, int outOff);

	/** сброс настроеек для работы с другим файлом. */
	public void reset();
}
