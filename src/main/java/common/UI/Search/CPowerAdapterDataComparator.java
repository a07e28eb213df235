/*
 * Orders CPowerSearchAdapterData items by the value each returns from getCompareValue(sortIdx).
 * Both values are turned into strings with commas removed, compared as numbers when both parse,
 * and otherwise compared lexicographically on the original strings. For descending order the
 * result is flipped.
 */
package common.UI.Search;

import java.util.Comparator;

/**
 * 데이터 Sorting Class
 *
 */
public class CPowerAdapterDataComparator implements Comparator<CPowerSearchAdapterData>
{
    private int sortIdx;
    private boolean isAscending;

    public CPowerAdapterDataComparator(boolean isAscending, int sortIdx)
    {
        this.isAscending = isAscending;
        this.sortIdx = sortIdx;
    }

    // 문자열로 전환해서 숫자로 전환하는데 오류가 발생했을때 , Double.MAX_VALUE 반환
    private double getDouble(String d)
    {
        // "1,234.5" becomes 1234.5. Text that does not parse yields the Double.MAX_VALUE sentinel,
        // so a value that really equals Double.MAX_VALUE also falls back to string comparison.
        d = d.replaceAll("[,]", "");
        double num = Double.MAX_VALUE;
        try
        {
            num = Double.parseDouble(d);
        } catch (Exception e)
        {
        }

        return num;

    }

    @Override
    public int compare(CPowerSearchAdapterData lhs, CPowerSearchAdapterData rhs)
    {
        int r = 0;
        // 비교시 원소스 데이터를 String 형태로 받아서 서로 비교한다.

        String leftStr = lhs.getCompareValue(sortIdx).toString();
        String rightStr = rhs.getCompareValue(sortIdx).toString();

        double left = getDouble(leftStr);
        double right = getDouble(rightStr);
        // left, right 둘중에 하나라도 MAX값이면 문자열로 비교
        if (left == Double.MAX_VALUE || right == Double.MAX_VALUE)
        {
            r = leftStr.compareTo(rightStr);
        } else
        {
            //double 형태의 숫자일때
            if (left > right)
            {
                r = 1;
            } else if (left < right)
            {
                r = -1;
            } else
            {
                r = 0;
            }
        }
        // 오름차순 , 내림차순 처리
        if (!isAscending)
        {
            if (r < 0)
            {
                r = 1;
            } else if (r > 0)
            {
                r = -1;
            } else
            {
                r = 0;
            }
        }

        return r;
    }

    public int getSortIdx()
    {
        return sortIdx;
    }

    public void setSortIdx(int sortIdx)
    {
        this.sortIdx = sortIdx;
    }

    public boolean isAscending()
    {
        return isAscending;
    }

    public void setAscending(boolean isAscending)
    {
        this.isAscending = isAscending;
    }


}
