/*
 * Maps the group name module_calendar to its group class. The map stores the class itself, so that
 * group's routes are added only when an instance is created and its loadInto is called.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$module_calendar implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    routes.put("module_calendar", ARouter$$Group$$module_calendar.class);
  }
}
