package com.zm.module.mine.component

import com.alibaba.android.arouter.facade.annotation.Route

/** The user agreement. */
@Route(path = "/module_mine/index/agreement")
class AgreementFragment : StaticPageFragment("agreement.html")
