/*
 * Input filter for numeric text fields. From each piece of typed or pasted text it keeps only
 * digits, commas and, when signs are allowed, a minus inserted at the very start.
 */
package common.UI.Search;

import android.text.InputFilter;
import android.text.Spanned;

public class CPowerSearchInputFilter implements InputFilter {
    boolean m_isSign;

    public CPowerSearchInputFilter(boolean isSign) {
        this.m_isSign = isSign;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuffer buffer = new StringBuffer();
        for (int i = start; i < end; i++) {
            if (source.charAt(i) == '-' ) { // 빼기.. 음수처리용
                if(dstart == 0 && m_isSign) { // 첫번째 글자만
                    buffer.append('-');
                }
                continue;
            }

            if (source.charAt(i) == ',') {
                buffer.append(',');
                continue;
            }

            // A zero typed straight after a leading zero is dropped: with dest "0" and dstart 1,
            // typing "0" yields nothing, while typing "5" is kept.
            if (Character.isDigit(source.charAt(i)) && !(dstart == 1 && dest.charAt(0) == '0' && source.charAt(i) == '0')) {
                buffer.append(source.charAt(i));
            }
        }

        // 허용된 글자(부호, 쉼표, 숫자)만 남긴 텍스트로 바꾼다.
        return buffer;
    }

}
