// Stand-in for the Baidu search SDK (a host service this project does not rebuild): an address lookup's
// result (this app asks for none).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
