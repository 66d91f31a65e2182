package service

import com.alibaba.android.arouter.facade.template.IProvider

/**
 * The user's coin balance.
 */
interface IQueryBalanceService : IProvider
