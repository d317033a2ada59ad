/*
 * Row type codes: DUMMY marks the position-0 placeholder and NORMAL a notice row.
 */
package app.notice.list

enum class NoticeViewType(@JvmField val code: Int) {
    DUMMY(0),
    NORMAL(1);
}
