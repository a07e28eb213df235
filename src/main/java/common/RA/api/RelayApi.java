/*
 * Singleton client that sends three JSON POST calls through the inherited relayService and headers
 * and reports each outcome to an ApiCallback. Each method builds its body, enqueues the call and
 * handles the reply. A portfolio reply is cached as JSON in shared preferences with a timestamp. A
 * user lookup or join stores a CRAUserInfo in DeviceInfoManager. loadPortfolio and freeJoin need
 * HTTP 200 and result code "0000", while fetchUserData accepts any 200 reply. Other replies give a
 * fixed retry message, and transport failures forward the throwable's message.
 */
package common.RA.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import common.Data.DeviceInfoManager;
import common.Data.PreferenceStore;
import common.RA.Data.BaseResponse;
import common.RA.Data.CRAUserInfo;
import common.RA.Data.PortfolioListResponse;
import common.RA.Data.UserDataResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class RelayApi extends BaseApi {

  /* 싱글톤 구현 */
  private static RelayApi instance;

  /**
   * Creates the shared instance on the first call and returns it afterwards; construction runs
   * BaseApi's init, which builds the service and headers.
   */
  public static RelayApi init() {
    if (instance == null) instance = new RelayApi();
    return instance;
  }

  // 포트폴리오 리스트 호출
  public void loadPortfolio(final Context context, final ApiCallback callback) {
    // The portfolio request sends an empty body, with only the shared headers.
    relayService.getPortfolioList(headers)
        .enqueue(new RelayCallback<PortfolioListResponse>() {
          @Override
          public void onResponse(RelayCall<PortfolioListResponse> call, RelayResponse<PortfolioListResponse> response) {
            // 1. 성공
            if (response.code() == 200 && "0000".equals(response.body().resultCd)) {
              // 1.1 local에 저장
              SharedPreferences.Editor editor = PreferenceStore.getInstance(context).getPreferences().edit();
              // The whole response, including resultCd, is cached, and both keys go out in one
              // apply, which writes asynchronously.
              String json = new Gson().toJson(response.body());
              editor.putString("portfolio_data", json);
              editor.putLong("list_portfolio_date", System.currentTimeMillis());
              editor.apply();

              // 1.2 리턴
              callback.onSuccess(response.body().portfolioList);
            }
            // 2. 서버 통신 에러
            else {
              // A non-200 status and any result code other than "0000" both land here with the
              // same message.
              callback.onFail("잠시후 사용하세요.");
            }
          }

          @Override
          public void onFailure(RelayCall<PortfolioListResponse> call, Throwable t) {
            // Forwards the throwable's message, which can be null.
            callback.onFail(t.getMessage());
          }
        });
  }

  // 사용자 정보 호출
  public void fetchUserData(String telCd, String userMdn, final ApiCallback callback) {
    // If building the body throws, the trace is printed and aaBody stays null, yet the request is
    // still sent.
    JSONObject jsonObject = new JSONObject();
    String aaBody = null;
    try {
      jsonObject.put("channelCd", "6");
      jsonObject.put("telCd", telCd);
      jsonObject.put("userMdn", userMdn);

      aaBody = jsonObject.toString();
    } catch (Exception e) {
      e.printStackTrace();
    }

    relayService.getUserDataInfo(headers, aaBody)
        .enqueue(new RelayCallback<UserDataResponse>() {
          @Override
          public void onResponse(RelayCall<UserDataResponse> call, RelayResponse<UserDataResponse> response) {
            // 1. 서버 정상 응답시
            if (response.code() == 200) {
              // Any 200 reply ends in a stored CRAUserInfo and onSuccess, whatever the result
              // code.
              CRAUserInfo userInfo = new CRAUserInfo();
              // 1.1 유저 정보 있음
              if ("0000".equals(response.body().resultCd)) {
                // Only the first userData entry is copied, so a "0000" reply must carry at least
                // one entry or get(0) throws.
                userInfo.telCd = response.body().userData.get(0).telCd;
                userInfo.userLevel = response.body().userData.get(0).userLevel;
                userInfo.userMdn = response.body().userData.get(0).userMdn;
                userInfo.userName = response.body().userData.get(0).userName;
              }
              // 1.2 유저 정보 없음
              else {
                // Unknown users get level "00", and their other fields stay null.
                userInfo.userLevel = "00";
              }
              DeviceInfoManager.getInstance().setRaUserInfo(userInfo);
              // The result passed is null; the fetched user is delivered through setRaUserInfo
              // above.
              callback.onSuccess(null);
            }
            // 2. 서버 응답 fail
            else {
              callback.onFail("잠시후 사용하세요.");
            }
          }

          @Override
          public void onFailure(RelayCall<UserDataResponse> call, Throwable t) {
            // 3. 통신 실패
            callback.onFail(t.getMessage());
          }
        });
  }


  /**
   * 사용자 regist
   */
  public void freeJoin(String telCd, String mdn, boolean isAgree, final ApiCallback callback) {
    // For example, isAgree false gives agreeList [{"termsFlag":"N","termsTp":"S02"}] beside the
    // fixed channelCd "6", joinPath "14" and osCd "A".
    JSONObject jsonObject = new JSONObject();
    String aaBody = null;
    try {
      jsonObject.put("channelCd", "6");
      jsonObject.put("joinPath", "14");
      jsonObject.put("telCd", telCd);
      jsonObject.put("mdn", mdn);
      jsonObject.put("osCd", "A");


      JSONObject object = new JSONObject();
      object.put("termsFlag", isAgree ? "Y" : "N");
      object.put("termsTp", "S02");

      JSONArray array = new JSONArray();
      array.put(object);

      // putOpt skips null values; the array is never null, so agreeList is always sent.
      jsonObject.putOpt("agreeList", array);

      aaBody = jsonObject.toString();
    } catch (Exception e) {
      e.printStackTrace();
    }


    relayService.freeJoin(headers, aaBody)
        .enqueue(new RelayCallback<BaseResponse>() {
          @Override
          public void onResponse(RelayCall<BaseResponse> call, RelayResponse<BaseResponse> response) {
            // 1. 서버 정상 응답시
            if (response.code() == 200 && "0000".equals(response.body().resultCd)) {
              // Only userLevel "01" is set; the telCd and mdn sent are not copied in.
              CRAUserInfo userInfo = new CRAUserInfo();
              // 1.1 가입된 사용자 레벨 설정
              userInfo.userLevel = "01";

              DeviceInfoManager.getInstance().setRaUserInfo(userInfo);
              callback.onSuccess(null);
            }
            // 2. 서버 응답 fail
            else {
              // As with the portfolio call, a non-200 status and a non-"0000" code share one
              // message.
              callback.onFail("잠시후 사용하세요.");
            }
          }

          @Override
          public void onFailure(RelayCall<BaseResponse> call, Throwable t) {
            // 3. 통신 실패
            callback.onFail(t.getMessage());
          }
        });
  }

}
