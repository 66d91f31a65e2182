package com.zm.module.mine.component

import com.alibaba.android.arouter.facade.annotation.Route

/** The app's filing record. */
@Route(path = "/module_mine/index/record")
class RecordFragment : StaticPageFragment("record.html")
