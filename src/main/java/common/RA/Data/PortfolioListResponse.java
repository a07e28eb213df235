/*
 * Gson-mapped reply of the portfolio list call: a result code plus a list of entries, each with
 * portfolioName, invstTp, periodName and accEarningRate, all kept as strings.
 */
package common.RA.Data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PortfolioListResponse {

  @SerializedName("resultCd")
  public String resultCd;

  @SerializedName("portfolioList")
  public ArrayList<PortfolioItem> portfolioList;

  public PortfolioListResponse() {
    // Starts empty, so a freshly built object never exposes a null list.
    this.portfolioList = new ArrayList<>();
  }

  public class PortfolioItem {
    @SerializedName("portfolioName")
    public String portfolioName;

    @SerializedName("invstTp")
    public String invstTp;

    @SerializedName("periodName")
    public String periodName;

    @SerializedName("accEarningRate")
    public String accEarningRate;
  }

}
