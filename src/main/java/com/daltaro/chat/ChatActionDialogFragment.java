/*
 * Shows a title-less, two-row action dialog for one chat item and sends the chosen action back to
 * its target fragment through onActivityResult with request code 9003. Callers create it with
 * newInstance and must call setData before the dialog's activity is created, because buildOptions
 * reads both the action texts and the content. The first row toggles the like state, which comes
 * from a locally stored flag that falls back to the server's liking value. The second row is
 * delete for the item's author and flag for anyone else.
 */
package com.daltaro.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.creator.unicornisland.R;
import com.daltaro.FlagStore;
import com.daltaro.model.Model;
import com.daltaro.model.festival.Actions;
import com.daltaro.model.festival.ViewedContent;

import java.util.ArrayList;
import java.util.List;

public class ChatActionDialogFragment extends DialogFragment
{
	ListView    optionsList;
	List<String> optionLabels;
	boolean          isAuthor;
	private Actions actions;
	private ViewedContent content;

	public static ChatActionDialogFragment newInstance (Fragment targetFragment)
	{
		ChatActionDialogFragment f = new ChatActionDialogFragment();
		// The target's onActivityResult accepts results only under 9003, so both sides must keep
		// the same code.
		f.setTargetFragment(targetFragment, 9003);
		return f;
	}

	public void setData (Actions actions, ViewedContent content)
	{
		this.actions = actions;
		this.content = content;
	}

	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView (final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		final View view = inflater.inflate(R.layout.dialog_composer_flow_selector, null, false);
		optionsList = (ListView) view.findViewById(R.id.composer_flow_selector_lv);

		// The title feature has to be requested before the dialog's content is set, which
		// DialogFragment does after onCreateView, so the request is made here.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		return view;
	}

	@Override
	public void onActivityCreated (Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		final FragmentActivity activity = getActivity();
		// buildOptions fills optionLabels and sets isAuthor. The adapter below and the click
		// listener both read those, so it must run first.
		buildOptions();

		ArrayAdapter<String> languagesAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, optionLabels);
		optionsList.setAdapter(languagesAdapter);
		optionsList.setOnItemClickListener(new ActionItemClickListener());

	}

	private void sendResult (int type)
	{
		// The extras go on the host activity's Intent, which is handed straight to the target
		// fragment's onActivityResult without passing through the activity.
		Intent intent = getActivity().getIntent();
		intent.putExtra("long_click_action_type", type);
		intent.putExtra("long_click_action_viewed_content", content);

		getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
	}

	void buildOptions ()
	{
		optionLabels = new ArrayList<>();

		boolean serverDelivery = content.getViewerEngagements().isLiking();
		// The flag stored under the content id wins over the server value. For example, if the
		// server says not liking but the stored flag is true, the row reads as unupvote.
		boolean likeDelivery   = FlagStore.getInstance().getBoolean(content.getContent().getId(), serverDelivery);
		String contentAuthorId = content.getAuthor().getId();
		String loggedInUserId = Model.getInstance().getUserLogin().getId();
		isAuthor = loggedInUserId.equals(contentAuthorId);

		optionLabels.add(likeDelivery ? actions.getUnupvoteText() : actions.getUpvoteText());
		optionLabels.add(isAuthor ? actions.getDeleteText() : actions.getFlagText());

	}

	private class ActionItemClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick (AdapterView<?> adapterView, View view, int i, long l)
		{
			// Row indexes follow the order buildOptions added the labels. Row 0 always sends type
			// 0, and row 1 sends 2 or 1 depending on isAuthor.
			switch (i)
			{
				case 0:
					//upvote
					sendResult(0);
					break;
				case 1:
					sendResult(isAuthor ? 2 :1);//1 - flag 2 - delete;
					break;
			}

			dismiss();
		}
	}
}
