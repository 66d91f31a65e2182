package com.zm.module.mine.component

import com.alibaba.android.arouter.facade.annotation.Route

/** The privacy policy. */
@Route(path = "/module_mine/index/secrets")
class SecretsFragment : StaticPageFragment("secrets.html")
