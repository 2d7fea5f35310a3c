/*
 * Shows a profile in its own activity. The static starters put the user id and source into the
 * intent. createPage turns them into a stand-alone ProfileRoom, passes it to a new
 * ProfileFragment, and adds the fragment to the content container.
 */
package com.daltaro.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.creator.unicornisland.R;
import com.daltaro.activities.BaseActivity;
import com.daltaro.model.ComponentAwareHandler;
import com.daltaro.model.festival.User;
import com.daltaro.model.room.ProfileRoom;
import com.daltaro.model.room.Room;

public class ProfileWrapperActivity extends BaseActivity implements ComponentAwareHandler {
    public static void startProfileWrapperActivity(User user, String source, Context context) {
        String userId = user.getId();
        Intent intent = new Intent(context, ProfileWrapperActivity.class);
        Bundle bundle = new Bundle();
        // Stored under "current_user", the key createPage reads back; the source goes under
        // ProfileFragment.SOURCE_KEY.
        bundle.putSerializable("current_user", userId);
        intent.putExtra(ProfileFragment.SOURCE_KEY, source);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void startProfileWrapperActivity(User user, String source, Activity activity, boolean shouldAnimate) {
        startProfileWrapperActivity(user, source, activity);
        if (shouldAnimate) {
            // overridePendingTransition must follow startActivity, which the delegated call has
            // already made.
            activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    @Override
    protected void createPage(Bundle savedInstanceState) {
        setContentView(R.layout.activity_wrapper);

        ProfileRoom.Builder roomBuilder = new ProfileRoom.Builder();
        Bundle extras = getIntent().getExtras();
        roomBuilder.setSource("profile_fragment");
        // These defaults last only when the intent has no extras. Otherwise both values are
        // overwritten, with null for any key that is absent.
        roomBuilder.setUserId("current_user");
        roomBuilder.setRoomId("profile_room_default_id");
        roomBuilder.setOrientation(Room.Orientation.STAND_ALONE);
        if (extras != null) {
            roomBuilder.setUserId(extras.getString("current_user"));
            roomBuilder.setSource(extras.getString(ProfileFragment.SOURCE_KEY));
        }
        ProfileFragment fragment = new ProfileFragment();
        fragment.setRoom(roomBuilder.build());
        getSupportFragmentManager().beginTransaction().add(R.id.content_container,
                fragment, null).commit();
    }
}
