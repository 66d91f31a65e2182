package service

/**
 * The task tab, told when it is selected.
 */
interface TaskFragment2 {
    fun onTabSelected()
}
