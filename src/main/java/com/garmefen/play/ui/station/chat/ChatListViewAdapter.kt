/*
 * Feeds ChatComment rows to a RecyclerView and turns each row's options menu into report
 * callbacks. Each holder wraps a fresh ChatItemView. bind passes the comment to the view and
 * records it, so the popup menu, whose click handler is installed once in the holder's init,
 * reports whichever comment is currently bound. The listener is read at click time rather than
 * captured, so setListener works after holders exist; with no listener, menu choices are ignored.
 */
package com.garmefen.play.ui.station.chat

import android.view.MenuItem
import android.view.ViewGroup
import android.widget.PopupMenu

import androidx.recyclerview.widget.RecyclerView

import com.garmefen.play.R
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.model.ChatComment

class ChatListViewAdapter : RecyclerView.Adapter<ChatListViewAdapter.ViewHolder>() {
    /**
     * Rows in display order; addComment appends, so the most recently added comment is last.
     */
    private val items = ArrayList<ChatComment>()
    private var listener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun onReportComment(chatComment: ChatComment, reason: String?)
        fun onReportUser(chatComment: ChatComment)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(ChatItemView(parent.context))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Replaces the whole list, and notifyDataSetChanged rebinds every visible row.
     */
    fun setComments(comments: List<ChatComment>) {
        items.clear()
        items.addAll(comments)
        notifyDataSetChanged()
    }

    /**
     * Null when the list is empty, otherwise the last item, e.g. with 3 items it returns items[2].
     */
    val lastComment: ChatComment?
        get() = if (items.size > 0) {
            items[items.size - 1]
        } else null

    /**
     * Uses a full notify rather than an insert notification, so all visible rows rebind on each
     * append.
     */
    fun addComment(comment: ChatComment) {
        items.add(comment)
        notifyDataSetChanged()
    }

    fun setListener(listener: OnItemClickListener?) {
        this.listener = listener
    }

    inner class ViewHolder
        (private val chatItem: ChatItemView) : RecyclerView.ViewHolder(
        chatItem
    ) {
        // Set on every bind and read only when a menu item is clicked, so a report always names
        // the comment shown at that moment.
        private lateinit var chatComment: ChatComment
        fun bind(profile: ChatComment) {
            chatItem.setChatItem(profile)
            chatComment = profile
        }

        init {
            if (chatItem.optionsButton != null) {
                // Installed once per holder, not per bind; it reaches the adapter's listener
                // through the inner class.
                chatItem.optionsButton!!.setOnClickListener { view ->
                    val popup = PopupMenu(view.context, view)
                    popup.menuInflater.inflate(R.menu.chat_report_menu, popup.menu)
                    // Titles are set by position, so the menu resource must list report-user, spam
                    // and inappropriate in that order; the dispatch below matches by id instead.
                    popup.menu.getItem(0).title = StringsManager.getInstance().getString(R.string.an_report_user)
                    popup.menu.getItem(1).title = StringsManager.getInstance().getString(R.string.an_spam)
                    popup.menu.getItem(2).title = StringsManager.getInstance().getString(R.string.an_inappropriate)
                    popup.setOnMenuItemClickListener(PopupMenu.OnMenuItemClickListener { item: MenuItem ->
                        when {
                            // The localized choices map to the fixed keys "spam" and
                            // "inappropriate", the same keys ChatReportCommentDialog sends.
                            item.itemId == R.id.spam -> {
                                if (listener != null) {
                                    listener!!.onReportComment(chatComment, "spam")
                                }
                            }
                            item.itemId == R.id.inappropriate -> {
                                if (listener != null) {
                                    listener!!.onReportComment(chatComment, "inappropriate")
                                }
                            }
                            item.itemId == R.id.reportUser -> {
                                if (listener != null) {
                                    listener!!.onReportUser(chatComment)
                                }
                            }
                        }
                        // Returning true marks the click as handled, including for unmatched ids.
                        true
                    } as PopupMenu.OnMenuItemClickListener)
                    popup.show()
                }
            }
        }
    }
}
