/* Stand-in for the Baidu map SDK (not served by any registry), a map renderer: what BaiduMap.addOverlay draws. */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
