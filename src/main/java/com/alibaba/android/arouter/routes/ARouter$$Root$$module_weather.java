/*
 * Registers three group names against their group classes for the weather module, including
 * module_video and pre_secretary. Each name equals the group string used inside the matching
 * group's entries.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$module_weather implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    routes.put("module_video", ARouter$$Group$$module_video.class);
    routes.put("module_weather", ARouter$$Group$$module_weather.class);
    routes.put("pre_secretary", ARouter$$Group$$pre_secretary.class);
  }
}
