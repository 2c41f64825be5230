/*
 * Shows a trip's discussion as a chat list with a text box and send button, driven by
 * DiscussionPresenter through the DiscussionInteractor callbacks. The presenter pushes list
 * changes through updateComments, which hands the deltas to the adapter and swaps in the new list
 * with setComments; holders read the shared `comments` list at bind time. Names and avatars of
 * other people load lazily: a holder registers in cellToTripUserId, the presenter is asked only
 * when no other holder already waits for that user, and loadedOtherUserInfo fills every waiting
 * holder and caches the result. Own comments can show read receipts, whose names come back through
 * commentSeenByNames, which finds the holder via commentIdToListItem.
 */
package com.renbevia.renbevia.trip.discussion

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextUtils
import android.text.util.Linkify
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.renbevia.servicesimpl.ServiceLocator
import com.renbevia.renbevia.R
import com.renbevia.renbevia.core.SimpleTextWatcher
import com.renbevia.renbevia.core.bindView
import com.renbevia.renbevia.core.extensions.FromHtmlCompat
import com.renbevia.renbevia.core.extensions.applyDeltas
import com.renbevia.renbevia.core.extensions.textValue
import com.renbevia.renbevia.core.extensions.inflate
import com.renbevia.renbevia.core.extensions.isAtBottom
import com.renbevia.renbevia.core.extensions.loadUrl
import com.renbevia.renbevia.core.extensions.snack
import com.renbevia.renbevia.core.extensions.subscribeOnMainThread
import com.renbevia.renbevia.core.extensions.toGone
import com.renbevia.renbevia.core.extensions.toInvisible
import com.renbevia.renbevia.core.extensions.toVisible
import com.renbevia.renbevia.core.extensions.toVisibleOrGone
import com.renbevia.renbevia.core.uibases.BaseTripFragment
import com.renbevia.renbevia.trip.itinerary.idea.TripIdeaActivity
import com.renbevia.travefycommon.AppFlavor
import com.renbevia.travefycommon.appFlavor
import com.renbevia.travefycommon.extensions.observeOnMainThread
import com.renbevia.travefycommon.extensions.takeIfNotNull
import com.renbevia.travefycommon.extensions.renbeviaTimeAgo
import difflib.Delta
import org.jetbrains.anko.clipboardManager
import org.jetbrains.anko.startActivity
import rx.Observable
import rx.Subscription

class DiscussionFragment : BaseTripFragment<DiscussionPresenter>(R.layout.discussion_fragment), DiscussionActivityCallbacks, DiscussionInteractor {
    override val presenter = DiscussionPresenter(this)
    private val recyclerView: RecyclerView by bindView(R.id.discussion_fragment_recyclerview)
    private val editText: EditText by bindView(R.id.discussion_fragment_edittext)
    private val imageViewSend: ImageView by bindView(R.id.discussion_fragment_imageview_send)
    private val emptyView: LinearLayout by bindView(R.id.discussion_fragment_emptyview)
    private val textViewEmpty: TextView by bindView(R.id.discussion_fragment_textview_empty)
    private val viewDivider: View by bindView(R.id.discussion_fragment_divider)
    private val offlineBanner: ViewGroup by bindView(R.id.discussion_fragment_offlinebanner)
    /**
     * Holders waiting for user info. Keyed by holder, so a recycled holder that rebinds drops
     * its earlier pending id.
     */
    private val cellToTripUserId = hashMapOf<OtherCommentViewHolder, Long>()
    /**
     * Cache of loaded user info by trip user id, filled by loadedOtherUserInfo and never cleared
     * here, so a holder bound later for a known user is filled straight from it without asking the
     * presenter.
     */
    private val tripUserIdToUserInfo = hashMapOf<Long, UserInfo>()
    /**
     * Own-comment holders waiting for "seen by" names, keyed by comment id. After the names arrive
     * the entry is set to null rather than removed, so a second response for that id changes
     * nothing.
     */
    internal val commentIdToListItem = hashMapOf<Long, MyCommentViewHolder?>()
    private val adapter by lazy { DiscussionAdapter() }
    /**
     * Makes the first non-empty list scroll to its last comment even when the list is not at the
     * bottom; after that it scrolls only if the user was already at the bottom.
     */
    private var firstRefresh = true
    /**
     * Swaps in the new list, then scrolls and toggles the empty view. For example, with 5 comments
     * and the list at the bottom it scrolls to position 4. The AUSTRAL_TRIP_PLANS flavor returns
     * before any of this, matching onViewCreated hiding the empty view and input for that flavor.
     */
    private fun setComments(comments: List<CommentDisplay>) {
        this.comments = comments

        if (appFlavor == AppFlavor.AUSTRAL_TRIP_PLANS) {
            return
        }

        if (this.comments.size > 0) {
            if (recyclerView.isAtBottom() || firstRefresh) {
                firstRefresh = false
                recyclerView.scrollToPosition(this.comments.size - 1)
            }
            emptyView.toGone()
        } else {
            emptyView.toVisible()
        }
    }

    /**
     * Read by the adapter for its count, view types and binding; it is replaced only through
     * setComments.
     */
    internal var comments : List<CommentDisplay> = listOf()

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The tripIdeaId getter casts the activity to DiscussionActivityCallbacks, so failing here
        // on attach surfaces a wrong host at once instead of as a ClassCastException later.
        if (context !is DiscussionActivityCallbacks) {
            throw IllegalArgumentException("Activity of ${javaClass.simpleName} must implement ${DiscussionActivityCallbacks::class.java.simpleName}")
        }
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A non-null idea id means the thread is about one trip idea, so the empty text and title
        // are worded for that idea.
        if (tripIdeaId != null) {
            textViewEmpty.text = "Add a comment about this"
            setTitle("Comments")
        }

        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.adapter = adapter

        imageViewSend.setColorFilter(ContextCompat.getColor(context, R.color.renbevia_blue))

        // Run once before any typing so the send button starts disabled for an empty box.
        checkForValidText()

        editText.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable?) {
                checkForValidText()
            }
        })

        // The scroll is posted 300 ms later rather than done now, and only when the list is
        // already at the bottom, so a user reading older comments is not moved.
        editText.setOnClickListener {
            if (recyclerView.isAtBottom()) {
                Handler(Looper.myLooper())
                        .postDelayed({ recyclerView.scrollToPosition(comments.size - 1) }, 300)
            }
        }
        editText.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus && recyclerView.isAtBottom()) {
                Handler(Looper.myLooper())
                        .postDelayed({ recyclerView.scrollToPosition(comments.size - 1) }, 300)
            }
        }

        imageViewSend.setOnClickListener {
            // The text is read first and `also` then clears the box, so the presenter still gets
            // what was typed; on failure commentCreated puts it back.
            presenter.postComment(editText.textValue.also { editText.setText("") })
        }

        // This flavor shows the thread read-only: no input, divider or empty view.
        if (appFlavor == AppFlavor.AUSTRAL_TRIP_PLANS) {
            emptyView.toGone()
            viewDivider.toGone()
            editText.toGone()
            imageViewSend.toGone()
        }
    }

    /**
     * Read from the host activity each time; onAttach has already checked that it implements
     * DiscussionActivityCallbacks.
     */
    override val tripIdeaId: Long?
        get() = (activity as DiscussionActivityCallbacks).tripIdeaId

    override fun updateTripIdeaName(name: String) {
        setTitle("Comments re: $name")
    }

    private fun checkForValidText() {
        // Null text counts as invalid, and so does whitespace-only text such as "  ", giving a
        // disabled button at half opacity.
        val validText = editText.textValue?.isNotBlank() == true

        imageViewSend.isEnabled = validText
        imageViewSend.alpha = when {
            validText -> 1f
            else -> 0.5f
        }
    }

    override fun updateComments(deltas: List<Delta<Long>>?, comments: List<CommentDisplay>) {
        // setComments is passed as the callback, so the new list is stored and the scroll and
        // empty view updated from within applyDeltas.
        adapter.applyDeltas(deltas) { setComments(comments) }
    }

    override fun commentSeenByNames(commentId: Long, names: String) {
        // Shows the names and hides the check; setting isShowingSeenNames lets the next tap on the
        // seen row switch back to "Read".
        commentIdToListItem[commentId]?.textViewSeen?.text = "Read by $names"
        commentIdToListItem[commentId]?.isShowingSeenNames = true
        commentIdToListItem[commentId]?.imageViewCheck?.toGone()
        commentIdToListItem[commentId] = null
    }

    override fun loadedOtherUserInfo(userInfo: UserInfo, tripUserId: Long) {
        // Cached first so holders bound later use it directly. filter builds a separate list, so
        // removing entries from cellToTripUserId in forEach does not change the collection being
        // iterated.
        tripUserIdToUserInfo[tripUserId] = userInfo
        cellToTripUserId.entries.filter { it.value == tripUserId }.forEach {
            it.key.apply {
                imageViewProfile.loadUrl(userInfo.imageUrl)
                imageViewProfile.toVisible()
                textViewPerson.text = userInfo.fullName
                textViewPerson.toVisible()
            }
            cellToTripUserId.remove(it.key)
        }
    }

    override fun commentCreated(succeeded: Boolean, comment: String) {
        // Only failure needs handling: the box was cleared on send, so the unsent text is restored
        // for a retry.
        if (!succeeded) {
            view?.snack("Failed to send message. Check your internet connection")
            editText.setText(comment)
        }
    }

    override fun commentDeleted(success: Boolean) {
        if (!success) {
            view?.snack("Failed to delete message. Check your internet connection")
        }
    }

    override fun connectivityChanged(online: Boolean) {
        offlineBanner.toVisibleOrGone { !online }
    }

    inner class DiscussionAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount(): Int = comments.size

        override fun getItemViewType(position: Int): Int {
            return when {
                // View type 0 marks the current trip user's own comments and 1 everyone else's;
                // onCreateViewHolder maps them to the two holder classes.
                comments[position].createdByTripUserId == tripUserId -> 0
                else -> 1
            }
        }

        override fun onCreateViewHolder(group: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
            return when (viewType) {
                0 -> MyCommentViewHolder(group?.inflate(R.layout.discussion_mycomment_listitem) as ViewGroup)
                1 -> OtherCommentViewHolder(group?.inflate(R.layout.discussion_othercomment_listitem) as ViewGroup)
                else -> throw IllegalStateException("ItemType can only be 0 or 1. Was $viewType")
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
            val comment = comments[position]

            // Bold each mention, working from the end so earlier indices stay valid
            val fixedText: String? = comment.text?.let { raw ->
                val builder = StringBuilder()
                var end = raw.length
                // Mentions without exactly two indices or with null text stay plain text. Example:
                // raw "hi @Ann ok" with a mention at [3, 7] and text "Ann": " ok" is added, then
                // "<b>Ann</b>", and end becomes 3. The mention's own text replaces the raw span.
                comment.mentions
                        .filter { it.indices.size == 2 && it.text != null }
                        .sortedByDescending { it.indices.first() }
                        .forEach {
                            builder.insert(0, TextUtils.htmlEncode(raw.substring(it.indices[1], end)))
                            builder.insert(0, "<b>${TextUtils.htmlEncode(it.text ?: "")}</b>")
                            end = it.indices[0]
                        }
                // The text before the first mention goes in last; for the example, "hi " gives "hi
                // <b>Ann</b> ok". Every user-supplied part is HTML-encoded, so the only tags in
                // the result are the added <b> ones.
                builder.insert(0, TextUtils.htmlEncode(raw.substring(0, end)))
                builder.toString()
            }

            when (holder) {
                is MyCommentViewHolder -> holder.bind(comment, fixedText)
                is OtherCommentViewHolder -> holder.bind(comment, fixedText)
                else -> throw IllegalStateException("ViewHolder wasn't a supported instance. Was $holder")
            }
        }
    }

    /**
     * Binding shared by both layouts; each subclass supplies its own text views and adds its own
     * behavior after calling super.bind.
     */
    abstract inner class CommentViewHolder(container: ViewGroup) : RecyclerView.ViewHolder(container) {
        abstract val textViewComment: TextView
        abstract val textViewTime: TextView
        abstract val textViewIdeaLink: TextView
        private var ideaLinkSubscription: Subscription? = null

        open fun bind(comment: CommentDisplay, fixedText: String?) {
            // A recycled holder drops the idea lookup of its previous comment.
            ideaLinkSubscription?.unsubscribe()
            // The text is parsed as HTML, where a bare newline is not a break, so line breaks
            // become <br/> first.
            textViewComment.text = fixedText?.replace("\n", "<br/>").FromHtmlCompat()
            textViewTime.toVisibleOrGone { comment.showTimestamp }
            textViewTime.text = comment.createdOn.renbeviaTimeAgo()
            textViewIdeaLink.toVisibleOrGone { comment.shouldDisplayCommentLink }

            // The link shows "re: ..." until the idea name resolves. If the idea is not yet
            // stored, the monitor emits null, so the idea is refreshed for this trip and then
            // monitored again. take(1) keeps only the first result, so the subscription ends after
            // one name.
            if (comment.shouldDisplayCommentLink) {
                textViewIdeaLink.text = "re: ..."
                val tripIdeaService = ServiceLocator.tripIdeaService
                // A comment that displays a link must carry a parent idea id; a null here throws.
                val ideaId = comment.parentId!!
                ideaLinkSubscription = tripIdeaService.monitorTripIdeaAsync(ideaId)
                        .flatMap { idea ->
                            when (idea) {
                                null ->
                                    tripIdeaService.refreshTripIdea(tripId, ideaId).observeOnMainThread()
                                            .flatMap { tripIdeaService.monitorTripIdeaAsync(ideaId) }
                                else -> Observable.just(idea)
                            }
                        }
                        .take(1)
                        .takeIfNotNull { it?.name }
                        .subscribeOnMainThread({ textViewIdeaLink.text = "re: <a href=\"#\">${TextUtils.htmlEncode(it.toString())}</a>".FromHtmlCompat() })
                // Tapping opens the idea screen, passing the parent id under the "tripIdeaId"
                // extra.
                textViewIdeaLink.setOnClickListener { context.startActivity<TripIdeaActivity>("tripIdeaId" to comment.parentId) }
            }
        }
    }

    /**
     * Holder for comments by other trip users, adding the author's name and avatar and
     * copy-on-long-press.
     */
    inner class OtherCommentViewHolder(container: ViewGroup)
        : CommentViewHolder(container) {

        override val textViewComment: TextView by bindView(R.id.discussion_othercomment_listitem_textview_comment)
        override val textViewTime: TextView by bindView(R.id.discussion_othercomment_listitem_textview_time)
        override val textViewIdeaLink: TextView by bindView(R.id.discussion_othercomment_listitem_textview_idealink)
        val textViewPerson: TextView by bindView(R.id.discussion_othercomment_listitem_textview_person)
        val imageViewProfile: ImageView by bindView(R.id.discussion_othercomment_listitem_imageview)

        override fun bind(comment: CommentDisplay, fixedText: String?) {
            super.bind(comment, fixedText)

            // Holders are recycled, so the name and avatar are reset here, and an earlier pending
            // user load is dropped. They are shown again once user info is at hand.
            imageViewProfile.toInvisible()
            textViewPerson.toGone()
            cellToTripUserId.remove(this)

            // Runs after super.bind has set the HTML text, so links are found in the final text.
            Linkify.addLinks(textViewComment, Linkify.ALL)

            // When showName is set, the comment must have a creator id; a null throws here.
            if (comment.showName) {
                loadUserIntoListItem(this, comment.createdByTripUserId!!)
            }

            // Copies the raw comment text, not the bolded HTML form.
            itemView.setOnLongClickListener {
                context?.clipboardManager?.text = comment.text
                view?.snack("Copied message to clipboard.")
                true
            }
        }

        /**
         * Three cases: user info already cached, a request already pending for that user, or a
         * first request.
         */
        private fun loadUserIntoListItem(holder: OtherCommentViewHolder, tripUserId: Long) {
            when {
                tripUserIdToUserInfo[tripUserId] != null -> {
                    holder.apply {
                        val userInfo = tripUserIdToUserInfo[tripUserId]!!
                        imageViewProfile.loadUrl(userInfo.imageUrl)
                        imageViewProfile.toVisible()
                        textViewPerson.text = userInfo.fullName
                        textViewPerson.toVisible()
                    }
                }
                // Another holder already waits for this user, so this one just joins;
                // loadedOtherUserInfo fills both from one response.
                cellToTripUserId.containsValue(tripUserId) -> cellToTripUserId[holder] = tripUserId
                else -> {
                    cellToTripUserId[holder] = tripUserId
                    presenter.loadUserByTripUserId(tripUserId)
                }
            }
        }
    }

    inner class MyCommentViewHolder(container: ViewGroup)
        : CommentViewHolder(container) {

        override val textViewComment: TextView by bindView(R.id.discussion_mycomment_listitem_textview_comment)
        override val textViewTime: TextView by bindView(R.id.discussion_mycomment_listitem_textview_time)
        override val textViewIdeaLink: TextView by bindView(R.id.discussion_mycomment_listitem_textview_idealink)
        val textViewSeen: TextView by bindView(R.id.discussion_mycomment_listitem_textview_seen)
        val imageViewCheck: ImageView by bindView(R.id.discussion_mycomment_listitem_imageview_check)
        val layoutSeen: ViewGroup by bindView(R.id.discussion_mycomment_listitem_layout_seen)
        /**
         * Tracks whether the seen row shows names or just "Read"; reset on each bind so a recycled
         * holder starts at "Read".
         */
        var isShowingSeenNames = false

        override fun bind(comment: CommentDisplay, fixedText: String?) {
            super.bind(comment, fixedText)

            isShowingSeenNames = false

            // The seen row appears only on the latest message from the current user.
            if (comment.isLastMessageFromMe) {
                layoutSeen.toVisible()

                if (comment.isSeen) {
                    textViewSeen.text = "Read"
                    imageViewCheck.toVisible()
                    layoutSeen.setOnClickListener {
                        if (isShowingSeenNames) {
                            isShowingSeenNames = false
                            textViewSeen.text = "Read"
                            imageViewCheck.toVisible()
                        } else {
                            // Registers this holder so commentSeenByNames can find it when the
                            // names for this comment id arrive.
                            presenter.fetchNamesForCommentSeenBy(comment.id)
                            commentIdToListItem[comment.id] = this
                        }
                    }
                } else {
                    textViewSeen.text = "Not seen yet"
                    imageViewCheck.toGone()
                    // An empty listener replaces any earlier one, so a recycled holder does not
                    // keep fetching names for a comment it no longer shows.
                    layoutSeen.setOnClickListener { }
                }

            } else {
                layoutSeen.toGone()
            }

            // Own comments open an action mode with copy and delete; the comment must have text,
            // or the !! throws.
            itemView.setOnLongClickListener {
                activity
                        .startActionMode(ActionBarCallback(comment.id, comment.text!!))
                true
            }

            Linkify.addLinks(textViewComment, Linkify.ALL)
        }
    }

    /**
     * Keeps the comment id and text for the copy and delete actions, since the holder may be
     * rebound while the mode is open.
     */
    inner class ActionBarCallback(val commentId: Long, val commentText: String) : ActionMode.Callback {
        override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
            when(item?.itemId) {
                R.id.menu_discussion_longclick_copy -> {
                    context?.clipboardManager?.text = commentText
                    view?.snack("Copied message to clipboard.")
                }
                R.id.menu_discussion_longclick_delete -> {
                    presenter.deleteComment(commentId)
                }
            }
            // Any click, even on an unhandled item, closes the action mode.
            mode?.finish()
            return true
        }

        override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
            activity.menuInflater?.inflate(R.menu.discussion_longclick, menu)
            return true
        }

        override fun onDestroyActionMode(mode: ActionMode?) { }

        /**
         * The menu is never changed after inflation, so false reports that nothing was updated.
         */
        override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean = false
    }
}
