/*
 * Builds outgoing request frames. createPacketBody finds the body class for a transaction code by
 * name, and makeMessage uses it to encode argument strings into fixed-width fields.
 * makeSendMessage then cuts those bytes into 2800-byte chunks and prepends the transaction and
 * data headers. It signs or encrypts each chunk when the body's flags and the user state ask for
 * it, writes the length and packet flags into a per-chunk header, and wraps each chunk between
 * bytes 2 and 3. getDeviceKey picks a device identifier of fixed length. Failures are logged and
 * turn into a null result rather than an exception.
 */
package com.WelriDex.WRTStock.Data.Network;

import com.WelriDex.WRTStock.ExterenalLib.Certificate.CertService;
import com.WelriDex.WRTStock.ExterenalLib.Certificate.CertificateManager;
import com.WelriDex.WRTStock.Network.NetworkFacade;
import com.WelriDex.WRTStock.util.FixedBytes;
import com.WelriDex.WRTStock.util.PacketUtil;

import common.Data.CDeviceInfo;
import common.Data.CUserInfo;
import common.Data.DeviceInfoManager;
import common.network.Encryptor;
import common.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;

public class PacketBuilder {

    private static final String LOG_TAG = "a";

    // 전문 번호에 해당하는 응답 바디 클래스를 이름으로 찾아 생성한다.
    public static PacketBody createPacketBody(String trNo) {
        PacketBody body = null;
		try {
			// The class name is a fixed prefix plus trNo, so trNo "1234" loads CResWRTr1234; it
			// needs a public no-argument constructor.
			Class<?> myClass = Class.forName(
					"com.WelriDex.WRTStock.Data.Network.Res.CResWRTr" + trNo);
			Class<?>[] paramTypes = new Class[0];
			Constructor<?> constructor = myClass.getConstructor(paramTypes);
			// A null argument array is accepted for a zero-parameter constructor; a missing class
			// or a class that is not a PacketBody is caught below and yields null.
			body = (PacketBody) constructor.newInstance((Object[]) null);
        } catch (Exception e) {
            Logger.error(LOG_TAG, "getBody", e);
        }
        return body;
    }

    // 전화번호, 기기 ID, MAC 주소 순으로 쓸 수 있는 값을 골라 지정 길이로 맞춘다.
    public static String getDeviceKeyOfLength(int length, boolean addHead) {
        String result;
        CDeviceInfo deviceInfo = DeviceInfoManager.getInstance().getDeviceInfo();
        String phoneNumber = deviceInfo.phoneNumber;
        // The phone number is used only when it is non-null, not blank and passes the
        // PacketUtil.hasNonAlphanumeric check.
        if (phoneNumber != null && ! (phoneNumber.trim().length() == 0 || PacketUtil.hasNonAlphanumeric(phoneNumber))) {
            // A leading non-digit is dropped, then a leading "82" becomes "0", so "821012345678"
            // turns into "01012345678".
            if (!Character.isDigit(phoneNumber.charAt(0))) {
                phoneNumber = phoneNumber.substring(1);
            }
            if(phoneNumber.startsWith("82"))
                phoneNumber = "0" + phoneNumber.substring(2);
            // If stripping left nothing, no "P" is added; the prefix applies only to a phone
            // number, never to the fallbacks below.
            if (!((phoneNumber == null) || (phoneNumber.trim().length() <= 0)) && addHead) {
                phoneNumber = "P" + phoneNumber;
            }
            result = phoneNumber;
        } else {
            String candidate = deviceInfo.deviceId;
            // Falls back to the device ID, then the MAC address, each under the same checks, and
            // finally to an empty string.
            if (candidate == null || candidate.trim().length() == 0 || PacketUtil.hasNonAlphanumeric(candidate)) {
                candidate = deviceInfo.macAddress;
                if (candidate == null || candidate.trim().length() == 0 || PacketUtil.hasNonAlphanumeric(candidate)) {
                    candidate = "";
                }
            }
            result = candidate;
        }

        // The key always ends at exactly length characters: "P01012345678" (12 characters) is
        // padded by PacketUtil.padRight to 15, and longer values are cut.
        if (result.length() > length) {
            result = result.substring(0, length);
        } else if (result.length() < length) {
            result = PacketUtil.padRight(result, length);
        }

        if (Logger.DEBUG)
            Logger.debug(
                    LOG_TAG,
                    "getDeviceInfo():key=" + result + ", phoneNumber="
                            + deviceInfo.phoneNumber + ", deviceID="
                            + deviceInfo.deviceId + ", macAddr="
                            + deviceInfo.macAddress);

        return result;
    }

    public static String getDeviceKey(boolean addHead) {
        return getDeviceKeyOfLength(15, addHead);
    }

    public static byte[] makeSendMessage(String trCode, byte[] terminalOutBuffer) {
        PacketHeader packetHeader = null;
        ByteArrayOutputStream baos = null;
        ByteArrayOutputStream reqBody = null;
        try {
            int bodyIndex = 0;
            packetHeader = new PacketHeader();
            baos = new ByteArrayOutputStream();
            int bodyLength = 0;
            byte[] trHeaderBuf = null;
            byte[] dataHeaderBuf = null;

            bodyLength = (terminalOutBuffer != null) ? terminalOutBuffer.length : 0;
            // If no body class exists for trCode, body is null; the first access to it throws
            // inside the try, and the method logs and returns null.
            PacketBody body = createPacketBody(trCode);
            // 바디는 2800바이트 단위로 나누어 보낸다.
            int packetCnt = (bodyLength / 2800);
            int remainLen = bodyLength % 2800;
            if (remainLen > 0 || bodyLength == 0)
                ++packetCnt;

            for (int i = 0; i < packetCnt; i++) {
                reqBody = new ByteArrayOutputStream();
                // A fresh header is built per chunk because its length and flag bytes are written
                // in below.
                byte[] headBuf = packetHeader
                        .buildHeader(trCode, body);

                // The header buffers are built only on the first pass, but they keep their values,
                // so later chunks write the same header bytes before their body slice.
                if (body.hasTrHeader && i == 0) { //#trHeader 와 DataHeader 는 한번만 make
                    trHeaderBuf = packetHeader.buildTransactionHeader(
                            trCode, body);
                    dataHeaderBuf = packetHeader
                            .buildDataHeader(trCode, body);

                    if (Logger.DEBUG && trHeaderBuf != null)
                        PacketUtil.dumpHex("makeSendTrHeader" + trCode + " size =" + trHeaderBuf.length, trHeaderBuf, trHeaderBuf.length);

                    if (Logger.DEBUG && dataHeaderBuf != null)
                        PacketUtil.dumpHex("makeSendDataHeader" + trCode + " size =" + dataHeaderBuf.length, dataHeaderBuf, dataHeaderBuf.length);
                }

                byte[] newBodyBuf;

                int bodysize = 0;

                // The last chunk carries the remainder, an empty body gives 0, and every other
                // chunk is 2800 bytes.
                if (bodyLength == 0 || (i == (packetCnt - 1) && remainLen > 0)) {
                    bodysize = remainLen;
                } else {
                    bodysize = 2800;
                }

                if (Logger.DEBUG)
                    Logger.debug(LOG_TAG, "~~ makeSendMSG "
                            + trCode + ":bodysize:" + bodysize + " i=" + i
                            + ", packetCount:" + packetCnt);

                newBodyBuf = new byte[bodysize];

                //#body
                if (bodysize != 0) {
                    // bodyIndex advances by each slice, so consecutive chunks copy consecutive
                    // parts of terminalOutBuffer.
                    System.arraycopy(terminalOutBuffer, bodyIndex, newBodyBuf, 0, bodysize);
                    bodyIndex += bodysize;
                }

                byte[] simpleCert = null;

                CUserInfo userInfo = DeviceInfoManager.getInstance().getUserInfo();
                if (Logger.DEBUG) {
                    Logger.debug(LOG_TAG,  "userInfo.isSimpleCertCheck()=" + userInfo.getLoginEnabled() + ", packetBody.trFalg=" + body.trFlag);
                }
                // 전자서명 대상 전문이면 데이터 헤더와 바디에 서명을 붙인다.
                if (((body.trFlag & 8) == 8)
                        && userInfo.getLoginEnabled()) {
                    if (Logger.DEBUG)
                        Logger.debug(LOG_TAG,  " makeMRMSG:  WM_ELECTRO_SIGN");

                    reqBody = new ByteArrayOutputStream();
                    reqBody.write(dataHeaderBuf);
                    reqBody.write(newBodyBuf);
                    reqBody.flush();

                    simpleCert = appendSimpleCert(reqBody.toByteArray());

                    reqBody = new ByteArrayOutputStream();
                    reqBody.write(trHeaderBuf);
                    reqBody.write(simpleCert);
                } else {
                    if (trHeaderBuf != null)
                        reqBody.write(trHeaderBuf);

                    if (dataHeaderBuf != null)
                        reqBody.write(dataHeaderBuf);

                    reqBody.write(newBodyBuf);
                }
                reqBody.flush();
                // The combined headers and body become one array so the cipher below works on the
                // whole chunk.
                newBodyBuf = reqBody.toByteArray(); // Encryt 를 위해서

                if (Logger.DEBUG)
                    Logger.debug(LOG_TAG,
                        " makeMRMSG:encrypt="
                            + body.encrypted
                            + ", newBodyBuf.length =" + newBodyBuf.length);

                Encryptor cipher = NetworkFacade.getInstance().getCipher();

                byte[] sendBuf = newBodyBuf;
                // Encryption needs both the body's flag and an available cipher; bit 0x10 of
                // header byte 2 marks the chunk as encrypted.
                if (body.encrypted && cipher != null) {
                    if (Logger.DEBUG)
                        Logger.debug(LOG_TAG, " ----------------ENCRYPT-----------------------");
                    sendBuf = cipher.encrypt(newBodyBuf);
                    headBuf[2] |= 0x10;
                }
                int size = 0;

                size = sendBuf.length;
                // The length field is the payload length plus 3. A 400-byte payload gives 403,
                // split into h = 1 and l = 147; the byte cast keeps 147's bit pattern.
                size = size + 3;

                // PacketFlag set
                byte packetFlag = body.packetFlag;
                // A multi-chunk message flags its first chunk 1, middle chunks 2 and last chunk 3,
                // so two chunks get 1 and 3; a single chunk keeps body.packetFlag.
                if (packetCnt > 1) {
                    if (i == packetCnt - 1) {
                        packetFlag = (byte) 3;
                    } else if (i == 0) {
                        packetFlag = (byte) 1;
                    } else {
                        packetFlag = (byte) 2;
                    }
                }

                // set header size
                byte h, l;
                h = (byte) (size / 256);
                l = (byte) (size % 256);
                headBuf[0] = h;
                headBuf[1] = l;
                // The flag is OR-ed in, so it combines with the encryption bit and whatever
                // buildHeader left in byte 2.
                headBuf[2] |= packetFlag;

                if (Logger.DEBUG)
                    Logger.debug(LOG_TAG,
                            " -- makeMRMSG(): bodySize ="
                                    + size
                                    + " packetflag : "
                                    + headBuf[2]);

                // Each chunk is framed as byte 2, header, payload, byte 3, and all chunks are
                // concatenated into the one returned array.
                baos.write(2);
                baos.write(headBuf);

                packetHeader.parse(headBuf);
                if (Logger.DEBUG)
                    Logger.debug(LOG_TAG, " -- SEND HEAD =" + packetHeader.toString());

                baos.write(sendBuf);
                baos.write(3);

                if (Logger.DEBUG) {
                    PacketUtil.dumpHex("makeSendHeader" + trCode + " size =" + size, headBuf, headBuf.length);
                    PacketUtil.dumpHex("makeSendBody" + trCode + " size =" + size, newBodyBuf, newBodyBuf.length);
                }
            }

            baos.flush();
            return baos.toByteArray();
        } catch (Exception e) {
            Logger.error(LOG_TAG, "makeMRMSG", e);
        } finally {
            try {
                if (baos != null) baos.close();
            } catch (IOException e) {
            }
        }
        // Reached only after an exception, so any failure in building gives null.
        return null;
    }

    public static byte[] makeMessage(String trCode, String arg[], boolean padded) {
        byte[] encodedMessageBytes = null;
        if (Logger.DEBUG)
            Logger.debug(LOG_TAG, "makeMSG:trcode="
                            + trCode);

        PacketBody packetBody = createPacketBody(trCode);
        // An unknown transaction code gives null here rather than an empty array.
        if (packetBody == null) {
            Logger.warn(LOG_TAG, trCode + " is body null");
        } else {
            encodedMessageBytes = packetBody.encodeFields(arg, padded);
        }
        return encodedMessageBytes;
    }

    // 원본 데이터 뒤에 인증서 서명값을 이어 붙인다.
    private static byte[] appendSimpleCert(byte[] bodyData) {
        // The result is bodyData followed by the signature bytes, so 120 input bytes and a
        // 256-byte signature give 376. The certificate is chosen from userInfo.password and signed
        // with getSecretTwo, and any exception returns null.
        byte[] result = null;
        try {
            String passwd = null;
            CUserInfo userInfo = DeviceInfoManager.getInstance().getUserInfo();
            passwd = userInfo.getSecretTwo();
            CertService certSvc2;
            certSvc2 = CertificateManager.getInstance().getCertService();
            int certIndex = certSvc2.getCertPosition2(userInfo.password);
            if (Logger.DEBUG)
                Logger.debug(LOG_TAG, " certIndex : " + certIndex);

            byte[] outData = certSvc2.signDataBrief2(certIndex, passwd, bodyData);

            if (Logger.DEBUG)
                Logger.debug(LOG_TAG, " bodyData.length : " + bodyData.length
                                        + " simpleCert.length : " + outData.length);
            if (Logger.DEBUG)
                PacketUtil.dumpHex(" source Brief = ", bodyData, bodyData.length);
            if (Logger.DEBUG)
                PacketUtil.dumpHex(" outData Brief = ", outData, outData.length);
            result = new byte[bodyData.length + outData.length];
            System.arraycopy(bodyData, 0, result, 0, bodyData.length);
            System.arraycopy(outData, 0, result, bodyData.length, outData.length);
            return result;
        } catch (Exception e) {
            Logger.error(LOG_TAG, "simpleCert", e);
            return null;
        }


    }

    // internal 용
    public static byte[] encodeFixedFields(int[] fieldSize, String[] arg, boolean padded)  {
        // Encodes only as many fields as both fieldSize and arg allow: extra arguments are
        // dropped, and missing ones shorten the output. Each value is encoded in EUC-KR at its
        // width, and padded adds a space byte after every field. A null arg array throws inside
        // the try, so the method returns null.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            int sendFieldCnt = fieldSize.length;
            String encoding = "euc-kr";

            int cnt, len;
            for (cnt = 0; cnt < sendFieldCnt && cnt < arg.length; cnt++) {
                len = fieldSize[cnt];

                byte[] buf = FixedBytes.encodeFixed(arg[cnt], len, encoding);

                baos.write(buf);
                if (padded) {
                    baos.write(0x20);
                }
                if (Logger.DEBUG)
                    Logger.debug(LOG_TAG, "[" + cnt + "] size=" + len + ", value=" + arg[cnt] + "  buf len =" + buf.length);
            } // of for
            baos.flush();
            return baos.toByteArray();
        } catch (Exception e) {
            Logger.error(LOG_TAG, "getBytes", e);
            return null;
        } finally {
            try {
                baos.close();
            } catch (IOException e) {
            }
        }
    }

}
