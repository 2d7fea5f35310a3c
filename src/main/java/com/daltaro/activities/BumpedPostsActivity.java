/*
 * Screen for upvoted posts. createPage inflates the layout, looks up the root view, toolbar and
 * chat fragment, then creates and starts an UpvotedPostsPresenter that is given this activity as
 * its view. setUIConfig uses the style to colour and title the toolbar and paint the background.
 * setUpvotedContent passes a message id, together with the fragment's chat presenter, to
 * showMessage.
 */
package com.daltaro.activities;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.creator.unicornisland.R;
import com.daltaro.chat.ChatPresenter;
import com.daltaro.chat.ForumChatFragment;
import com.daltaro.mvp.view.UpvotedContentView;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.Scaffold;
import com.daltaro.presenters.UpvotedPostsPresenter;
import com.daltaro.screen.style.UpvotedPostsStyle;

public class BumpedPostsActivity extends BaseActivity implements UpvotedContentView
{
	private View rootView;
	private ForumChatFragment forumChatFragment;
	private Toolbar toolbar;
	private UpvotedPostsPresenter likedPostsPresenter;

	@Override
	protected void createPage( Bundle savedInstanceState )
	{
		setContentView( R.layout.activity_bumped_posts );
		rootView = findViewById( R.id.bumped_posts );
		toolbar = (Toolbar)findViewById( R.id.toolbar );
		// The cast assumes the content_fragment slot holds a ForumChatFragment; setUpvotedContent
		// dereferences it without a null check.
		forumChatFragment = (ForumChatFragment)getSupportFragmentManager().findFragmentById( R.id.content_fragment );
		likedPostsPresenter = new UpvotedPostsPresenter( this );
		likedPostsPresenter.onStart();
	}

	@Override
	public void setUIConfig( @NonNull UpvotedPostsStyle style )
	{
		setupToolbar( style );
		setupBackground( style );
	}

	@Override
	public void setUpvotedContent( String messageId )
	{
		ChatPresenter chatPresenter = forumChatFragment.getPresenter();
		likedPostsPresenter.showMessage( chatPresenter, messageId );
	}

	private void setupToolbar( @NonNull UpvotedPostsStyle style )
	{
		Scaffold.NavigationBarAppearance navBarAppearance = style.getNavigationBarAppearance();
		toolbar.setTitleTextColor( navBarAppearance.getTextColor() );
		// The background colour comes from ComponentFacade, not from the style, while the title
		// colour does come from the style.
		toolbar.setBackgroundColor( ComponentFacade.getNavBarBackgroundColor() );
		toolbar.setTitle( style.getTitle() );
		toolbar.setNavigationIcon( R.drawable.top_bar_back_arrow );
		toolbar.setNavigationOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				onBackPressed();
			}
		} );
	}

	private void setupBackground( @NonNull UpvotedPostsStyle style )
	{
		style.getBackground().stylizeViewBackground( rootView );
	}
}
