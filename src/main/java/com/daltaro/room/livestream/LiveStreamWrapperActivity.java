/*
 * Hosts a LiveStreamFragment as the whole screen and gives it, as its arguments, the Bundle stored
 * under "ROOM_KEY" in the launching intent.
 */
package com.daltaro.room.livestream;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.creator.unicornisland.R;

public class LiveStreamWrapperActivity extends AppCompatActivity
{
    LiveStreamFragment fragment;

    @Override
    protected void onCreate( final Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_wrapper );
        fragment = new LiveStreamFragment();
        // getBundleExtra returns null when the extra is absent, and the fragment then gets null
        // arguments.
        final Bundle bundle = getIntent().getBundleExtra( "ROOM_KEY" );
        fragment.setArguments( bundle );
        getSupportFragmentManager().beginTransaction()
                                   .replace( R.id.content_container, fragment, null )
                                   .commit();
    }
}
