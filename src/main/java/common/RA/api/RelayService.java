package common.RA.api;

import b.aa;

import common.RA.Data.BaseResponse;
import common.RA.Data.PortfolioListResponse;
import common.RA.Data.UserDataResponse;

import d.b.j;
import d.b.o;

import java.util.Map;

/**
 * Callers pass BaseApi's header map; userDataInfo and freeJoin also take a JSON body from
 * RelayApi.
 */
public interface RelayService {

  // 개별포트 리스트
  @o(a = "/relay/portfolio/list")
  d.b_2<PortfolioListResponse> getPortfolioList(@j Map<String, String> headers);


  // 사용자 정보
  @o(a = "/relay/svc/userDataInfo")
  d.b_2<UserDataResponse> getUserDataInfo(@j Map<String, String> headers, @d.b.a_2 aa json);


  // 사용자 무료 regist
  @o(a = "/relay/svc/freeJoin")
  d.b_2<BaseResponse> freeJoin(@j Map<String, String> headers, @d.b.a_2 aa json);

}
