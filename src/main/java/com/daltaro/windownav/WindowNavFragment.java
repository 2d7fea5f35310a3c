/*
 * Builds and drives the home window menu. onStart subscribes to the mediator's section, group,
 * deep-link and window-event streams through weakly held consumers and starts
 * PopUpStateMachineService; onStop disposes all of them and stops the service. buildRows flattens
 * the sections into title rows and window rows, and the adapter's rows list is the one index space
 * used by clicks, deep links and scrolling. Deep links that match no row are kept and retried
 * whenever sections arrive. A match publishes a window change event, which comes back through
 * onWindowEvent to scroll the list and open the room.
 */
package com.daltaro.windownav;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.creator.unicornisland.R;
import com.daltaro.AppUtils;
import com.daltaro.UiHelper;
import com.daltaro.model.Background;
import com.daltaro.model.InitData;
import com.daltaro.model.Model;
import com.daltaro.model.Window;
import com.daltaro.model.WindowGroup;
import com.daltaro.model.WindowSection;
import com.daltaro.model.room.NavigationEvent;
import com.daltaro.model.room.NavigationObject;
import com.daltaro.model.room.Room;
import com.daltaro.model.room.WindowNavigationMediator;
import com.daltaro.net.Requests;
import com.daltaro.services.PopUpStateMachineService;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Page 1 of home: the template's window menu. Each section shows its title and, for each of its
 * window groups, the window that is current for the time (pre, active or post window). Choosing a
 * window publishes its room on the mediator and turns the pager to the room page. Window and room
 * deep links land on their window through a window change event.
 */
public class WindowNavFragment extends Fragment
{
    /**
     * The page of the vertical pager that shows the selected room.
     */
    static final int ROOM_PAGE = 2;

    private RecyclerView windowList;
    private WindowNavAdapter adapter;
    /**
     * The last sections received, kept so that a group change can rebuild the rows without new
     * sections. It is never null.
     */
    private List<WindowSection> sections = new ArrayList<>();
    private CompositeDisposable subscriptions;
    /**
     * Deep links that have not matched a row yet. Only the latest link of each kind is kept, and
     * each is cleared once it matches.
     */
    private NavigationObject pendingWindowLink;
    private NavigationObject pendingRoomLink;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_window_nav, container, false);

        InitData initData = Model.getInstance().getInitData();
        Background background = initData == null ? null : initData.getBackground();
        if (background != null)
        {
            background.stylizeViewBackground(rootView);
        }

        windowList = (RecyclerView) rootView.findViewById(R.id.window_nav_list);
        windowList.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new WindowNavAdapter(this);
        windowList.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        WindowNavigationMediator mediator = WindowNavigationMediator.getInstance();
        // A new CompositeDisposable is needed on every start, because a disposed one would at once
        // dispose anything added to it later.
        subscriptions = new CompositeDisposable();

        // A fresh subscription gets the sections again (without event times they are computed at
        // once; with them the service publishes them when it has the server time).
        mediator.resetWindowSectionChangeRelay();
        subscriptions.add(mediator.subscribeToWindowSectionChange(
                new FragmentConsumer<List<WindowSection>>(this, WindowNavFragment::onSectionsChanged)));
        subscriptions.add(mediator.subscribeToWindowGroupChange(
                new FragmentConsumer<WindowGroup>(this, WindowNavFragment::onGroupChanged)));
        // The deep-link relays are observed on the main thread because their handlers read the
        // adapter's rows and scroll the list.
        subscriptions.add(mediator.getWindowDeepLinkRelay()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new FragmentConsumer<NavigationObject>(this, WindowNavFragment::onWindowLink)));
        subscriptions.add(mediator.getRoomDeepLinkRelay()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new FragmentConsumer<NavigationObject>(this, WindowNavFragment::onRoomLink)));
        subscriptions.add(mediator.subscribeToWindowEvents(
                new FragmentConsumer<NavigationEvent>(this, WindowNavFragment::onWindowEvent)));

        // The service reads the server time and moves the window groups at their times while the
        // menu is shown.
        getActivity().startService(new Intent(getActivity(), PopUpStateMachineService.class));
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Disposing drops every mediator subscription, so no handler runs while the fragment is
        // stopped.
        subscriptions.dispose();
        getActivity().stopService(new Intent(getActivity(), PopUpStateMachineService.class));
    }

    void onSectionsChanged(List<WindowSection> windowSections)
    {
        // Sections are stored before the rows are built, so a later group change rebuilds from
        // these same sections.
        sections = windowSections == null ? new ArrayList<WindowSection>() : windowSections;
        adapter.setRows(buildRows(sections));

        // A link that came before the menu it points into is tried again.
        if (pendingWindowLink != null)
        {
            // onWindowLink either clears pendingWindowLink on a match or stores the same link
            // again, so a retry never leaves two links pending.
            onWindowLink(pendingWindowLink);
        }
        if (pendingRoomLink != null)
        {
            onRoomLink(pendingRoomLink);
        }
    }

    /**
     * A group reached its start or end time: its current window is picked again.
     */
    void onGroupChanged(WindowGroup windowGroup)
    {
        // Rebuilds every row from the stored sections, because buildRows asks each group for its
        // current window at call time. A group whose window becomes null loses its row, and the
        // rows after it shift up one index.
        adapter.setRows(buildRows(sections));
    }

    /**
     * window/&lt;tag&gt;: the tag is the id of a window group or of one of its windows.
     */
    void onWindowLink(NavigationObject link)
    {
        String tag = link.getEventId();
        if (AppUtils.isEmpty(tag))
        {
            return;
        }
        // Matches against the rows the adapter shows, so the index found is the same adapter
        // position that onWindowEvent later scrolls to. Title rows have a null window and are
        // skipped.
        List<Row> rows = adapter.rows;
        for (int i = 0; i < rows.size(); i++)
        {
            Row row = rows.get(i);
            // For example, a tag equal to a group's id matches that group's row whichever window
            // is current. The first matching row wins.
            if (row.window != null && (tag.equals(row.group.getId()) || tag.equals(row.window.getId())))
            {
                pendingWindowLink = null;
                publishWindowChange(i, row.window.getDestination(), null);
                return;
            }
        }
        // With no matching row yet, for instance before the sections have arrived, the link waits
        // for the next onSectionsChanged.
        pendingWindowLink = link;
    }

    /**
     * room/&lt;tag&gt;?contentID=&lt;id&gt;: the tag is the id of the room a window of the menu opens.
     */
    void onRoomLink(NavigationObject link)
    {
        String tag = link.getEventId();
        if (AppUtils.isEmpty(tag))
        {
            return;
        }
        List<Row> rows = adapter.rows;
        for (int i = 0; i < rows.size(); i++)
        {
            Row row = rows.get(i);
            Room room = row.window == null ? null : row.window.getDestination();
            if (room != null && tag.equals(room.getId()))
            {
                pendingRoomLink = null;
                // The room link's content id travels in the event. A window link passes null
                // instead.
                publishWindowChange(i, room, link.getContentId());
                return;
            }
        }
        pendingRoomLink = link;
    }

    private void publishWindowChange(int windowIndex, Room room, String contentId)
    {
        WindowNavigationMediator mediator = WindowNavigationMediator.getInstance();
        NavigationEvent event = new NavigationEvent();
        event.setWindowIndex(windowIndex);
        event.setRoom(room);
        event.setContentId(contentId);
        mediator.clearDeepLinkEvent();
        mediator.publishWindowChangeEvent(event);
    }

    /**
     * A deep link's window: the menu shows it and its room opens.
     */
    void onWindowEvent(NavigationEvent event)
    {
        // An event without a room is ignored and left on the mediator, since the clear below is
        // never reached.
        if (event.getRoom() == null)
        {
            return;
        }
        WindowNavigationMediator.getInstance().clearWindowChangeEvent();
        // The index was taken from the rows when the event was published. The bounds check keeps a
        // stale index from scrolling past the end if the rows have shrunk since then.
        if (event.getWindowIndex() >= 0 && event.getWindowIndex() < adapter.getItemCount())
        {
            windowList.scrollToPosition(event.getWindowIndex());
        }
        openRoom(event.getRoom());
    }

    void onWindowClicked(Window window)
    {
        // A tracking ping is sent only for windows that have tracking. A window without tracking
        // still opens its room.
        if (window.getTracking() != null)
        {
            Requests.sendTrackingPing(window.getTracking().getComponentViewTrackingUrls());
        }
        openRoom(window.getDestination());
    }

    private void openRoom(Room room)
    {
        WindowNavigationMediator mediator = WindowNavigationMediator.getInstance();
        // Clicks and deep links both end here, so a window opened either way publishes the same
        // two events in the same order.
        mediator.publishRoomChange(room);
        mediator.publishPageChangeEvent(ROOM_PAGE);
    }

    /**
     * One row per section title and one per window group with a window for the time.
     */
    static List<Row> buildRows(List<WindowSection> windowSections)
    {
        // Example: a section titled "Main" with group A (current window W) and group B (no current
        // window) gives two rows, the title row and A's row with W. A section with an empty title
        // adds no title row, and one with null groups adds only its title.
        List<Row> rows = new ArrayList<>();
        for (WindowSection section : windowSections)
        {
            if (!AppUtils.isEmpty(section.getTitle()))
            {
                // Title rows carry only the title, and getItemViewType reads the null window as
                // TYPE_SECTION.
                rows.add(new Row(section.getTitle(), null, null));
            }
            if (section.getWindowGroups() == null)
            {
                continue;
            }
            for (WindowGroup group : section.getWindowGroups())
            {
                Window window = group.getCurrentWindow();
                if (window != null)
                {
                    rows.add(new Row(null, group, window));
                }
            }
        }
        return rows;
    }

    /**
     * One list entry: either a section title (group and window null) or a group with its current
     * window (title null).
     */
    static class Row
    {
        final String sectionTitle;
        final WindowGroup group;
        final Window window;

        Row(String sectionTitle, WindowGroup group, Window window)
        {
            this.sectionTitle = sectionTitle;
            this.group = group;
            this.window = window;
        }
    }

    static class WindowNavAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        private static final int TYPE_SECTION = 0;
        private static final int TYPE_WINDOW = 1;

        private final WeakReference<WindowNavFragment> fragmentRef;
        /**
         * Package-visible so the fragment matches deep links against the rows actually on screen.
         * setRows replaces this list and never changes it in place.
         */
        List<Row> rows = new ArrayList<>();

        WindowNavAdapter(WindowNavFragment fragment)
        {
            // Held weakly; a click that arrives after the fragment has been collected does
            // nothing.
            fragmentRef = new WeakReference<>(fragment);
        }

        void setRows(List<Row> rows)
        {
            this.rows = rows;
            // A full refresh, since a rebuild can add, drop and shift rows all at once.
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount()
        {
            return rows.size();
        }

        @Override
        public int getItemViewType(int position)
        {
            // The row kind depends only on whether window is null, as buildRows sets it.
            return rows.get(position).window == null ? TYPE_SECTION : TYPE_WINDOW;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (viewType == TYPE_SECTION)
            {
                return new SectionViewHolder(inflater.inflate(R.layout.item_window_nav_section, parent, false));
            }
            return new WindowViewHolder(inflater.inflate(R.layout.item_window_nav, parent, false), this);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            Row row = rows.get(position);
            if (holder instanceof SectionViewHolder)
            {
                ((SectionViewHolder) holder).title.setText(row.sectionTitle);
            }
            else
            {
                ((WindowViewHolder) holder).bind(row.window);
            }
        }

        /**
         * getAdapterPosition returns NO_POSITION (-1) while the list is updating, and the bounds
         * check drops such clicks. A window without a destination is not opened either.
         */
        void onWindowClicked(int position)
        {
            WindowNavFragment fragment = fragmentRef.get();
            if (fragment == null || position < 0 || position >= rows.size())
            {
                return;
            }
            Window window = rows.get(position).window;
            if (window != null && window.getDestination() != null)
            {
                fragment.onWindowClicked(window);
            }
        }
    }

    static class SectionViewHolder extends RecyclerView.ViewHolder
    {
        final TextView title;

        SectionViewHolder(View itemView)
        {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.window_section_title);
        }
    }

    static class WindowViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        private final TextView title;
        private final TextView subtitle;
        private final TextView vipBadge;
        private final WindowNavAdapter adapter;

        WindowViewHolder(View itemView, WindowNavAdapter adapter)
        {
            super(itemView);
            this.adapter = adapter;
            title = (TextView) itemView.findViewById(R.id.window_title);
            subtitle = (TextView) itemView.findViewById(R.id.window_subtitle);
            vipBadge = (TextView) itemView.findViewById(R.id.window_vip_badge);
            itemView.setOnClickListener(this);
        }

        void bind(Window window)
        {
            // Uses the menu title when the window's own title is empty.
            String windowTitle = AppUtils.isEmpty(window.getTitle()) ? window.getMenuTitle() : window.getTitle();
            title.setText(windowTitle);
            UiHelper.applyStyle(title, window.getTitleFont(), window.getTitleColor());

            List<String> subtitles = window.getSubtitles();
            if (AppUtils.isEmpty(subtitles))
            {
                // Visibility is set in both branches because holders are reused, so a window
                // without subtitles must hide the line that an earlier window showed.
                subtitle.setVisibility(View.GONE);
            }
            else
            {
                subtitle.setVisibility(View.VISIBLE);
                // Example: the subtitles ["Stage A", "8 pm"] appear as two lines.
                subtitle.setText(TextUtils.join("\n", subtitles));
                UiHelper.applyStyle(subtitle, window.getSubtitleFont(), window.getSubtitleColor());
            }

            vipBadge.setVisibility(window.isVip() ? View.VISIBLE : View.GONE);

            if (window.getBackground() != null)
            {
                window.getBackground().stylizeViewBackground(itemView);
            }
        }

        @Override
        public void onClick(View v)
        {
            adapter.onWindowClicked(getAdapterPosition());
        }
    }

    // Mediator consumer; it holds the fragment weakly so a pending event does not keep it.

    private static class FragmentConsumer<T> implements Consumer<T>
    {
        /**
         * The fragment is held weakly; once it has been collected, values are dropped without
         * effect.
         */
        private final WeakReference<WindowNavFragment> fragmentRef;
        /**
         * A method reference such as WindowNavFragment::onSectionsChanged that takes the fragment
         * as its first argument, so the handler itself captures no fragment.
         */
        private final BiConsumer<WindowNavFragment, T> handler;

        FragmentConsumer(WindowNavFragment fragment, BiConsumer<WindowNavFragment, T> handler)
        {
            fragmentRef = new WeakReference<>(fragment);
            this.handler = handler;
        }

        @Override
        public void accept(T value) throws Exception
        {
            WindowNavFragment fragment = fragmentRef.get();
            if (fragment != null)
            {
                handler.accept(fragment, value);
            }
        }
    }
}
