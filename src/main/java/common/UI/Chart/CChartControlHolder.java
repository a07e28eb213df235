package common.UI.Chart;

import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * Holds the chart period controls and maps an integer chart type code onto them: 0 is day, 1 week,
 * 2 month, 3 tick, and 101 to 160 are minute intervals where the code minus 100 gives the minutes,
 * so 115 selects the 15-minute button.
 */
public class CChartControlHolder {
    public RadioGroup chartTypeGroup;
    /**
     * chartTypeMinBtn doubles as a label for the chosen minute interval; showTypeMin and
     * setChartTypeForPortrait rewrite its text, for example to "30분" for code 130.
     */
    public RadioButton chartTypeDayBtn, chartTypeMinBtn, chartTypeWeekBtn, chartTypeMonthBtn, chartTypeTickBtn;
    public Button fullModeBtn;
    public View chartPopupView;
    public RadioGroup chartMinuteGroup;
    /**
     * Minute-interval buttons matching codes 101, 103, 105, 110, 115, 130 and 160.
     */
    public RadioButton chartType1MinBtn, chartType3MinBtn, chartType5MinBtn, chartType10MinBtn, chartType15MinBtn, chartType30MinBtn, chartType60MinBtn;

    //분단위 차트들을 숨김
    public void hideTypeMin() {
        // INVISIBLE hides the minute group but still reserves its layout space, unlike GONE.
        chartMinuteGroup.setVisibility(View.INVISIBLE);
    }

    //분단위 보여줌
    public void showTypeMin(int type) {
        // Each known minute code sets the label text on chartTypeMinBtn and checks the matching
        // interval button before the group is shown. Unlike setChartTypeForPortrait, this does not
        // check chartTypeMinBtn itself.
        switch (type) {
            case 101:
                chartTypeMinBtn.setText("1분");
                chartType1MinBtn.setChecked(true);
                break;
            case 103:
                chartTypeMinBtn.setText("3분");
                chartType3MinBtn.setChecked(true);
                break;
            case 105:
                chartTypeMinBtn.setText("5분");
                chartType5MinBtn.setChecked(true);
                break;
            case 110:
                chartTypeMinBtn.setText("10분");
                chartType10MinBtn.setChecked(true);
                break;
            case 115:
                chartTypeMinBtn.setText("15분");
                chartType15MinBtn.setChecked(true);
                break;
            case 130:
                chartTypeMinBtn.setText("30분");
                chartType30MinBtn.setChecked(true);
                break;
            case 160:
                chartTypeMinBtn.setText("60분");
                chartType60MinBtn.setChecked(true);
                break;
            default:
                // For an unknown code, including the day, week, month and tick codes, the group is
                // still shown, but the label and checked buttons are left as they were.
                chartMinuteGroup.setVisibility(View.VISIBLE);

                return;
        }
        // Reached only from a matched minute code, so the label is already updated when the group
        // appears.
        chartMinuteGroup.setVisibility(View.VISIBLE);
    }

    /**
     * Applies a chart type in portrait layout and always leaves the minute group hidden, because
     * hideTypeMin runs first. Codes 0 to 3 are passed to setChartTypeForLandscape. A minute code
     * checks its interval button, writes the interval onto chartTypeMinBtn and checks that button
     * too. For example, 105 checks chartType5MinBtn and shows "5분". An unknown code only hides the
     * group.
     */
    public void setChartTypeForPortrait(int chartViewType) {
        hideTypeMin();
        switch (chartViewType) {
            case 0: // 일
            case 1: // 주
            case 2: // 월
            case 3: // 틱
                setChartTypeForLandscape(chartViewType);
                break;
            case 101: // 1분
                chartType1MinBtn.setChecked(true);
                chartTypeMinBtn.setText("1분");
                chartTypeMinBtn.setChecked(true);
                break;
            case 103:
                chartType3MinBtn.setChecked(true);
                chartTypeMinBtn.setText("3분");
                chartTypeMinBtn.setChecked(true);
                break;
            case 105:
                chartType5MinBtn.setChecked(true);
                chartTypeMinBtn.setText("5분");
                chartTypeMinBtn.setChecked(true);
                break;
            case 110:
                chartType10MinBtn.setChecked(true);
                chartTypeMinBtn.setText("10분");
                chartTypeMinBtn.setChecked(true);
                break;
            case 115:
                chartType15MinBtn.setChecked(true);
                chartTypeMinBtn.setText("15분");
                chartTypeMinBtn.setChecked(true);
                break;
            case 130:
                chartType30MinBtn.setChecked(true);
                chartTypeMinBtn.setText("30분");
                chartTypeMinBtn.setChecked(true);
                break;
            case 160:
                chartType60MinBtn.setChecked(true);
                chartTypeMinBtn.setText("60분");
                chartTypeMinBtn.setChecked(true);
                break;
        }
    }

    /**
     * Checks the single button for the code. It never touches the chartTypeMinBtn label or the
     * minute group's visibility, so a minute code here only changes which interval button is
     * checked. An unknown code changes nothing.
     */
    public void setChartTypeForLandscape(int chartViewType) {
        switch (chartViewType) {
            case 0: // 일
                chartTypeDayBtn.setChecked(true);
                break;
            case 1: // 주
                chartTypeWeekBtn.setChecked(true);
                break;
            case 2: // 월
                chartTypeMonthBtn.setChecked(true);
                break;
            case 101: // 1분
                chartType1MinBtn.setChecked(true);
                break;
            case 103:
                chartType3MinBtn.setChecked(true);
                break;
            case 105:
                chartType5MinBtn.setChecked(true);
                break;
            case 110:
                chartType10MinBtn.setChecked(true);
                break;
            case 115:
                chartType15MinBtn.setChecked(true);
                break;
            case 130:
                chartType30MinBtn.setChecked(true);
                break;
            case 160:
                chartType60MinBtn.setChecked(true);
                break;
            case 3: //틱
                chartTypeTickBtn.setChecked(true);
                break;
        }
    }

    /**
     * Uses the same code-to-button mapping as setChartTypeForLandscape: it checks the matching
     * button, and an unknown code changes nothing.
     */
    @Deprecated
    public void setChartType(int chartViewType) {
        switch (chartViewType) {
            case 0: // 일
                chartTypeDayBtn.setChecked(true);
                break;
            case 1: // 주
                chartTypeWeekBtn.setChecked(true);
                break;
            case 2: // 월
                chartTypeMonthBtn.setChecked(true);
                break;
            case 101: // 1분
                chartType1MinBtn.setChecked(true);
                break;
            case 103:
                chartType3MinBtn.setChecked(true);
                break;
            case 105:
                chartType5MinBtn.setChecked(true);
                break;
            case 110:
                chartType10MinBtn.setChecked(true);
                break;
            case 115:
                chartType15MinBtn.setChecked(true);
                break;
            case 130:
                chartType30MinBtn.setChecked(true);
                break;
            case 160:
                chartType60MinBtn.setChecked(true);
                break;
            case 3: //틱
                chartTypeTickBtn.setChecked(true);
                break;
        }
    }
}
