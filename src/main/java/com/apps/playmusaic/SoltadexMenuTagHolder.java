package com.apps.playmusaic;

/**
 * SoltadexMenuTagHolder.java</br>
 * This interface is used to hold constants to get reference of menu items details from JSONObject soltadexMenuList.
 *
 */
public interface SoltadexMenuTagHolder {
    String DISPLAY = "display";
    String LIST = "list";
    String GRID = "grid";
    String MENUID = "menuID";
    String ITEMDATA = "itemdata";
}
