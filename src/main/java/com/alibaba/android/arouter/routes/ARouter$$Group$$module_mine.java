/*
 * Fills the route map with the twelve destinations of the module_mine group, one put per path.
 * Every path sits under /module_mine/index, and each entry repeats its own key as the stored path
 * and module_mine as its group. Eleven entries are fragments, and the widget entry is the only
 * activity. The method only adds entries; it never reads or clears the map.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.zm.module.mine.component.AboutFragment;
import com.zm.module.mine.component.AgreementFragment;
import com.zm.module.mine.component.LoginFragment;
import com.zm.module.mine.component.MessageFragment;
import com.zm.module.mine.component.MineFragment;
import com.zm.module.mine.component.MyCenterFragment;
import com.zm.module.mine.component.PhoneLoginFragment;
import com.zm.module.mine.component.RecordFragment;
import com.zm.module.mine.component.SecretsFragment;
import com.zm.module.mine.component.SendFeedBackFragment;
import com.zm.module.mine.component.SystemSettingFragment;
import com.zm.module.mine.component.WidgetActivity;

import java.util.Map;

public class ARouter$$Group$$module_mine implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The index path is also the prefix of every other key here, but map keys are whole strings.
    // The prefix creates no nesting, so each sub-page needs its own entry.
    atlas.put("/module_mine/index", RouteMeta.build(RouteType.FRAGMENT, MineFragment.class, "/module_mine/index", "module_mine", null, -1, -2147483648));
    atlas.put("/module_mine/index/about", RouteMeta.build(RouteType.FRAGMENT, AboutFragment.class, "/module_mine/index/about", "module_mine", null, -1, -2147483648));
    atlas.put("/module_mine/index/agreement", RouteMeta.build(RouteType.FRAGMENT, AgreementFragment.class, "/module_mine/index/agreement", "module_mine", null, -1, -2147483648));
    atlas.put("/module_mine/index/feedback_send", RouteMeta.build(RouteType.FRAGMENT, SendFeedBackFragment.class, "/module_mine/index/feedback_send", "module_mine", null, -1, -2147483648));
    atlas.put("/module_mine/index/login", RouteMeta.build(RouteType.FRAGMENT, LoginFragment.class, "/module_mine/index/login", "module_mine", null, -1, -2147483648));
    atlas.put("/module_mine/index/message", RouteMeta.build(RouteType.FRAGMENT, MessageFragment.class, "/module_mine/index/message", "module_mine", null, -1, -2147483648));
    atlas.put("/module_mine/index/mycenter", RouteMeta.build(RouteType.FRAGMENT, MyCenterFragment.class, "/module_mine/index/mycenter", "module_mine", null, -1, -2147483648));
    atlas.put("/module_mine/index/phonelogin", RouteMeta.build(RouteType.FRAGMENT, PhoneLoginFragment.class, "/module_mine/index/phonelogin", "module_mine", null, -1, -2147483648));
    atlas.put("/module_mine/index/record", RouteMeta.build(RouteType.FRAGMENT, RecordFragment.class, "/module_mine/index/record", "module_mine", null, -1, -2147483648));
    atlas.put("/module_mine/index/secrets", RouteMeta.build(RouteType.FRAGMENT, SecretsFragment.class, "/module_mine/index/secrets", "module_mine", null, -1, -2147483648));
    atlas.put("/module_mine/index/setting", RouteMeta.build(RouteType.FRAGMENT, SystemSettingFragment.class, "/module_mine/index/setting", "module_mine", null, -1, -2147483648));
    // Map.put replaces an existing value. A second entry with any of these keys would overwrite
    // the earlier one, whether it comes from this group or from another group loaded into the same
    // map.
    atlas.put("/module_mine/index/widget", RouteMeta.build(RouteType.ACTIVITY, WidgetActivity.class, "/module_mine/index/widget", "module_mine", null, -1, -2147483648));
  }
}
