/*
 * Converts between string values and a binary packet body laid out by arrays of FieldSpec, each
 * giving a type code and a byte size. getSendBytes encodes the send fields, followed by a repeat
 * block whose count is the last main value, into one byte array. On the receive side, requestParse
 * reads the fixed fields from skipSize onward into bodyValueList. requestParseRepeat then reads
 * rowCount rows, each optionally followed by counted sub-records, into bodyValueRowList. Both
 * parses start at skipSize and leave it at their end offset, so the fixed part must be parsed
 * before the rows.
 */
package common.Data.Network;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import common.Data.BaseInfo;
import common.util.DataUtils;
import common.util.Logger;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class CPacketBody extends BaseInfo implements PacketParser, Parcelable {
    protected static final String TAG = "CPacketBody";

    protected FieldSpec[] sendBodyFields = null;     // 보내는 body 정의
    protected FieldSpec[] sendBodyRowFields = null;  // 보내는 body 반복 정의
    protected FieldSpec[] bodyFields = null;         // 받는 body 정의
    protected FieldSpec[] bodyRowFields = null;      // 받는 body 반복 정의
    protected FieldSpec[] bodySubRowFields = null;

    /**
     * Byte offset in the received data where the next parse starts. Both parse methods begin here
     * and leave it just past what they read. setSkipSize or skipRequestData can set it before
     * parsing.
     */
    protected int skipSize = 0;
    /**
     * Number of rows requestParseRepeat reads. It must be set before that call; zero or less makes
     * that call clear bodyValueRowList and read nothing.
     */
    protected int rowCount = 0;

    protected List<String> sendBodyValueList = null;   // 보내는 body 값
    protected List<String> bodyValueList = null;   // 받는 body 결과값
    protected List<List<String>> bodyValueRowList = null;  // 받는 body 반복 결과값

    public boolean isRPacket;

    public boolean isEncrypt;	 // 암호화 대상 여부

    public boolean isZiped;      // Zip 여부

    /**
     * Copied from Logger.isDebug when each object is built, so a later change to Logger.isDebug
     * doesn't affect an existing body. It gates the per-field debug logs in the send and parse
     * loops.
     */
    private boolean isLogging = Logger.isDebug;    // 로그 사용 여부

    // 생성자
    public CPacketBody() {
    }

    // 클래스 이름으로 action id 를 구한다.
    // target class 가 Action_001 의 경우 001 을 반환한다.
    public String getActionID() {

        // Only the first underscore splits the name, so a class named A_B_C gives B_C, and a name
        // with no underscore is returned whole.
        String sShortName = this.getClass().getSimpleName();
        int position = sShortName.indexOf("_");
        if (position != -1) {
            sShortName = sShortName.substring(position + 1);
        }
        return sShortName;
    }

    /**
     * 보내는 전문
     *
     * @param strData : 전문 정의 순서에 따라 값을 셋팅
     * @return byte[] data 를 기록한 바이트 배열 반환
     */
    public byte[] getSendBytes(String[] strData) {

        FieldSpec[] structBody = sendBodyFields;
        FieldSpec[] structBodyRepeat = sendBodyRowFields;

        int iStructBodyCount = (structBody == null) ? 0 : structBody.length;
        final int iStrDataCount = (strData == null) ? 0 : strData.length;

        List<ByteBuffer> listBuffer = new ArrayList<>(iStrDataCount);
        String strValue = null;
        int idx = 0;
        int i = 0, j = 0;

        try {
            // The main part stops at whichever runs out first, specs or values. idx stays equal to
            // i here, and the repeat part continues reading strData from where idx ends.
            for (; i < iStructBodyCount && i < iStrDataCount; i++) {

                FieldSpec spec = structBody[i];

                // support dynamic length
                int iChars = spec.size;
                // strValue still holds the previous field's value at this point, because it is
                // reassigned only on the next line. So a variable-length field is sized by the
                // value just before it, e.g. a value "5" followed by a field encoded into 5 bytes.
                if (spec.isVariableLength()) {
                    iChars = DataUtils.parseIntSafe(strValue);
                }

                strValue = strData[idx];

                ByteBuffer byteBuffer = null;

                // Type codes: 1 and 2 are text encoded by DataUtils to iChars bytes; 11, 12, 13,
                // 14 and 15 are short, int, long, float and double; 21 is Base64 text written as
                // its decoded bytes. Any other code produces no bytes.
                if (spec.type == 1) {
                    final byte[] chars = DataUtils.encodeDefaultFixed(strValue, iChars);
                    byteBuffer = ByteBuffer.wrap(chars);

                } else if (spec.type == 2) {
                    final byte[] chars = DataUtils.encodeFixed(strValue, iChars);
                    byteBuffer = ByteBuffer.wrap(chars);

                } else if (spec.type == 11) {
                    // Numbers are written big-endian at the start of a field of spec.size bytes,
                    // and the rest stays zero. For example, type 12 with length 6 gives 4 value
                    // bytes then 2 zero bytes. A length below the value's size throws, and the
                    // catch below absorbs it.
                    byteBuffer = ByteBuffer.allocate(iChars).putShort(DataUtils.parseShort(strValue));

                } else if (spec.type == 12) {
                    byteBuffer = ByteBuffer.allocate(iChars).putInt(DataUtils.parseInt(strValue));

                } else if (spec.type == 14) {
                    byteBuffer = ByteBuffer.allocate(iChars).putFloat(DataUtils.parseFloat(strValue));

                } else if (spec.type == 13) {
                    byteBuffer = ByteBuffer.allocate(iChars).putLong(DataUtils.parseLong(strValue));

                } else if (spec.type == 15) {
                    byteBuffer = ByteBuffer.allocate(iChars).putDouble(DataUtils.parseDouble(strValue));

                } else if (spec.type == 21) {
                    // The value is Base64 text; its decoded bytes are fitted to iChars by
                    // DataUtils.padBytes.
                    final byte[] chars = Base64.decode(strValue, Base64.DEFAULT);
                    final byte[] charsWithPadding = DataUtils.padBytes(chars, iChars);
                    byteBuffer = ByteBuffer.wrap(charsWithPadding);
                }

                if (byteBuffer != null) {
                    listBuffer.add(byteBuffer);
                }
                // idx advances even when the type code matched no branch, so an unknown type
                // consumes its value yet writes nothing.
                idx++;

                if (isLogging) {
                    Logger.debug(TAG, "getSendBytes [" + i + "] value=" + strValue);
                }
            } // end of for (i=0 ;;)

            // 보내는 반복 body 정의 갯수
            final int iStructBodyRepeatCount = (structBodyRepeat == null) ? 0 : structBodyRepeat.length;
            // The repeat count comes from the last value the main part encoded. For example, main
            // values {"AB","2"} with two repeat fields means four more values are taken from
            // strData.
            if (iStructBodyRepeatCount > 0) {
                // 직전까지의 idx 값에 해당하는 갯수만큼 반복이 있을 수 있다.
                final int iLoop = DataUtils.parseIntSafe(strValue);
                for (i = 0; i < iLoop; i++) {
                    for (j = 0; j < iStructBodyRepeatCount; j++) {
                        FieldSpec spec = structBodyRepeat[j];

                        // support dynamic length
                        int iChars = spec.size;
                        // Same rule as the main part: the previous value may belong to the prior
                        // repeat field or, for the first field of the first row, to the main
                        // part's last value.
                        if (spec.isVariableLength()) {
                            iChars = DataUtils.parseIntSafe(strValue);
                        }
                        strValue = strData[idx];

                        ByteBuffer byteBuffer = null;

                        if (spec.type == 1) {
                            final byte[] chars = DataUtils.encodeDefaultFixed(strValue, iChars);
                            byteBuffer = ByteBuffer.wrap(chars);

                        } else if (spec.type == 2) {
                            final byte[] chars = DataUtils.encodeFixed(strValue, iChars);
                            byteBuffer = ByteBuffer.wrap(chars);

                        } else if (spec.type == 11) {
                            byteBuffer = ByteBuffer.allocate(iChars).putShort(DataUtils.parseShort(strValue));

                        } else if (spec.type == 12) {
                            byteBuffer = ByteBuffer.allocate(iChars).putInt(DataUtils.parseInt(strValue));

                        } else if (spec.type == 14) {
                            byteBuffer = ByteBuffer.allocate(iChars).putFloat(DataUtils.parseFloat(strValue));

                        } else if (spec.type == 13) {
                            byteBuffer = ByteBuffer.allocate(iChars).putLong(DataUtils.parseLong(strValue));

                        } else if (spec.type == 15) {
                            byteBuffer = ByteBuffer.allocate(iChars).putDouble(DataUtils.parseDouble(strValue));

                        } else if (spec.type == 21) {
                            byteBuffer = ByteBuffer.wrap(DataUtils.padBytes(Base64.decode(strValue, Base64.DEFAULT), iChars));
                        }

                        if (byteBuffer != null) {
                            listBuffer.add(byteBuffer);
                        }
                        idx++;

                        if (isLogging) {
                            Logger.debug(TAG, "getSendBytes [" + i + "][" + j + "] value=" + strValue);
                        }

                    }
                } //end of for (i...)
            } // end of if (iStructBodyRepeatCount > 0)
        } catch (Exception e) {
            // Any failure, such as strData holding fewer values than the repeat part expects, is
            // logged. No partial packet is returned; the result is null.
            Logger.error(TAG, "getBytes", e);
            return null;
        }

        // A result with no parts, e.g. null strData or no send fields, gives null rather than an
        // empty array.
        if (listBuffer.isEmpty()) {
            return null;
        }

        // 반환 : 리스트 버퍼를 합쳐서 돌려준다
        int iSize = 0;
        for (final ByteBuffer byteBuffer : listBuffer) {
            // Capacity is each part's full field width, including the zero tail after a number.
            // For example, a 4-byte text field plus a type 12 field of size 6 totals 10.
            iSize += byteBuffer.capacity();
        }
        ByteBuffer buffer = ByteBuffer.allocate(iSize);
        for (final ByteBuffer byteBuffer : listBuffer) {
            ((Buffer) byteBuffer).position(0);
            buffer.put(byteBuffer);
        }

        return buffer.array();
    }


    /**
     * 입력한 값이 정상 값인지 체크한다.
     *
     * @param value
     * @return true 이면 정상적인 값
     */
    public boolean isValid(String value) {
        // Null and whitespace-only strings are both invalid.
        return (value != null) && (value.trim().length() > 0);
    }

    /**
     * Data 를 파싱한다.
     */
    @Override
    public void parse(byte[] readValue) {
        // Reads only the fixed body fields; rows need a separate parseRepeat call after this one,
        // since it starts from the skipSize this call leaves.
        requestParse(readValue);
    }

    public void parseRepeat(byte[] readValue) {
        requestParseRepeat(readValue);
    }


    /**
     * 1차 데이터 파싱
     */
    public void requestParse(byte[] readValue) {
        // Cleared first, so if a read below throws, bodyValueList stays null instead of holding an
        // earlier packet's values. Exceptions are not caught here.
        bodyValueList = null;
        final List<String> values = new ArrayList<String>();

        // A wrapped buffer is big-endian by default, so numbers are read in the same order
        // getSendBytes writes them.
        ByteBuffer byteBuffer = ByteBuffer.wrap(readValue);

        FieldSpec[] bodySpec = bodyFields;
        final int fieldCount = (bodySpec == null) ? 0 : bodySpec.length;
        String strValue = "";
        int iSkip = skipSize;

        for (int i = 0; i < fieldCount; i++) {

            FieldSpec spec = bodySpec[i];

            int size = values.size();
            int iChars = spec.size;
            // A variable-length field is sized by the previous parsed value. When it is the only
            // field, it takes everything after iSkip; otherwise a first field keeps spec.size.
            // boundLength then clamps the size to the bytes left.
            if (spec.isVariableLength()) {
                if (size > 0) {
                    strValue = values.get(size - 1);
                    iChars = DataUtils.parseIntSafe(strValue);
                } else if (fieldCount == 1) {
                    //없으면 받은 값 전체
                    iChars = byteBuffer.capacity() - iSkip;
                }
                iChars = boundLength(iChars, byteBuffer, iSkip);
            }
            strValue = "";

            if (spec.type == 1) {
                strValue = DataUtils.readString(byteBuffer, iSkip, iChars);

            } else if (spec.type == 2) {
                strValue = DataUtils.readFixedString(byteBuffer, iSkip, iChars);

            } else if (spec.type == 11) {
                // Numeric reads are absolute at iSkip and read only the value's width, while iSkip
                // still advances by the field's size, so padding is skipped. A read past the end
                // throws IndexOutOfBoundsException.
                strValue = String.valueOf(byteBuffer.getShort(iSkip));

            } else if (spec.type == 12) {
                strValue = String.valueOf(byteBuffer.getInt(iSkip));

            } else if (spec.type == 14) {
                strValue = String.valueOf(byteBuffer.getFloat(iSkip));

            } else if (spec.type == 13) {
                strValue = String.valueOf(byteBuffer.getLong(iSkip));

            } else if (spec.type == 15) {
                strValue = String.valueOf(byteBuffer.getDouble(iSkip));

            } else if (spec.type == 21) {
                strValue = Base64.encodeToString(byteBuffer.array(), iSkip, iChars, Base64.DEFAULT);
            }

            iSkip += iChars;

            if (isLogging) {
                Logger.debug(TAG, "[" + i + "]=" + strValue);
            }
            values.add(strValue);

        } // end of for (i = 0 ; ;)
        bodyValueList = values;
        // For example, skipSize 10 with fields of sizes 4 and 6 becomes 20, which is where
        // requestParseRepeat will start.
        skipSize = iSkip;
    }

    public void requestParseRepeat(byte[] readValue) {
        // skipSize is left unchanged on this path.
        if (rowCount <= 0) {
            bodyValueRowList = null;
            return;
        }

        final List<List<String>> lists = new ArrayList<List<String>>();

        ByteBuffer byteBuffer = ByteBuffer.wrap(readValue);

        FieldSpec[] bodyRepeat = bodyRowFields;
        FieldSpec[] subRepeat = bodySubRowFields;

        final int fieldCount = (bodyRepeat == null) ? 0 : bodyRepeat.length;
        final int subCount = (subRepeat == null) ? 0 : subRepeat.length;

        String strValue = "";
        int iSkip = skipSize;

        for (int j = 0; j < rowCount; j++) {

            List<String> bodyValue = new ArrayList<String>();
            for (int i = 0; i < fieldCount; i++) {

                FieldSpec spec = bodyRepeat[i];

                int size = bodyValue.size();
                int iChars = spec.size;
                if (spec.isVariableLength()) {
                    if (size > 0) {
                        // A dynamic length within a row comes from the previous value of the same
                        // row. A dynamic first field keeps spec.size, bounded below.
                        strValue = bodyValue.get(size - 1);
                        iChars = DataUtils.parseIntSafe(strValue);
                    }
                    iChars = boundLength(iChars, byteBuffer, iSkip);
                }
                strValue = "";
                if (spec.type == 1) {
                    strValue = DataUtils.readString(byteBuffer, iSkip, iChars);


                } else if (spec.type == 2) {
                    strValue = DataUtils.readFixedString(byteBuffer, iSkip, iChars);

                } else if (spec.type == 11) {
                    strValue = String.valueOf(byteBuffer.getShort(iSkip));

                } else if (spec.type == 12) {
                    strValue = String.valueOf(byteBuffer.getInt(iSkip));

                } else if (spec.type == 14) {
                    strValue = String.valueOf(byteBuffer.getFloat(iSkip));

                } else if (spec.type == 13) {
                    strValue = String.valueOf(byteBuffer.getLong(iSkip));

                } else if (spec.type == 15) {
                    strValue = String.valueOf(byteBuffer.getDouble(iSkip));

                } else if (spec.type == 21) {
                    strValue = Base64.encodeToString(byteBuffer.array(), iSkip, iChars, Base64.DEFAULT);
                }

                iSkip += iChars;

                if (isLogging) {
                    Logger.debug(TAG, "[" + j + "][" + i + "]=[" + iChars + "][" + strValue + "]");
                }
                bodyValue.add(strValue);


                //반복이 있을경우
                if (subCount > 0 && i == fieldCount - 1) {
                    int iCount = DataUtils.parseIntSafe(strValue);
                    // The end-of-data check runs once per sub-record, not per field, and ends the
                    // count early when the data is used up.
                    for (int k = 0; k < iCount && iSkip < byteBuffer.capacity(); k++) {
                        for (int l = 0; l < subCount; l++) {
                            FieldSpec spec2 = subRepeat[l];
                            strValue = "";
                            // Sub fields always use their declared size; variable length is not
                            // applied here.
                            final int iChars2 = spec2.size;

                            if (spec2.type == 1) {
                                strValue = DataUtils.readString(byteBuffer, iSkip, iChars2);

                            } else if (spec2.type == 2) {
                                strValue = DataUtils.readFixedString(byteBuffer, iSkip, iChars2);

                            } else if (spec2.type == 11) {
                                strValue = String.valueOf(byteBuffer.getShort(iSkip));

                            } else if (spec2.type == 12) {
                                strValue = String.valueOf(byteBuffer.getInt(iSkip));

                            } else if (spec2.type == 14) {
                                strValue = String.valueOf(byteBuffer.getFloat(iSkip));

                            } else if (spec2.type == 13) {
                                strValue = String.valueOf(byteBuffer.getLong(iSkip));

                            } else if (spec2.type == 15) {
                                strValue = String.valueOf(byteBuffer.getDouble(iSkip));

                            } else if (spec2.type == 21) {
                                strValue = Base64.encodeToString(byteBuffer.array(), iSkip, iChars2, Base64.DEFAULT);
                            }
                            iSkip += iChars2;

                            if (isLogging) {
                                Logger.debug(TAG, "[" + j + "][" + i + "][" + k + "][" + l + "]=" + strValue);
                            }
                            bodyValue.add(strValue);
                        }
                    }
                }
            }
            lists.add(bodyValue);

        } // end of for (j = 0 ; ;)

        // The new rows and offset are stored only after every row has been read; if a read throws,
        // the previous bodyValueRowList and skipSize remain.
        bodyValueRowList = lists;
        skipSize = iSkip;
    }

    private static int boundLength(int length, ByteBuffer buffer, int offset) {
        // A negative length gives 0; otherwise the length is capped at the bytes after offset. For
        // example, capacity 20, offset 15 and length 8 give 5, and any offset past the end gives
        // 0.
        int remaining = Math.max(0, buffer.capacity() - Math.max(0, offset));
        if (length < 0) {
            return 0;
        }
        return Math.min(length, remaining);
    }

    /**
     * parse 이후에 다음 parse 위치를 설정 (body 정의 순서에 대응)
     *
     * @param skip
     */
    public void setSkipSize(int skip) {
        skipSize = skip;
    }

    /**
     * 보낸 Body 정의 만큼 skip size 를 설정함
     */
    public void skipRequestData() {
        // Variable-length send fields count as zero here, e.g. send sizes 4 and 8 plus a variable
        // field give an offset of 12.
        setSkipSize(sumArray(sendBodyFields));
    }

    /**
     * 정의 값을 이용해서 전체 길이를 얻어냄
     *
     * @param bodyDefine: body 정의
     * @return
     */
    public int sumArray(FieldSpec[] bodyDefine) {

        int nSum = 0;
        int nChar = 0;
        if (bodyDefine != null) {
            for (int i = 0; i < bodyDefine.length; i++) {
                nChar = bodyDefine[i].size;
                // The actual length is only known from values, so a variable field contributes
                // nothing to this sum.
                if (bodyDefine[i].isVariableLength()) {
                    nChar = 0;
                }
                nSum += nChar;
            }
        }
        return nSum;
    }

    // 동적인 길이를 가진 경우 strData 를 이용해 전체 length 를 구함
    public int sumArray(FieldSpec[] bodyDefine, FieldSpec[] bodyRepeat, String[] strData) {

        int nSum = 0;
        int nChar = 0;
        int idx = 0;
        if (bodyDefine != null) {
            for (idx = 0; idx < bodyDefine.length; idx++) {
                nChar = bodyDefine[idx].size;
                // A variable-length field reads its byte count from the value before it, so
                // strData must hold one value per field in order.
                if (bodyDefine[idx].isVariableLength()) {
                    nChar = DataUtils.parseIntSafe(strData[idx - 1]);
                }
                nSum += nChar;
            }
        }

        if (bodyRepeat != null) {
            // The repeat count is the last main value, so a repeat needs at least one main field
            // before it. Each repeat field then advances idx. For example, main sizes 4 and 2 with
            // count "3" and one repeat field of size 5 give 6 + 15 = 21.
            int nLoop = DataUtils.parseIntSafe(strData[idx - 1]);
            for (int i = 0; i < nLoop; i++) {
                for (int j = 0; j < bodyRepeat.length; j++) {
                    nChar = bodyRepeat[j].size;
                    if (bodyRepeat[j].isVariableLength()) {
                        nChar = DataUtils.parseIntSafe(strData[idx - 1]);
                    }
                    nSum += nChar;
                    idx++;
                }
            }
        }

        return nSum;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    @Override
    public int describeContents() {
        // Zero reports no special objects, such as file descriptors, in the parcel contents.
        return 0;
    }


    /**
     * 내부 값을 보기위해 내용을 리턴함
     *
     * @return
     */
    public String toRecvString() {
        // Each repeat row prints as its own block with indices restarting at 0. Sub-record values
        // appear in their row's block after the row fields. A null list leaves its section empty.
        StringBuilder builder = new StringBuilder();
        builder.append("\n########## SendBody ##########\n");
        if (sendBodyValueList != null) {
            for (int i = 0, count = sendBodyValueList.size(); i < count; i++) {
                String value = sendBodyValueList.get(i);
                builder.append("[").append(i).append("]=").append(value).append("\n");
            }
        }
        builder.append("##############################\n");


        builder.append("\n########## Body ##########\n");
        if (bodyValueList != null) {
            for (int i = 0, count = bodyValueList.size(); i < count; i++) {
                String value = bodyValueList.get(i);
                builder.append("[").append(i).append("]=").append(value).append("\n");
            }
        }
        builder.append("##############################\n");

        if (bodyValueRowList != null) {
            for (int i = 0, count = bodyValueRowList.size(); i < count; i++) {
                List<String> list = bodyValueRowList.get(i);

                builder.append("########## Body Repeat ##########\n");
                for (int j = 0, jcount = list.size(); j < jcount; j++) {
                    String value = list.get(j);
                    builder.append("[").append(j).append("]=").append(value).append("\n");
                }
                builder.append("##############################\n");
            }
        }

        return builder.toString();
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
