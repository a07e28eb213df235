/*
 * Reversibly scrambles strings into Base64 bytes and back, using tables derived from the app's
 * package name. On first use Codec seeds a SeededRandom from the package-name bytes. From it,
 * Codec draws a 256-entry shift table, a 2-byte header, a salt of 0 to 63 bytes, and whether the
 * salt goes before or after the data. Scrambling adds the table value to each byte by position,
 * wraps the result as header, salt and data, and Base64-encodes it. Unscrambling reverses each
 * step, while verify checks only the header. Both sides must derive the same tables.
 */
package common.util;

import android.util.Base64;

import java.util.Arrays;
import java.util.Random;

public final class ScrambleCodec {
    private static final String TAG = "e";

    /**
     * State is static and built lazily on the first decrypt, encrypt or verify call, then reused
     * for the rest of the process.
     */
    private static final class Codec
    {
        private static int[] seedTable;
        private static byte[] salt;
        private static boolean saltFirst;
        private static final byte[] header = new byte[2];
        
        private static final void init()
        {
            String pkgName = common.Data.DeviceInfoManager.getInstance().getAppInfo().packageName;
            initWithSeed(pkgName);  
        }
        
        /**
         * The same key yields the same tables, because every value comes from one Random seeded by
         * it and drawn in fixed order: table, header, salt length, salt, saltFirst. Changing that
         * order changes every table, and existing output no longer decodes. With a null key,
         * Random keeps its default per-run seed.
         */
        private static final void initWithSeed(String key) {
            
            SeededRandom rnd = new SeededRandom();
            
            // Set seed
            if(key != null) {
                rnd.setSeedFromBytes(key.getBytes());
                if(Logger.enabled) {
                    Logger.debug(TAG, "seed setting : " + key);
                }
            } else {
                if(Logger.enabled) {
                    Logger.debug(TAG, "seed not setting");
                }
            }
            
            // initialize seedTable
            seedTable = new int[256];
            int len = seedTable.length;
            for(int idx = 0; idx < len; idx++){
                // Each entry is in 0..255; once it is added to a byte, only its low 8 bits matter.
                seedTable[idx] = rnd.nextInt(len);
            }
            
            // initialize header
            rnd.nextBytes(header);
            
            // initialize salt
            salt = new byte[rnd.nextInt(64)];
            rnd.nextBytes(salt);
            saltFirst = rnd.nextBoolean();
        }
        
        /**
         * Decodes Base64, strips the header and salt, then subtracts the shift table by position.
         * Byte arithmetic wraps modulo 256, so this undoes encryptString's addition exactly. The
         * bytes become a String in the default charset, the same one encryptString encodes with.
         */
        private static final String decryptBytes(byte[] src) {
            if(seedTable == null || salt == null)
                init();

            // decode and remove header & salt
            byte[] data = unwrap(Base64.decode(src, Base64.DEFAULT));

            // decrypt
            int len = data.length;
            for(int idx = 0; idx < len; idx++){
                int shiftIdx = idx % seedTable.length;
                // E.g. byte 97 with entry 200 was stored as 297 - 256 = 41; subtracting 200 from
                // 41 wraps back to 97. The index taken modulo 256 lets text longer than the table
                // reuse it from the start.
                data[idx] -= seedTable[shiftIdx];
            }

            return new String(data);
        }
        
        private static final byte[] encryptString(String src) {
            if(seedTable == null || salt == null)
                init();

            byte[] data = src.getBytes();

            // encrypt
            int len = data.length;
            for(int idx = 0; idx < len; idx++){
                int shiftIdx = idx % seedTable.length;
                data[idx] += seedTable[shiftIdx];
            }

            // encode & add salt & header
            return Base64.encode(wrap(data), Base64.DEFAULT);
        }
        
        /**
         * True only when the input decodes as Base64 and its first two decoded bytes equal the
         * header; decoded data of 2 bytes or fewer fails because extractHeader returns null.
         */
        private static final boolean verifyHeader(byte[] bb) {
            // initialize
            if(seedTable == null || salt == null)
                init();
            
            if(bb == null) {
                return false;
            }
            
            byte[] base64De;
            try {
                base64De = Base64.decode(bb, Base64.DEFAULT);
            } catch (Exception e) {
                return false;
            }
            
            byte[] compareHeader = extractHeader(base64De);
            if(compareHeader != null) {
                return Arrays.equals(header, compareHeader);
            } else {
                return false;
            }
        }
        
        /**
         * Lays out the header first, then salt and data in the order saltFirst chose; e.g. a
         * 2-byte header, 5-byte salt and 3-byte data make 10 bytes.
         */
        private static final byte[] wrap(byte[] data) {
            byte[] newData = new byte[header.length + salt.length + data.length];

            System.arraycopy(header, 0, newData, 0, header.length);
            if(saltFirst) {
                System.arraycopy(salt, 0, newData, header.length, salt.length);
                System.arraycopy(data, 0, newData, header.length + salt.length, data.length);
            } else {
                System.arraycopy(data, 0, newData, header.length, data.length);
                System.arraycopy(salt, 0, newData, header.length + data.length, salt.length);
            }

            return newData;
        }

        /**
         * Depends on the salt length from the same tables. With saltFirst it skips header plus
         * salt; otherwise it keeps the bytes between the header and the trailing salt. Input
         * shorter than header plus salt makes copyOfRange throw, and decrypt3 turns that into
         * null.
         */
        private static final byte[] unwrap(byte[] data) {
            int srcPos, endPos;

            if(saltFirst) {
                srcPos = header.length + salt.length;
                endPos = data.length;
            } else {
                srcPos = header.length;
                endPos = data.length - salt.length;
            }
            return Arrays.copyOfRange(data, srcPos, endPos);
        }
           
        private static final byte[] extractHeader(byte[] bb) {
            return bb.length > header.length ? Arrays.copyOfRange(bb, 0, header.length) : null;
        }
    }

    private static final class SeededRandom extends Random {
        /**
         * The seed is the signed sum of the key bytes, so any two keys with equal byte sums, such
         * as reorderings of the same bytes, produce identical tables.
         */
        public final synchronized void setSeedFromBytes(byte[] bb) {
            long seedNum = 0;
            for(byte b : bb) {
                seedNum += b;
            }
            super.setSeed(seedNum);
        }
    }
    
    private ScrambleCodec() {
        
    }
    
    /**
     * Returns null for null input and for any failure such as bad Base64 or data too short,
     * logging the exception instead of throwing.
     */
    public static final String decrypt3(byte[] src) {
        if(src == null)
            return null;
        try {
            return Codec.decryptBytes(src);
        } catch (Exception e) {
            Logger.error(TAG, "decrypt()", e);
        }
        return null;     
    }
    
    /**
     * Returns null for null input or on failure; the returned bytes are Base64 text, the form
     * decrypt3 takes back.
     */
    public static final byte[] encrypt3(String src) {
        if(src == null)
            return null;
        try {
            return Codec.encryptString(src);
        } catch (Exception e) {
            Logger.error(TAG, "encrypt()", e);
        }
        return null;
    }
    
    /**
     * Passes any Base64 input whose first two decoded bytes match the header; it does not check
     * that the rest decodes.
     */
    public static final boolean verify(byte[] bb) {
        return Codec.verifyHeader(bb);
    }
}
