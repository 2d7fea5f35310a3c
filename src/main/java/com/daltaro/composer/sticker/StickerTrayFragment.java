/*
 * Shows the sticker tray as a two-row, horizontally scrolling grid and passes results from its
 * presenter to the user. The presenter is created with the fragment, and its constructor starts
 * loading stickers. onCreate gives the presenter the room id from the arguments, and its model
 * listener stays registered from onViewCreated to onDestroyView. A tap travels from the adapter
 * through WeakStickerSelectListener to onStickerSelected and on to the presenter, which answers
 * through the StickerTrayView methods below.
 */
package com.daltaro.composer.sticker;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.creator.unicornisland.R;
import com.daltaro.composer.ComposerView;
import com.daltaro.model.festival.Sticker;
import com.daltaro.vip.VipManager;

import java.lang.ref.WeakReference;
import java.util.List;

public class StickerTrayFragment extends Fragment implements StickerTrayView
{
    /**
     * With a horizontal GridLayoutManager the span count is the number of rows.
     */
    private static final int ROWS = 2;

    private ComposerView composerView;
    private RecyclerView recyclerView;
    private StickersAdapter stickersAdapter;

    private StickerTrayPresenter stickerTrayPresenter = new StickerTrayPresenter(this);
    /**
     * Holds the fragment only weakly, so the adapter does not keep it alive; taps that arrive
     * after it is collected are dropped.
     */
    private StickerSelectListener stickerClickCallback = new WeakStickerSelectListener(this);

    public void setComposerView(ComposerView composerView)
    {
        this.composerView = composerView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle bundle = this.getArguments();
        // The fragment must be created with an arguments bundle; the ROOM_ID value is the room
        // that posted stickers go to.
        String roomId = bundle.getString("ROOM_ID");

        stickerTrayPresenter.setRoomId(roomId);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        stickerTrayPresenter.registerListener();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        stickerTrayPresenter.unregisterListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_sticker_tray, container, false);

        bindUIElements(rootView);

        return rootView;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Leaving the activity sends the presenter's sticker-cancel tracking for this room.
        stickerTrayPresenter.clearRoomState();
    }

    @Override
    public void onStickerSuccess()
    {
        FragmentActivity activity = getActivity();
        // After detachment no toast is shown; composerView must already have been supplied through
        // setComposerView.
        if (activity != null)
        {
            Toast.makeText(activity, getString(R.string.sticker_create_successful), Toast.LENGTH_SHORT).show();
            composerView.tryCloseComposerPlugins();
        }
    }

    @Override
    public void onStickerFailed()
    {
        FragmentActivity activity = getActivity();
        if (activity != null)
        {
            Toast.makeText(activity, getString(R.string.sticker_create_failed), Toast.LENGTH_SHORT).show();
            composerView.tryCloseComposerPlugins();
        }
    }

    @Override
    public void setStickers(List<Sticker> stickers)
    {
        // Each delivered list replaces the adapter outright rather than updating the current one
        // in place.
        stickersAdapter = new StickersAdapter(stickers, stickerClickCallback);
        recyclerView.setAdapter(stickersAdapter);
    }

    @Override
    public void openPayGate()
    {
        VipManager.openPaygateForType(getContext(), 1);
    }

    @Override
    public void onUserModelChanged()
    {
        // Rebinding reruns requiresPayGate for each sticker, so VIP badges follow a change in the
        // user's status; before the first list arrives there is nothing to refresh.
        if (stickersAdapter != null)
        {
            stickersAdapter.notifyDataSetChanged();
        }
    }

    public StickerTrayPresenter getStickerTrayPresenter()
    {
        return stickerTrayPresenter;
    }

    private void bindUIElements(ViewGroup rootView)
    {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.stickers_fragment);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), ROWS);
        // 0 is the horizontal orientation, so items fill ROWS rows and scroll sideways.
        gridLayoutManager.setOrientation(0);
        recyclerView.setLayoutManager(gridLayoutManager);
    }

    private void onStickerSelected(Sticker sticker)
    {
        stickerTrayPresenter.onStickerSelected(sticker);
    }

    private static class WeakStickerSelectListener implements StickerSelectListener
    {
        protected WeakReference<StickerTrayFragment> fragmentRef;

        private WeakStickerSelectListener(StickerTrayFragment fragment)
        {
            this.fragmentRef = new WeakReference<StickerTrayFragment>(fragment);
        }

        @Override
        public void onStickerChosen(Sticker sticker)
        {
            StickerTrayFragment fragment = fragmentRef.get();

            if (fragment != null)
            {
                fragment.onStickerSelected(sticker);
            }
        }
    }

    public interface StickerSelectListener
    {
        void onStickerChosen(Sticker sticker);
    }
}
