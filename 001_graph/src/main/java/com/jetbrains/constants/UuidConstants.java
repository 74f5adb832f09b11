/*
 * Builds fourteen public UUID constants once, when the class loads. The static initializer turns a
 * value from a b3 call into a DES key, decrypts length-prefixed chunks of two string literals in
 * CBC mode, converts each result with decodeUtf8 and parses the strings in order into
 * constantUuid0 through constantUuid13. The same load sets the initialized flag, which
 * isInitialized and shouldInitialize read. Any failure is rethrown unchecked through sneakyThrow,
 * so the class fails to load.
 */
package com.jetbrains.constants;

import app.reflect.ReflectException;

import com.intellij.ide.D.t.b3;

import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class UuidConstants {
    private static boolean initializedFlag;
    public static UUID constantUuid0;
    public static UUID constantUuid1;
    public static UUID constantUuid2;
    public static UUID constantUuid3;
    public static UUID constantUuid4;
    public static UUID constantUuid5;
    public static UUID constantUuid6;
    public static UUID constantUuid7;
    public static UUID constantUuid8;
    public static UUID constantUuid9;
    public static UUID constantUuid10;
    public static UUID constantUuid11;
    public static UUID constantUuid12;
    public static UUID constantUuid13;

    public static void setInitialized(
            final boolean value) {
        initializedFlag = value;
    }

    public static boolean isInitialized() {
        return initializedFlag;
    }

    /**
     * Returns true only while the flag is unset, which lets the static block set it just once.
     */
    public static boolean shouldInitialize() {
        final boolean initialized = isInitialized();
        try {
            return !initialized;
        } catch (final ReflectException e) {
            throw wrapException(e);
        }
    }

    private static ReflectException wrapException(final ReflectException e) {
        return e;
    }

    static {
        try {
            // The b3 result XORed with a constant gives a long whose eight bytes form the DES key.
            final long key = b3.a(4339348558937542671L, -8996467624620923638L, null).a(166190704266985L) ^ 0x43749DE5C03FL;
            if (shouldInitialize()) {
                setInitialized(true);
            }
            Cipher instance;
            final Cipher cipher = instance = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            final byte[] keyBytes;
            (keyBytes = new byte[8])[0] = (byte)(key >>> 56);
            // The bytes are taken big-endian: byte i is (key << 8i) >>> 56, so a key of
            // 0x0102030405060708 gives the bytes 01 through 08.
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte)(key << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE, and the IV is eight zero bytes.
            instance.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Both loops share index, so the chunks of the second literal fill the slots after
            // those of the first.
            final String[] values = new String[14];
            int index = 0;
            // Each encrypted chunk is preceded by a char holding the length of the next chunk.
            final String data = "";
            final int dataLength = data.length();
            // Starting at -1 puts the first chunk at 0, and its length of 40 is fixed rather than
            // read. After it, offset is 40, charAt(40) gives the next length n, and the next ++
            // skips that length char, so the chunk covers 41 through 40+n.
            int offset = -1;
            int chunkLength = '(';
            while (true) {
                ++offset;
                // ISO-8859-1 maps each char to one byte. doFinal decrypts each chunk on its own
                // and resets the cipher for the next one.
                values[index++] = decodeUtf8(cipher.doFinal(data.substring(offset, offset + chunkLength).getBytes("ISO-8859-1"))).intern();
                if ((offset += chunkLength) >= dataLength) {
                    break;
                }
                chunkLength = data.charAt(offset);
            }
            final String data2 = "";
            final int dataLength2 = data2.length();
            int offset2 = -1;
            int chunkLength2 = '(';
            while (true) {
                ++offset2;
                values[index++] = decodeUtf8(cipher.doFinal(data2.substring(offset2, offset2 + chunkLength2).getBytes("ISO-8859-1"))).intern();
                if ((offset2 += chunkLength2) >= dataLength2) {
                    break;
                }
                chunkLength2 = data2.charAt(offset2);
            }
            // The order of values decides which field gets which UUID. A malformed string makes
            // UUID.fromString throw IllegalArgumentException, which reaches the catch below.
            UuidConstants.constantUuid0 = UUID.fromString(values[0]);
            UuidConstants.constantUuid1 = UUID.fromString(values[1]);
            UuidConstants.constantUuid2 = UUID.fromString(values[2]);
            UuidConstants.constantUuid3 = UUID.fromString(values[3]);
            UuidConstants.constantUuid4 = UUID.fromString(values[4]);
            UuidConstants.constantUuid5 = UUID.fromString(values[5]);
            UuidConstants.constantUuid6 = UUID.fromString(values[6]);
            UuidConstants.constantUuid7 = UUID.fromString(values[7]);
            UuidConstants.constantUuid8 = UUID.fromString(values[8]);
            UuidConstants.constantUuid9 = UUID.fromString(values[9]);
            UuidConstants.constantUuid10 = UUID.fromString(values[10]);
            UuidConstants.constantUuid11 = UUID.fromString(values[11]);
            UuidConstants.constantUuid12 = UUID.fromString(values[12]);
            UuidConstants.constantUuid13 = UUID.fromString(values[13]);
        } catch (final Throwable thrown) {
            // Callers see the original throwable unwrapped, and the throw tells the compiler that
            // the block ends here.
            throw sneakyThrow(thrown);
        }
    }

    // Decodes one-, two- and three-byte UTF-8 style sequences into chars.
    private static String decodeUtf8(final byte[] src) {
        int count = 0;
        final int length;
        final char[] dst = new char[length = src.length];
        for (int i = 0; i < length; ++i) {
            final int value;
            // Bytes below 0xC0, stray continuation bytes included, become single chars unchanged.
            if ((value = 0xFF & src[i]) < 192) {
                dst[count++] = (char)value;
            }
            else if (value < 224) {
                // A two-byte pair such as 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9.
                final char high = (char)((char)(value & 0x1F) << 6);
                ++i;
                dst[count++] = (char)(high | (char)(src[i] & 0x3F));
            }
            else if (i < length - 2) {
                final char high = (char)((char)(value & 0xF) << 12);
                ++i;
                final char middle = (char)(high | (char)(src[i] & 0x3F) << 6);
                ++i;
                dst[count++] = (char)(middle | (char)(src[i] & 0x3F));
            }
        }
        // Each multi-byte sequence yields one char, so count can be smaller than length.
        return new String(dst, 0, count);
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // The cast to T is erased, so a checked exception passes without being declared. The
        // RuntimeException return type lets callers write throw before the call.
        throw (T) thrown;
    }
}
