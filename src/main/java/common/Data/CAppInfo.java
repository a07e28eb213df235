package common.Data;

import android.os.Bundle;

import common.util.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * 앱정보
 */
public class CAppInfo extends BaseInfo {

    /** 패키지 이름 */
    public String packageName = "";

    /** 앱이름 */
    public String appName = "aT stock";

    /** 버전코드 */
    public String versionCode = "";

    /** 버전이름 */
    public String versionName = "";

    /** 실시간 시세 조회 여부 (_push_data) */
    public boolean realtimeEnabled = true;

    /** 잠금화면 실시간 시세 조회 여부 (env_use_lockscreen_realtime) */
    public boolean lockScreenRealtimeEnabled = true;

    /** FCM 푸시 알림 사용 여부 */
    public boolean fcmPushEnabled = false;

    /** 브리핑 알림 사용 여부 (_briefing_on) */
    public boolean briefingAlarmEnabled = false;

    /** 디버그 여부 */
    public boolean debugMode = false;

    /** 관심종목 선택 시 상세정보 펼침 여부 (_folder_open) */
    public boolean folderOpen = true;

    /** 화면 켜짐 유지 (_use_wake_on) */
    public boolean keepScreenOn = false;

    /** 빠른검색 알림 사용 (_use_fast_search) */
    public boolean useFastSearch = false;

    /** 게시여부 */
    public boolean visible;

    /** 푸시사용여부 */
    public boolean pushEnabled =false;

    /** 휴일 여부 */
    public boolean holiday = false;

    /** 시작 절차(CInitManager)가 끝나 설정이 읽힌 상태 */
    public boolean initialized = false;

    /** 메뉴 정보 */
    private Map<String, Bundle> menuBundles = new HashMap<String, Bundle>();

    public CAppInfo() {
    }

    public Bundle getMenuBundle (String menuName) {
        // Every lookup is logged, including misses.
        Logger.log("", "getMenuMap=" + menuName);
        // Returns null for a menu name that was never put.
        return menuBundles.get(menuName);
    }

    public void putMenuBundle (String menuName, Bundle bundle) {
        // Putting the same name again replaces the earlier bundle.
        menuBundles.put(menuName, bundle);
    }

}
