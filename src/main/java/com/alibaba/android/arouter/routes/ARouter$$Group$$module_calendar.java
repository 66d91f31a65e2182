/*
 * Puts the single calendar fragment route into the map passed in. Its group string,
 * module_calendar, matches the name the calendar root uses for this class.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.mx.brivonix.calendar.component.CalendarFragment;

import java.util.Map;

public class ARouter$$Group$$module_calendar implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/module_calendar/index", RouteMeta.build(RouteType.FRAGMENT, CalendarFragment.class, "/module_calendar/index", "module_calendar", null, -1, -2147483648));
  }
}
