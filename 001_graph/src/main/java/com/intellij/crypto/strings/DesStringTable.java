/*
 * Holds ten DES-encrypted text entries and returns them decrypted on demand. The static block
 * decrypts two length-prefixed blocks under a key derived from seed and fills strings. lookupText
 * XORs its offset with seed and a per-id constant and calls decrypt, which takes the low 15 bits
 * as a table index and the full value as that entry's DES key. Cipher objects are kept per thread
 * id, and results are kept in cache, so later calls for a filled slot skip decryption.
 */
package com.intellij.crypto.strings;

import com.intellij.ide.crypto.keys.KeyDeriver;

import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesStringTable {
	private static final long seed = KeyDeriver.create(-3444557025363880443L, -1675908967039596753L, null).derive(270945846974401L);
	/**
	 * Thread id maps to an array holding a Cipher, a SecretKeyFactory and an IvParameterSpec.
	 */
	private static final Map threadCiphers = new HashMap(13);

	static {
		try {
			long keyBits = seed ^ 0x2f4084f3894aL;
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			byte[] keyBytes = new byte[8];
			keyBytes[0] = (byte) (keyBits >>> 56 & 255L);

			int idx;
			for (idx = 1; idx < 8; ++idx) {
				keyBytes[idx] = (byte) (keyBits << idx * 8 >>> 56 & 255L);
			}

			SecretKey key = keyFactory.generateSecret(new DESKeySpec(keyBytes));
			cipher.init(2, key, new IvParameterSpec(new byte[8]));
			String[] values = new String[10];
			int idx2 = 0;
			// Every chunk after the first is preceded by a char holding its length
			String fieldData = "";
			int charOffset = "".length();
			// The first chunk is 16 chars long; each later chunk is preceded by a char giving its
			// length.
			char ch = 16;
			int i = -1;

			// i steps over the length char, the chunk i to i + ch is decrypted, and i then points
			// at the next length char or past the end, which stops the loop.
			while (true) {
				i++;
				values[idx2++] = decodeBytes(cipher.doFinal(fieldData.substring(i, i + ch).getBytes("ISO-8859-1"))).intern();
				if ((i += ch) >= charOffset) {
					break;
				}
				ch = fieldData.charAt(i);
			}

			// Entries from this block follow those of the first, so both together must fit the ten
			// slots.
			fieldData = "";
			charOffset = "".length();
			ch = 16;
			i = -1;

			while (true) {
				i++;
				values[idx2++] = decodeBytes(cipher.doFinal(fieldData.substring(i, i + ch).getBytes("ISO-8859-1"))).intern();
				if ((i += ch) >= charOffset) {
					break;
				}
				ch = fieldData.charAt(i);
			}

			strings = values;
		} catch (Throwable t) {
			throw rethrow(t);
		}

		// Every slot starts null, meaning not yet decrypted.
		cache = new String[10];
	}

	private static final String[] strings;
	private static final String[] cache;

	// Decodes UTF-8 style byte sequences into chars
	private static String decodeBytes(final byte[] data)
	{
		int utfLen = data.length;
		int count = 0;
		char[] stringChars = new char[utfLen];

		for (int i = 0; i < utfLen; i++) {
			int c = data[i] & 0xff;
			if (c < 192) {
				stringChars[count++] = (char) c;
			} else if (c < 224) {
				i++;
				char charB = (char) (data[i] & 0x3F);
				stringChars[count++] = (char) ((char) ((c & 0x1F) << 6) | charB);
			} else if (i < utfLen - 2) {
				i++;
				char charD = (char) ((data[i] & 0x3F) << 6);
				i++;
				char charC = (char) (data[i] & 0x3F);
				stringChars[count++] = (char) ((char) ((c & 0x0F) << 12) | charD | charC);
			}
		}

		String builtString = String.valueOf(stringChars, 0 , count);
		return builtString;
	}

	public static String lookupText(int textId, long offset) {
		long pos = offset ^ seed;
		// Ids 1 and 4 to 11 are accepted; ids 2, 3 and every other value fall to the default
		// branch, which throws with a decrypted message and the id appended.
		switch(textId) {
			case 1:
				return decrypt(5146, pos ^ 0x54dde76508c84fa7L);
			case 4:
				return decrypt(2231, pos ^ 0x1432a80da5bb530bL);
			case 5:
				return decrypt(11378, pos ^ 0x1a1d8aabe02177cdL);
			case 6:
				return decrypt(7441, pos ^ 0x1b873bc2bdd346afL);
			case 7:
				return decrypt(23011, pos ^ 0xef64cf61463025aL);
			case 8:
				return decrypt(7024, pos ^ 0x440ac139bf9ac0c8L);
			case 9:
				return decrypt(3823, pos ^ 0x63c5a1b647c15554L);
			case 10:
				return decrypt(14965, pos ^ 0x4e28219037d161cfL);
			case 11:
				return decrypt(30981, pos ^ 0x5f9927d38a1ba2b0L);
			default:
				throw new IllegalArgumentException(decrypt(21854, pos ^ 0x2d75d40712f08eeaL) + textId);
		}
	}

	private static String decrypt(int offset, long offsetKey) {
		try {
			// XORing with 24363 and the low 15 bits of the key must yield 0 to 9, or indexing
			// strings and cache throws.
			int idx = (offset ^ (int) (offsetKey & 32767L) ^ 24363);
			if (cache[idx] == null) {
				Object[] cipherSet;
				try {
					Long tid = Thread.currentThread().getId();
					cipherSet = (Object[]) threadCiphers.get(tid);
					// The first call from a thread builds its cipher set; later calls from that
					// thread reuse it.
					if (cipherSet == null) {
						cipherSet = new Object[3];
						cipherSet[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						cipherSet[1] = SecretKeyFactory.getInstance("DES");
						cipherSet[2] = new IvParameterSpec(new byte[8]);
						threadCiphers.put(tid, cipherSet);
					}
				} catch (Exception e) {
					throw new RuntimeException("com/intellij/D/Y/D", e);
				}

				byte[] keyBytes = new byte[8];
				// The key bytes are offsetKey split big-endian, the top byte first.
				keyBytes[0] = (byte) (offsetKey >>> 56 & 255L);

				for (int i = 1; i < 8; ++i) {
					keyBytes[i] = (byte) (offsetKey << i * 8 >>> 56 & 255L);
				}

				DESKeySpec keySpec = new DESKeySpec(keyBytes);
				SecretKey key = ((SecretKeyFactory) cipherSet[1]).generateSecret(keySpec);
				((Cipher) cipherSet[0]).init(2, key, (IvParameterSpec) cipherSet[2]);
				byte[] data = strings[idx].getBytes("ISO-8859-1");
				// Storing the text lets later calls return it without touching the cipher.
				cache[idx] = decodeBytes(((Cipher) cipherSet[0]).doFinal(data));
			}

			return cache[idx];
		} catch (Throwable t) {
			// Failures such as a wrong key or bad padding propagate unchanged, checked or not.
			throw rethrow(t);
		}
	}

	// Rethrows any throwable unchanged, checked or not
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
