/**
 * Thrown for an empty file: there is nothing to encrypt or decrypt.
 */
public class ZeroSizeException extends Exception {
}
