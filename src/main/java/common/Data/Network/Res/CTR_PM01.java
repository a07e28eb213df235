/*
 * Response body for action PM01 that reads a list of product rows and then drops those whose
 * payment group code is "T". parse reads the count header, copies it to rowCount, runs parseRepeat
 * and builds RowData for each non-empty row. It parses the last value of each row as a JSON
 * product description, then calls the filter, which also lowers listCnt. When the header or rows
 * are missing, parse returns early and the filter is not run.
 */
package common.Data.Network.Res;

import common.Data.BaseInfo;
import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;
import common.util.DataUtils;
import common.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CTR_PM01 extends CPacketBody {
	public static final String ActionID = "PM01";
	
	public List<RowData> rowList;
	public int listCnt;


	/**
	 * Holds five string fields parsed from a JSON object. Every field stays null when the input is
	 * null or empty.
	 */
	public static final class CEX21ProductInfo {
			public String payment_id;
			public String p_pkg_name;
			public String p_product_id;
			public String t_app_id;
			public String t_product_id;

		public CEX21ProductInfo(String productInfo) {
			if(productInfo == null) {
				return;
			}

			if(productInfo.length() == 0) {
				return;
			}

				JSONObject tstoreJson = null;
				// getString throws JSONException on a missing key, so fields are filled until the
				// first failure. For example, if t_app_id is absent, payment_id, p_pkg_name and
				// p_product_id are set and the last two stay null. The error is logged, not
				// rethrown.
				try {
					tstoreJson = new JSONObject(productInfo);
					this.payment_id = tstoreJson.getString("payment_id");
					this.p_pkg_name = tstoreJson.getString("p_pkg_name");
					this.p_product_id = tstoreJson.getString("p_product_id");
					this.t_app_id = tstoreJson.getString("t_app_id");
					this.t_product_id = tstoreJson.getString("t_product_id");
				} catch (JSONException e) {
					Logger.error(TAG, "CEX21ProductInfo parse Error. " + productInfo);
					e.printStackTrace();
				}

		}

		@Override
		public String toString() {
			return "CEX21ProductInfo{" +
					"payment_id='" + payment_id + '\'' +
					", p_pkg_name='" + p_pkg_name + '\'' +
					", p_product_id='" + p_product_id + '\'' +
					", t_app_id='" + t_app_id + '\'' +
					", t_product_id='" + t_product_id + '\'' +
					'}';
		}
	}

	public CTR_PM01() {

		bodyFields = FieldSpec.fromCodes((short) 1, new int[]{
				2 // rowcount 리스트수
		});
		bodyRowFields = FieldSpec.fromCodes((short) 1, new int[]{
				3  // 서비스 유형 코드
				, 1  // 결제 유형 코드
				, 4	// 상품 종류 코드
				, 30 // 상품 명
				, 1 // 상품 종류 상세 코드
				, 20 // 상품 종류 명
				, 1 // 결제 수단 코드
				, 3 // productInfo 길이
				, -1
		});
		FieldSpec.setType(bodyRowFields, 2, new int[]{3, 5, 8});

	}

	// Drops rows whose payment group type is "T" and lowers listCnt accordingly
	private void resetDataSourceForIgnoreTStore() {
		// This method expects rowList to be non-null, and parse calls it only after building
		// rowList. listCnt counts down from the header value once per dropped row: a header of 3
		// with rows of group A, T and B ends with listCnt 2 and two rows.
		Logger.info(TAG, "resetDataSourceForIgnoreTStore before count : " + this.listCnt);

		ArrayList<RowData> cleandRowList = new ArrayList<>();
		for (RowData rowData : rowList) {
			if("T".equals(rowData.payGroupType)) {
				listCnt--;
			} else {
				cleandRowList.add(rowData);
			}
		}

		Logger.info(TAG, "resetDataSourceForIgnoreTStore after count : " + listCnt);
		// A new list replaces rowList instead of removing rows in place, so the loop above never
		// changes the list it iterates.
		this.rowList = cleandRowList;
	}

	@Override
	public void parse(byte[] inBytes) {
		super.parse(inBytes);
		if(bodyValueList == null) { return; }
		// result set 1
		List<String> data = bodyValueList;
		
		int index = 0;
		if(data.size() > index) {
			listCnt = DataUtils.getIntAt(data, index++);
		}
		// repeat
		rowCount = listCnt;
		super.parseRepeat(inBytes);
		if(bodyValueRowList == null || bodyValueRowList.size() == 0) { return; }
		List<List<String>> dataset = bodyValueRowList;
		rowList = new ArrayList<>();
		int cnt = dataset.size();
		for(int i = 0; i < cnt; i++) {
			data = dataset.get(i);
			index = 0;
			if(data.size() > index) {
				RowData row = new RowData();

				row.serviceType = DataUtils.getStringAt(data, index++);
				row.payType = DataUtils.getStringAt(data, index++);
				row.productType = DataUtils.getStringAt(data, index++);
				row.productName = DataUtils.getStringAt(data, index++);
				row.productTypeDetail = DataUtils.getStringAt(data, index++);
				row.productTypeName = DataUtils.getStringAt(data, index++);
				row.payGroupType = DataUtils.getStringAt(data, index++);

				// productInfoLen is kept as read, and the JSON text is taken from the next value
				// separately, so the two are not compared.
				row.productInfoLen = DataUtils.getIntAt(data, index++);
				row.productInfo = new CEX21ProductInfo(DataUtils.getStringAt(data, index++));


				rowList.add(row);
			}
		}

		// Filtering runs after all rows are parsed, so rows of group T still have their JSON
		// parsed before they are discarded.
		resetDataSourceForIgnoreTStore();
	}

	public static class RowData extends BaseInfo {
		public String serviceType; // svcType
		public String payType; // payType
		public String productType; // prdType
		public String productName; // prdName
		public String productTypeDetail; // prdtType
		public String productTypeName; // prdtName
		public String payGroupType;	// pgType

		public int productInfoLen;
		public CEX21ProductInfo productInfo; // productInfo


		@Override
		public String toString() {
			return "RowData{" +
					"svcType='" + serviceType + '\'' +
					", payType='" + payType + '\'' +
					", prdType='" + productType + '\'' +
					", prdName='" + productName + '\'' +
					", prdtType='" + productTypeDetail + '\'' +
					", prdtName='" + productTypeName + '\'' +
					", pgType='" + payGroupType + '\'' +
					", productInfoLen=" + productInfoLen +
					", productInfo=" + productInfo +
					'}';
		}
	}
}
