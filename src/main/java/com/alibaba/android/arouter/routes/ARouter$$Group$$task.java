/*
 * Adds one entry to the "task" group's route map: the path /task/service, registered as a PROVIDER
 * route that resolves to TaskService. It is filled when ARouter loads that group.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.zm.module.task.service.TaskService;

import java.util.Map;

public class ARouter$$Group$$task implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/task/service", RouteMeta.build(RouteType.PROVIDER, TaskService.class, "/task/service", "task", null, -1, -2147483648));
  }
}
