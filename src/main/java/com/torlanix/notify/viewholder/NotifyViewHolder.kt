/*
 * Fills one notification-centre row from a NotificationItem: the message's title and content text,
 * and a look that depends on the read flag.
 */
package com.torlanix.notify.viewholder

import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import com.torlanix.R
import com.torlanix.base.views.multiadapter.MultiViewHolder
import com.torlanix.notify.notificationstatus.NotificationItem

/** One message of the notification centre: title and text, bold with a dot while unread. */
class NotifyViewHolder(itemView: View) : MultiViewHolder<NotificationItem>(itemView) {
    private val title: TextView = itemView.findViewById(R.id.notify_item_title)
    private val content: TextView = itemView.findViewById(R.id.notify_item_content)
    private val unreadDot: View = itemView.findViewById(R.id.notify_item_unread_dot)

    override fun bind2(element: NotificationItem, position: Int) {
        title.text = element.message.Title
        content.text = element.message.Content
        // Both branches set the weight and the dot, so a reused row keeps nothing from its last
        // item. INVISIBLE rather than GONE keeps the dot's space in the layout in either state.
        title.setTypeface(null, if (element.isRead) Typeface.NORMAL else Typeface.BOLD)
        unreadDot.visibility = if (element.isRead) View.INVISIBLE else View.VISIBLE
    }
}
