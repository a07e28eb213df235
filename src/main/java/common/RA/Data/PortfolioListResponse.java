package common.RA.Data;

import com.google.a.a.c_2;

import java.util.ArrayList;

/**
 * After a successful list call, the whole object is stored as JSON under "portfolio_data".
 */
public class PortfolioListResponse {

  @c_2(a = "resultCd")
  public String resultCd;

  @c_2(a = "portfolioList")
  public ArrayList<PortfolioItem> portfolioList;

  /**
   * Starts as an empty list rather than null.
   */
  public PortfolioListResponse() {
    this.portfolioList = new ArrayList<>();
  }

  public class PortfolioItem {
    @c_2(a = "portfolioName")
    public String portfolioName;

    @c_2(a = "invstTp")
    public String invstTp;

    @c_2(a = "periodName")
    public String periodName;

    @c_2(a = "accEarningRate")
    public String accEarningRate;
  }

}
