/*
 * Hosts one chat room's feed in a RecyclerView and serves as the ChatView that ChatPresenter
 * drives: onCreateView creates and resumes the presenter, onResume asks it to refresh, and onPause
 * stops its polling. Depending on the feed type, the list holds either a ChatAdapter of
 * ViewedContent (types 1 and 4) or a ForumChatAdapter of ForumChat (type 2), and whichever path
 * last set the adapter decides which one is present. ForumChatListener holds the fragment weakly,
 * receives updates from other callers and posts view work to the UI thread only while the fragment
 * is attached. FeedScrollListener requests another page when scrolling settles at either end of
 * the list, and inserts a spinner row while that page loads. A long click opens
 * ChatActionDialogFragment, whose result returns through onActivityResult to
 * presenter.onContentAction.
 */
package com.daltaro.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.creator.unicornisland.R;
import com.daltaro.AppUtils;
import com.daltaro.FlagStore;
import com.daltaro.UiHelper;
import com.daltaro.api.ReplyClickListener;
import com.daltaro.chat.feed.ChatItemPresenter;
import com.daltaro.chat.feed.ChatItemView;
import com.daltaro.chat.feed.ChatItemViewHolder;
import com.daltaro.composer.ComposerFragment;
import com.daltaro.layoutmanagers.SmoothScrollLinearLayoutManager;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.festival.Content;
import com.daltaro.model.festival.FestivalComponentFacade;
import com.daltaro.model.festival.ForumChat;
import com.daltaro.model.festival.ViewedContent;
import com.daltaro.model.festival.screens.NewItemButton;
import com.daltaro.net.FestivalFeedRequest;
import com.daltaro.net.FestivalFeedConfig;
import com.daltaro.utils.ForumCallbacks;
import com.daltaro.utils.network.NetworkInfo;
import com.daltaro.video.VideoPlayerPool;
import com.daltaro.view.FadeOutEdgeRecyclerView;
import com.sileria.android.Resource;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ForumChatFragment extends Fragment implements ChatView
{
	private FadeOutEdgeRecyclerView chatList;
	private ViewGroup           newMessagesPill;
	/**
	 * Both helpers hold this fragment only through weak references, so callers that keep them
	 * longer do not keep the fragment alive.
	 */
	private ForumChatListener   callbacks          = new ForumChatListener(this);
	private BaseChatAdapter     adapter;
	private ChatActionListener  actionListener     = new ChatActionListener(this);
	private SmoothScrollLinearLayoutManager layoutManager;
	private ChatPresenter       presenter;
	private Animation           slideInAnimation;
	private Animation           slideOutAnimation;
	private RecyclerView.OnScrollListener scrollListener;
	/**
	 * Holds the mode for adapters created later; showEmptyView applies it to each new
	 * ForumChatAdapter.
	 */
	private int feedMode = 1;

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		String screenTag             = getTag();
		View   fragmentView          = inflater.inflate(R.layout.fragment_livechat, container, false);
		slideInAnimation             = AnimationUtils.loadAnimation(getActivity(), R.anim.push_up_in);
		slideOutAnimation            = AnimationUtils.loadAnimation(getActivity(), R.anim.push_down_out);
		newMessagesPill              = (ViewGroup) fragmentView.findViewById(R.id.new_messages_pill);
		newMessagesPill.setVisibility(View.GONE);
		// The layout manager field has to exist before chatList.setLayoutManager reads it.
		initLayoutManager();
		chatList = (FadeOutEdgeRecyclerView) fragmentView.findViewById(R.id.live_events_list);
		chatList.setLayoutManager(layoutManager);
		initAttachListener();
		hideProgressBar(fragmentView);
		// The presenter is created after the views exist. ForumChatListener.showEmptyView treats a
		// non-null presenter as proof that the view is built.
		presenter = new ChatPresenter(this, screenTag);
		presenter.resume();
		return fragmentView;

	}

	public void setFeedMode(int mode)
	{
		feedMode = mode;
		// Before the presenter has shown any view there is no adapter yet, so the mode is only
		// stored until showEmptyView applies it.
		if (null != adapter)
		{
			adapter.setChatMode(mode);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		presenter.requestRefresh();
	}

	@Override
	public void showFeedView()
	{
		// Feed rows get the long-click listener that opens the action dialog, and the empty forum
		// list set by showEmptyView does not.
		adapter = new ChatAdapter(new ArrayList<ViewedContent>(), actionListener, presenter);
		chatList.setAdapter(adapter);
	}

	@Override
	public void showEmptyView ()
	{
		adapter = new ForumChatAdapter(new ArrayList<ForumChat>(), presenter);
		adapter.setChatMode(feedMode);
		chatList.setAdapter(adapter);
	}

	@Override
	public void enableLiveMode ()
	{
		// Live mode stacks the items from the end without reversing, so the last index sits at the
		// bottom of the screen.
		layoutManager.setStackFromEnd(true);
		layoutManager.setReverseLayout(false);
	}

	@Override
	public void disableLiveMode ()
	{
		// With reverse layout, position 0 is drawn at the bottom and later indexes stack upward.
		layoutManager.setStackFromEnd(false);
		layoutManager.setReverseLayout(true);
	}

	@Override
	public void onDestroy ()
	{
		super.onDestroy();
		presenter.destroy();
	}

	@Override
	public void onPause ()
	{
		super.onPause();
		// Polling pauses with the fragment, and onResume restarts the feed through requestRefresh.
		presenter.stopPolling();
	}

	@Override
	public void initRecycler()
	{
		scrollListener = new FeedScrollListener(this);
		chatList.addOnScrollListener(scrollListener);
	}

	public void handleEvent (ReplyClickListener replyClickListener)
	{
		presenter.setRequestHandle(replyClickListener);
	}

	/**
	 * The room's composer takes the replies started from this feed's rows.
	 */
	public void setComposerFragment (ComposerFragment composerFragment)
	{
		handleEvent(composerFragment);
	}

	/**
	 * The feed polls only while its room is the one shown; a room swiped into view refreshes.
	 */
	public void onVisibilityChanged (boolean visible)
	{
		if (visible)
		{
			presenter.requestRefresh();
		}
		else
		{
			presenter.stopPolling();
		}
	}

	@Override
	public boolean isListEmpty ()
	{
		// Compares the last visible adapter position with the number of VISIBLE child views minus
		// one. For example, 5 visible children and a last visible position of 4 give true, while a
		// last visible position of 9 gives false.
		return layoutManager.findLastVisibleItemPosition() == countVisibleItems() - 1;
	}

	@Override
	public void setLiked (int position)
	{
		// findViewByPosition returns null for rows that are not laid out, so only on-screen rows
		// change their icon here.
		ImageView likeIcon = getLikeIcon(position);

		if (null != likeIcon)
		{
			likeIcon.setImageResource(R.drawable.heart_selected);
		}
	}

	@Override
	public void setUnliked (int position)
	{
		ImageView likeIcon = getLikeIcon(position);

		if (null != likeIcon)
		{
			likeIcon.setImageResource(R.drawable.heart_deselected);
		}
	}

	private ImageView getLikeIcon (int position)
	{
		View view = getItemView(position);
		return null == view ? null : ((ImageView) view.findViewById(R.id.like_icon));
	}

	private View getItemView (int position)
	{
		return layoutManager.findViewByPosition(position);
	}

	public void setFooterVisible (boolean visible)
	{
		adapter.setLoading(visible);
	}

	@Override
	public void updateLikeCount (int position, int count)
	{
		View itemView = getItemView(position);
		if (null != itemView)
		{
			TextView likeCount        = (TextView) itemView.findViewById(R.id.number_likes);
			// A count of zero or below shows empty text instead of 0.
			if (null != likeCount)
				likeCount.setText(count > 0 ? AppUtils.formatCount(count) : "");
		}
	}

	private int countVisibleItems()
	{
		// Only children whose visibility is VISIBLE are counted, so INVISIBLE and GONE rows are
		// left out.
		int i = 0;
		int countItems = chatList.getChildCount();
		for (int c = 0; c < countItems; c++)
		{
			if (chatList.getChildAt(c).getVisibility() == View.VISIBLE)
				i++;
		}

		return i;
	}

	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// 9003 is the request code that ChatActionDialogFragment.newInstance sets. The type is 0
		// for the like toggle, 1 for flag and 2 for delete, as that dialog sends it.
		if (resultCode == Activity.RESULT_OK && requestCode == 9003)
		{
			Bundle        bundle = data.getExtras();
			ViewedContent content = (ViewedContent) bundle.getSerializable("long_click_action_viewed_content");
			int           type = bundle.getInt("long_click_action_type");
			presenter.onContentAction(content, type);
		}
	}

	@Override
	public void setNewItemButton (NewItemButton button)
	{
		if (null != button && null != newMessagesPill)
		{
			TextView tvNewMessages = (TextView)newMessagesPill.findViewById(R.id.new_messages);
			tvNewMessages.setTextColor(button.getForegroundColor());
			newMessagesPill.setBackground(NewItemButton.getNewMessagesBackgroundDrawable(button));
			UiHelper.applyFont(tvNewMessages, button.getFontTextButton());

			// Tapping the pill asks the presenter to refresh only when the button config marks it
			// clickable.
			if(button.isClickable())
			{
				newMessagesPill.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick (View v)
					{
						presenter.onRefreshClicked();
					}
				});
			}
		}
	}

	public ChatPresenter getPresenter ()
	{
		return presenter;
	}


	@Override
	public RecyclerView getRecyclerView ()
	{
		return chatList;
	}

	@Override
	public boolean hasNewer ()
	{
		// The new-messages pill doubles as the marker for newer items, and showLoading is what
		// makes it visible.
		return newMessagesPill.getVisibility() == View.VISIBLE;
	}
	@Override
	public void showLoading ()
	{
		newMessagesPill.setVisibility(View.VISIBLE);
		newMessagesPill.startAnimation(slideInAnimation);
	}
	@Override
	public void hideLoading ()
	{
		// Skipping an already hidden pill avoids replaying the slide-out animation on a view that
		// is not shown.
		if (newMessagesPill.getVisibility() != View.GONE)
		{
			// The pill stays visible for 400 ms so the slide-out can play. The later hide goes
			// through runOnUiThreadIfAttached in case the fragment left its activity during the
			// delay.
			newMessagesPill.startAnimation(this.slideOutAnimation);

			//so I can show the animation that was started on showLoading before hiding the view
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run ()
				{
					runOnUiThreadIfAttached(new Runnable()
					{
						@Override
						public void run ()
						{
							newMessagesPill.setVisibility(View.GONE);
						}
					});
				}
			}, 400);
		}
	}

	@Override
	public void scrollToTop ()
	{
		// New chats are appended at the end of the list, so the highest index counts as the top.
		// With 20 items this scrolls to position 19.
		layoutManager.smoothScrollToPosition(chatList, null, adapter.getItemCount() - 1);
	}

	@Override
	public ForumChatListener getFeedAdapter ()
	{
		return callbacks;
	}

	@Override
	public void onDetach ()
	{
		super.onDetach();
		// Every pooled video player is released when the fragment detaches.
		VideoPlayerPool.releaseAll();
	}

	@Override
	public void showError(String contentId)
	{
		// A failed item is shown by removing the row whose content id matches.
		callbacks.removeItemById(contentId);
	}

	@Override
	public void updateItem (ViewedContent item)
	{
		callbacks.updateLikeState(item);
	}

	@Override
	public void markContentFlagged(ViewedContent item)
	{
		Toast.makeText(getActivity(), Resource.getString(R.string.flag_successful), Toast.LENGTH_LONG).show();
	}

	// region Feed scroll listener
	private static class FeedScrollListener extends RecyclerView.OnScrollListener
	{
		/**
		 * Held weakly because the RecyclerView keeps this listener registered.
		 */
		private WeakReference<ForumChatFragment> fragmentRef;

		private FeedScrollListener (ForumChatFragment fragment)
		{
			this.fragmentRef = new WeakReference<>(fragment);
		}

		@Override
		public void onScrollStateChanged (RecyclerView recyclerView, int newState)
		{
			super.onScrollStateChanged(recyclerView, newState);
			// The listener acts only once scrolling settles, so a single fling leads to at most
			// one page request.
			if(newState == RecyclerView.SCROLL_STATE_IDLE)
			{
				final ForumChatFragment fragment = fragmentRef.get();
				if(fragment != null)
				{
					if(null != fragment.adapter && fragment.adapter.getItemCount()!=0)
					{
						LinearLayoutManager layoutManager             = fragment.layoutManager;
						int                 lastCompletelyVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();

						// NO_POSITION (-1) means no row is fully visible, for example when one row
						// is taller than the list; no paging happens then.
						if(lastCompletelyVisibleItem == -1)
						{
							return;
						}

						int  fetchFeedType = fragment.presenter.getFeedType();
						Context context      = fragment.getActivity();

						if (context!=null) // whoa they fucking left the activity guys!
						{
							if (!NetworkInfo.isConnected())
							{
								Toast.makeText(context, context.getResources().getString(R.string.internet_not_connected), Toast.LENGTH_SHORT).show();
								return;
							}

							int  firstCompletelyVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
							long     fromTime               = System.currentTimeMillis();
							FestivalFeedConfig feedConfig = new FestivalFeedConfig();

							// Forum chats (type 2) do not page: reaching the last row only hides
							// the pill.
							if (fetchFeedType == 2 && lastCompletelyVisibleItem==recyclerView.getAdapter().getItemCount()-1)
							{
								fragment.hideLoading();
								return;
							}
							else if (fetchFeedType == 1 || fetchFeedType == 4)
							{
								ChatAdapter chatAdapter = ((ChatAdapter) fragment.adapter);
								List<ViewedContent> viewedContentList = chatAdapter.getContents();
								// The spinner's id comes from addSpinner, so finding it means a
								// request is still in flight and no second one starts.
								for(ViewedContent vwContent : viewedContentList)
								{
									// a spinner item means a page is already loading
									if (String.valueOf("-100").equalsIgnoreCase(FestivalComponentFacade.getContentId(vwContent)))
									{
										return;
									}
								}

								// Bottom case: fromTime becomes the last item's timestamp minus
								// one, so a last item at 1000 gives fromTime 999 and toTime 0.
								// With an empty list it stays at the current time.
								if (lastCompletelyVisibleItem == recyclerView.getAdapter().getItemCount() - 1)
								{
									// we've reached the bottom
									if (viewedContentList.size() > 0)
									{
										fromTime = viewedContentList.get(viewedContentList.size() - 1).getTimestamp() - 1;
									}
									feedConfig.setDirection(1).setFromTime(fromTime).setToTime(0).setSize(FestivalFeedRequest.DEFAULT_SIZE);
									fragment.presenter.fetchFeed(1, feedConfig);
									addSpinner(1);
								}
								else if(firstCompletelyVisibleItem == 0)
								{
									// we've reached the top
									long toTime = 1;
									ViewedContent viewedContent = chatAdapter.getFirstContent();
									if (viewedContent != null)
									{
										toTime = viewedContent.getTimestamp() + 1;
									}
									// Top case: the first item's timestamp plus one is sent as
									// fromTime, so a first item at 1000 gives 1001, with the
									// current time as toTime. When there is no first content it
									// falls back to 1.
									feedConfig.setDirection(2).setFromTime(toTime).setToTime(fromTime).setSize(FestivalFeedRequest.DEFAULT_SIZE);
									fragment.presenter.fetchFeed(2, feedConfig);
									// The spinner goes in after fetchFeed is called, and the scan
									// above sees it on the next settle.
									addSpinner(2);
								}
							}
						}
					}
				}
			}
		}

		/**
		 * Works only with a ChatAdapter because of the cast. Direction 1 appends the spinner at
		 * the end, and any other value inserts it at 0. Each branch jumps to the spinner and then
		 * smooth-scrolls so it comes fully into view.
		 */
		private void addSpinner(int direction)
		{
			ForumChatFragment fragment = fragmentRef.get();
			if(fragment != null)
			{
				RecyclerView.Adapter adapter = fragment.adapter;
				RecyclerView     recyclerView  = fragment.chatList;
				List<ViewedContent> list = ((ChatAdapter) fragment.adapter).getContents();
				ViewedContent viewedContent = ViewedContent.getEmptyViewedContent("-100", "spinner");

				if(direction == 1)
				{
					list.add(viewedContent);
					int size=list.size()-1;
					adapter.notifyItemInserted(size);
					recyclerView.scrollToPosition(size);
					recyclerView.smoothScrollToPosition(size);
				}
				else
				{
					list.add(0, viewedContent);
					adapter.notifyItemInserted(0);
					recyclerView.scrollToPosition(0);
					recyclerView.smoothScrollToPosition(0);
				}
			}
		}
	}
	// endregion

	// region ViewCallback
	public static class ForumChatListener implements ForumCallbacks.ForumListener
	{
		/**
		 * Weak, so pending network callbacks do not hold a destroyed fragment.
		 */
		private WeakReference<ForumChatFragment> fragmentRef;

		private ForumChatListener (ForumChatFragment fragment)
		{
			this.fragmentRef = new WeakReference<>(fragment);
		}

		@Override
		public void onChatPosted (final ForumChat forumChat)
		{
			if (forumChat == null)
			{
				return;
			}

			final ForumChatFragment fragment = getAttachedFragment();
			if (fragment != null)
			{
				fragment.runOnUiThreadIfAttached(new Runnable()
				{
					@Override
					public void run ()
					{
						ForumChatAdapter chatAdapter = null;

						// The first chat to arrive creates a ForumChatAdapter holding just that
						// chat.
						if(fragment.adapter == null)
						{
							List<ForumChat> list = new ArrayList<>();
							list.add(forumChat);
							chatAdapter = new ForumChatAdapter(list, fragment.presenter);
							fragment.adapter = chatAdapter;
							fragment.chatList.setAdapter(chatAdapter);
						}
						else
						{
							chatAdapter = ((ForumChatAdapter) fragment.adapter);
							// Bottom state is read before the insert, so the new row does not
							// change the answer.
							boolean isAtBottom = isAtBottom(fragment);
							List<ForumChat> recyclerList = chatAdapter.getChats();
							recyclerList.add(forumChat);
							chatAdapter.notifyItemInserted(recyclerList.size()-1);

							// A reader already at the bottom follows the new chat; otherwise the
							// pill appears and the scroll position stays.
							if (isAtBottom)
							{
								fragment.scrollToTop();
							}
							else
							{
								fragment.showLoading();
							}
						}
					}
				});
			}
		}

		/**
		 * Shows an empty chat list, ready for the chats that arrive next.
		 */
		public void showEmptyView ()
		{
			ForumChatFragment fragment = fragmentRef.get();
			// Before its view is made (a fragment added by a transaction not yet run), the
			// fragment's own presenter shows the empty view once the view is there.
			if (fragment != null && fragment.presenter != null)
			{
				fragment.showEmptyView();
			}
		}

		public void setItems (final List<ForumChat> forumChats)
		{
			// A null or empty list returns early, leaving the current rows as they are.
			if (forumChats == null || forumChats.isEmpty())
			{
				return;
			}

			final ForumChatFragment fragment = getAttachedFragment();

			if (fragment != null)
			{
				fragment.runOnUiThreadIfAttached(new Runnable()
				{
					@Override
					public void run()
					{
						// Copies the items so later appends to the adapter's list do not touch the
						// caller's list.
						List<ForumChat> recyclerList = new ArrayList<>();
						recyclerList.addAll(forumChats);
						fragment.adapter = new ForumChatAdapter(recyclerList, fragment.presenter);
						fragment.chatList.setAdapter(fragment.adapter);
						fragment.scrollToTop();
					}
				});
			}
		}

		public List<ForumChat> getCurrentItems()
		{
			List<ForumChat> result = new ArrayList<>();
			ForumChatFragment fragment = getAttachedFragment();
			// Only type 2 holds ForumChat rows; for every other type, and when the fragment is
			// gone, the result is an empty list and never null.
			if(fragment != null && fragment.presenter.getFeedType() == 2)
			{
				List<ForumChat> forumChats = ((ForumChatAdapter) fragment.adapter).getChats();
				result.addAll(forumChats);
			}
			return result;
		}

		private static boolean isAtBottom (final ForumChatFragment fragment)
		{
			final int lastVisiblePosition = fragment.layoutManager.findLastCompletelyVisibleItemPosition();
			boolean   result              = lastVisiblePosition == (fragment.chatList.getAdapter().getItemCount() - 1);

			// NO_POSITION, for example an empty list or no fully visible row, counts as being at
			// the bottom, so new chats are followed.
			if(lastVisiblePosition == RecyclerView.NO_POSITION)
			{
				result = true;
			}
			return result;
		}

		@Override
		public void onContentViewed (final ViewedContent content, final boolean postFailed)
		{
			if (content == null)
			{
				return;
			}
			final ForumChatFragment fragment = getAttachedFragment();

			if (fragment != null)
			{
				fragment.runOnUiThreadIfAttached(new Runnable()
				{
					@Override
					public void run ()
					{
						addContent(content, postFailed, fragment);
					}
				});
			}
		}

		public void replaceFeed(List<ViewedContent> contents, int feedType)
		{
			final ForumChatFragment fragment = getAttachedFragment();

			if(fragment != null)
			{
				// The new adapter starts with an empty pending list, so pending rows from the
				// previous adapter are dropped.
				ChatAdapter chatAdapter = new ChatAdapter(contents, fragment.actionListener, fragment.presenter);
				chatAdapter.setContents(contents);
				chatAdapter.setPendingContents(new ArrayList<ViewedContent>());
				fragment.adapter = chatAdapter;
				fragment.chatList.setAdapter(fragment.adapter);

				// Type 4 lists from the top by turning stack-from-end off.
				if(feedType == 4)
				{
					fragment.runOnUiThreadIfAttached(new Runnable()
					{
						@Override
						public void run ()
						{
							fragment.layoutManager.setStackFromEnd(false);
						}
					});
				}


				// When a type 3 feed loads while the presenter is not in type 4, the list scrolls
				// to 0 after 100 ms. For the main_feed tag, the paging listener is off during that
				// scroll and comes back 100 ms after the scroll starts, so the programmatic scroll
				// does not request pages.
				if (fragment.presenter.getFeedType() != 4 && feedType == 3)
				{
					if("main_feed".equals(fragment.getTag()))
					{
						fragment.chatList.removeOnScrollListener(fragment.scrollListener);
					}

					fragment.runOnUiThreadIfAttached(new Runnable()
					{
						@Override
						public void run()
						{
							new Handler().postDelayed(new Runnable(){ public void run()
							{
								fragment.layoutManager.smoothScrollToPosition(fragment.chatList, null, 0);

								if("main_feed".equals(fragment.getTag()))
								{
									new Handler().postDelayed(new Runnable(){ public void run(){
										fragment.chatList.addOnScrollListener(fragment.scrollListener);
									}
									}, 100);
								}
							}
							}, 100);
						}
					});
				}
			}
		}

		public void removeItemById (String id)
		{
			final ForumChatFragment fragment = fragmentRef.get();
			if (fragment != null)
			{
				BaseChatAdapter chatAdapter = fragment.adapter;

				if(null != chatAdapter)
				{
					// Only types 1 and 4 hold ViewedContent rows; any other type leaves the list
					// unchanged.
					switch (fragment.presenter.getFeedType())
					{
						case 1:
						case 4:

							List<ViewedContent> recyclerList = ((ChatAdapter)chatAdapter).getContents();
							if(recyclerList != null)
							{

								int recylerListSize = recyclerList.size();
								for(int i=0; i<recylerListSize; i++)
								{
									ViewedContent viewedContent = recyclerList.get(i);
									String recyclerContentID = FestivalComponentFacade.getContentId(viewedContent);
									// Items with a null id never match. Each match is removed and
									// notified at its index, and the bound shrinks to stay inside
									// the list.
									if(recyclerContentID!=null && recyclerContentID.equals(id))
									{
										recyclerList.remove(i);//remove from list
										recylerListSize--;
										chatAdapter.notifyItemRemoved(i);
									}
								}
							}

							break;
					}
				}
			}
		}

		public void clearItems()
		{
			final ForumChatFragment fragment = fragmentRef.get();
			if (fragment != null)
			{
				BaseChatAdapter chatAdapter = fragment.adapter;

				if(null != chatAdapter)
				{
					// Type 1 clears both the shown and pending lists and type 2 clears the chats;
					// other types clear nothing but still notify the adapter.
					switch (fragment.presenter.getFeedType())
					{
						case 1:
							List<ViewedContent> contentList  = ((ChatAdapter) chatAdapter).getContents();
							contentList.clear();
							List<ViewedContent> pendingContentList = ((ChatAdapter) chatAdapter).getPendingContents();
							pendingContentList.clear();
							break;
						case 2:
							List<ForumChat> chatList = ((ForumChatAdapter) chatAdapter).getChats();
							chatList.clear();
							break;
					}

					chatAdapter.notifyDataSetChanged();
				}
			}
		}

		private ForumChatFragment getAttachedFragment()
		{
			ForumChatFragment fragment = fragmentRef.get();

			// A fragment that has lost its activity is treated as gone, so callers skip all view
			// work.
			if((fragment != null) && (fragment.getActivity() == null))
			{
				return null;
			}

			return fragment;
		}

		/**
		 * A failed post goes into the pending list with the adapter's post-failed listener
		 * attached, and a successful one goes into the shown contents. Without an adapter, a
		 * ChatAdapter is created holding just this item.
		 */
		private void addContent (final ViewedContent content, final boolean postFailed, final ForumChatFragment fragment)
		{
			ChatAdapter    chatAdapter = null;
			BaseChatAdapter adapter     = fragment.adapter;
			Content        vcContent   = content.getContent();
			if (adapter == null)
			{
				chatAdapter = new ChatAdapter(new ArrayList<ViewedContent>(), fragment.actionListener, fragment.presenter);
				if (postFailed)
				{
					if (vcContent != null)
					{
						vcContent.setPostFailedListener(chatAdapter.getPostFailedListener());
					}
					chatAdapter.getPendingContents().add(content);
				}
				else
				{
					chatAdapter.getContents().add(content);
				}
				fragment.adapter = chatAdapter;
				fragment.chatList.setAdapter(chatAdapter);
			}
			else
			{
				chatAdapter = ((ChatAdapter) adapter);
				if (postFailed)
				{
					if (vcContent != null)
					{
						vcContent.setPostFailedListener(chatAdapter.getPostFailedListener());
					}
					// A failed post is put first in the pending list, and the list scrolls to
					// position 0 after 100 ms so it comes into view.
					chatAdapter.getPendingContents().add(0, content);
					chatAdapter.notifyItemInserted(0);
					new Handler().postDelayed(new Runnable()
					{
						@Override
						public void run ()
						{
							fragment.layoutManager.smoothScrollToPosition(fragment.chatList, null, 0);
						}
					}, 100);
				}
				else
				{
					List<ViewedContent> list     = chatAdapter.getContents();
					// A successful post is appended after the last shown item, for example at
					// index 5 when 5 items are shown.
					int                 position = list.size();
					list.add(position, content);
					chatAdapter.notifyItemInserted(position);
				}
			}
		}

		public void updateLikeState (ViewedContent item)
		{
			final ForumChatFragment fragment = getAttachedFragment();

			if (fragment != null)
			{
				boolean isLiking     = item.getViewerEngagements().isLiking();
				// The stored flag for the content id wins over the server's liking value, the same
				// rule the action dialog uses.
				boolean likeDelivery = FlagStore.getInstance().getBoolean(item.getContent().getId(), isLiking);

				ChatItemPresenter.VoteCallback callback = fragment.adapter.getRowCallback();

				// When the adapter has no row callback, the like state is not pushed to any row.
				if (null != callback)
				{
					callback.onVote(item.getContent().getId(), likeDelivery);
				}
			}
		}

		@Override
		public void onItemsRemoved(int... pPositions)
		{
			final ForumChatFragment fragment = getAttachedFragment();

			if(null != fragment)
			{
				fragment.chatList.setFadingEdges(pPositions);
			}
		}

		@Override
		public void onPageChanged(int pChangePosition)
		{
			final ForumChatFragment fragment = getAttachedFragment();
			if(null != fragment)
			{
				fragment.chatList.setFadingEdgeLength(pChangePosition);
			}
		}
	}
	// endregion

	// region ItemClickCallback
	private static class ChatActionListener implements ChatItemViewHolder.ContentLongClickListener
	{
		private final WeakReference<ForumChatFragment> fragmentRef;

		private ChatActionListener (ForumChatFragment fragment)
		{
			fragmentRef = new WeakReference<>(fragment);
		}

		@SuppressLint("CommitTransaction")
		@Override
		public void onContentLongClick (ViewedContent content)
		{
			final ForumChatFragment fragment = fragmentRef.get();
			// Content that reports isOptimistic gets no action dialog.
			if (fragment != null && !content.getContent().isOptimistic())
			{
				ChatActionDialogFragment actionDialog = ChatActionDialogFragment.newInstance(fragment);
				// The action labels come from the main forum screen's chat feed config.
				actionDialog.setData(ComponentFacade.getMainForumScreen().getChatFeed().getActions(),content);
				// Shown by the manager that holds this fragment: support library 28 requires a target
				// fragment to belong to the dialog's own fragment manager.
				actionDialog.show(fragment.getFragmentManager().beginTransaction(), "ChatActionFragmentDialog");
			}
		}
	}
	// endregion

	private void initLayoutManager()
	{
		layoutManager = new SmoothScrollLinearLayoutManager(getActivity());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
	}

	private void hideProgressBar (final View root)
	{
		final ProgressBar progressBar = (ProgressBar) root.findViewById(R.id.progress_bar);
		progressBar.setVisibility(View.GONE);
	}

	private void initAttachListener ()
	{
		chatList.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener()
		{
			@Override
			public void onChildViewAttachedToWindow (View view)
			{
			}

			@Override
			public void onChildViewDetachedFromWindow (View view)
			{
				// Every ChatItemView row leaving the window is handed the current activity, which
				// may be null after detach.
				RecyclerView.ViewHolder holder = chatList.getChildViewHolder(view);
				if (holder instanceof ChatItemView)
				{
					ChatItemView chatItemView = (ChatItemView) holder;
					chatItemView.onActivityAttached(getActivity());
				}
			}
		});
	}

	private void runOnUiThreadIfAttached(Runnable runnable)
	{
		// There is a timing issue where a fragment could be detached while a background task is executing.
		//  Therefore we require that the fragment be attached to its activity prior to running the passed
		//  Runnable.
		if (getActivity() != null && !isDetached())
		{
			getActivity().runOnUiThread(runnable);
		}
	}

	@Override
	public void setItems (List<ViewedContent> contents)
	{
		ChatAdapter chatAdapter = (ChatAdapter) getRecyclerView().getAdapter();
		List<ViewedContent> pendingContents = chatAdapter.getPendingContents();
		// Nothing is added here; the incoming and pending lists go to presenter.removeDuplicates.
		presenter.removeDuplicates(contents, pendingContents);
	}

	@Override
	public void removeItem(int position)
	{
		ChatAdapter chatAdapter = (ChatAdapter) getRecyclerView().getAdapter();
		// Only notifies the adapter, so the caller must already have removed the element at this
		// position from the contents.
		chatAdapter.notifyItemRemoved(position);
	}

	@Override
	public List<ViewedContent> getItems()
	{
		ChatAdapter chatAdapter =  (ChatAdapter) getRecyclerView().getAdapter();

		if(null != chatAdapter)
		{
			return chatAdapter.getContents();
		}
		// Null when no adapter is set yet.
		return null;
	}

	@Override
	public void appendItems (List<ViewedContent> contents)
	{
		ChatAdapter chatAdapter =  (ChatAdapter) getRecyclerView().getAdapter();
		if(null != chatAdapter)
		{
			// New items go in front. Prepending 3 items makes them positions 0 to 2 and shifts the
			// older rows up by 3.
			chatAdapter.getContents().addAll(0, contents);
			chatAdapter.notifyItemRangeInserted(0, contents.size());
		}
	}

	@Override
	public void insertItems (int position, List<ViewedContent> contents)
	{
		ChatAdapter chatAdapter =  (ChatAdapter) getRecyclerView().getAdapter();

		if(null != chatAdapter)
		{
			chatAdapter.getContents().addAll(position, contents);
			// The caller's position must lie between 0 and the current size, as List.addAll
			// requires.
			chatAdapter.notifyItemRangeInserted(position, contents.size());
		}
	}

	@Override
	public void scrollTo (int position)
	{
		// Jumps without animation, unlike scrollToTop.
		layoutManager.scrollToPosition(position);
	}
}
