/*
 * Fills the route map with the eight fragment routes of module_weather. Two pages, air quality and
 * seventy-two-hour, each have a parent path and a /child path beneath it. The main weather page
 * sits at /module_weather/main. Every key equals its stored path, and every group string is
 * module_weather, the same name the weather root uses to list this class.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.cynemex.module.weather.WeatherFragment;
import com.cynemex.module.weather.component.AirQualityChildFragment;
import com.cynemex.module.weather.component.AirQualityFragment;
import com.cynemex.module.weather.component.CityManageFragment;
import com.cynemex.module.weather.component.LifeFragment;
import com.cynemex.module.weather.component.SeventyTwoHourChildFragment;
import com.cynemex.module.weather.component.SeventyTwoHourFragment;
import com.cynemex.module.weather.component.WeatherChildFragment;

import java.util.Map;

public class ARouter$$Group$$module_weather implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Entries are listed alphabetically by key. The order has no effect on the result, because
    // each put is independent.
    atlas.put("/module_weather/air_quality", RouteMeta.build(RouteType.FRAGMENT, AirQualityFragment.class, "/module_weather/air_quality", "module_weather", null, -1, -2147483648));
    // The child path extends the parent key as text only. The map holds the two as unrelated
    // entries, so renaming the parent key does not move the child.
    atlas.put("/module_weather/air_quality/child", RouteMeta.build(RouteType.FRAGMENT, AirQualityChildFragment.class, "/module_weather/air_quality/child", "module_weather", null, -1, -2147483648));
    atlas.put("/module_weather/child", RouteMeta.build(RouteType.FRAGMENT, WeatherChildFragment.class, "/module_weather/child", "module_weather", null, -1, -2147483648));
    atlas.put("/module_weather/city_manage", RouteMeta.build(RouteType.FRAGMENT, CityManageFragment.class, "/module_weather/city_manage", "module_weather", null, -1, -2147483648));
    atlas.put("/module_weather/life", RouteMeta.build(RouteType.FRAGMENT, LifeFragment.class, "/module_weather/life", "module_weather", null, -1, -2147483648));
    atlas.put("/module_weather/main", RouteMeta.build(RouteType.FRAGMENT, WeatherFragment.class, "/module_weather/main", "module_weather", null, -1, -2147483648));
    atlas.put("/module_weather/seventy_two", RouteMeta.build(RouteType.FRAGMENT, SeventyTwoHourFragment.class, "/module_weather/seventy_two", "module_weather", null, -1, -2147483648));
    atlas.put("/module_weather/seventy_two/child", RouteMeta.build(RouteType.FRAGMENT, SeventyTwoHourChildFragment.class, "/module_weather/seventy_two/child", "module_weather", null, -1, -2147483648));
  }
}
