package common.util;

import java.util.Random;

public class Encryptor {
	private final String tag = Encryptor.class.getSimpleName();
	
	
	public byte[] encrypt4(String targetString) {
        if (targetString == null) {
            return null;
        }
        try {
            return KeyedCipher.encryptBytes(targetString);
        } catch (Exception e) {
            // Any failure is logged and null is returned, the same as for null input.
            Logger.error(this.tag, "encrypt():" + e);
        }
        return null;
    }
	
	
	private final static class KeyedCipher {

		private static final byte[] prefix = new byte[2];
		private static byte[] suffix = null;
		private static int[] keys = null;
		private static boolean flag = false;

		private static final void seedDefault() {
			KeyedCipher.seed("default seed");
		}

		private static final byte[] wrap(byte[] src) {
			byte[] dst = new byte[prefix.length + suffix.length + src.length];
			System.arraycopy(prefix, 0, dst, 0, prefix.length);
			if (flag) {
				System.arraycopy(suffix, 0, dst, prefix.length, suffix.length);
				System.arraycopy(src, 0, dst, prefix.length + suffix.length,
						src.length);
			} else {
				System.arraycopy(src, 0, dst, prefix.length, src.length);
				System.arraycopy(suffix, 0, dst, prefix.length + src.length,
						suffix.length);
			}
			return dst;
		}

		private static final void seed(String seedStr) {
			SeededRandom r = new SeededRandom();
			if (seedStr != null) {
				r.setSeedBytes(seedStr.getBytes());
			}
			keys = new int[256];
			int keyLen = keys.length;
			for (int i = 0; i < keyLen; i++) {
				keys[i] = r.nextInt(keyLen);
			}
			r.nextBytes(prefix);
			// suffix is created empty, so nextBytes draws nothing for it, and wrap gives the
			// prefix followed by the shifted bytes in either flag branch.
			suffix = new byte[0];
			r.nextBytes(suffix);
			flag = r.nextBoolean();
		}

		private static final byte[] encryptBytes(String src) {
			// The keys are built on first use from a fixed seed string.
			if ((keys == null) || (suffix == null)) {
				seedDefault();
			}
			byte[] buf = src.getBytes();
			int srcLen = buf.length;
			for (int i = 0; i < srcLen; i++) {
				int keyIdx = i % keys.length;
				// Key i % 256 is added and the sum wraps to a byte: 0x7F + 2 becomes -127 (0x81).
				buf[i] = (byte) (buf[i] + keys[keyIdx]);
			}
			byte[] tmp = wrap(buf);
			return ByteConverter.convertBytes(tmp, 0, tmp.length).getBytes();
		}

	}

	private static final class SeededRandom extends Random {
		public final synchronized void setSeedBytes(byte[] seed) {
			long val = 0L;
			// The seed is the sum of the signed byte values, so strings with the same byte sum
			// produce the same keys.
			for (int i = 0; i < seed.length; i++) {
				val += seed[i];
			}
			super.setSeed(val);
		}
	}
}
