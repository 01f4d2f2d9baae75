package se.pridatro.market.v2.com.sweb.requests.list.enums;

/**
 * Where a tile leads when it is clicked (see UriBuilder).
 */
public enum TargetType {
    NONE,
    SEARCH,
    APP,
    MYAPPS,
    TOPLIST,
    TOPLISTLIST,
    USERLIST,
    STARTPAGE,
    CATEGORY,
    URL
}
