/*
 * Adds the one module_video route, a fragment at /module_video/page. The weather module's root
 * lists this group, even though its destination class lives in the weather package.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.cynemex.module.weather.component.WebVideoFragment;

import java.util.Map;

public class ARouter$$Group$$module_video implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/module_video/page", RouteMeta.build(RouteType.FRAGMENT, WebVideoFragment.class, "/module_video/page", "module_video", null, -1, -2147483648));
  }
}
