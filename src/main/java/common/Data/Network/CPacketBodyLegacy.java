/*
 * Converts between string value lists and a fixed-layout binary packet body described by FieldSpec
 * arrays: getSendBytes encodes outgoing values, and the parse methods decode an incoming byte
 * array into bodyValueList, bodyValueRowList and sendBodyValueList. Every parse method reads from
 * and advances the shared skipSize cursor, so successive calls continue where the previous one
 * stopped and must follow the byte order of the message. In this class only callParseArrayCount
 * sets rowCount, so it has to run before parseRepeat. A variable-length field takes its byte
 * length from the value just before it, and when isStringParsing is set, runs of type-1 fields are
 * first tried through a single EUC-KR decode before falling back to field-by-field decoding.
 */
package common.Data.Network;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import common.Data.BaseInfo;
import common.util.DataUtils;
import common.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CPacketBodyLegacy extends BaseInfo implements Parcelable, PacketParser {
    /**
     * The log tag is the simple name of CPacketBody, not of this class.
     */
    protected static final String TAG = CPacketBody.class.getSimpleName();

    /**
     * Separators used only by the string fast path: they are inserted between field bytes and
     * split out after decoding, so a field whose text contains one makes the split count mismatch
     * and forces the fallback.
     */
    private static final String ROW_SPLIT = "≒≒";
    private static final String COLUMN_SPLIT = "⇔⇔";

    private static final byte[] ROW_SPLIT_BYTES = ROW_SPLIT.getBytes();
    private static final byte[] COLUMN_SPLIT_BYTES = COLUMN_SPLIT.getBytes();

    public boolean isEncrypt;
    public boolean isRPacket;
    public boolean isZiped;

    /**
     * Request layout, read by getSendBytes, requestParseRequestData and skipRequestData.
     */
    protected FieldSpec[] sendBodyFields = null;
    protected FieldSpec[] sendBodyRowFields = null;// 반복 배열로 사용함
    /**
     * Fixed body layout read by requestParse; bodyRowFields is read rowCount times by
     * requestParseRepeat, and bodySubRowFields records follow the last column of each row.
     */
    protected FieldSpec[] bodyFields = null;
    protected FieldSpec[] bodyRowFields = null;// 반복 배열로 사용함

    protected FieldSpec[] bodySubRowFields = null;// 반복 배열 하위 필드로 사용함

    /**
     * Byte offset where the next parse call starts reading; each parse method writes back the
     * offset just past what it consumed.
     */
    protected int skipSize = 0;

    /**
     * Number of repeated rows; zero or less makes parseRepeat leave bodyValueRowList null.
     */
    protected int rowCount = 0;
    protected List<String> sendBodyValueList = null;
    protected List<String> bodyValueList = null;
    /**
     * One list per row: the row's columns first, then, when bodySubRowFields exist, every
     * sub-record value flattened after them.
     */
    protected List<List<String>> bodyValueRowList = null;

    private boolean isLogging = false;
    /**
     * Enables the EUC-KR fast path in requestParse and requestParseRepeat.
     */
    public boolean isStringParsing = false;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Strips everything up to and including the first underscore of the runtime class's simple
     * name, so a subclass named A_1001 yields "1001"; a name without an underscore is returned
     * whole.
     */
    public String getActionID() {
        getClass().getSimpleName();

        String actionID = getClass().getSimpleName();

        int firstLoc = actionID.indexOf("_");
        if (firstLoc != -1) {
            actionID = actionID.substring(firstLoc + 1);
        }
        return actionID;
    }

    /**
     * Consumes values strictly in order: first one per sendBodyFields entry, stopping early if
     * values runs out, then repeatCount groups of sendBodyRowFields. Example: header [type 2, type
     * 12], row fields [type 1 size 5], values {"ABC","2","x","y"} encodes "ABC", then 2, then
     * reads "2" as the count and encodes "x" and "y". Any exception, including running out of
     * values inside the repeat loop, is logged and yields null.
     */
    public byte[] getSendBytes(String[] values) {
        // values 값을 보낼 필드에 따라 바이트 배열로 변환
        FieldSpec[] sendFields = this.sendBodyFields;
        FieldSpec[] repeatFields = this.sendBodyRowFields;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            int sendFieldCount = (sendFields == null) ? 0 : sendFields.length;
            int valueCount = (values == null) ? 0 : values.length;

            String sValue = null;
            byte[] buffer = null;

            int valueRow = 0;
            for (int i = 0; i < sendFieldCount && i < valueCount; i++) {
                FieldSpec fieldSpec = sendFields[i];
                int fieldSize = fieldSpec.size;
                if (fieldSpec.isVariableLength()) {
                    // sValue is read before the next line replaces it, so the size is the previous
                    // field's value; for the first field it is still null.
                    fieldSize = DataUtils.parseIntSafe(sValue);
                }
                sValue = values[valueRow];

                if (fieldSpec.type == 1) {
                    buffer = DataUtils.encodeDefaultFixed(sValue, fieldSize);
                } else if (fieldSpec.type == 2) {
                    buffer = DataUtils.encodeFixed(sValue, fieldSize);
                } else if (fieldSpec.type == 11) {
                    buffer = DataUtils.shortToBytes(DataUtils.parseShort(sValue));
                } else if (fieldSpec.type == 12) {
                    buffer = DataUtils.intToBytes(DataUtils.parseInt(sValue));
                } else if (fieldSpec.type == 14) {
                    buffer = DataUtils.floatToBytes(DataUtils.parseFloat(sValue));
                } else if (fieldSpec.type == 13) {
                    buffer = DataUtils.longToBytes(DataUtils.parseLong(sValue));
                } else if (fieldSpec.type == 15) {
                    buffer = DataUtils.doubleToBytes(DataUtils.parseDouble(sValue));
                } else if (fieldSpec.type == 21) {
                    buffer = DataUtils.padBytes(DataUtils.base64Decode(sValue), fieldSize);
                }
                baos.write(buffer);

                valueRow++;
            }

            int repeatFieldCount = (repeatFields == null) ? 0 : repeatFields.length;
            if (repeatFieldCount > 0) {
                // The repeat count is the last value encoded above, so the count must be the final
                // header field.
                int repeatCount = DataUtils.parseInt(sValue);
                for (int x = 0; x < repeatCount; x++) {
                    for (int i = 0; i < repeatFieldCount; i++) {
                        FieldSpec fieldSpec = repeatFields[i];
                        int fieldSize = fieldSpec.size;
                        if (fieldSpec.isVariableLength()) {
                            fieldSize = DataUtils.parseInt(sValue);
                        }
                        sValue = values[valueRow];

                        if (fieldSpec.type == 1) {
                            buffer = DataUtils.encodeDefaultFixed(sValue, fieldSize);
                        } else if (fieldSpec.type == 2) {
                            buffer = DataUtils.encodeFixed(sValue, fieldSize);
                        } else if (fieldSpec.type == 11) {
                            buffer = DataUtils.shortToBytes(DataUtils.parseShort(sValue));
                        } else if (fieldSpec.type == 12) {
                            buffer = DataUtils.intToBytes(DataUtils.parseInt(sValue));
                        } else if (fieldSpec.type == 14) {
                            buffer = DataUtils.floatToBytes(DataUtils.parseFloat(sValue));
                        } else if (fieldSpec.type == 13) {
                            buffer = DataUtils.longToBytes(DataUtils.parseLong(sValue));
                        } else if (fieldSpec.type == 15) {
                            buffer = DataUtils.doubleToBytes(DataUtils.parseDouble(sValue));
                        } else if (fieldSpec.type == 21) {
                            buffer = DataUtils.padBytes(DataUtils.base64Decode(sValue), fieldSize);
                        }
                        baos.write(buffer);

                        valueRow++;
                    }
                }
            }

            baos.flush();
            return baos.toByteArray();
        } catch (Exception e) {
            Logger.error(TAG, "getBytes", e);
        } finally {
            try {
                baos.close();
            } catch (IOException e) {
            }
        }
        return null;
    }

    /**
     * Rejects null, empty and whitespace-only strings.
     */
    public boolean isValid(String s) {
        return s != null && s.trim().length() > 0;
    }

    @Override
    public void parse(byte[] bytes) throws IOException {
        requestParse(bytes);
    }

    public void parseArrayCount(byte[] bytes) {
        callParseArrayCount(bytes);
    }

    public void parseRequestData(byte[] bytes) {
        requestParseRequestData(bytes);
    }

    public void parseRepeat(byte[] bytes) throws IOException {
        requestParseRepeat(bytes);
    }

    /**
     * Decodes bodyFields one by one from the cursor into a new bodyValueList. A variable-length
     * field takes its size from the previous value, bounds-checked by checkLength; if it is the
     * only field it takes all remaining bytes, and if it is first among several it keeps its spec
     * size. Example: a type-12 field parsed as "3" followed by a variable type-1 field reads 3
     * bytes for the second value. The cursor advances by fieldSize for numeric types too, and a
     * type not listed yields "" while still advancing.
     */
    private void requestPureParse(byte[] bytes) {

        // Cleared first so that missing bodyFields, or an exception while decoding, leaves no
        // stale result; this.skipSize is written only after every field succeeds.
        bodyValueList = null;

        FieldSpec[] fields = this.bodyFields;
        // 필드 정보가 없을 경우 패스
        if (fields == null) return;

        List<String> list = new ArrayList<String>();
        int skipSize = this.skipSize;
        int fieldCount = fields.length;
        for (int i = 0; i < fieldCount; i++) {
            FieldSpec fieldSpec = fields[i];

            String sValue = "";
            int arrayListSize = list.size();
            int fieldSize = fieldSpec.size;
            if (fieldSpec.isVariableLength()) {
                if (arrayListSize > 0) {
                    fieldSize = checkLength(bytes, skipSize, DataUtils.parseInt(list.get(arrayListSize - 1)));
                } else {
                    if (fieldCount == 1) {
                        fieldSize = bytes.length - skipSize;
                    }
                }
            }
            if (fieldSpec.type == 1) {
                sValue = DataUtils.decodeDefault(bytes, skipSize, fieldSize);
            } else if (fieldSpec.type == 2) {
                sValue = DataUtils.decodeTrimmed(bytes, skipSize, fieldSize);
            } else if (fieldSpec.type == 11) {
                sValue = String.valueOf(DataUtils.readShort(bytes, skipSize));
            } else if (fieldSpec.type == 12) {
                sValue = String.valueOf(DataUtils.readInt(bytes, skipSize));
            } else if (fieldSpec.type == 14) {
                sValue = String.valueOf(DataUtils.readFloat(bytes, skipSize));
            } else if (fieldSpec.type == 13) {
                sValue = String.valueOf(DataUtils.readLong(bytes, skipSize));
            } else if (fieldSpec.type == 15) {
                sValue = String.valueOf(DataUtils.readDouble(bytes, skipSize));
            } else if (fieldSpec.type == 21) {
                sValue = DataUtils.base64Encode(bytes, skipSize, fieldSize);
            }
            skipSize += fieldSize;

            if(isLogging) Logger.log(TAG, "[" + i + "]=" + sValue);
            list.add(sValue);
        }
        this.bodyValueList = list;
        this.skipSize = skipSize;
    }

    /**
     * Reads rowCount rows of bodyRowFields from the cursor; variable-length sizes come from the
     * previous value in the same row, and a variable-length first column keeps its spec size. With
     * bodySubRowFields, the last column is read as a record count and that many sub-records are
     * appended to the same row, so 2 columns ending in "2" with 3 sub-fields give 2 + 2×3 = 8
     * values. this.skipSize is written only after all rows; an exception leaves it unchanged, with
     * bodyValueRowList holding the rows completed so far.
     */
    private void requestPureParseRepeat(byte[] bytes) {
        if (rowCount > 0 && bodyRowFields != null) {
            int repeatedRecords;
            if(bodySubRowFields == null) {
                repeatedRecords = 0;
            } else {
                repeatedRecords = bodySubRowFields.length;
            }
            int skipSize = this.skipSize;
            bodyValueRowList = new ArrayList<List<String>>();
            for (int row = 0; row < rowCount; row++) {
                List<String> list = new ArrayList<String>();
                int fieldCount = bodyRowFields.length;
                for (int col = 0; col < fieldCount; col++) {
                    FieldSpec fieldSpec = bodyRowFields[col];

                    String sValue = "";
                    int arrayListSize = list.size();
                    int fieldSize = fieldSpec.size;
                    if (fieldSpec.isVariableLength()) {
                        if (arrayListSize > 0) {
                            fieldSize = checkLength(bytes, skipSize, DataUtils.parseInt(list.get(arrayListSize - 1)));
                        }
                    }
                    if (fieldSpec.type == 1) {
                        sValue = DataUtils.decodeDefault(bytes, skipSize, fieldSize);
                    } else if (fieldSpec.type == 2) {
                        sValue = DataUtils.decodeTrimmed(bytes, skipSize, fieldSize);
                    } else if (fieldSpec.type == 11) {
                        sValue = String.valueOf(DataUtils.readShort(bytes, skipSize));
                    } else if (fieldSpec.type == 12) {
                        sValue = String.valueOf(DataUtils.readInt(bytes, skipSize));
                    } else if (fieldSpec.type == 14) {
                        sValue = String.valueOf(DataUtils.readFloat(bytes, skipSize));
                    } else if (fieldSpec.type == 13) {
                        sValue = String.valueOf(DataUtils.readLong(bytes, skipSize));
                    } else if (fieldSpec.type == 15) {
                        sValue = String.valueOf(DataUtils.readDouble(bytes, skipSize));
                    } else if (fieldSpec.type == 21) {
                        sValue = DataUtils.base64Encode(bytes, skipSize, fieldSize);
                    }
                    skipSize += fieldSize;

                    if(isLogging) Logger.log(TAG, "[" + row + "][" + col +"]=" + sValue);
                    list.add(sValue);

                    // 반복 배열 하위 필드 데이터 수신 시작
                    if(repeatedRecords > 0 && col == fieldCount - 1) {
                        int repeatCount = DataUtils.parseInt(sValue);
                        // Rejects a count whose records cannot fit in the bytes left, before any
                        // sub-record is read; sumArray supplies the per-record size.
                        checkRepeatCount(bytes, skipSize, repeatCount, sumArray(bodySubRowFields));
                        for(int x = 0; x < repeatCount; x ++) {
                            for(int y = 0; y < repeatedRecords; y ++) {

                                String sRecordValue = "";
                                FieldSpec recordSpec = bodySubRowFields[y];
                                // Sub-record sizes are taken as declared; no variable-length
                                // handling applies here.
                                int recordSize = recordSpec.size;
                                if (recordSpec.type == 1) {
                                    sRecordValue = DataUtils.decodeDefault(bytes, skipSize, recordSize);
                                } else if (recordSpec.type == 2) {
                                    sRecordValue = DataUtils.decodeTrimmed(bytes, skipSize, recordSize);
                                } else if (recordSpec.type == 11) {
                                    sRecordValue = String.valueOf(DataUtils.readShort(bytes, skipSize));
                                } else if (recordSpec.type == 12) {
                                    sRecordValue = String.valueOf(DataUtils.readInt(bytes, skipSize));
                                } else if (recordSpec.type == 14) {
                                    sRecordValue = String.valueOf(DataUtils.readFloat(bytes, skipSize));
                                } else if (recordSpec.type == 13) {
                                    sRecordValue = String.valueOf(DataUtils.readLong(bytes, skipSize));
                                } else if (recordSpec.type == 15) {
                                    sRecordValue = String.valueOf(DataUtils.readDouble(bytes, skipSize));
                                } else if (recordSpec.type == 21) {
                                    sRecordValue = DataUtils.base64Encode(bytes, skipSize, recordSize);
                                }
                                skipSize += recordSize;

                                if (isLogging) Logger.log(TAG, "[" + row + "][" + col + "][" + x + "][" + y +"]=" + sRecordValue);
                                list.add(sRecordValue);
                            }
                        }
                    }
                }
                bodyValueRowList.add(list);
            }
            this.skipSize = skipSize;

        } else {
            bodyValueRowList = null;
        }
    }

    /**
     * Fast path used only when isStringParsing is set. It succeeds only if every body field is
     * type 1 with a positive size. The raw field bytes are joined with ROW_SPLIT, decoded
     * once as EUC-KR and split. On false, requestParse falls back to requestPureParse.
     */
    private boolean requestStringParse(byte[] bytes) throws IOException {
        bodyValueList = null;
        FieldSpec[] fields = this.bodyFields;
        if (fields == null) return false;

        boolean isStringType = true;

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        int skipSize = this.skipSize;
        int fieldCount = fields.length;
        for (int i = 0; i < fieldCount; i++) {
            FieldSpec fieldSpec = fields[i];
            int fieldSize = fieldSpec.size;

            // A zero or non-positive size, or any type other than 1, abandons the fast path;
            // bodyValueList stays null and this.skipSize is untouched, so requestPureParse
            // restarts from the same offset.
            if (fieldSpec.size > 0 && fieldSpec.type == 1) {
                os.write(bytes, skipSize, fieldSize);
            } else {
                isStringType = false;
                break;
            }

            // 스트링 필드일때는 스트링 필드별로 ROW_SPLIT_BYTES 을 붙여준다.
            if (i != (fieldCount-1)) {
                os.write(ROW_SPLIT_BYTES);
            }

            skipSize += fieldSize;
        }

        if (!isStringType) {
            os.close();
            return isStringType;
        }

        os.flush();
        String sSource = os.toString("euc-kr");
        os.close();

        String[] arr = TextUtils.split(sSource, ROW_SPLIT);
        // Happens when a decoded field contains the separator text; returning false leaves the
        // cursor unchanged for the fallback.
        if (fields.length != arr.length) {
            return false;
        }

        List<String> list = new ArrayList<String>();
        int arraySize = arr.length;
        for (int i = 0; i < arraySize; i++) {
            String sValue = arr[i];
            list.add(sValue);
        }
        this.bodyValueList = list;
        this.skipSize = skipSize;

        return isStringType;
    }

    /**
     * Joins columns with COLUMN_SPLIT and rows with ROW_SPLIT, decodes the block once as EUC-KR,
     * then splits by rows and by columns. It returns false without moving the cursor when a column
     * is not a positive-size type 1, when sub-row fields exist, or when a split count differs from
     * rowCount or the column count; requestParseRepeat then runs requestPureParseRepeat, which
     * rebuilds bodyValueRowList. With no rows it sets the list null and also returns false.
     */
    private boolean requestStringParseRepeat(byte[] bytes) throws IOException {

        if (rowCount > 0 && bodyRowFields != null) {
            // 하위 반복 필드가 있으면 문자열 파싱을 하지 않는다.
            if (bodySubRowFields != null && bodySubRowFields.length > 0) {
                bodyValueRowList = null;
                return false;
            }

            boolean isStringType = true;

            ByteArrayOutputStream os = new ByteArrayOutputStream();
            int skipSize = this.skipSize;
            for (int row = 0; row < rowCount; row++) {
                int fieldCount = bodyRowFields.length;
                for (int col = 0; col < fieldCount; col++) {
                    FieldSpec fieldSpec = bodyRowFields[col];
                    int fieldSize = fieldSpec.size;
                    if (fieldSpec.size > 0 && fieldSpec.type == 1) {
                        os.write(bytes, skipSize, fieldSize);
                    } else {
                        isStringType = false;
                        // This break leaves only the column loop; the check after it then leaves
                        // the row loop.
                        break;
                    }

                    // 스트링 필드일때는 스트링 필드별로 COLUMN_SPLIT_BYTES 을 붙여준다.
                    // 반복 스트링 필드일때는 각각의 스트링 필드별로 COLUMN_SPLIT_BYTES 을 붙여준다.
                    if (col != fieldCount - 1) {
                        os.write(COLUMN_SPLIT_BYTES);
                    }

                    skipSize += fieldSize;
                }
                if (!isStringType) {
                    break;
                }
                // 스트링 필드일때는 스트링 필드별로 ROW_SPLIT_BYTES 을 붙여준다.
                // 반복 스트링 필드일때는 각각의 반복 스트링 필드별로 ROW_SPLIT_BYTES 을 붙여준다.
                if (row != rowCount -1) {
                    os.write(ROW_SPLIT_BYTES);
                }
            }

            if (!isStringType) {
                os.close();
                return isStringType;
            }

            os.flush();
            String sSource = os.toString("euc-kr");
            os.close();

            String[] arr = TextUtils.split(sSource, ROW_SPLIT);
            if (rowCount != arr.length) {
                return false;
            }

            bodyValueRowList = new ArrayList<List<String>>();
            int arraySize = arr.length;
            for (int i = 0; i < arraySize; i++) {
                String sSubSource = arr[i];
                String[] subArr = TextUtils.split(sSubSource, COLUMN_SPLIT);
                if (bodyRowFields.length != subArr.length) {
                    return false;
                }

                List<String> list = new ArrayList<String>();
                int subArraySize = subArr.length;
                for (int x = 0; x < subArraySize; x++) {
                    String sValue = subArr[x];
                    list.add(sValue);
                }
                bodyValueRowList.add(list);
            }

            this.skipSize = skipSize;

            return isStringType;

        } else {
            bodyValueRowList = null;
        }
        return false;
    }

    /**
     * Reads the row count as 4 bytes of text at the cursor, not as a binary integer: the bytes are
     * decoded and parsed with parseIntSafe, so digit text such as "0012" gives rowCount 12, and
     * the cursor moves 4 bytes.
     */
    public void callParseArrayCount(byte[] bytes) {
        // 반복 배열의 수
        int skipSize = this.skipSize;
        byte[] arrayCount = new byte[4];
        DataUtils.copyBytes(bytes, skipSize, arrayCount, 0, arrayCount.length);
        rowCount = DataUtils.parseIntSafe(DataUtils.decodeBytes(arrayCount, false));
        skipSize += arrayCount.length;

        this.skipSize = skipSize;
    }

    /**
     * Tries the string fast path only when isStringParsing is set; if it returns false,
     * requestPureParse decodes from the same cursor.
     */
    public void requestParse(byte[] bytes) throws IOException {
        boolean isStringType = false;
        if(isStringParsing) {
            isStringType = requestStringParse(bytes);
        }
        if (!isStringType) {
            requestPureParse(bytes);
        }
    }

    /**
     * Decodes sendBodyFields from the cursor into a fresh sendBodyValueList with the same
     * variable-length rules as requestPureParse: size from the previous value, bounds-checked, or
     * the rest of the bytes for a lone field. With no send fields the list is empty rather than
     * null and the cursor does not move.
     */
    public void requestParseRequestData(byte[] bytes) {
        int skipSize = this.skipSize;

        sendBodyValueList = new ArrayList<String>();
        int fieldCount = (sendBodyFields == null)? 0 : sendBodyFields.length;
        for(int i=0; i<fieldCount; i++) {
            FieldSpec fieldSpec = sendBodyFields[i];

            String sValue = "";
            int arrayListSize = sendBodyValueList.size();
            int fieldSize = fieldSpec.size;
            if(fieldSpec.isVariableLength()) {
                if(arrayListSize > 0) {
                    fieldSize = checkLength(bytes, skipSize, DataUtils.parseIntSafe(sendBodyValueList.get(arrayListSize - 1)));
                } else {
                    if(fieldCount == 1) {
                        fieldSize = bytes.length - skipSize;
                    }
                }
            }
            if(fieldSpec.type == 1) {
                sValue = DataUtils.decodeDefault(bytes, skipSize, fieldSize);
            } else if(fieldSpec.type == 2) {
                sValue = DataUtils.decodeTrimmed(bytes, skipSize, fieldSize);
            } else if(fieldSpec.type == 11) {
                sValue = String.valueOf(DataUtils.readShort(bytes, skipSize));
            } else if(fieldSpec.type == 12) {
                sValue = String.valueOf(DataUtils.readInt(bytes, skipSize));
            } else if(fieldSpec.type == 14) {
                sValue = String.valueOf(DataUtils.readFloat(bytes, skipSize));
            } else if(fieldSpec.type == 13) {
                sValue = String.valueOf(DataUtils.readLong(bytes, skipSize));
            } else if(fieldSpec.type == 15) {
                sValue = String.valueOf(DataUtils.readDouble(bytes, skipSize));
            } else if(fieldSpec.type == 21) {
                sValue = DataUtils.base64Encode(bytes, skipSize, fieldSize);
            }
            skipSize += fieldSize;

            sendBodyValueList.add(sValue);
        }
        this.skipSize = skipSize;
    }

    public void requestParseRepeat(byte[] bytes) throws IOException {
        // 반복 배열
        boolean isStringType = false;
        if(isStringParsing) {
            isStringType = requestStringParseRepeat(bytes);
        }
        if (!isStringType) {
            requestPureParseRepeat(bytes);
        }
    }

    public void setSkipSize(int skipSize) {
        this.skipSize = skipSize;
    }

    /**
     * Sets rather than adds to the cursor: fields of 10 and 4 bytes put it at 14 whatever it was
     * before. The result marks the end of the request part only when that part starts at offset 0
     * and each variable-length field is exactly its declared size magnitude.
     */
    public void skipRequestData() {
        setSkipSize(sumArray(sendBodyFields));
    }

    /**
     * Negative sizes count by magnitude; a null array gives 0.
     */
    private int sumArray(FieldSpec[] field) {
        int sum = 0;

        if(field != null) {
            int len = field.length;
            for (int i = 0; i < len; i++) {
                int size = field[i].size;
                if(size < 0) size = Math.abs(size);
                sum += size;
            }
        }
        return sum;
    }

    /**
     * Returns length unchanged if the range lies inside bytes; comparing with bytes.length -
     * offset avoids int overflow of offset + length. Example: 10 bytes, offset 7, length 4 fails
     * because only 3 remain.
     */
    private static int checkLength(byte[] bytes, int offset, int length) {
        if (length < 0 || offset < 0 || length > bytes.length - offset) {
            throw new IndexOutOfBoundsException("offset=" + offset + ", length=" + length + ", size=" + bytes.length);
        }
        return length;
    }

    /**
     * Comparing count with remaining / recordSize instead of multiplying avoids overflow; with 20
     * bytes left and 6-byte records at most 3 fit, so a count of 4 throws. A zero or negative
     * count, or a zero record size, is not checked.
     */
    private static void checkRepeatCount(byte[] bytes, int offset, int count, int recordSize) {
        if (count > 0 && recordSize > 0 && count > (bytes.length - offset) / recordSize) {
            throw new IndexOutOfBoundsException("offset=" + offset + ", count=" + count + ", size=" + bytes.length);
        }
    }

    /**
     * Dumps the three parsed lists for debugging; each repeat row is numbered from 0, and its
     * sub-record values continue the same index after the columns.
     */
    public String toRecvString() {
        StringBuilder sb = new StringBuilder();
        sb.append("\n########## SendBody ##########\n");
        if(sendBodyValueList != null) {
            int size = sendBodyValueList.size();
            for(int i=0; i<size; i++) {
                sb.append("[" + i + "]=" + sendBodyValueList.get(i) + "\n");
            }
        }
        sb.append("##############################\n");

        sb.append("\n########## Body ##########\n");
        if(bodyValueList != null) {
            int size = bodyValueList.size();
            for(int i=0; i<size; i++) {
                sb.append("[" + i + "]=" + bodyValueList.get(i) + "\n");
            }
        }
        sb.append("##############################\n");

        if(bodyValueRowList != null) {
            int rowSize = bodyValueRowList.size();
            for (int i = 0; i < rowSize; i++) {
                List<String> values = bodyValueRowList.get(i);
                sb.append("########## Body Repeat ##########\n");
                int size = values.size();
                for(int r=0; r<size; r++) {
                    sb.append("[" + r + "]=" + values.get(r) + "\n");
                }
                sb.append("##############################\n");
            }
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return super.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

}
