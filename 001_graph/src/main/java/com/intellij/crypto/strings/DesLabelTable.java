/*
 * Holds nine DES-encrypted labels and returns them decrypted on demand. The static block decrypts
 * two length-prefixed blocks of ciphertext under a key derived from seed, filling strings.
 * lookupLabel packs its arguments into a 64-bit id, XORs it with seed and a per-label constant,
 * and passes the result to decrypt, which uses the low 15 bits to pick a table index and all 64
 * bits as that entry's DES key. Cipher objects are kept per thread id in threadCiphers, and
 * decrypted text is kept in cache, so a filled slot is returned without decrypting again.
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

public class DesLabelTable {
	private static final long seed = KeyDeriver.create(-5413031916587479930L, -1864057673706155900L, null).derive(272611576525202L);
	/**
	 * Maps a thread id to an array of its Cipher, SecretKeyFactory and IvParameterSpec.
	 */
	private static final Map threadCiphers = new HashMap(13);

	static {
		try {
			long keyBits = seed ^ 0x813718def04L;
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
			String[] values = new String[9];
			int idx2 = 0;
			// Every chunk after the first is preceded by a char holding its length
			String fieldData = "";
			int charOffset = "".length();
			// The first chunk has a fixed length of 24; later lengths are read from the data.
			char ch = 24;
			int i = -1;

			// Each pass first moves i past the length char, decrypts chars i to i + ch, then moves
			// i to the end of the chunk; if data remains, the char there gives the next length, so
			// with a first length of 24 a next length n is read at index 24 and its chunk spans 25
			// to 25 + n.
			while (true) {
				i++;
				values[idx2++] = decodeBytes(cipher.doFinal(fieldData.substring(i, i + ch).getBytes("ISO-8859-1"))).intern();
				if ((i += ch) >= charOffset) {
					break;
				}
				ch = fieldData.charAt(i);
			}

			// The second block keeps filling values from idx2 onward, so the two loops together
			// may yield at most nine entries.
			fieldData = "";
			charOffset = "".length();
			ch = 24;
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

		// Null slots mark entries not yet decrypted.
		cache = new String[9];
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

	public static String lookupLabel(short groupId, short unitId, int labelId, int offset) {
		// Puts groupId in bits 63 to 48, unitId in bits 47 to 32 and the low 32 bits of offset in
		// bits 31 to 0; the unsigned shifts clear sign extension, so groupId 1, unitId 2, offset
		// -1 give 0x00010002FFFFFFFF.
		long id = (long) groupId << 48 | (long) unitId << 48 >>> 16 | (long) offset << 32 >>> 32;
		long pos = id ^ seed;
		// Labels 0 to 7 each select a fixed index and key constant; any other id throws
		// IllegalArgumentException with a decrypted message followed by the id.
		switch(labelId) {
			case 1:
				return decrypt(22394, pos ^ 0x7972a90e4d0d42a7L);
			case 2:
				return decrypt(12327, pos ^ 0x5f57ab86efc425fdL);
			case 3:
				return decrypt(7544, pos ^ 0x5c2746fd729d88a7L);
			case 4:
				return decrypt(26899, pos ^ 0x11691f7bf0fafcc8L);
			case 5:
				return decrypt(870, pos ^ 0x1e7aaf5890b016baL);
			case 6:
				return decrypt(29817, pos ^ 0x432403b5f6d761a1L);
			case 7:
				return decrypt(7721, pos ^ 0x395489fb1b1f0bf0L);
			case 0:
				return decrypt(32632, pos ^ 0x10753ee0f090eaa6L);
			default:
				throw new IllegalArgumentException(decrypt(3584, pos ^ 0x6886cb5a29651bd6L) + labelId);
		}
	}

	private static String decrypt(int offset, long offsetKey) {
		try {
			// The index must land in 0 to 8, the size of strings and cache, or the array access
			// throws.
			int idx = (offset ^ (int) (offsetKey & 32767L) ^ 31);
			if (cache[idx] == null) {
				Object[] cipherSet;
				try {
					Long tid = Thread.currentThread().getId();
					cipherSet = (Object[]) threadCiphers.get(tid);
					// A thread's first call creates its cipher set and stores it for reuse.
					if (cipherSet == null) {
						cipherSet = new Object[3];
						cipherSet[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						cipherSet[1] = SecretKeyFactory.getInstance("DES");
						cipherSet[2] = new IvParameterSpec(new byte[8]);
						threadCiphers.put(tid, cipherSet);
					}
				} catch (Exception e) {
					throw new RuntimeException("com/intellij/D/Y/M", e);
				}

				byte[] keyBytes = new byte[8];
				// Same big-endian byte split as the static block, but taken from offsetKey, so
				// each entry is decrypted with its own key.
				keyBytes[0] = (byte) (offsetKey >>> 56 & 255L);

				for (int i = 1; i < 8; ++i) {
					keyBytes[i] = (byte) (offsetKey << i * 8 >>> 56 & 255L);
				}

				DESKeySpec keySpec = new DESKeySpec(keyBytes);
				SecretKey key = ((SecretKeyFactory) cipherSet[1]).generateSecret(keySpec);
				((Cipher) cipherSet[0]).init(2, key, (IvParameterSpec) cipherSet[2]);
				byte[] data = strings[idx].getBytes("ISO-8859-1");
				cache[idx] = decodeBytes(((Cipher) cipherSet[0]).doFinal(data));
			}

			return cache[idx];
		} catch (Throwable t) {
			// Checked exceptions from the cipher pass through unchanged.
			throw rethrow(t);
		}
	}

	// Rethrows any throwable unchanged, checked or not
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
