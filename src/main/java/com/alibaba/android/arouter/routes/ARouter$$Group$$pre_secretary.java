/*
 * Registers the pre_secretary group's single route, an activity rather than a fragment, at
 * /pre_secretary/activity. The weather module's root maps the pre_secretary group name to this
 * class.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.cynemex.module.weather.component.PreSecretaryActivity;

import java.util.Map;

public class ARouter$$Group$$pre_secretary implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/pre_secretary/activity", RouteMeta.build(RouteType.ACTIVITY, PreSecretaryActivity.class, "/pre_secretary/activity", "pre_secretary", null, -1, -2147483648));
  }
}
