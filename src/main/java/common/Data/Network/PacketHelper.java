/*
 * Builds outgoing packets. A body class is looked up by tr code to learn whether its payload must
 * be encrypted, and the payload is then joined and optionally encrypted. buildPacket fills a
 * CPacketHeader from device, app, user and connection info and puts its 113 bytes in front of the
 * payload. The device key comes from the phone number, device id, MAC address or Android id, in
 * that order of preference. The makeSendMsg methods rethrow any failure unchecked through
 * sneakyThrow, while buildPacket logs failures and returns null.
 */
package common.Data.Network;

import android.os.Build;

import common.Data.CAppInfo;
import common.Data.CDeviceInfo;
import common.Data.CUserInfo;
import common.Data.DeviceInfoManager;
import common.network.ConnectionManager;
import common.network.Encryptor;
import common.util.AesCipher;
import common.util.DataUtils;
import common.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.Arrays;

public class PacketHelper {

    private static final String TAG = "b";

    /**
     * Request TR코드로 CPacketBody class 생성
     * @return CPacketBody, 실패 시 null
     */
    public static CPacketBody getBody(String trcode) {
        // Reflection loads "common.Data.Network.Res.CTR_" plus the tr code and calls its public
        // no-argument constructor. A missing class or constructor, or a failed cast, is logged and
        // yields null.
        CPacketBody body = null;
        try {
            Class<?> clazz = Class.forName("common.Data.Network.Res.CTR_" + trcode);
            Constructor<?> ctor = clazz.getConstructor();
            body = (CPacketBody) ctor.newInstance();
        } catch (Exception e) {
            Logger.error(TAG, "getBody", e);
        }
        return body;
    }

	/**
	 * PacketHeader에 저장되어 전송되는 단말키 생성.
	 * @return deviceKey ("" 한 값이 되는 경우는 없다.)
	 */
	static public String getDeviceKey() {
		return getDeviceKey(12);
	}

	/**
	 * Takes the first non-blank of phone number, deviceId, macAddress and androidId,
	 * then cuts or right-pads it to exactly length characters.
	 */
	static public String getDeviceKey(int length) {
		CDeviceInfo deviceInfo = DeviceInfoManager.getInstance().getDeviceInfo();
        String deviceKey;
        // Blank means null or only whitespace; each later source is tried only when all earlier
        // ones are blank.
        if ((deviceInfo.phoneNumber != null) && (deviceInfo.phoneNumber.trim().length() != 0)) {
            deviceKey = deviceInfo.phoneNumber;
            // Drops one leading non-digit, then replaces a leading 82 with 0; e.g. "+821012345678"
            // becomes "01012345678".
            if (!Character.isDigit(deviceKey.charAt(0))) {
                deviceKey = deviceKey.substring(1);
            }
            if (deviceKey.startsWith("82")) {
                deviceKey = "0" + deviceKey.substring(2);
            }
        } else if ((deviceInfo.deviceId != null) && (deviceInfo.deviceId.trim().length() != 0)) {
            deviceKey = deviceInfo.deviceId;
        } else if ((deviceInfo.macAddress != null) && (deviceInfo.macAddress.trim().length() != 0)) {
            deviceKey = deviceInfo.macAddress;
        } else {
            deviceKey = deviceInfo.androidId;
        }
        if ((deviceKey == null) || (deviceKey.trim().length() == 0)) {
            // Also reached when the androidId fallback itself is blank.
            deviceKey = DataUtils.padLeft(null, length);
        }
	    // The result is exactly length characters; with the default 12, "01012345678" (11
	    // characters) gets one padding character on the right.
	    if (deviceKey.length() > length) {
	    	deviceKey = deviceKey.substring(0, length);
	    } else if (deviceKey.length() < length) { // 허용된 적용길이보다 작은 경우
	    	deviceKey= DataUtils.padRight(deviceKey, length);
	    }
		
	    if (Logger.LIVE) {
	    	Logger.debug(TAG, "getDeviceInfo():maxLength=" + length + ", key=" + deviceKey);
	    }
		return deviceKey;
	}

    /**
     * payload 정보를 이용하여 전송할 byte array를 생성한다.
     */
    public static byte[] buildPacket(CPacketHeader packetHeader, Encryptor encryptor, String trCode,
                                     boolean encrypt, boolean zip, byte[] payload, boolean menuRequest) {
        byte[] retValue = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            ConnectionManager connectionManager = ConnectionManager.getInstance();
            DeviceInfoManager deviceInfoManager = DeviceInfoManager.getInstance();
            CDeviceInfo deviceInfo = deviceInfoManager.getDeviceInfo();
            CAppInfo appInfo = deviceInfoManager.getAppInfo();
            CUserInfo userInfo = deviceInfoManager.getUserInfo();
            String rpacket = "0";
            int payloadLength = 0;

            if (payload != null) {
                payloadLength = payload.length;
            }
            boolean menuEnabled = appInfo.realtimeEnabled;
            // These three tr codes always count as menu requests, but they are gated by
            // lockScreenRealtimeEnabled instead of realtimeEnabled.
            if ("LS01".equals(trCode) || "LS02".equals(trCode) || "LS03".equals(trCode)) {
                menuEnabled = appInfo.lockScreenRealtimeEnabled;
                menuRequest = true;
            }
            // rpacket becomes "1" only when this is a menu request and its gating flag is on.
            if (menuEnabled && menuRequest) {
                rpacket = "1";
            } else {
                rpacket = "0";
            }
            packetHeader.headerTp = "N"; // 정상(성공) 전송
            // e.g. a 50-byte payload gives size 113 + 50 = 163.
            packetHeader.size = CPacketHeader.HEADER_SIZE + payloadLength;
            packetHeader.trcode = trCode;
            packetHeader.errno = "0000";
            // On Android 10 (API Q) and later with no phone number, the precomputed sha1Alt is
            // sent. Otherwise the trimmed device key is AES-encrypted, and the trim removes any
            // right padding added by getDeviceKey.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    && !hasPhoneNumber()) {
                packetHeader.mKey = deviceInfo.sha1Alt;
            } else {
                packetHeader.mKey = encryptKey(PacketHelper.getDeviceKey().trim());
            }

            // Without an email, a zero-filled placeholder fills sKey.
            packetHeader.sKey = userInfo.hasEmail() ? userInfo.email : "0000000000000";
            packetHeader.version = appInfo.versionName;
            packetHeader.model = deviceInfo.model;
            packetHeader.channel = connectionManager.getChannel();
            packetHeader.encrypt = encrypt ? "1" : "0";
            packetHeader.rpacket = rpacket;
            packetHeader.cont = "0";
            // A new sequence number is set on each build, so a response can be matched by tr code
            // plus seq through getKeyString.
            packetHeader.seq = CPacketHeader.createSeq();
            packetHeader.reserved = "1234";

            byte[] headerBytes = packetHeader.getBytes();
            if (Logger.LIVE) {
                Logger.debug(TAG, "makeSendMSG:packetHeader\n" + packetHeader.toRecvString());
            }
            // The payload follows the header bytes directly, with no separator.
            bos.write(headerBytes); // header

            if (payloadLength > 0) {
                bos.write(payload);
            }

            bos.flush();
            retValue = bos.toByteArray();
        } catch (Exception e) {
            // Any failure is logged and null is returned; the stream is closed either way.
            Logger.error(TAG, "makeSendMSG", e);
        } finally {
            try {
                bos.close();
            } catch (IOException e) {
            }
        }

        return retValue;
    }

	/**
	 * 전송할 메시지를 생성한다.
     * @param menuRequest Menu APIs Request Flag
	 */
	public static byte[] makeSendMsg(CPacketHeader packetHeader, Encryptor encryptor, String trcode, byte[] data, byte[] buffer, boolean menuRequest) {
		try {
            if (Logger.LIVE) {
                Logger.debug(TAG, "makeSendMSG:trcode=" + trcode);
            }
			// Here the body is used only for its encrypt and zip flags; data is sent as given.
			CPacketBody body = getBody(trcode);
			if (body == null) {
				throw new Exception(trcode + " is not defined.");
			}

			boolean encrypt = body.isEncrypt;
			boolean zip = body.isZiped;

			// buffer is appended after data only when both are non-null; if data is null, buffer
			// is not sent.
			if ((buffer != null) && (data != null)) {
				byte[] newData = new byte[data.length + buffer.length];
				int offset = 0;
				DataUtils.copyBytes(data, 0, newData, offset, data.length);
				offset += data.length;
				DataUtils.copyBytes(buffer, 0, newData, offset, buffer.length);
				data = newData;
			}

			// Only the joined payload is encrypted, never the header.
			if (encrypt) {
				data = encryptor.encrypt(data);
                if (Logger.LIVE) {
                    Logger.debug(TAG, "makeSendMSG:encrypt");
                }
			}
			return buildPacket(packetHeader, encryptor, trcode, encrypt, zip, data, menuRequest);
		} catch (Throwable e) {
			// Checked exceptions, such as the one for an undefined tr code, escape without a
			// throws clause.
			throw sneakyThrow(e);
		}
	}
	public static byte[] makeSendMsgWithValues(CPacketHeader packetHeader, Encryptor encryptor, String trcode, String[] values, byte[] buffer, boolean menuRequest) {
		try {
            if (Logger.LIVE) {
                Logger.debug(TAG, "makeSendMSG:trcode=" + trcode + ", values=" + Arrays.toString(values));
            }
			CPacketBody body = getBody(trcode);
			if (body == null) {
				throw new Exception(trcode + " is not defined.");
			}

            boolean encrypt = body.isEncrypt;
            boolean zip = body.isZiped;
            // Unlike makeSendMsg, the body itself serializes the payload from values.
            byte[] data = body.getSendBytes(values);
            if ((buffer != null) && (data != null)) {
                byte[] newData = new byte[data.length + buffer.length];
                int offset = 0;
                DataUtils.copyBytes(data, 0, newData, offset, data.length);
                offset += data.length;
                DataUtils.copyBytes(buffer, 0, newData, offset, buffer.length);
                data = newData;
            }
            if (encrypt) {
                data = encryptor.encrypt(data);
                if (Logger.LIVE) {
                    Logger.debug(TAG, "makeSendMSG:encrypt");
                }
            }
            return buildPacket(packetHeader, encryptor, trcode, encrypt, zip, data, menuRequest);
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

    public static String getPhoneNumber() {
        String result;
        CDeviceInfo deviceInfo = DeviceInfoManager.getInstance().getDeviceInfo();
        // Uses the same normalization as getDeviceKey, but an all-whitespace number is kept here,
        // and a missing number gives an empty string.
        if ((deviceInfo.phoneNumber != null) && (deviceInfo.phoneNumber.length() > 0)) {
            result = deviceInfo.phoneNumber;

            if (!Character.isDigit(result.charAt(0))) {
                result = result.substring(1);
            }
            if (result.startsWith("82")) {
                result = "0" + result.substring(2);
            }
        } else {
            result = "";
        }
        return result;
    }

    public static String encryptKey(String text) {
        String result = null;
        AesCipher aesCipher = AesCipher.getInstance();
        // If the cipher is not ready or encryption throws, a fixed all-nines string is returned
        // instead.
        if (aesCipher.isReady()) {
            try {
                result = aesCipher.encrypt(text);
            } catch (Exception e) {
                result = "999999999999999999999999";
            }
        } else {
            result = "999999999999999999999999";
        }
        return result;
    }

    public static boolean hasPhoneNumber() {
        boolean result;
        CDeviceInfo deviceInfo = DeviceInfoManager.getInstance().getDeviceInfo();
        // Any non-empty phoneNumber counts, including one of only whitespace, which getDeviceKey
        // would treat as blank.
        if ((deviceInfo.phoneNumber != null) && (deviceInfo.phoneNumber.length() > 0)) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    // rethrows any throwable, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes the cast unchecked, so the original throwable is thrown as is. The method
        // never returns; its RuntimeException return type only lets callers write throw
        // sneakyThrow(e).
        throw (T) thrown;
    }
}
