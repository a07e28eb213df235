package common.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import common.Data.Network.Res.CTR_4097;
import common.Data.Network.Res.CTR_EV07;
import common.Data.Network.Res.CTR_IN01;
import common.Data.Network.Res.CTR_IX02;
import common.Data.Network.Res.CTR_OR05;
import common.Data.Network.Res.CTR_QT06;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import relay.RelayServer;

/**
 * The relay codec's branches: bodies written field by field as the server writes them, read back
 * by the app's CTR_* classes (and one request body the other way).
 */
@RunWith(RobolectricTestRunner.class)
public class PacketCodecTest {

    /** Fixed-width text fields, EUC-KR name, signed numbers. */
    @Test
    public void fixedWidthFieldsWithEucKrText() throws Exception {
        byte[] body = new RelayServer.Reply().text("005930", 6).euc("예시전자", 20).text(71300, 9).text(2, 1)
                .text(100, 9).text("0.14", 5).text(123456, 12).text(10, 10).text(71200, 9).text(71500, 9)
                .text(71000, 9).text(0, 4).euc("09:30:01", 10).text(1, 1).text(2, 1).bytes();
        CTR_4097 tick = new CTR_4097();
        tick.parse(body);
        assertEquals("005930", tick.code);
        assertEquals("예시전자", tick.name);
        assertEquals("71300", tick.currPrice.trim());
        assertEquals(2, tick.changeType);
        assertEquals("09:30:01", tick.siseTime);
        assertEquals(2, tick.bidAskType);
    }

    /** Variable-length EUC-KR fields whose length is the field before them. */
    @Test
    public void variableLengthFieldsTakeTheirLengthFromThePreviousField() throws Exception {
        byte[] body = new RelayServer.Reply().text("Y", 1).varEuc("서비스 점검 안내", 2)
                .varEuc("12월 20일 02시부터 04시까지 점검합니다.", 4).bytes();
        CTR_IN01 in01 = new CTR_IN01();
        in01.parse(body);
        assertEquals("Y", in01.notiYn);
        assertEquals("서비스 점검 안내", in01.notiTitle);
        assertEquals("12월 20일 02시부터 04시까지 점검합니다.", in01.notiContent);
    }

    /** A variable-length EUC-KR field after two flags and its length (order warning popup). */
    @Test
    public void orderWarningPopupIsEucKrText() throws Exception {
        byte[] body = new RelayServer.Reply().text("Y", 1).text("1", 1).varEuc("투자경고 종목입니다.", 4).bytes();
        CTR_OR05 or05 = new CTR_OR05();
        or05.parse(body);
        assertEquals("투자경고 종목입니다.", or05.orderWarningPopup);
    }

    /** Big-endian int32 header and row fields (chart candles). */
    @Test
    public void binaryIntFieldsInHeaderAndRows() throws Exception {
        byte[] body = new RelayServer.Reply().text("005940", 6).euc("예시금융", 20).i32(2)
                .text("20261214", 8).i32(10800).i32(10950).i32(10750).i32(10850).text(250000, 12)
                .text("20261215", 8).i32(10850).i32(11000).i32(10800).i32(10900).text(180000, 12).bytes();
        CTR_QT06 qt06 = new CTR_QT06();
        qt06.parse(body);
        assertEquals(2, qt06.listCnt);
        assertEquals(10950, qt06.rowList.get(0).highPrice);
        assertEquals(10900, qt06.rowList.get(1).closePrice);
        assertEquals(180000L, qt06.rowList.get(1).volume);
    }

    /** Raw bytes whose length is a binary int, then a length-prefixed URL. */
    @Test
    public void rawBytesAfterABinaryLength() throws Exception {
        byte[] image = {(byte) 0x89, 'P', 'N', 'G', 0, 1, 2, (byte) 0xff};
        byte[] body = new RelayServer.Reply().text("Y", 1).text("0007", 4).text("20261201", 8).text("20261231", 8)
                .text("Y", 1).text(3, 1).i32(image.length).raw(image).text(10, 4).text(20, 4).text(300, 4)
                .text(400, 4).varEuc("http://www.service.example/event/7", 3).bytes();
        CTR_EV07 ev07 = new CTR_EV07();
        ev07.parse(body);
        assertEquals("0007", ev07.eventId);
        assertArrayEquals(image, ev07.tickerImg);
        assertEquals(400, ev07.p2Y);
        assertEquals("http://www.service.example/event/7", ev07.mobWebUrl);
    }

    /** Request rows repeat as many times as the last fixed value says. */
    @Test
    public void requestRowsRepeatByTheLastFixedValue() {
        byte[] sent = new CTR_IX02().getSendBytes(new String[]{"2", "001", "301"});
        assertEquals("2 001301", new String(sent, StandardCharsets.US_ASCII));
    }

    /** An error answer to a gzip code is EUC-KR text, not unpacked, and fails the call with it. */
    @Test
    public void errorAnswerOfAGzipCodeIsItsMessage() throws InterruptedException {
        RelayJobsTest.startRelay();
        ConnectionContext conn = ConnectionManager.getInstance().getConnection();
        conn.open();
        try {
            conn.sendRequest("QT06", new String[]{"999999", "1", ""});
            fail("no error");
        } catch (Exception e) {
            assertEquals("종목코드를 확인해 주십시오. (999999)", e.getMessage());
        } finally {
            conn.close();
        }
    }
}
