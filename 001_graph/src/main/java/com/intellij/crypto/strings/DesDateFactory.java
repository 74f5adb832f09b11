/*
 * Builds a Date for a given year, month and day in a time zone whose id is decrypted once, during
 * class initialization. The static block turns the derived seed into an 8-byte DES key, decrypts a
 * byte string with DES/CBC/PKCS5Padding, decodes it with decodeBytes and interns it as timeZoneId.
 * dateOf looks up that zone, takes a US-locale Calendar and hands it to toDate, which resets the
 * calendar and sets the date fields.
 */
package com.intellij.crypto.strings;

import com.intellij.ide.crypto.keys.KeyDeriver;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesDateFactory {
	private static final long seed = KeyDeriver.create(-1631780072632866252L, -8938544120277724870L, null).derive(103302131993661L);
	private static final String timeZoneId;

	static {
		try {
			long keyBits = seed ^ 0x7d82647ef8adL;
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			byte[] keyBytes = new byte[8];
			// Splits keyBits big-endian: byte 0 is the top 8 bits, and the loop shifts byte idx up
			// to the top before masking, so 0x0102030405060708 gives bytes 01 through 08.
			keyBytes[0] = (byte) (keyBits >>> 56 & 255L);

			int idx;
			for (idx = 1; idx < 8; ++idx) {
				keyBytes[idx] = (byte) (keyBits << idx * 8 >>> 56 & 255L);
			}

			SecretKey key = keyFactory.generateSecret(new DESKeySpec(keyBytes));
			// Mode 2 is Cipher.DECRYPT_MODE.
			cipher.init(2, key, new IvParameterSpec(new byte[8]));
			timeZoneId = decodeBytes(cipher.doFinal("".getBytes("ISO-8859-1")))
					.intern();
		} catch (Throwable t) {
			// rethrow lets checked exceptions escape the static block, so any failure here fails
			// class initialization.
			throw rethrow(t);
		}
	}

	public static Date dateOf(int year, int monthOf, long offset, int dayOf) {
		long info1 = seed ^ offset;
		TimeZone tz = TimeZone.getTimeZone(timeZoneId);
		Locale locale = Locale.US;
		Calendar calendar = Calendar.getInstance(tz, locale);
		Date newDate = toDate(year, monthOf, dayOf, calendar);
		return newDate;
	}

	public static Date toDate(int year, int monthOf, int dayOf, Calendar calendar) {
		// Clearing first makes hour, minute, second and millisecond zero instead of keeping the
		// current time; the month is zero-based as Calendar.set expects.
		calendar.clear();
		calendar.set(year, monthOf, dayOf);
		return calendar.getTime();
	}

	// Decodes UTF-8 style byte sequences into chars
	private static String decodeBytes(final byte[] data)
	{
		// Bytes below 192 map directly to chars, 192 to 223 start a two-byte sequence (5 plus 6
		// bits), and 224 or above start a three-byte one (4 plus 6 plus 6 bits) only if two more
		// bytes remain; for example C3 A9 gives (3 << 6) | 0x29 = 0xE9.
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

	// Rethrows any throwable unchanged, checked or not
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is erased, so the original throwable is thrown as is; the RuntimeException
		// return type lets callers write throw rethrow(t).
		throw (T) thrown;
	}
}
