package ad.helper

/**
 * A kept ad event as queryBigData reads it.
 */
class ReportTuple(val act: String, val code: String?)
