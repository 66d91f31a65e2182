/*
 * Registers the three fragment destinations of the "app" group into a caller-supplied route map,
 * keyed by path, so a path string can be resolved to a fragment class.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.cynemex.weather.component.MainFragment;
import com.cynemex.weather.component.SplashAdFragment;
import com.cynemex.weather.component.SplashFragment;

import java.util.Map;

public class ARouter$$Group$$app implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/app/index", RouteMeta.build(RouteType.FRAGMENT, MainFragment.class, "/app/index", "app", null, -1, -2147483648));
    atlas.put("/app/splash", RouteMeta.build(RouteType.FRAGMENT, SplashFragment.class, "/app/splash", "app", null, -1, -2147483648));
    // The map key keeps its capital A, but the path stored inside the entry is all lower case, so
    // a lookup in this map must use the key's exact spelling.
    atlas.put("/app/splashAd", RouteMeta.build(RouteType.FRAGMENT, SplashAdFragment.class, "/app/splashad", "app", null, -1, -2147483648));
  }
}
