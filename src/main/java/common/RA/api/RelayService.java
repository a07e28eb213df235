package common.RA.api;

import common.RA.Data.BaseResponse;
import common.RA.Data.PortfolioListResponse;
import common.RA.Data.UserDataResponse;

import java.util.Map;

/**
 * Callers pass BaseApi's header map; userDataInfo and freeJoin also take a JSON body from
 * RelayApi.
 */
public interface RelayService {

  // 개별포트 리스트 (POST /relay/portfolio/list)
  RelayCall<PortfolioListResponse> getPortfolioList(Map<String, String> headers);


  // 사용자 정보 (POST /relay/svc/userDataInfo)
  RelayCall<UserDataResponse> getUserDataInfo(Map<String, String> headers, String json);


  // 사용자 무료 regist (POST /relay/svc/freeJoin)
  RelayCall<BaseResponse> freeJoin(Map<String, String> headers, String json);

}
