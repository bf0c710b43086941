/*
 * Binds a chat-style list of ModelMindyMessages to RecyclerView rows, all inflated from one layout
 * whose ViewStubs for text, image and link cards are revealed according to each row's view type.
 * onBindViewHolder sets the timestamp and day header from the delivery time, left or right
 * placement from the sender id, a load-more card on the first row and thumbs voting on the last
 * daily-content row, then hands the content to handleTexts, handleImage and handleLink. Link
 * previews load asynchronously: handleLink asks the listener for a stored preview keyed by the
 * SHA-1 of the path and falls back to linkCrawaler. Both paths write the result into the list
 * entry found through the key-to-index map and then call notifyItemChanged. User actions such as
 * load more, votes, image taps and preview saves go to the OnMessageClickListener passed to the
 * constructor.
 */
package com.daltetia.aware.ui.mindy;

import android.content.Context;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;
import com.leocardz.link.preview.library.LinkPreviewCallback;
import com.leocardz.link.preview.library.SourceContent;
import com.leocardz.link.preview.library.TextCrawler;
import com.daltetia.aware.R;
import com.daltetia.aware.customwidgets.HTMLZTextView;
import com.daltetia.aware.customwidgets.ZTextView;
import com.daltetia.aware.ui.mindy.models.ModelContent;
import com.daltetia.aware.ui.mindy.models.ModelLinkDetails;
import com.daltetia.aware.ui.mindy.models.ModelLinkPreview;
import com.daltetia.aware.ui.mindy.models.ModelMindyMessages;
import com.daltetia.aware.ui.mindy.models.ModelStats;
import com.daltetia.aware.utils.Utils;
import com.daltetia.aware.utils.log.LogMe;
import com.daltetia.aware.utils.smartimageview.SmartImageTask;
import com.daltetia.aware.utils.smartimageview.SmartImageView;
import com.thefinestartist.finestwebview.FinestWebView;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class MindyMessagesAdapter extends RecyclerView.Adapter<MindyMessagesAdapter.MessageViewHolder> {


    /**
     * Message kinds compared with getMessage_type; getItemViewType also returns them, and since 1,
     * 2 and 3 equal TEXT, LINK and IMAGE, onBindViewHolder reads such a value as that content
     * layout.
     */
    public static final int MESSAGE_TYPE_DAILY_CONTENT = 1;
    public static final int MESSAGE_TYPE_REPLY = 2;
    public static final int MESSAGE_TYPE_THUMBS = 3;
    /**
     * Vote values compared with the thumbs value of a MESSAGE_TYPE_THUMBS message and passed to
     * onThumbsAction.
     */
    public static int THUMBS_UP = 1;
    public static int THUMBS_DOWN = 2;

    /**
     * Content layouts chosen from getContent_type; each names which of the text, link and image
     * stubs a row fills.
     */
    public static final int TEXT = 1;
    public static final int LINK = 2;
    public static final int IMAGE = 3;
    public static final int TEXT_LINK = 4;
    public static final int TEXT_IMAGE = 5;
    public static final int TEXT_LINK_IMAGE = 6;

    private OnMessageClickListener itemClickListener;
    List<ModelMindyMessages> list;
    /**
     * Maps a message node key to its index in list; the asynchronous preview callbacks use it to
     * find their row again, and skip the update when the key is absent, so the owner must keep it
     * in step with list.
     */
    Map<String, Integer> map;
    Context context;
    /**
     * Both objects are single adapter-wide instances, so every row on the same side receives the
     * same LayoutParams object, with its margins reapplied on each call to getLayoutParams.
     */
    LinearLayout.LayoutParams messageLeftLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    LinearLayout.LayoutParams messageRightLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

    public MindyMessagesAdapter(List<ModelMindyMessages> list, Map<String, Integer> map, Context context, OnMessageClickListener itemClickListener) {
        this.list = list;
        this.map = map;
        this.context = context;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type inflates the same layout; the type is only recorded in the holder, where
        // onBindViewHolder later reads it to decide which stubs to show.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_mindy_m_message, parent, false);
        return new MessageViewHolder(v, viewType);
    }

    /**
     * Left rows get a 90 px right margin and 10 px left padding, right rows the mirror image, so
     * each bubble leaves a gap on the side away from its sender.
     */
    private LinearLayout.LayoutParams getLayoutParams(boolean left, LinearLayout layout) {
        int leftSpacingSide = 10;
        int rightSpacingSide = 90;
        if (left) {
            messageLeftLayoutParams.setMargins(0, 0, rightSpacingSide, 0);
            layout.setPadding(leftSpacingSide, 0, 0, 0);
            return messageLeftLayoutParams;
        } else {
            messageRightLayoutParams.setMargins(rightSpacingSide, 0, 0, 0);
            layout.setPadding(0, 0, leftSpacingSide, 0);
            return messageRightLayoutParams;
        }
    }

    @Override
    public void onBindViewHolder(final MessageViewHolder holder, int position) {

        // The type recorded when the holder was created is used rather than recomputing it from
        // position.
        int viewType = holder.viewType;
        // Each bind starts with all three content stubs hidden, and the type branch below reveals
        // only those it fills.
        switchVisibility(holder.stubText, View.GONE);
        switchVisibility(holder.stubImage, View.GONE);
        switchVisibility(holder.stubLink, View.GONE);

        final ModelMindyMessages message = list.get(position);
        ModelStats stats = message.getStats();
        // The flag lives on the model, so the slide-in plays only the first time a message is
        // bound and not again when the row is scrolled back into view.
        if (!message.isAnimated()) {
            message.setAnimated(true);

            ViewAnimator
                    .animate(holder.itemView)
                    .duration(300)
                    .slideBottom()
                    .start();
        }

        // Messages delivered today show only the time; older ones show a date with the year.
        if (DateUtils.isToday(stats.getDelivery().getDelivered_timestamp())) {
            holder.timestamp.setText("" + Utils.getFormattedTimeOnly(stats.getDelivery().getDelivered_timestamp()));
        } else {
            holder.timestamp.setText("" + Utils.getFormattedTimeWithYear(stats.getDelivery().getDelivered_timestamp()));
        }

        // Row 0 keeps previousTime at 0 and therefore never shows a day header.
        long previousTime = 0;
        if (position > 0) {
            previousTime = list.get(position - 1).getStats().getDelivery().getDelivered_timestamp();
        }

        long currentTime = stats.getDelivery().getDelivered_timestamp();
        // A header appears only when this message falls on a different calendar day, compared by
        // year and day-of-year, from the one above it.
        if (previousTime != 0) {
            Calendar calendarCurrent = Calendar.getInstance();
            Calendar calendarPrevious = Calendar.getInstance();
            calendarCurrent.setTimeInMillis(currentTime);
            calendarPrevious.setTimeInMillis(previousTime);

            // Yesterday is derived by subtracting one day from the current time, so the label
            // follows the device clock and not the message list.
            Calendar yesterday = Calendar.getInstance();
            yesterday.add(Calendar.DAY_OF_YEAR, -1);

            boolean sameDay = (calendarCurrent.get(Calendar.YEAR) == calendarPrevious.get(Calendar.YEAR) && calendarCurrent.get(Calendar.DAY_OF_YEAR) == calendarPrevious.get(Calendar.DAY_OF_YEAR));
            if (sameDay) {
                holder.stubToday.setVisibility(View.GONE);
            } else {
                // The first VISIBLE call inflates the stub, which is why the label and count views
                // are looked up afterwards rather than in the holder constructor.
                holder.stubToday.setVisibility(View.VISIBLE);
                ZTextView label = (ZTextView) holder.rootView.findViewById(R.id.mindy_today_label);
                ZTextView unread = (ZTextView) holder.rootView.findViewById(R.id.mindy_today_unread_count);
                if (DateUtils.isToday(currentTime)) {
                    label.setText("Today");
                    // The count comes from setUnreadCountToday; for example 1 gives "1 Unread
                    // Message" and 3 gives "3 Unread Messages", while 0 hides the count.
                    if (unreadCount > 0) {
                        unread.setVisibility(View.VISIBLE);
                        if (unreadCount > 1) {
                            unread.setText(unreadCount + " Unread Messages");
                        } else {
                            unread.setText(unreadCount + " Unread Message");
                        }

                    } else {
                        unread.setVisibility(View.GONE);
                    }
                } else if (yesterday.get(Calendar.YEAR) == calendarCurrent.get(Calendar.YEAR) && yesterday.get(Calendar.DAY_OF_YEAR) == calendarCurrent.get(Calendar.DAY_OF_YEAR)) {
                    label.setText("Yesterday");
                    unread.setVisibility(View.GONE);
                } else {
                    label.setText("" + Utils.getFormattedDate(currentTime));
                    unread.setVisibility(View.GONE);
                }
            }
        } else {
            Calendar today = Calendar.getInstance();
            today.add(Calendar.DAY_OF_YEAR, -1);
            holder.stubToday.setVisibility(View.GONE);
        }

        // Only the first row can carry the load-more card, and it is withheld when that row's
        // message id is the string "1"; every other row hides it so a recycled holder drops a card
        // it showed before.
        if (position == 0) {
            if (message.getMessage_id().equals("1")) {
                toggleLoadMoreVisibility(View.GONE, holder);
            } else {
                toggleLoadMoreVisibility(View.VISIBLE, holder);

                holder.loadMoreText.setVisibility(View.VISIBLE);
                holder.loadMoreProgress.setVisibility(View.GONE);
                // A tap swaps the label for the progress bar and asks the listener to load; when
                // loading finishes the card zooms out over 500 ms.
                holder.loadMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        holder.loadMoreText.setVisibility(View.GONE);
                        holder.loadMoreProgress.setVisibility(View.VISIBLE);
                        itemClickListener.onLoadMore(new IOnFinishListener() {
                            @Override
                            public void onFinished() {
                                super.onFinished();
                                ViewAnimator
                                        .animate(holder.loadMore)
                                        .zoomOut()
                                        .duration(500)
                                        .custom(new AnimationListener.Update<CardView>() {
                                            @Override
                                            public void update(CardView target, float value) {
                                                // The custom update runs from 0 to 1, so the card is
                                                // hidden only when the animation reaches its end
                                                // value.
                                                if (value == 1) {
                                                    toggleLoadMoreVisibility(View.GONE, holder);
                                                }
                                            }
                                        }, 0, 1)
                                        .start();

                            }
                        });
                    }
                });
            }
        } else {
            toggleLoadMoreVisibility(View.GONE, holder);
        }

        // Messages with no sender id or with the id "007" are placed on the left; all others go on
        // the right with mirrored gravity and padding.
        if (message.getSender_id() == null || (message.getSender_id() != null && message.getSender_id().equals("007"))) {
            holder.timestamp.setGravity(Gravity.LEFT);
            holder.viewStubLayout.setGravity(Gravity.LEFT);
            holder.timestamp.setPadding(15, 0, 0, 0);
            holder.viewStubLayout.setLayoutParams(getLayoutParams(true, holder.viewStubLayout));
        } else {
            holder.viewStubLayout.setLayoutParams(getLayoutParams(false, holder.viewStubLayout));
            holder.timestamp.setGravity(Gravity.RIGHT);
            holder.viewStubLayout.setGravity(Gravity.RIGHT);
            holder.timestamp.setPadding(0, 0, 15, 0);
        }

        // hideThumbsLayout fades this layout to zero alpha, so a recycled holder must be made
        // opaque again before it is reused.
        holder.viewThumbsLayout.setAlpha(1f);
        if (message.getMessage_type() == MESSAGE_TYPE_DAILY_CONTENT || message.getMessage_type() == MESSAGE_TYPE_REPLY) {

            // Voting buttons are offered only on the very last row, and only when the last message
            // in the list is daily content.
            if (position == getItemCount() - 1 && list.get(getItemCount() - 1).getMessage_type() == MESSAGE_TYPE_DAILY_CONTENT) {
                holder.viewThumbsLayout.setVisibility(View.VISIBLE);
                holder.thumbsUp.setVisibility(View.VISIBLE);
                holder.thumbsDown.setVisibility(View.VISIBLE);
                // Offered buttons are 30 dp, while a recorded vote below is drawn at 60 dp; sizes
                // are set on every bind because holders are reused between the two cases.
                holder.thumbsDown.getLayoutParams().height = (int) Utils.convertDpToPixel(30, context);
                holder.thumbsDown.getLayoutParams().width = (int) Utils.convertDpToPixel(30, context);

                holder.thumbsDown.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The vote is sent for whatever item is last in the list when the click
                        // happens, not for the message captured at bind time.
                        hideThumbsLayout(holder.viewThumbsLayout);

                        thumbsAction(THUMBS_DOWN, list.get(getItemCount() - 1));
                    }
                });
                holder.thumbsUp.getLayoutParams().height = (int) Utils.convertDpToPixel(30, context);
                holder.thumbsUp.getLayoutParams().width = (int) Utils.convertDpToPixel(30, context);

                holder.thumbsUp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hideThumbsLayout(holder.viewThumbsLayout);

                        thumbsAction(THUMBS_UP, list.get(getItemCount() - 1));
                    }
                });


                setClickable(holder.thumbsUp, true);
                setClickable(holder.thumbsDown, true);

                // The time row is moved to the right edge beneath the thumbs layout; passing 0 to
                // addRule clears the opposite alignment, which a reused holder may still carry.
                RelativeLayout.LayoutParams timeLayoutParams = (RelativeLayout.LayoutParams) holder.timeLayout.getLayoutParams();
                timeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                timeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                timeLayoutParams.addRule(RelativeLayout.BELOW, holder.viewThumbsLayout.getId());

                // Only the bottom padding changes, to 30 px, keeping the other three sides as they
                // were.
                holder.viewThumbsLayout.setPadding(holder.viewThumbsLayout.getPaddingLeft(), holder.viewThumbsLayout.getPaddingTop(), holder.viewThumbsLayout.getPaddingRight(), 30);

                holder.timestamp.setLayoutParams(timeLayoutParams);
            } else {
                // Disabling as well as hiding keeps the buttons inert on rows that no longer offer
                // voting.
                setClickable(holder.thumbsUp, false);
                setClickable(holder.thumbsDown, false);

                holder.viewThumbsLayout.setVisibility(View.GONE);

                // Mirror of the branch above: the time row returns to the left edge and the right
                // alignment is cleared.
                RelativeLayout.LayoutParams timeLayoutParams = (RelativeLayout.LayoutParams) holder.timeLayout.getLayoutParams();
                timeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                timeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                timeLayoutParams.addRule(RelativeLayout.BELOW, holder.viewThumbsLayout.getId());
            }

            ModelContent content = message.getContent_details().getContent();
            if (viewType == TEXT) {
                switchVisibility(holder.stubText, View.VISIBLE);
                handleTexts(holder.rootView, content.getTexts());
            } else if (viewType == LINK) {
                switchVisibility(holder.stubLink, View.VISIBLE);
                handleLink(position, holder.rootView, message);
            } else if (viewType == IMAGE) {
                switchVisibility(holder.stubImage, View.VISIBLE);
                handleImage(holder.rootView, message);
            } else if (viewType == TEXT_LINK) {
                switchVisibility(holder.stubText, View.VISIBLE);
                switchVisibility(holder.stubLink, View.VISIBLE);
                handleTextLink(position, holder.rootView, message);
            } else if (viewType == TEXT_IMAGE) {
                switchVisibility(holder.stubText, View.VISIBLE);
                switchVisibility(holder.stubImage, View.VISIBLE);

                // Only the first image entry is read; its "title" becomes the caption, and a
                // zero-length title hides the caption view.
                Map<String, String> map = content.getEntities().getImages().get(0);
                String title = map.get("title");

                if (title.length() > 0) {
                    holder.rootView.findViewById(R.id.mindy_image_descp).setVisibility(View.VISIBLE);


                    ((ZTextView) holder.rootView.findViewById(R.id.mindy_image_descp)).setText(title);
                } else {
                    holder.rootView.findViewById(R.id.mindy_image_descp).setVisibility(View.GONE);
                }
                handleTextImage(holder.rootView, message);

            } else if (viewType == TEXT_LINK_IMAGE) {
                switchVisibility(holder.stubText, View.VISIBLE);
                switchVisibility(holder.stubImage, View.VISIBLE);
                switchVisibility(holder.stubLink, View.VISIBLE);
                handleTextLinkImage(position, holder.rootView, message);
            } else {
                // Types outside the six content layouts are logged and the row is left with all
                // content stubs hidden.
                LogMe.i("", "ERRROR ===> no type found " + viewType + " position " + position);
            }
        } else if (message.getMessage_type() == MESSAGE_TYPE_THUMBS) {
            // A thumbs message shows a vote that has already been cast, so its buttons are
            // disabled and only the chosen one is shown at 60 dp; any other value hides the
            // layout.
            setClickable(holder.thumbsUp, false);
            setClickable(holder.thumbsDown, false);

            if (message.getThumbs().getThumbs() == THUMBS_UP) {
                holder.viewThumbsLayout.setVisibility(View.VISIBLE);

                holder.thumbsUp.getLayoutParams().height = (int) Utils.convertDpToPixel(60, context);
                holder.thumbsUp.getLayoutParams().width = (int) Utils.convertDpToPixel(60, context);

                holder.thumbsUp.setVisibility(View.VISIBLE);
                holder.thumbsDown.setVisibility(View.GONE);
            } else if (message.getThumbs().getThumbs() == THUMBS_DOWN) {
                holder.viewThumbsLayout.setVisibility(View.VISIBLE);

                holder.thumbsUp.setVisibility(View.GONE);

                holder.thumbsDown.getLayoutParams().height = (int) Utils.convertDpToPixel(60, context);
                holder.thumbsDown.getLayoutParams().width = (int) Utils.convertDpToPixel(60, context);

                holder.thumbsDown.setVisibility(View.VISIBLE);
            } else {
                holder.viewThumbsLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Read in onBindViewHolder for today's header; setting it does not notify the adapter, so it
     * takes effect at the next bind.
     */
    private int unreadCount = 0;

    public void setUnreadCountToday(int count) {
        this.unreadCount = count;
    }

    /**
     * Sets both flags so the button neither receives clicks nor shows an enabled state.
     */
    private void setClickable(View rootView, boolean clickable) {
        rootView.setClickable(clickable);
        rootView.setEnabled(clickable);
    }

    /**
     * Clears the container first because holders are recycled, then inflates one card per entry
     * and renders its "text" value as HTML; an empty list leaves the container empty.
     */
    private void handleTexts(View rootView, List<Map<String, String>> texts) {
        LinearLayout linearLayout = rootView.findViewById(R.id.mindy_texts_layout);
        linearLayout.removeAllViews();
        for (int i = 0; i < texts.size(); i++) {
            View view = LayoutInflater.from(context).inflate(R.layout.include_mindy_text_card, null);
            ((HTMLZTextView) view.findViewById(R.id.mindy_text)).setHtml(texts.get(i).get("text"));
            linearLayout.addView(view);
        }
    }

    /**
     * The combined handlers fill each stub in turn by delegating to the single-content handlers.
     */
    private void handleTextLinkImage(int position, View rootView, ModelMindyMessages message) {
        handleTexts(rootView, message.getContent_details().getContent().getTexts());
        handleImage(rootView, message);
        handleLink(position, rootView, message);
    }

    private void handleTextImage(View rootView, ModelMindyMessages message) {
        handleTexts(rootView, message.getContent_details().getContent().getTexts());
        handleImage(rootView, message);
    }

    private void handleTextLink(int position, View rootView, ModelMindyMessages message) {
        handleTexts(rootView, message.getContent_details().getContent().getTexts());
        handleLink(position, rootView, message);
    }

    /**
     * Only the first URL entity is shown. Its preview load state moves from 0 to 1 when a request
     * starts and to 2 once data arrives; while loading, the card shows "Loading...", and when
     * loaded it shows title, description, thumbnail and a click target.
     */
    private void handleLink(final int position, View rootView, final ModelMindyMessages message) {
        final ModelLinkDetails details = message.getContent_details().getContent().getEntities().getUrls().get(0);
        LinearLayout linearLayout = rootView.findViewById(R.id.mindy_links_layout);
        linearLayout.removeAllViews();

        // Passing the container as root attaches the card and returns the container, so the
        // lookups below search within it.
        View view = LayoutInflater.from(context).inflate(R.layout.include_mindy_link_card, linearLayout);
        ((ZTextView) view.findViewById(R.id.mindy_link)).setText("" + details.getPath());
        if (!details.isPreviewLoaded()) {
            // preview load state: 0 = not loaded, 1 = loading, 2 = loaded
            if (details.getPreviewLoadState() == 0) {

                // Marking the state as loading before the request makes later binds of this row
                // show "Loading..." instead of starting a second request.
                details.setPreviewLoadState(1);
                list.get(map.get(message.getNodeKey())).getContent_details().getContent().getEntities().getUrls().set(0, details);
                list.set(map.get(message.getNodeKey()), list.get(map.get(message.getNodeKey())));

                try {
                    // The SHA-1 of the path is handed to the listener as the lookup key for a
                    // stored preview; if hashing throws, the catch blocks crawl the page directly.
                    String sha = Utils.SHA1(details.getPath());
                    itemClickListener.onLinkCrawl(message.getNodeKey(), details.getPath(), sha, new IOnFinishListener() {
                        // The key and path are captured in fields so the callback can locate the
                        // row through map even if the message has moved in the list by the time it
                        // arrives.
                        String key = message.getNodeKey();
                        String path = details.getPath();

                        @Override
                        public void onLinkPreviewDetails(String key, ModelLinkPreview preview) {
                            super.onLinkPreviewDetails(key, preview);

                            Integer index = map.get(this.key);
                            ModelMindyMessages message = index != null ? list.get(index) : null;

                            if (index != null && message != null) {
                                // No stored preview means the page itself is crawled via
                                // linkCrawaler.
                                if (preview == null) {
                                    linkCrawaler(this.key, this.path);
                                } else {
                                    ModelLinkDetails details = list.get(map.get(this.key)).getContent_details().getContent().getEntities().getUrls().get(0);

                                    if (details != null) {
                                        details.setTitle("" + preview.getTitle());
                                        details.setThumbnail_path(preview.getImage());
                                        details.setDescp(preview.getDescription());
                                        details.setPreviewLoaded(true);
                                        details.setPreviewLoadState(2);

                                        list.get(map.get(this.key)).getContent_details().getContent().getEntities().getUrls().set(0, details);
                                        list.set(map.get(this.key), list.get(map.get(this.key)));
                                        // Rebinding the row takes handleLink into the loaded
                                        // branch, which displays the copied title, description and
                                        // thumbnail.
                                        notifyItemChanged(map.get(this.key));

                                        // When Utils.isMoreThan30Days reports the stored preview's
                                        // timestamp, a fresh crawl is also started; the stored
                                        // data stays on screen until that crawl finishes.
                                        if (preview.getTimestamp() != null && Utils.isMoreThan30Days(preview.getTimestamp())) {
                                            linkCrawaler(this.key, this.path);
                                        }
                                    }
                                }
                            }
                        }
                    });
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                    linkCrawaler(message.getNodeKey(), details.getPath());
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    linkCrawaler(message.getNodeKey(), details.getPath());
                }
            } else if (details.getPreviewLoadState() == 1) {
                ((ZTextView) view.findViewById(R.id.mindy_link_descp)).setText("Loading...");
            }
        } else {

            ((ZTextView) view.findViewById(R.id.mindy_link_title)).setText("" + details.getTitle());
            ((ZTextView) view.findViewById(R.id.mindy_link_descp)).setText("" + details.getDescp());

            if (details.getThumbnail_path() != null) {
                // Clearing any pending Glide request on the thumbnail view comes before the new
                // URL is set, so a reused view is not filled by an earlier load.
                Glide.clear((View) view.findViewById(R.id.mindy_link_thumb));
                ((SmartImageView) view.findViewById(R.id.mindy_link_thumb)).setImageUrl(details.getThumbnail_path());
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A path without "?" gains one before the parameters, so "p" becomes
                    // "p?&utm_source=Mindy&utm_medium=Android", while "p?q=1" becomes
                    // "p?q=1&utm_source=Mindy&utm_medium=Android".
                    showLink(details.getPath() + (details.getPath().contains("?") ? "" : "?") + "&utm_source=Mindy&utm_medium=Android");
                }
            });
        }

    }

    /**
     * Fetches the page with TextCrawler; the key is copied into the callback in onPre so onPos can
     * find the row through map when the result arrives.
     */
    private void linkCrawaler(final String nodeKey, String url) {
        TextCrawler textCrawler = new TextCrawler();
        textCrawler.makePreview(new LinkPreviewCallback() {
            String key;

            @Override
            public void onPre() {
                key = nodeKey;
            }

            @Override
            public void onPos(SourceContent sourceContent, boolean b) {
                // The result is applied only when the boolean flag is false, the final URL is
                // non-empty and the key still maps to a list entry.
                if (!b && (!sourceContent.getFinalUrl().equals("") && map.get(key) != null && list.get(map.get(key)) != null)) {
                    ModelLinkDetails details = list.get(map.get(key)).getContent_details().getContent().getEntities().getUrls().get(0);

                    if (details != null) {
                        // The raw crawl result goes to the listener for saving before its fields
                        // are copied into the link details.
                        itemClickListener.onLinkPreviewSave(sourceContent);
                        details.setTitle("" + sourceContent.getTitle());
                        // The first crawled image becomes the thumbnail; with no images the
                        // thumbnail is cleared to null so the loaded branch skips it.
                        if (sourceContent.getImages().size() > 0)
                            details.setThumbnail_path(sourceContent.getImages().get(0));
                        else details.setThumbnail_path(null);
                        details.setDescp(sourceContent.getDescription());
                        details.setPreviewLoaded(true);
                        details.setPreviewLoadState(2);

                        list.get(map.get(key)).getContent_details().getContent().getEntities().getUrls().set(0, details);
                        list.set(map.get(key), list.get(map.get(key)));
                        // As in the stored-preview path, the state moves to 2 and the row is
                        // rebound to show the preview.
                        notifyItemChanged(map.get(key));
                    }
                }
            }
        }, url, 1);
    }

    /**
     * Opens the URL in an in-app FinestWebView with the address bar text hidden, the open-with and
     * copy-link menu items removed, the app cache enabled and fade transitions.
     */
    private void showLink(String url) {
        new FinestWebView.Builder(context).showUrl(false)
                .statusBarColorRes(R.color.colorPrimaryDark)
                .toolbarColorRes(R.color.colorPrimary)
                .titleColorRes(R.color.finestWhite)
                .urlColorRes(R.color.white)
                .iconDefaultColorRes(R.color.finestWhite)
                .progressBarColorRes(R.color.finestWhite)
                .showMenuOpenWith(false)
                .showMenuCopyLink(false)
                .webViewAppCacheEnabled(true)
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out)
                .show(url);
    }

    /**
     * Only the first image entry's "path" is loaded. The previous request, drawable and click
     * handler are cleared first so a recycled row never shows or opens an earlier message's image.
     */
    private void handleImage(View rootView, final ModelMindyMessages message) {

        final SmartImageView imageView = (SmartImageView) rootView.findViewById(R.id.mindy_image);
        Glide.clear(imageView);
        imageView.setImageDrawable(null);
        imageView.setOnClickListener(null);
        imageView.setImageUrl(message.getContent_details().getContent().getEntities().getImages().get(0).get("path"), new SmartImageTask.OnCompleteListener() {
            @Override
            public void onComplete() {
                // The click handler is attached only after loading completes, so the drawable
                // passed to onImageCLicked is the loaded image.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        itemClickListener.onImageCLicked(message, imageView.getDrawable());
                    }
                });
            }
        });
    }

    /**
     * A ViewStub inflates on its first VISIBLE call and afterwards forwards visibility to the
     * inflated view; the null check covers a lookup that found no view.
     */
    private void switchVisibility(View view, int visibility) {
        if (view != null)
            view.setVisibility(visibility);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The content type, not the message type, decides the layout; rows without content details
        // count as TEXT.
        int type = list.get(position).getContent_details() == null ? TEXT : list.get(position).getContent_details().getContent_type();
        // Values 1 to 6 are returned unchanged through the shared-valued constants, and any other
        // value falls back to 1, the plain text layout.
        switch (type) {
            case MESSAGE_TYPE_DAILY_CONTENT:
                return MESSAGE_TYPE_DAILY_CONTENT;
            case MESSAGE_TYPE_REPLY:
                return MESSAGE_TYPE_REPLY;
            case MESSAGE_TYPE_THUMBS:
                return MESSAGE_TYPE_THUMBS;
            case TEXT_LINK:
                return TEXT_LINK;
            case TEXT_IMAGE:
                return TEXT_IMAGE;
            case TEXT_LINK_IMAGE:
                return TEXT_LINK_IMAGE;

        }

        return MESSAGE_TYPE_DAILY_CONTENT;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Caches the view lookups once per inflated row, together with the view type the row was
     * created for.
     */
    public class MessageViewHolder extends RecyclerView.ViewHolder {
        ZTextView timestamp;
        LinearLayout viewStubLayout, viewThumbsLayout;
        RelativeLayout timeLayout;
        View rootView;
        ViewStub stubText, stubImage, stubLink, stubToday;
        int viewType;
        ImageButton thumbsUp, thumbsDown;
        CardView loadMore;
        ContentLoadingProgressBar loadMoreProgress;
        ZTextView loadMoreText;

        MessageViewHolder(View v, int viewType) {
            super(v);
            this.viewType = viewType;
            this.rootView = v;

            timestamp = v.findViewById(R.id.mindy_timestamp);
            viewStubLayout = v.findViewById(R.id.mindy_message_stub);
            viewThumbsLayout = v.findViewById(R.id.mindy_message_thumbs);

            stubText = v.findViewById(R.id.mindy_stub_text);
            stubImage = v.findViewById(R.id.mindy_stub_image);
            stubLink = v.findViewById(R.id.mindy_stub_link);
            stubToday = v.findViewById(R.id.mindy_today_stub);
            loadMore = v.findViewById(R.id.item_mindy_mindy_load_more);

            thumbsDown = v.findViewById(R.id.mindy_message_thumbs_down);
            thumbsUp = v.findViewById(R.id.mindy_message_thumbs_up);

            timeLayout = (RelativeLayout) v.findViewById(R.id.time_layout);

            loadMoreText = v.findViewById(R.id.mindy_load_more_text);
            loadMoreProgress = v.findViewById(R.id.mindy_load_more_progress);

        }
    }

    /**
     * Forwards the vote value together with the message's node key and the message itself.
     */
    private void thumbsAction(int thumbsValue, ModelMindyMessages message) {
        itemClickListener.onThumbsAction(thumbsValue, message.getNodeKey(), message);
    }

    /**
     * Fades the voting buttons out over 500 ms and removes them from layout once the animation
     * value reaches 1; the zero alpha it leaves is undone at the next bind.
     */
    private void hideThumbsLayout(View viewThumbsLayout) {
        ViewAnimator
                .animate(viewThumbsLayout)
                .fadeOut()
                .duration(500)
                .custom(new AnimationListener.Update<LinearLayout>() {
                    @Override
                    public void update(LinearLayout target, float value) {
                        if (value == 1) {
                            target.setVisibility(View.GONE);
                        }
                    }
                }, 0, 1)
                .start();
    }

    /**
     * Showing the card restores the scale and alpha that the zoom-out animation left behind; both
     * branches reset the label to visible and the progress bar to hidden so the card reappears in
     * its idle state.
     */
    private void toggleLoadMoreVisibility(int visibility, MessageViewHolder messageViewHolder) {
        if (visibility == View.VISIBLE) {
            messageViewHolder.loadMore.setScaleX(1f);
            messageViewHolder.loadMore.setScaleY(1f);
            messageViewHolder.loadMore.setAlpha(1f);
            messageViewHolder.loadMore.setVisibility(View.VISIBLE);
            messageViewHolder.loadMoreText.setVisibility(View.VISIBLE);
            messageViewHolder.loadMoreProgress.setVisibility(View.GONE);
        } else {
            messageViewHolder.loadMore.setVisibility(View.GONE);

            messageViewHolder.loadMoreText.setVisibility(View.VISIBLE);
            messageViewHolder.loadMoreProgress.setVisibility(View.GONE);
        }
    }
}
