/*
 * Shows the chat for one station: it reads the station id from the arguments, loads the station,
 * takes its chat topic, fetches that topic's comments into ChatListViewAdapter and registers the
 * topic with ChatManager. A comment the user sends is added to the list at once with id 0, posted
 * to ChatApi, and the list is then reloaded from the server. Sending and reporting first pass a
 * gate (EULA, then login). The blocked action is kept in lastAction and run again when ChatBus
 * delivers EulaAgreed or AuthorizationSuccess. Bus and network subscriptions start in
 * onViewCreated, loadStation and loadComments and are disposed in onDestroyView.
 */
package com.garmefen.play.ui.station.chat

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garmefen.play.Common
import com.garmefen.play.Profiler
import com.garmefen.play.api.ChatApi
import com.garmefen.play.data.ANRetrofit
import com.garmefen.play.data.bus.AuthorizationSuccess
import com.garmefen.play.data.bus.ChangeTheme
import com.garmefen.play.data.bus.ChatBus
import com.garmefen.play.data.bus.EulaAgreed
import com.garmefen.play.data.bus.NewChatCommentBus
import com.garmefen.play.data.bus.ShareEvent
import com.garmefen.play.data.bus.ShowEulaDialog
import com.garmefen.play.data.bus.StartAuth
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.profile.ProfileManager
import com.garmefen.play.data.realm.model.Station
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.data.topics.ChatManager
import com.garmefen.play.model.ChatComment
import com.garmefen.play.model.ChatUser
import com.garmefen.play.statistics.StatisticsManager
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.main.ShareableContentFragment
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.realm.kotlin.types.RealmObject
import org.json.JSONObject
import retrofit2.HttpException
import kotlin.text.Charsets

class ChatFragmentPage : ShareableContentFragment(), View.OnClickListener, ChatListViewAdapter.OnItemClickListener {
    /**
     * Holds the station load; loadStation subscribes only while this is null, and onDestroyView
     * nulls it so a recreated view loads the station again.
     */
    var subscription: Disposable? = null
    var uiSubscription: Disposable? = null
    var playerSubscription: Disposable? = null
    var commentsSubscription: Disposable? = null
    private var chatSubscription: Disposable? = null
    var stationId: String? = null
    var station: Station? = null
    /**
     * Stays null until the station arrives; loadComments fetches nothing while it is null.
     */
    var chatTopicId: String? = null
    var adapter: ChatListViewAdapter? = null
    private var recyclerView: RecyclerView? = null
    private var send_comment: ImageView? = null
    private var new_comment: EditText? = null
    private var delimiter: View? = null
    /**
     * Created on first use by getChatApi and then reused for every request.
     */
    private var chatApi: ANRetrofit<ChatApi>? = null
    // Action to repeat once the user has accepted the EULA or logged in
    private var lastAction: Runnable? = null

    private val layoutResId: Int
        get() = com.garmefen.play.R.layout.an_chat_fragment

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(layoutResId, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = view.findViewById(com.garmefen.play.R.id.recyclerView)
        send_comment = view.findViewById(com.garmefen.play.R.id.send_comment)
        new_comment = view.findViewById(com.garmefen.play.R.id.new_comment)
        delimiter = view.findViewById(com.garmefen.play.R.id.delimiter)
        Profiler.instance.start("ChatFragmentPage:onViewCreated")
        adapter = ChatListViewAdapter().also { it.setListener(this) }
        val linearLayoutManager =
            LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        recyclerView?.layoutManager = linearLayoutManager
        recyclerView?.adapter = adapter
        // Throws if the fragment was built without an "id" argument; newInstance always supplies
        // one.
        stationId = arguments?.getString("id")!!
        // The bus subscriptions are created only when absent; onDestroyView disposes and nulls
        // them, so each new view subscribes once.
        if (uiSubscription == null) {
            uiSubscription =
                UIEventBus.instance.observe().observeOn(AndroidSchedulers.mainThread())
                    .subscribe { uiEvent ->
                        if (uiEvent is ChangeTheme) {
                            applyTheme()
                        }
                    }
        }
        if (chatSubscription == null) {
            chatSubscription =
                ChatBus.instance.observe().observeOn(AndroidSchedulers.mainThread()).subscribe(
                    { chatEvent ->
                        if (chatEvent is EulaAgreed) {
                            // The replayed action goes through isUserAllowedToAction again, so
                            // after the EULA is accepted a missing login still stops it and shows
                            // the login dialog.
                            if (lastAction != null) {
                                lastAction!!.run()
                            }
                        } else if (chatEvent is AuthorizationSuccess) {
                            // The rows are redrawn after login before the pending action is
                            // retried.
                            adapter?.notifyDataSetChanged()
                            if (lastAction != null) {
                                lastAction!!.run()
                            }
                        } else if (chatEvent is NewChatCommentBus) {
                            if (chatEvent.topicId == chatTopicId) {
                                // The user's own comments are skipped because sendCurrentComment
                                // has already added them locally, and a successful post reloads
                                // the list.
                                if (chatEvent.comment.user.code != ProfileManager.instance.authUserCode) {
                                    adapter?.addComment(chatEvent.comment)
                                    scrollToLastOne()
                                }
                            }
                        }
                    }
                ) { throwable ->
                    Log.e(
                        TAG, "chat subscription error", throwable
                    )
                }
        }
        applyTheme()
        loadStation()
        send_comment?.setOnClickListener(this)
        Profiler.instance.end("ChatFragmentPage:onViewCreated")
    }

    /**
     * Scrolls to the last row; with 12 items it scrolls to position 11.
     */
    private fun scrollToLastOne() {
        if (recyclerView != null) {
            val itemCount =
                if (recyclerView!!.adapter != null) recyclerView!!.adapter!!.itemCount else 1
            recyclerView!!.scrollToPosition(itemCount - 1)
        }
    }

    override fun onClick(v: View?) {
        if (v?.id == com.garmefen.play.R.id.send_comment) {
            // An empty field does nothing on a click, so sendCurrentComment's empty-text branch is
            // reached only when lastAction replays it after the field was cleared.
            if (new_comment != null && (new_comment!!.text != null && new_comment!!.text!!.isEmpty())) {
                return
            }
            // The keyboard is hidden only when some view in the activity has focus.
            val view = activity?.currentFocus
            if (view != null) {
                val imm =
                    (activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
                imm?.hideSoftInputFromWindow(view.windowToken, 0)
            }
            sendCurrentComment()
        }
    }

    /**
     * Continue asks for authentication through StartAuth; the AuthorizationSuccess that follows
     * replays lastAction.
     */
    private fun showAskUserToLoginDialog() {
        val builder = AlertDialog.Builder(requireActivity())
        builder.setMessage(StringsManager.instance.getString(com.garmefen.play.R.string.an_must_login))
            .setPositiveButton(
                StringsManager.instance.getString(com.garmefen.play.R.string.an_continue)
            ) { dialog, i ->
                dialog.dismiss()
                ChatBus.instance.post(StartAuth())
            }.setNegativeButton(
                StringsManager.instance.getString(com.garmefen.play.R.string.an_cancel)
            ) { dialog, i -> dialog.dismiss() }
        builder.show()
    }

    /**
     * The EULA is checked before login, so one call shows at most one prompt, and a false result
     * leaves lastAction waiting for the matching bus event.
     */
    private fun isUserAllowedToAction(): Boolean {
        if (!ProfileManager.instance.isEulaAgreed()) {
            ChatBus.instance.post(ShowEulaDialog())
            return false
        }
        if (ProfileManager.instance.authUserCode == null) {
            showAskUserToLoginDialog()
            return false
        }
        return true
    }

    private fun sendCurrentComment() {
        lastAction = Runnable { sendCurrentComment() }
        if (!isUserAllowedToAction()) {
            return
        }
        // An empty field here means a replay after the text was cleared: the last comment is
        // posted again if it is still unconfirmed.
        if (new_comment != null && (new_comment!!.text != null && new_comment!!.text!!.isEmpty())) {
            val comment: ChatComment? = adapter?.lastComment
            if (comment != null) {
                // Id 0 marks a comment that was added locally but not yet accepted by the server.
                // A failed retry sets it to -1, so that comment is not retried again.
                if (comment.id != null && comment.id == 0L) {
                    postComment(comment, true)
                }
            }
            return
        }
        val comment = ChatComment()
        comment.comment = new_comment?.text.toString()
        comment.user = ChatUser()
        comment.user.code = ProfileManager.instance.authUserCode
        comment.user.name = ProfileManager.instance.authUserName
        comment.id = 0L
        // Added before the request so the comment shows at once; the text field is cleared right
        // after.
        adapter?.addComment(comment)
        new_comment?.setText("")
        new_comment?.text = null
        postComment(comment)
    }

    /**
     * updateIdIfFail is true only for retries of an earlier unconfirmed comment.
     */
    private fun postComment(comment: ChatComment, updateIdIfFail: Boolean = false) {
        Log.d(TAG, "posting chat comment $updateIdIfFail")
        scrollToLastOne()
        // getChatApi creates the client if it does not exist yet.
        getChatApi()?.service?.postComment(chatTopicId, comment)
            ?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({ chatComment->
                lastAction = null
                // The server's id and user replace the local placeholders, and the profile takes
                // its name and code from the response.
                comment.id = chatComment.id
                comment.user = chatComment.user
                adapter?.notifyDataSetChanged()
                ProfileManager.instance.authUserName = (chatComment.user.name)
                ProfileManager.instance.authUserCode = (chatComment.user.code)
                // Reloading replaces the local list with the server's copy, including comments
                // from others that the bus may have missed.
                loadComments()
            }) { throwable ->
                if (updateIdIfFail) {
                    // A first failure keeps id 0, so the comment can still be retried on the next
                    // replay; a failed retry marks it -1.
                    comment.id = -1L
                }
                adapter?.notifyDataSetChanged()
                Log.e(
                    TAG, "Failed to post comment", throwable
                )
            }
    }

    private fun loadStation() {
        Profiler.instance.start("ChatFragmentPage:loadStation")
        if (subscription == null) {
            // Needs stationId, which onViewCreated has set before calling this.
            subscription = getStationObservable(stationId!!)
                ?.subscribe(
                    { station ->
                        this.station = station
                        chatTopicId = this.station?.chatTopic
                        renderUi()
                        // Runs after renderUi has started the comment fetch, and passes
                        // chatTopicId even if the station has no chat topic.
                        subscribeToChatTopic()
                    }
                ) { throwable ->
                    Log.e(
                        TAG, "Failed to load station", throwable
                    )
                }
        }
        Profiler.instance.end("ChatFragmentPage:loadStation")
    }

    private fun subscribeToChatTopic() {
        ChatManager.instance.subscribeToChat(chatTopicId)
    }

    /**
     * Re-run on every ChangeTheme event; the adapter is notified so its rows can be redrawn with
     * the current colors.
     */
    override fun applyTheme() {
        view?.setBackgroundColor(Color.TRANSPARENT)
        delimiter?.setBackgroundColor(UIResources.instance.colorG)
        new_comment?.setTextColor(UIResources.instance.colorT)
        new_comment?.setHintTextColor(UIResources.instance.colorG)
        send_comment?.setColorFilter(UIResources.instance.colorT)
        adapter?.notifyDataSetChanged()
    }

    internal fun loadComments() {
        // Skips the load when the fragment has no activity or is detached, since the result would
        // have nowhere to go.
        if (activity == null || isDetached) {
            return
        }
        // Disposes any request still running, so only the latest load can replace the adapter's
        // comments.
        if ((commentsSubscription != null) && !commentsSubscription!!.isDisposed) {
            commentsSubscription!!.dispose()
        }
        if (chatTopicId != null) {
            commentsSubscription =
                getChatApi()?.service?.getCommentsForTopic(chatTopicId, null)
                    ?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribe({ comments: List<ChatComment> ->
                        Profiler.instance.start("ChatFragmentPage:loadedComments " + comments.size)
                        // Replaces the whole list with the server's comments rather than merging
                        // them.
                        adapter?.setComments(comments)
                        scrollToLastOne()
                    }) { throwable: Throwable ->
                        Log.e(
                            "ChatFragmentPage", "loadComments", throwable
                        )
                    }
        }
    }

    fun renderUi() {
        Profiler.instance.start("ChatFragmentPage:renderUi")
        loadComments()

        Profiler.instance.end("ChatFragmentPage:renderUi")
    }

    override fun displayOptionsMenu(): Boolean {
        return true
    }

    /**
     * Disposes every subscription and nulls it, which lets the next onViewCreated and loadStation
     * subscribe afresh.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (subscription != null) {
            subscription!!.dispose()
            subscription = null
        }
        if (uiSubscription != null) {
            uiSubscription!!.dispose()
            uiSubscription = null
        }

        if (playerSubscription != null) {
            playerSubscription!!.dispose()
            playerSubscription = null
        }
        if (commentsSubscription != null) {
            commentsSubscription!!.dispose()
            commentsSubscription = null
        }

        if (chatSubscription != null) {
            chatSubscription!!.dispose()
            chatSubscription = null
        }
    }

    override fun onShareClicked() {
        // Throws if share is clicked before the station has loaded.
        StatisticsManager.instance.trackShareStation(station!!)
        UIEventBus.instance.post(ShareEvent(station as RealmObject))
    }

    private fun getChatApi(): ANRetrofit<ChatApi>? {
        if (chatApi == null) {
            chatApi = ANRetrofit(Common.instance.apiUrl, ChatApi::class.java)
        }
        return chatApi
    }

    override fun onReportComment(chatComment: ChatComment, reason: String?) {
        lastAction = Runnable { onReportComment(chatComment, reason) }
        if (!isUserAllowedToAction()) {
            return
        }
        // Nothing is sent while chatApi has not yet been created by getChatApi.
        chatApi?.service?.reportComment(chatComment?.id, reason)?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())?.subscribe({
                lastAction = null
                showAlertDialog(StringsManager.instance.getString(com.garmefen.play.R.string.an_report_response))
                loadComments()
            }) { throwable -> onApiError(throwable) }
    }

    /**
     * Sends the author's code, the current topic and the access token. Like onReportComment, it
     * sends nothing until getChatApi has created chatApi.
     */
    override fun onReportUser(chatComment: ChatComment) {
        lastAction = Runnable { onReportUser(chatComment) }
        if (!isUserAllowedToAction()) {
            return
        }
        chatApi?.service?.reportUser(
            chatComment?.user?.code, chatTopicId, ProfileManager.instance.accessToken
        )?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())?.subscribe({
            lastAction = null
            showAlertDialog(StringsManager.instance.getString(com.garmefen.play.R.string.an_report_response))
            loadComments()
        }) { throwable -> onApiError(throwable) }
    }

    /**
     * Adds the HTTP error body, parsed as JSON, to the message, for example "<delivery error>
     * {...}". A missing body or one that is not JSON throws inside the try, and the base message
     * is shown alone.
     */
    private fun onApiError(throwable: Throwable) {
        var errorMessage =
            StringsManager.instance.getString(com.garmefen.play.R.string.an_report_delivery_error)
        if (throwable is HttpException) {
            try {
                errorMessage += " " + JSONObject(
                    throwable.response()!!.errorBody()!!.bytes().toString(Charsets.UTF_8)
                )
            } catch (_: Exception) {
            }
        }
        showAlertDialog(errorMessage)
    }

    private fun showAlertDialog(message: String) {
        // Request callbacks can arrive after the fragment has left its activity, so no dialog is
        // built then.
        if (isAdded && activity != null) {
            val builder = AlertDialog.Builder(requireActivity())
            builder.setMessage(message).setPositiveButton(
                android.R.string.ok
            ) { dialogInterface, i -> dialogInterface.dismiss() }.show()
        }
    }

    companion object {
        /**
         * Stores the id under "id", the key that onViewCreated reads.
         */
        fun newInstance(id: String): ChatFragmentPage {
            val chatFragmentPage =
                ChatFragmentPage()
            val bundle = Bundle()
            bundle.putString("id", id)
            chatFragmentPage.arguments = bundle
            return chatFragmentPage
        }
    }
}
