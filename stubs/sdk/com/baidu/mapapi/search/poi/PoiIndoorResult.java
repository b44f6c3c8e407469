/* Stand-in for the Baidu POI search (not served by any registry): an indoor search's result, which nothing asks for. */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiIndoorResult extends SearchResult {
}
