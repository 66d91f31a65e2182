/*
 * Registers the five fragment routes of the module_task group, each keyed by a lower-case path
 * identical to the path stored in its entry and grouped as module_task.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.zm.module.task.component.ActiveFragment;
import com.zm.module.task.component.TaskFragment;
import com.zm.module.task.component.WebViewPageFragment;
import com.zm.module.task.component.X5WebViewPageFragment;
import com.zm.module.task.component.calendar.AlmanacFortunesFragment;

import java.util.Map;

public class ARouter$$Group$$module_task implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/module_task/active", RouteMeta.build(RouteType.FRAGMENT, ActiveFragment.class, "/module_task/active", "module_task", null, -1, -2147483648));
    // AlmanacFortunesFragment comes from a calendar sub-package but is filed under module_task. It
    // is reached with the /module_task prefix, not /module_calendar.
    atlas.put("/module_task/almanac_fortunes", RouteMeta.build(RouteType.FRAGMENT, AlmanacFortunesFragment.class, "/module_task/almanac_fortunes", "module_task", null, -1, -2147483648));
    atlas.put("/module_task/index", RouteMeta.build(RouteType.FRAGMENT, TaskFragment.class, "/module_task/index", "module_task", null, -1, -2147483648));
    atlas.put("/module_task/page", RouteMeta.build(RouteType.FRAGMENT, WebViewPageFragment.class, "/module_task/page", "module_task", null, -1, -2147483648));
    atlas.put("/module_task/page_x5", RouteMeta.build(RouteType.FRAGMENT, X5WebViewPageFragment.class, "/module_task/page_x5", "module_task", null, -1, -2147483648));
  }
}
