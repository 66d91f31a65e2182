/*
 * Adds one provider entry keyed by the name service.OnBottomNavigationSelected instead of by path.
 * The MainService route registered under /main/service can therefore also be found by that name.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IProviderGroup;
import com.cynemex.weather.component.MainService;

import java.util.Map;

public class ARouter$$Providers$$app implements IProviderGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> providers) {
    providers.put("service.OnBottomNavigationSelected", RouteMeta.build(RouteType.PROVIDER, MainService.class, "/main/service", "main", null, -1, -2147483648));
  }
}
