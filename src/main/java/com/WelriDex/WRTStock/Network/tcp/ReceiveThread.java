/*
 * A background reader that turns the server byte stream into CWRDataManager replies. run keeps
 * calling pollInput, which sleeps 300 ms when no bytes are available and otherwise calls trade.
 * trade reads frames (6-byte header, body of header length minus 3, one flag byte), decrypts
 * flagged bodies, and dispatches on the command. Payload builds up in one buffer until a frame
 * ends the reply. Finished replies go to NetworkManager's shared queue, push frames go to the
 * handler, and any failure in the loop queues an ERROR entry so the waiting request fails.
 */
package com.WelriDex.WRTStock.Network.tcp;

import android.os.Handler;

import com.WelriDex.WRTStock.Data.Network.PacketHeader;
import com.WelriDex.WRTStock.Data.Network.ReplyHeader;
import com.WelriDex.WRTStock.Data.Network.Res.CResWrError;
import com.WelriDex.WRTStock.Network.CWRDataManager;
import com.WelriDex.WRTStock.Network.NetworkFacade;
import com.WelriDex.WRTStock.util.NibbleDecoder;
import com.WelriDex.WRTStock.util.PacketUtil;

import common.util.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

public class ReceiveThread implements Runnable {
    protected static final String TAG = "e";
    /**
     * Read through isStopped by NetworkManager to decide whether to reconnect.
     */
    private boolean stopped = false;
    private Handler handler = null;
    private Thread thread = null;
    private DataInputStream input;

    public ReceiveThread(Socket socket) {
    }

    /**
     * Loops because read may return fewer bytes than asked; EOF throws instead of returning a
     * short count. An empty buffer returns 0 at once.
     */
    private int readFully(InputStream in, byte buffer[]) throws IOException {
        int len = buffer.length;
        int cum = 0;
        int rv = 0;

        while (len > 0) {
            rv = in.read(buffer, cum, len);
            if (rv == -1) {
                throw new IOException("Server's stream EOF [returned " + rv + "]");
            } else {
                cum += rv;
                len -= rv;
            }
        }

        return cum;
    }

    /**
     * Reads in chunks of at most 8192 bytes rather than allocating the declared size up front. For
     * example, size 20000 reads at most 8192, 8192, then 3616. Size 0 returns an empty array; a
     * negative size throws.
     */
    private byte[] readBody(InputStream in, int size) throws IOException {
        if (size < 0) {
            throw new IOException("Invalid packet length [" + size + "]");
        }

        int chunkSize = Math.min(size, 8192);
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
        byte[] chunk = new byte[chunkSize];
        int remaining = size;

        while (remaining > 0) {
            int rv = in.read(chunk, 0, Math.min(chunk.length, remaining));
            if (rv == -1) {
                throw new IOException("Server's stream EOF [returned " + rv + "]");
            }
            out.write(chunk, 0, rv);
            remaining -= rv;
        }

        return out.toByteArray();
    }

    /**
     * Looks only at the low two bits: 11 gives false, 01 gives true, anything else gives false.
     * For example, 0x11 gives true and 0x13 gives false.
     */
    private boolean isContinuation(byte flag) {
        if ((flag & 3) == 3) {
            return false;
        }
        if ((flag & 1) == 1) {
            return true;
        }

        return false;
    }

    /**
     * Checking available first keeps the thread out of a blocking read while idle, so the stop
     * flag is re-checked about every 300 ms.
     */
    private void pollInput() throws IOException {
        int moreavailable = input.available();

        if (moreavailable == 0 || moreavailable < 0) {
            try {
                Thread.sleep(300L);
            } catch (InterruptedException e) {
                // Nothing to do here
            }
        } else {
            trade();
        }
    }

    /**
     * One call builds one reply from one or more frames; isContinue decides whether another frame
     * is read.
     */
    private void trade() throws IOException {
        if (Logger.DEBUG) Logger.debug(TAG, " tradeRecive start...");
        int packetBodySize;

        CWRDataManager dm = new CWRDataManager(new PacketParser());
        PacketHeader head = new PacketHeader();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        byte[] headBuf;
        byte[] packetFlagBuf;
        byte[] pushBodyBuf = new byte[0];
        byte[] uncompBodyBuf = new byte[0];

        String replyTrCode = null;

        boolean isFirstTransaction = true;
        boolean isContinuation = false;
        boolean isPush = false;

        int lastCnt = 0;
        int isContinue = 0;

        do {
            headBuf = new byte[6];
            readFully(input, headBuf);
            head.parse(headBuf);

            if (Logger.DEBUG) Logger.debug(TAG, "Packet Header (5)\n" + head.toString());

            // The header length covers the body plus 3 more bytes. For example, length 103 gives a
            // 100-byte body, and the flag byte is read separately after it. A length below 3 makes
            // readBody throw.
            packetBodySize = head.length - 2 - 1;

            byte[] packetBodyBuf = readBody(input, packetBodySize);

            packetFlagBuf = new byte[1];
            readFully(input, packetFlagBuf);

            // Bit 0x10 of the header flag marks an encrypted body, which is decrypted with the
            // facade's cipher. Empty bodies are left as they are.
            boolean isSecure = (head.packetFlag & 0x10) == 0x10;

            if (isSecure && packetBodyBuf.length > 0) {
                packetBodyBuf = NetworkFacade.getInstance().getCipher().decrypt(packetBodyBuf);
            }

            if (Logger.DEBUG) PacketUtil.dumpHex("read data", packetBodyBuf, packetBodyBuf.length);

            ByteArrayInputStream readBuffBIS = new ByteArrayInputStream(packetBodyBuf);

            // The whole body is the reply. isContinue is left as it was, so this frame ends the
            // loop unless an earlier frame set it.
            if (head.command == 88) {  // WM_SET_KEY 0x58
                if (Logger.DEBUG) Logger.debug(TAG, " WM_SET_KEY +");

                byte[] tmpBuf = new byte[readBuffBIS.available()];
                readFully(readBuffBIS, tmpBuf);
                bos.write(tmpBuf);

                replyTrCode = "keyfinal";
            } else if (head.command == 69) {  // WM_TRANSACTION 0x45
                if (Logger.DEBUG) Logger.debug(TAG, " -----------------------WM_TRANSACTION----------------------  ");

                if (Logger.DEBUG) Logger.debug(TAG, "isFirstTransactionData =  " + isFirstTransaction + " possibleBlock2 = " + isContinuation);

                if ((isFirstTransaction || isContinuation)) {
                    // 헤더를 읽는다.
                    headBuf = new byte[22];
                    readFully(readBuffBIS, headBuf);
                    head.parseTransactionHeader(headBuf);
                    if (Logger.DEBUG) Logger.debug(TAG, " trHeader : " + head.transactionHeader.toString());

                    replyTrCode = (head.transactionHeader.trCode);
                    head.reserved = head.transactionHeader.trCode;

                    if ((head.transactionHeader.dataHeaderType > 0) && (head.transactionHeader.dataHeaderLength > 0)) { // 데이터
                        // 헤더를 읽는다.
                        headBuf = new byte[65];
                        readFully(readBuffBIS, headBuf);

                        head.parseDataHeader(headBuf);
                    }

                    headBuf = new byte[16];
                    readFully(readBuffBIS, headBuf);

                    if (Logger.DEBUG) Logger.debug(TAG, " blockName=" + PacketUtil.decodeEucKr(headBuf, 0, headBuf.length));

                    // Flag bits 01 mean more frames follow, so later frames skip header parsing.
                    if (isContinuation(head.packetFlag)) {
                        isFirstTransaction = false;
                    }
                }

                // Flag bits 11 after the first frame set isContinuation once (lastCnt 0 to 1), so
                // the next frame's headers are parsed again.
                if (((head.packetFlag & 3) == 3)
                        && isFirstTransaction == false) {
                    if (lastCnt != 0) {
                        if (Logger.DEBUG) Logger.info(TAG, " lastCnt1 : " + lastCnt);
                    } else {
                        if (Logger.DEBUG) Logger.info(TAG, " lastCnt2 : " + lastCnt);
                        lastCnt++;
                        isContinuation = true;
                    }
                }
                byte[] tmpBuf = new byte[readBuffBIS.available()];
                readFully(readBuffBIS, tmpBuf);
                bos.write(tmpBuf);

                isContinue = 1;
            } else if (head.command == 70) {  // WM_RELEASE_FUNC 0x46
                if (Logger.DEBUG) Logger.debug(TAG, " WM_RELEASE_FUNC ");

                // 헤더를 읽는다.
                headBuf = new byte[22];
                readFully(readBuffBIS, headBuf);
                head.parseTransactionHeader(headBuf);
                if (Logger.DEBUG) Logger.debug(TAG, " trHeader : " + head.transactionHeader.toString());

                replyTrCode = (head.transactionHeader.trCode);
                head.reserved = head.transactionHeader.trCode;

                if (Logger.DEBUG) Logger.debug(TAG, " WM_RELEASE_FUNC readBuffBIS.available() : " + readBuffBIS.available());

                if (readBuffBIS.available() != 0) {
                    if (readBuffBIS.available() < 65) {
                        headBuf = new byte[readBuffBIS.available()];
                        readFully(readBuffBIS, headBuf);
                    } else if ((head.transactionHeader.dataHeaderType > 0) && (head.transactionHeader.dataHeaderLength > 0)) { // 데이터
                        // 헤더를 읽는다.
                        headBuf = new byte[65];
                        readFully(readBuffBIS, headBuf);

                        head.parseDataHeader(headBuf);
                    }
                }

                if (Logger.DEBUG) Logger.debug(TAG, " WM_RELEASE_FUNC bos.toByteArray().length : " + bos.toByteArray().length);
                if (bos.toByteArray().length == 0) {
                    dm.isError = true;
                }
                isContinue = 0;
            } else if (head.command == 80) {  // WM_MESSAGE_DATA 0x50
                if (Logger.DEBUG) Logger.debug(TAG, " WM_MESSAGE_DATA ");

                CResWrError message = new CResWrError();
                message.parse(packetBodyBuf);

                dm.errMsg = message.errorMessage;

                int moreavailable = input.available();

                if (Logger.DEBUG) Logger.debug(TAG, "WM_MESSAGE_DATA moreAvailable : " + moreavailable);

                if (moreavailable == 0) {
                    isContinue = 0;
                } else {
                    isContinue = 1;
                }
            } else if (head.command == 81) {  // WM_SYSTEM_ERROR 0x51
                if (Logger.DEBUG) Logger.debug(" WM_SYSTEM_ERROR CPacketMessage", " Q=" + PacketUtil.decodeEucKr(packetBodyBuf, 0, packetBodyBuf.length));

                dm.errorParsing(packetBodyBuf);

                int moreavailable = input.available();

                if (Logger.DEBUG) Logger.debug(TAG, "WM_SYSTEM_ERROR moreAvailable : " + moreavailable);

                if (moreavailable == 0) {
                    isContinue = 0;
                } else {
                    isContinue = 1;
                }
            } else if (head.command == 73) {  // 0x49 Push
                // 헤더를 읽는다.
                headBuf = new byte[5];
                readFully(readBuffBIS, headBuf);

                ReplyHeader pushHead = new ReplyHeader();

                pushHead.parse(headBuf);

                replyTrCode = head.reserved = pushHead.code;

                pushBodyBuf = new byte[readBuffBIS.available()];

                readFully(readBuffBIS, pushBodyBuf);

                uncompBodyBuf = NibbleDecoder.unpack(pushBodyBuf, pushBodyBuf.length);

                bos.write(uncompBodyBuf);

                isPush = true;
                isContinue = 0;

                if (Logger.DEBUG)
                    Logger.debug(TAG, "pushBodyBuf size=" + pushBodyBuf.length + " decomp size=" + uncompBodyBuf.length + ", length=" + pushHead.length);

                if (Logger.DEBUG) PacketUtil.dumpHex("uncompBodyBuf data", uncompBodyBuf, uncompBodyBuf.length);
            } else {
                if (Logger.DEBUG) Logger.debug(TAG, " command = " + head.command + " is not defined!");
            }
        } while (isContinue != 0);

        // The body is parsed only for a non-error reply with a non-blank code. Otherwise the reply
        // is filed under lastTrCode so the pending request still receives it; a code of spaces,
        // for example, counts as blank.
        if (!dm.isError && (replyTrCode != null && replyTrCode.trim().length() != 0)) {
            dm.setHeadInfo(head);
            bos.flush();

            if (Logger.DEBUG) Logger.debug(TAG, " bos.toByteArray().length : " + bos.toByteArray().length);

            if (bos.toByteArray().length > 0) {
                dm.bodyParsing(bos.toByteArray());
            }
        } else {
            replyTrCode = NetworkManager.lastTrCode;
        }

        // A push reply with no handler set is dropped.
        if (isPush) {
            if (handler != null) {
                if (Logger.DEBUG) Logger.debug(TAG, "push packet send : " + dm.getBodyInfo());
                handler.sendMessage(handler.obtainMessage(0, dm.getBodyInfo()));
            }
        } else {
            try {
                NetworkManager.packetQueue.addPacket(replyTrCode, dm);
            } catch (Exception e) {
                Logger.error(TAG, "tradeRecive", e);
            }
        }
    }

    public synchronized void setHandler(Handler h) {
        this.handler = h;
    }

    /**
     * Clears the stop flag and starts a new thread reading the given stream.
     */
    public void start(DataInputStream in) {
        stopped = false;
        input = in;
        thread = new Thread(this);
        thread.start();
    }

    public boolean isStopped() {
        return stopped;
    }

    /**
     * The interrupt cuts the 300 ms idle sleep short, but it does not unblock a socket read that
     * is already in progress. The loop exits after the current pollInput.
     */
    public synchronized void stop() {
        stopped = true;

        if (thread != null) {
            thread.interrupt();
        }
    }

    /**
     * On an exception the loop ends and an ERROR entry is queued; stop is called only if queuing
     * that entry fails.
     */
    @Override
    public void run() {
        try {
            do {
                pollInput();
            } while (!stopped);
        } catch (Exception e) {
            try {
                CWRDataManager dm = new CWRDataManager(new PacketParser());

                NetworkManager.packetQueue.addPacket("ERROR", dm);
            } catch (Exception e1) {
                stop();
            }

            Logger.error(TAG, "run", e);
        }
    }
}
