/*
 * Builds the current-screen menu tree: one root whose three groups are the sise, news and business
 * info lists. The static list builders are also used by the single-group factories.
 * makeMenuItemInfo() caches the tree, built with the oversea entry, in _dataSource and keeps its
 * root for getParentMenuItemInfo. convertMenuItemInfo also resolves the diag ids, which have no
 * node in the tree.
 */
package common.UI.Menu.Current;

import common.UI.Menu.CMenuFactory;
import common.UI.Menu.CMenuItemInfo;

import java.util.ArrayList;
import java.util.List;

public class CCurrentSubMenuFactory extends CMenuFactory {
	private CMenuItemInfo _currentInfo;
	
	public static List<CMenuItemInfo> makeCurrentBizInfoMenuItemInfo() {
		List<CMenuItemInfo> list = new ArrayList<CMenuItemInfo>();
		list.add(getMenu_CURRENT_BIZINFO_CONS());
		list.add(getMenu_CURRENT_BIZINFO_FIN());
		list.add(getMenu_CURRENT_BIZINFO_INFO());
		list.add(getMenu_CURRENT_BIZINFO_RATE());
		return list;
	}
	
	public static List<CMenuItemInfo> makeCurrentDiagMenuItemInfo() {
		List<CMenuItemInfo> list = new ArrayList<CMenuItemInfo>();
		list.add(getMenu_CURRENT_DIAG_MAIN());
		return list;
	}	
	
	public static List<CMenuItemInfo> makeCurrentNewsMenuItemInfo() {
		List<CMenuItemInfo> list = new ArrayList<CMenuItemInfo>();
		list.add(getMenu_CURRENT_NEWS_NEWS());
		list.add(getMenu_CURRENT_NEWS_TOTALNEWS());
		list.add(getMenu_CURRENT_NEWS_DISC());
		list.add(getMenu_CURRENT_NEWS_TOTALDISC());
		list.add(getMenu_CURRENT_NEWS_PORTAL());
		list.add(getMenu_CURRENT_NEWS_SCRAP());
		list.add(getMenu_CURRENT_NEWS_TOTALSCRAP());
		return list;
	}
	
	/**
	 * The BIZ entry sits fifth, just before OUTTIME, and only when isOversea is true, so the list
	 * has 6 entries with it and 5 without, and later positions shift by one.
	 */
	public static List<CMenuItemInfo> makeCurrentSiseMenuItemInfo(boolean isOversea) {
		List<CMenuItemInfo> list = new ArrayList<CMenuItemInfo>();
		list.add(getMenu_CURRENT_SISE_PRICE());
		list.add(getMenu_CURRENT_SISE_CHART());
		list.add(getMenu_CURRENT_SISE_CONCLUSION());
		list.add(getMenu_CURRENT_SISE_PERDAY());
		if(isOversea) list.add(getMenu_CURRENT_SISE_BIZ());
		list.add(getMenu_CURRENT_SISE_OUTTIME());
		return list;
	}

	/**
	 * The 종목진단 list has no tab in the tree, but its ids (links from the stock bar, the asking
	 * price and the promotion page) open its page.
	 */
	@Override
	public CMenuItemInfo convertMenuItemInfo(int viewID) {
		// The diag list is rebuilt on every lookup; when no id matches, the inherited lookup
		// decides.
		for (CMenuItemInfo diag : makeCurrentDiagMenuItemInfo())
			if (diag.viewID == viewID) return diag;
		return super.convertMenuItemInfo(viewID);
	}

	@Override
	public CMenuItemInfo getParentMenuItemInfo(CMenuItemInfo menuItemInfo) {
		// Every item maps to the one root, which stays null until makeMenuItemInfo() has run.
		return _currentInfo;
	}
	
	@Override
	public ArrayList<CMenuItemInfo> makeMenuItemInfo() {
		if (_dataSource != null)
			return _dataSource;

		// The no-argument form always builds the variant with the oversea BIZ entry.
		_dataSource = makeMenuItemInfo(true);
		_currentInfo = _dataSource.get(0);
		return _dataSource;
	}
	
	/**
	 * Each call returns a fresh list that is not cached; only makeMenuItemInfo() stores its
	 * result.
	 */
	public ArrayList<CMenuItemInfo> makeMenuItemInfo(boolean isOversea) {
		ArrayList<CMenuItemInfo> rootList = new ArrayList<CMenuItemInfo>();
		
		{
			ArrayList<CMenuItemInfo> subList = new ArrayList<CMenuItemInfo>();
			CMenuItemInfo root = getMenu_CURRENT();
			
			CMenuItemInfo menuSISE = getMenu_CURRENT_SISE();
			menuSISE.mMenuList = makeCurrentSiseMenuItemInfo(isOversea);
			subList.add(menuSISE);
			
			CMenuItemInfo menuNEWS = getMenu_CURRENT_NEWS();
			menuNEWS.mMenuList = makeCurrentNewsMenuItemInfo();
			subList.add(menuNEWS);
			
			CMenuItemInfo menuBIZINFO = getMenu_CURRENT_BIZINFO();
			menuBIZINFO.mMenuList = makeCurrentBizInfoMenuItemInfo();
			
			// Order of subList sets the group order: sise, then news, then business info.
			subList.add(menuBIZINFO);
			
			root.mMenuList = subList;
			
			rootList.add(root);
		}
		return rootList;
	}
}
