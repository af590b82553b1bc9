/*
 * Binds the player layout to typed view references so callers can reach its views without looking
 * each one up. A caller either inflates the layout through one of the two inflate methods or
 * passes a root it already inflated to bind. Both paths end in bind, which looks up every required
 * child by id, stops at the first one absent, and otherwise hands all references to the private
 * constructor. The resulting object holds only final fields, so each reference is fixed for its
 * lifetime, and getRoot returns the SlidingUpPanelLayout at the top of the tree. Two children are
 * wrapped in nested NewMiniplayerBinding objects instead of being held as plain views.
 */
package com.garmefen.play.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.media3.ui.PlayerView;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.garmefen.play.R;
import com.garmefen.play.ui.channel.ChannelDetailsView;
import com.garmefen.play.ui.views.NewFavoriteButton;
import com.garmefen.play.ui.views.SleepTimerView;
import com.garmefen.play.ui.views.SpeedRatioView;
import com.garmefen.play.ui.views.StatusBarSizeView;

/**
 * Implements ViewBinding, whose contract is getRoot; instances can only come from bind, because
 * the constructor is private.
 */
public final class PlayerBinding implements ViewBinding {

    /**
     * Every public field below is final and set once by the constructor; bind passes each one only
     * after a null check, so none is null in an instance it returns.
     */
    @NonNull
    public final ImageView adInfoIcon;

    @NonNull
    public final TextView adInfoLabel;

    @NonNull
    public final LinearLayout adInfoLayout;

    @NonNull
    public final ImageView alarmBtn;

    @NonNull
    public final ImageView backwardButton;

    @NonNull
    public final ImageView backwardButtonContent;

    @NonNull
    public final FrameLayout backwardLayout;

    @NonNull
    public final LinearLayout bannerContainer;

    /**
     * Typed as plain View, like leftGradient, overlay, rightGradient, slider and topLayout, so any
     * view class under that id satisfies bind; the typed fields instead need a view of the
     * matching class.
     */
    @NonNull
    public final View bottomLayout;

    @NonNull
    public final LinearLayout bottomSlidingView;

    @NonNull
    public final MediaRouteButton castBtn;

    @NonNull
    public final ChannelDetailsView channelDetailsView;

    @NonNull
    public final ImageView close;

    @NonNull
    public final FrameLayout closeAdLayout;

    @NonNull
    public final ImageView collapse;

    @NonNull
    public final ImageView dislikeAnim;

    @NonNull
    public final ImageView dislikeButton;

    @NonNull
    public final ConstraintLayout dislikeLayout;

    @NonNull
    public final FrameLayout dmPlayerView;

    @NonNull
    public final PlayerView exoView;

    @NonNull
    public final NewFavoriteButton favoriteSection;

    @NonNull
    public final ImageView forwardButton;

    @NonNull
    public final ImageView forwardButtonContent;

    @NonNull
    public final FrameLayout forwardLayout;

    @NonNull
    public final TextView header;

    @NonNull
    public final View leftGradient;

    @NonNull
    public final ImageView likeAnim;

    @NonNull
    public final ImageView likeButton;

    @NonNull
    public final ConstraintLayout likeLayout;

    @NonNull
    public final ImageView live;

    @NonNull
    public final ConstraintLayout logoContainer;

    @NonNull
    public final ShapeableImageView logoImageView;

    @NonNull
    public final ConstraintLayout mainView;

    /**
     * A nested binding rather than a view: bind finds the child with id miniPlayer and passes it
     * to NewMiniplayerBinding.bind, and only the resulting binding is kept in this class.
     */
    @NonNull
    public final NewMiniplayerBinding miniPlayer;

    @NonNull
    public final TextView name;

    /**
     * Refers to the same object as rootView and getRoot, because bind casts the root itself
     * instead of searching its children; it is never a distinct view.
     */
    @NonNull
    public final SlidingUpPanelLayout nestedSlidingUpPanelLayout;

    @NonNull
    public final View overlay;

    @NonNull
    public final FrameLayout play;

    @NonNull
    public final ImageView playImageView;

    @NonNull
    public final ProgressBar playLoad;

    @NonNull
    public final SeekBar progressBar;

    @NonNull
    public final ConstraintLayout progressBarLayout;

    @NonNull
    public final CardView removeAdButton;

    @NonNull
    public final ImageView report;

    @NonNull
    public final View rightGradient;

    @NonNull
    public final ImageView share;

    @NonNull
    public final SleepTimerView sleepBtn;

    @NonNull
    public final View slider;

    @NonNull
    public final FrameLayout sliderFrameLayout;

    /**
     * Second NewMiniplayerBinding, built the same way as miniPlayer but from the child with id
     * slidingMiniPlayer, so the two are separate objects over different child views.
     */
    @NonNull
    public final NewMiniplayerBinding slidingMiniPlayer;

    @NonNull
    public final SpeedRatioView speedRatio;

    @NonNull
    public final StatusBarSizeView statusBarView;

    @NonNull
    public final ImageView stopBtn;

    @NonNull
    public final TextView streamLength;

    @NonNull
    public final TextView streamProgress;

    @NonNull
    public final View topLayout;

    @NonNull
    public final RelativeLayout videoFrame;

    @NonNull
    public final FrameLayout videoFrameInside;

    @NonNull
    public final ImageView videoThumbnail;

    /**
     * A platform VideoView held alongside the PlayerView exoView and the FrameLayout containers
     * dmPlayerView and youtubeFragment; this class only stores them and does not choose among
     * them.
     */
    @NonNull
    public final VideoView videoView;

    @NonNull
    public final FrameLayout youtubeFragment;

    @NonNull
    public final ImageView zenoBroadcast;

    /**
     * Private root behind getRoot; because it is typed as SlidingUpPanelLayout, bind fails with
     * ClassCastException if it is handed a root of another class.
     */
    @NonNull
    private final SlidingUpPanelLayout rootView;

    /**
     * Private, so bind is the only way in. It takes the root first and then every child in the
     * same order as the fields, and it does no checks of its own, relying on bind's null checks.
     */
    private PlayerBinding(@NonNull SlidingUpPanelLayout rootView, @NonNull ImageView adInfoIcon,
            @NonNull TextView adInfoLabel, @NonNull LinearLayout adInfoLayout,
            @NonNull ImageView alarmBtn, @NonNull ImageView backwardButton,
            @NonNull ImageView backwardButtonContent, @NonNull FrameLayout backwardLayout,
            @NonNull LinearLayout bannerContainer, @NonNull View bottomLayout,
            @NonNull LinearLayout bottomSlidingView, @NonNull MediaRouteButton castBtn,
            @NonNull ChannelDetailsView channelDetailsView, @NonNull ImageView close,
            @NonNull FrameLayout closeAdLayout, @NonNull ImageView collapse,
            @NonNull ImageView dislikeAnim, @NonNull ImageView dislikeButton,
            @NonNull ConstraintLayout dislikeLayout, @NonNull FrameLayout dmPlayerView,
            @NonNull PlayerView exoView, @NonNull NewFavoriteButton favoriteSection,
            @NonNull ImageView forwardButton, @NonNull ImageView forwardButtonContent,
            @NonNull FrameLayout forwardLayout, @NonNull TextView header,
            @NonNull View leftGradient, @NonNull ImageView likeAnim, @NonNull ImageView likeButton,
            @NonNull ConstraintLayout likeLayout, @NonNull ImageView live,
            @NonNull ConstraintLayout logoContainer, @NonNull ShapeableImageView logoImageView,
            @NonNull ConstraintLayout mainView, @NonNull NewMiniplayerBinding miniPlayer,
            @NonNull TextView name, @NonNull SlidingUpPanelLayout nestedSlidingUpPanelLayout,
            @NonNull View overlay, @NonNull FrameLayout play, @NonNull ImageView playImageView,
            @NonNull ProgressBar playLoad, @NonNull SeekBar progressBar,
            @NonNull ConstraintLayout progressBarLayout, @NonNull CardView removeAdButton,
            @NonNull ImageView report, @NonNull View rightGradient, @NonNull ImageView share,
            @NonNull SleepTimerView sleepBtn, @NonNull View slider,
            @NonNull FrameLayout sliderFrameLayout, @NonNull NewMiniplayerBinding slidingMiniPlayer,
            @NonNull SpeedRatioView speedRatio, @NonNull StatusBarSizeView statusBarView,
            @NonNull ImageView stopBtn, @NonNull TextView streamLength,
            @NonNull TextView streamProgress, @NonNull View topLayout,
            @NonNull RelativeLayout videoFrame, @NonNull FrameLayout videoFrameInside,
            @NonNull ImageView videoThumbnail, @NonNull VideoView videoView,
            @NonNull FrameLayout youtubeFragment, @NonNull ImageView zenoBroadcast) {
        // Arguments are positional and many share a type, such as the ImageView ones; swapping two
        // of them in bind or here still compiles but binds a field to the wrong view, so the
        // parameter order, the argument order in bind and these assignments must stay aligned.
        this.rootView = rootView;
        this.adInfoIcon = adInfoIcon;
        this.adInfoLabel = adInfoLabel;
        this.adInfoLayout = adInfoLayout;
        this.alarmBtn = alarmBtn;
        this.backwardButton = backwardButton;
        this.backwardButtonContent = backwardButtonContent;
        this.backwardLayout = backwardLayout;
        this.bannerContainer = bannerContainer;
        this.bottomLayout = bottomLayout;
        this.bottomSlidingView = bottomSlidingView;
        this.castBtn = castBtn;
        this.channelDetailsView = channelDetailsView;
        this.close = close;
        this.closeAdLayout = closeAdLayout;
        this.collapse = collapse;
        this.dislikeAnim = dislikeAnim;
        this.dislikeButton = dislikeButton;
        this.dislikeLayout = dislikeLayout;
        this.dmPlayerView = dmPlayerView;
        this.exoView = exoView;
        this.favoriteSection = favoriteSection;
        this.forwardButton = forwardButton;
        this.forwardButtonContent = forwardButtonContent;
        this.forwardLayout = forwardLayout;
        this.header = header;
        this.leftGradient = leftGradient;
        this.likeAnim = likeAnim;
        this.likeButton = likeButton;
        this.likeLayout = likeLayout;
        this.live = live;
        this.logoContainer = logoContainer;
        this.logoImageView = logoImageView;
        this.mainView = mainView;
        this.miniPlayer = miniPlayer;
        this.name = name;
        this.nestedSlidingUpPanelLayout = nestedSlidingUpPanelLayout;
        this.overlay = overlay;
        this.play = play;
        this.playImageView = playImageView;
        this.playLoad = playLoad;
        this.progressBar = progressBar;
        this.progressBarLayout = progressBarLayout;
        this.removeAdButton = removeAdButton;
        this.report = report;
        this.rightGradient = rightGradient;
        this.share = share;
        this.sleepBtn = sleepBtn;
        this.slider = slider;
        this.sliderFrameLayout = sliderFrameLayout;
        this.slidingMiniPlayer = slidingMiniPlayer;
        this.speedRatio = speedRatio;
        this.statusBarView = statusBarView;
        this.stopBtn = stopBtn;
        this.streamLength = streamLength;
        this.streamProgress = streamProgress;
        this.topLayout = topLayout;
        this.videoFrame = videoFrame;
        this.videoFrameInside = videoFrameInside;
        this.videoThumbnail = videoThumbnail;
        this.videoView = videoView;
        this.youtubeFragment = youtubeFragment;
        this.zenoBroadcast = zenoBroadcast;
    }

    /**
     * Overrides ViewBinding.getRoot with the narrower SlidingUpPanelLayout return type, so callers
     * get panel methods without a cast.
     */
    @Override
    @NonNull
    public SlidingUpPanelLayout getRoot() {
        return rootView;
    }

    /**
     * Convenience form for a detached tree: it delegates with a null parent and attachToParent
     * false, so the caller must add getRoot to a container itself. With no parent, LayoutInflater
     * builds no LayoutParams from the root element's layout attributes.
     */
    @NonNull
    public static PlayerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates R.layout.player and optionally attaches it; when attachToParent is true, parent
     * must be non-null, because addView is called on it directly.
     */
    @NonNull
    public static PlayerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflating with attachToRoot false even when attaching makes LayoutInflater return the
        // inflated root rather than parent, which bind needs; parent is still passed so the root
        // receives LayoutParams generated by that parent.
        View root = inflater.inflate(R.layout.player, parent, false);
        if (attachToParent) {
            // Attaching by hand after inflation gives the same tree as letting the inflater
            // attach, while keeping root as the value handed to bind.
            parent.addView(root);
        }
        // bind may throw before this method returns; if attachToParent was true, the root is
        // already inside parent by then.
        return bind(root);
    }

    /**
     * Builds the binding from an existing tree and is used by both inflate methods, but it can
     * also be called on a root inflated elsewhere. It searches rootView's descendants for each
     * required id in a fixed order and throws on the first one not found; views found earlier are
     * discarded, so a partial binding is never returned.
     */
    @NonNull
    public static PlayerBinding bind(@NonNull View rootView) {
        // Declared outside the labeled block so that, after a break, it still holds the id whose
        // lookup just failed and can be turned into a name below.
        int id;
        // Every successful path ends in the return inside this block, and leaving it by break is
        // the only way to reach the throw, so code after the block runs only on failure.
        missingId: {
            // Each step sets id before the lookup, never after, so the error names the right view.
            // For example, if ad_info_icon is found but ad_info_label is not, the break happens
            // with id equal to R.id.ad_info_label, and the message names that resource.
            id = R.id.ad_info_icon;
            // findChildViewById returns a generically typed result, so a view of the wrong class
            // under this id fails with ClassCastException on assignment instead of going through
            // the missing-id path.
            ImageView adInfoIcon = ViewBindings.findChildViewById(rootView, id);
            if (adInfoIcon == null) {
                break missingId;
            }

            id = R.id.ad_info_label;
            TextView adInfoLabel = ViewBindings.findChildViewById(rootView, id);
            if (adInfoLabel == null) {
                break missingId;
            }

            id = R.id.ad_info_layout;
            LinearLayout adInfoLayout = ViewBindings.findChildViewById(rootView, id);
            if (adInfoLayout == null) {
                break missingId;
            }

            id = R.id.alarmBtn;
            ImageView alarmBtn = ViewBindings.findChildViewById(rootView, id);
            if (alarmBtn == null) {
                break missingId;
            }

            id = R.id.backward_button;
            ImageView backwardButton = ViewBindings.findChildViewById(rootView, id);
            if (backwardButton == null) {
                break missingId;
            }

            id = R.id.backward_button_content;
            ImageView backwardButtonContent = ViewBindings.findChildViewById(rootView, id);
            if (backwardButtonContent == null) {
                break missingId;
            }

            id = R.id.backward_layout;
            FrameLayout backwardLayout = ViewBindings.findChildViewById(rootView, id);
            if (backwardLayout == null) {
                break missingId;
            }

            id = R.id.bannerContainer;
            LinearLayout bannerContainer = ViewBindings.findChildViewById(rootView, id);
            if (bannerContainer == null) {
                break missingId;
            }

            id = R.id.bottom_layout;
            View bottomLayout = ViewBindings.findChildViewById(rootView, id);
            if (bottomLayout == null) {
                break missingId;
            }

            id = R.id.bottomSlidingView;
            LinearLayout bottomSlidingView = ViewBindings.findChildViewById(rootView, id);
            if (bottomSlidingView == null) {
                break missingId;
            }

            id = R.id.castBtn;
            MediaRouteButton castBtn = ViewBindings.findChildViewById(rootView, id);
            if (castBtn == null) {
                break missingId;
            }

            id = R.id.channelDetailsView;
            ChannelDetailsView channelDetailsView = ViewBindings.findChildViewById(rootView, id);
            if (channelDetailsView == null) {
                break missingId;
            }

            id = R.id.close;
            ImageView close = ViewBindings.findChildViewById(rootView, id);
            if (close == null) {
                break missingId;
            }

            id = R.id.closeAd_layout;
            FrameLayout closeAdLayout = ViewBindings.findChildViewById(rootView, id);
            if (closeAdLayout == null) {
                break missingId;
            }

            id = R.id.collapse;
            ImageView collapse = ViewBindings.findChildViewById(rootView, id);
            if (collapse == null) {
                break missingId;
            }

            id = R.id.dislikeAnim;
            ImageView dislikeAnim = ViewBindings.findChildViewById(rootView, id);
            if (dislikeAnim == null) {
                break missingId;
            }

            id = R.id.dislikeButton;
            ImageView dislikeButton = ViewBindings.findChildViewById(rootView, id);
            if (dislikeButton == null) {
                break missingId;
            }

            id = R.id.dislikeLayout;
            ConstraintLayout dislikeLayout = ViewBindings.findChildViewById(rootView, id);
            if (dislikeLayout == null) {
                break missingId;
            }

            id = R.id.dm_player_view;
            FrameLayout dmPlayerView = ViewBindings.findChildViewById(rootView, id);
            if (dmPlayerView == null) {
                break missingId;
            }

            // Required like every other child: bind has no optional lookups, so each of these ids
            // must exist in the layout for any binding to be created.
            id = R.id.exo_view;
            PlayerView exoView = ViewBindings.findChildViewById(rootView, id);
            if (exoView == null) {
                break missingId;
            }

            id = R.id.favoriteSection;
            NewFavoriteButton favoriteSection = ViewBindings.findChildViewById(rootView, id);
            if (favoriteSection == null) {
                break missingId;
            }

            id = R.id.forward_button;
            ImageView forwardButton = ViewBindings.findChildViewById(rootView, id);
            if (forwardButton == null) {
                break missingId;
            }

            id = R.id.forward_button_content;
            ImageView forwardButtonContent = ViewBindings.findChildViewById(rootView, id);
            if (forwardButtonContent == null) {
                break missingId;
            }

            id = R.id.forward_layout;
            FrameLayout forwardLayout = ViewBindings.findChildViewById(rootView, id);
            if (forwardLayout == null) {
                break missingId;
            }

            id = R.id.header;
            TextView header = ViewBindings.findChildViewById(rootView, id);
            if (header == null) {
                break missingId;
            }

            id = R.id.leftGradient;
            View leftGradient = ViewBindings.findChildViewById(rootView, id);
            if (leftGradient == null) {
                break missingId;
            }

            id = R.id.likeAnim;
            ImageView likeAnim = ViewBindings.findChildViewById(rootView, id);
            if (likeAnim == null) {
                break missingId;
            }

            id = R.id.likeButton;
            ImageView likeButton = ViewBindings.findChildViewById(rootView, id);
            if (likeButton == null) {
                break missingId;
            }

            id = R.id.likeLayout;
            ConstraintLayout likeLayout = ViewBindings.findChildViewById(rootView, id);
            if (likeLayout == null) {
                break missingId;
            }

            id = R.id.live;
            ImageView live = ViewBindings.findChildViewById(rootView, id);
            if (live == null) {
                break missingId;
            }

            id = R.id.logo_container;
            ConstraintLayout logoContainer = ViewBindings.findChildViewById(rootView, id);
            if (logoContainer == null) {
                break missingId;
            }

            id = R.id.logo_imageView;
            ShapeableImageView logoImageView = ViewBindings.findChildViewById(rootView, id);
            if (logoImageView == null) {
                break missingId;
            }

            id = R.id.mainView;
            ConstraintLayout mainView = ViewBindings.findChildViewById(rootView, id);
            if (mainView == null) {
                break missingId;
            }

            id = R.id.miniPlayer;
            // Fetched as a plain View because it is only handed on to NewMiniplayerBinding.bind;
            // the null check here proves the child exists, not what it contains.
            View miniPlayer = ViewBindings.findChildViewById(rootView, id);
            if (miniPlayer == null) {
                break missingId;
            }
            // Lookups inside the nested binding happen in its own bind, and any exception it
            // throws propagates out of this method directly rather than through the break to the
            // message below.
            NewMiniplayerBinding binding_miniPlayer = NewMiniplayerBinding.bind(miniPlayer);

            id = R.id.name;
            TextView name = ViewBindings.findChildViewById(rootView, id);
            if (name == null) {
                break missingId;
            }

            // No lookup and no null check: the panel is the root itself, cast from rootView, so it
            // can never trigger the missing-id path, but it throws ClassCastException if the root
            // is not a SlidingUpPanelLayout.
            SlidingUpPanelLayout nestedSlidingUpPanelLayout = (SlidingUpPanelLayout) rootView;

            id = R.id.overlay;
            View overlay = ViewBindings.findChildViewById(rootView, id);
            if (overlay == null) {
                break missingId;
            }

            id = R.id.play;
            FrameLayout play = ViewBindings.findChildViewById(rootView, id);
            if (play == null) {
                break missingId;
            }

            id = R.id.play_imageView;
            ImageView playImageView = ViewBindings.findChildViewById(rootView, id);
            if (playImageView == null) {
                break missingId;
            }

            id = R.id.playLoad;
            ProgressBar playLoad = ViewBindings.findChildViewById(rootView, id);
            if (playLoad == null) {
                break missingId;
            }

            id = R.id.progressBar;
            // The id progressBar maps to a SeekBar, not a ProgressBar; the ProgressBar in this
            // class is playLoad.
            SeekBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.progressBarLayout;
            ConstraintLayout progressBarLayout = ViewBindings.findChildViewById(rootView, id);
            if (progressBarLayout == null) {
                break missingId;
            }

            id = R.id.removeAd_button;
            CardView removeAdButton = ViewBindings.findChildViewById(rootView, id);
            if (removeAdButton == null) {
                break missingId;
            }

            id = R.id.report;
            ImageView report = ViewBindings.findChildViewById(rootView, id);
            if (report == null) {
                break missingId;
            }

            id = R.id.rightGradient;
            View rightGradient = ViewBindings.findChildViewById(rootView, id);
            if (rightGradient == null) {
                break missingId;
            }

            id = R.id.share;
            ImageView share = ViewBindings.findChildViewById(rootView, id);
            if (share == null) {
                break missingId;
            }

            id = R.id.sleepBtn;
            SleepTimerView sleepBtn = ViewBindings.findChildViewById(rootView, id);
            if (sleepBtn == null) {
                break missingId;
            }

            id = R.id.slider;
            View slider = ViewBindings.findChildViewById(rootView, id);
            if (slider == null) {
                break missingId;
            }

            id = R.id.slider_frameLayout;
            FrameLayout sliderFrameLayout = ViewBindings.findChildViewById(rootView, id);
            if (sliderFrameLayout == null) {
                break missingId;
            }

            id = R.id.slidingMiniPlayer;
            View slidingMiniPlayer = ViewBindings.findChildViewById(rootView, id);
            if (slidingMiniPlayer == null) {
                break missingId;
            }
            // Built the same way as binding_miniPlayer; the two nested bindings are created in
            // lookup order, so a failure in the first stops bind before the second is attempted.
            NewMiniplayerBinding binding_slidingMiniPlayer = NewMiniplayerBinding.bind(slidingMiniPlayer);

            id = R.id.speedRatio;
            SpeedRatioView speedRatio = ViewBindings.findChildViewById(rootView, id);
            if (speedRatio == null) {
                break missingId;
            }

            id = R.id.statusBarView;
            StatusBarSizeView statusBarView = ViewBindings.findChildViewById(rootView, id);
            if (statusBarView == null) {
                break missingId;
            }

            id = R.id.stopBtn;
            ImageView stopBtn = ViewBindings.findChildViewById(rootView, id);
            if (stopBtn == null) {
                break missingId;
            }

            id = R.id.streamLength;
            TextView streamLength = ViewBindings.findChildViewById(rootView, id);
            if (streamLength == null) {
                break missingId;
            }

            id = R.id.streamProgress;
            TextView streamProgress = ViewBindings.findChildViewById(rootView, id);
            if (streamProgress == null) {
                break missingId;
            }

            id = R.id.topLayout;
            View topLayout = ViewBindings.findChildViewById(rootView, id);
            if (topLayout == null) {
                break missingId;
            }

            id = R.id.video_frame;
            RelativeLayout videoFrame = ViewBindings.findChildViewById(rootView, id);
            if (videoFrame == null) {
                break missingId;
            }

            id = R.id.video_frame_inside;
            FrameLayout videoFrameInside = ViewBindings.findChildViewById(rootView, id);
            if (videoFrameInside == null) {
                break missingId;
            }

            id = R.id.video_thumbnail;
            ImageView videoThumbnail = ViewBindings.findChildViewById(rootView, id);
            if (videoThumbnail == null) {
                break missingId;
            }

            id = R.id.videoView;
            VideoView videoView = ViewBindings.findChildViewById(rootView, id);
            if (videoView == null) {
                break missingId;
            }

            id = R.id.youtube_fragment;
            FrameLayout youtubeFragment = ViewBindings.findChildViewById(rootView, id);
            if (youtubeFragment == null) {
                break missingId;
            }

            // Last lookup; only when it succeeds has every required child been found.
            id = R.id.zenoBroadcast;
            ImageView zenoBroadcast = ViewBindings.findChildViewById(rootView, id);
            if (zenoBroadcast == null) {
                break missingId;
            }

            // Reaching here means every check passed. The argument order must match the
            // constructor's parameter list exactly, with the root first and the two nested
            // bindings passed in place of their views.
            return new PlayerBinding((SlidingUpPanelLayout) rootView, adInfoIcon, adInfoLabel,
                    adInfoLayout, alarmBtn, backwardButton, backwardButtonContent, backwardLayout,
                    bannerContainer, bottomLayout, bottomSlidingView, castBtn, channelDetailsView,
                    close, closeAdLayout, collapse, dislikeAnim, dislikeButton, dislikeLayout,
                    dmPlayerView, exoView, favoriteSection, forwardButton, forwardButtonContent,
                    forwardLayout, header, leftGradient, likeAnim, likeButton, likeLayout, live,
                    logoContainer, logoImageView, mainView, binding_miniPlayer, name,
                    nestedSlidingUpPanelLayout, overlay, play, playImageView, playLoad, progressBar,
                    progressBarLayout, removeAdButton, report, rightGradient, share, sleepBtn,
                    slider, sliderFrameLayout, binding_slidingMiniPlayer, speedRatio, statusBarView,
                    stopBtn, streamLength, streamProgress, topLayout, videoFrame, videoFrameInside,
                    videoThumbnail, videoView, youtubeFragment, zenoBroadcast);
        }
        // getResourceName turns the numeric id into its full resource name, giving a readable
        // message instead of a raw integer.
        String missingId = rootView.getResources().getResourceName(id);
        // NullPointerException signals a layout that lacks a required child; the message is a
        // fixed text followed by that resource name.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
