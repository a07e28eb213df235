package common.Data;

/**
 * 단말 정보. DeviceInfoManager.updateDeviceInfo() 가 채운다.
 */
public class CDeviceInfo {
    public String model;
    public String osVersion;
    public boolean simReady;
    public String deviceId;
    public String phoneNumber;
    public String androidId;
    public String carrier;
    public String ipAddress;
    public String macAddress;
    public String wifiMacAddress;
    public String sha1Value;
    public String sha1Alt;
    public boolean valid;

    // 화면들이 읽는 값 (portfolioEnabled 는 RA 사용자 조회 응답으로 채움, 나머지는 채우는 곳 없음: 기본값)
    public String uuid;
    public String userId;
    public String accountNo;
    public String deviceType;
    public boolean optIn;
    public boolean raEnabled;
    public boolean raAvailable;
    public boolean raServiceAvailable;
    public boolean raServiceEnabled;
    public boolean portfolioEnabled;
    public boolean pushEnabled;
}
