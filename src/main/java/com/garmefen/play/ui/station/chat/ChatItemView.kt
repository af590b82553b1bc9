/*
 * Renders one chat comment as a row: a status or time label, the sender name, the comment text and
 * a round initials avatar. The bubble sits to the right of the avatar for other users' comments
 * and to the left of it for the signed-in user's own. init inflates the layout and caches its
 * child views once. setChatItem then restyles the same view for each comment it is given, so
 * alignment rules, options-button visibility and typeface are set in both branches to clear what
 * an earlier comment left behind.
 */
package com.garmefen.play.ui.station.chat

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.text.format.DateUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.data.profile.ProfileManager
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.model.ChatComment
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.station.chat.textdrawable.ColorGenerator
import com.garmefen.play.ui.station.chat.textdrawable.TextDrawable

class ChatItemView : RelativeLayout {
    private var moments_ago: TextView? = null
    private var imageView: ImageView? = null
    private var chat_cardView: CardView? = null
    /**
     * Public so the adapter's ViewHolder can attach the report popup menu to it.
     */
    var optionsButton: ImageView? = null
    private var comment: TextView? = null
    private var username: TextView? = null
    private fun init() {
        // Inflating into this view makes the children findable by id below; if this had not run,
        // every safe call in setChatItem would silently do nothing.
        inflate(context, R.layout.an_chat_list_item, this)
        moments_ago = findViewById(R.id.moments_ago)
        imageView = findViewById(R.id.imageView)
        chat_cardView = findViewById(R.id.chat_cardView)
        comment = findViewById(R.id.comment)
        username = findViewById(R.id.username)
        optionsButton = findViewById(R.id.optionsButton)
    }

    constructor(context: Context) : super(context) {
        init()
    }

    fun setChatItem(chatComment: ChatComment) {
        // An id of 0 marks a comment still being sent and -1 a failed send; any other id shows the
        // date as relative text such as "5 minutes ago".
        if (chatComment.id == 0L) {
            moments_ago?.text = StringsManager.getInstance().getString(R.string.an_sending)
        } else if (chatComment.id != null && chatComment.id == -1L) {
            moments_ago?.text = StringsManager.getInstance().getString(R.string.an_error)
        } else if (chatComment.date != null) {
            moments_ago?.text = DateUtils
                .getRelativeTimeSpanString(chatComment.date.time)
        }
        username?.text = chatComment.user.name
        username?.setTextColor(UIResources.getInstance().colorG)
        comment?.text = chatComment.comment
        comment?.setTextColor(UIResources.getInstance().colorT)
        moments_ago?.setTextColor(UIResources.getInstance().colorG)
        // take(2) caps the avatar text at two characters whatever getInitials returns, e.g. "abc"
        // becomes "AB"; the text color is picked from the user code.
        val drawable = TextDrawable.builder()
            .beginConfig()
            .textColor(ColorGenerator.getColor(chatComment.user.code))
            .endConfig()
            .buildRound(Utils.getInitials(chatComment.user.name).take(2).uppercase(), UIResources.getInstance().colorB2)
        imageView?.setImageDrawable(drawable)
        imageView?.visibility = VISIBLE
        chat_cardView?.setCardBackgroundColor(UIResources.getInstance().colorB2)
        // These casts rely on the children being laid out inside this RelativeLayout; a missing
        // view makes the cast throw.
        val params = imageView?.layoutParams as LayoutParams
        val chat_cardViewParams = chat_cardView?.layoutParams as LayoutParams
        // Own comments are aligned to the right, others to the left
        if (chatComment.user?.code == ProfileManager.getInstance().authUserCode) {
            params.removeRule(ALIGN_PARENT_LEFT)
            params.addRule(ALIGN_PARENT_RIGHT)
            chat_cardViewParams.removeRule(RIGHT_OF)
            chat_cardViewParams.addRule(LEFT_OF, R.id.imageView)
            // The user's own comments offer no report menu.
            optionsButton?.visibility = GONE
        } else {
            params.removeRule(ALIGN_PARENT_RIGHT)
            params.addRule(ALIGN_PARENT_LEFT)
            chat_cardViewParams.removeRule(LEFT_OF)
            chat_cardViewParams.addRule(RIGHT_OF, R.id.imageView)
            optionsButton?.visibility = VISIBLE
        }
        // Runs after the alignment branch so a flagged comment hides the options button even when
        // another user wrote it.
        if (chatComment.isFlaggedForReview == true){
            comment?.setTypeface(comment?.typeface, Typeface.BOLD_ITALIC)
            optionsButton?.visibility = GONE
        }else{
            // Typeface.create with NORMAL clears a bold italic style left by a previously bound
            // flagged comment; the two-argument setTypeface above only adds a style.
            comment?.setTypeface(Typeface.create(comment?.typeface, Typeface.NORMAL))
        }
        optionsButton?.setColorFilter(UIResources.getInstance().colorT, PorterDuff.Mode.SRC_IN)
    }
}
