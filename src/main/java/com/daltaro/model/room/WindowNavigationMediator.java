/*
 * Acts as a process-wide singleton that passes navigation events between views through RxJava
 * relays. Each kind of event has a publish method and either a subscribe method or a getter for
 * its relay, and listeners added through the subscribe methods receive events on the Android main
 * thread. The relay types decide what late subscribers see: a PublishRelay drops events sent when
 * no one is listening, a BehaviorRelay replays the latest value, and CacheRelay keeps the latest
 * value until one subscriber arrives. RoomRelay can also emit a freshly computed window section
 * list when a subscriber arrives.
 */
package com.daltaro.model.room;

import com.jakewharton.rxrelay2.BehaviorRelay;
import com.jakewharton.rxrelay2.PublishRelay;
import com.jakewharton.rxrelay2.Relay;
import com.daltaro.AppUtils;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.WindowGroup;
import com.daltaro.model.WindowSection;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Singleton that is used to communicate between fragment views */
public class WindowNavigationMediator {
    /**
     * Delay in milliseconds applied to window change events in subscribeToWindowEvents.
     */
    static final private int DELAY_INTERVAL = 500;
    static final private WindowNavigationMediator MEDIATOR_INSTANCE = new WindowNavigationMediator();

    /**
     * Room changes and external links published while no listener is attached are held, keeping
     * only the latest, and are delivered to the next subscriber.
     */
    private final CacheRelay<Room> roomChangeRelay = CacheRelay.create();
    private final CacheRelay<String> externalLinkRelay = CacheRelay.create();
    /**
     * Page changes and window group changes published with no subscriber are lost.
     */
    private final Relay<Integer> pageChangeRelay = PublishRelay.create();
    /**
     * These BehaviorRelays replay their latest value to every new subscriber. That is why
     * clearDeepLinkEvent and clearWindowChangeEvent push empty values instead of leaving old ones
     * in place.
     */
    private final Relay<NavigationObject> windowDeepLinkRelay = BehaviorRelay.create();
    private final Relay<NavigationObject> roomDeepLinkRelay = BehaviorRelay.create();
    private final Relay<NavigationEvent> windowChangeEventRelay = BehaviorRelay.create();
    private final RoomRelay windowSectionChangeRelay = RoomRelay.create();
    private final Relay<WindowGroup> windowGroupChangeRelay = PublishRelay.create();

    private WindowNavigationMediator() {}

    public static WindowNavigationMediator getInstance() {
        return MEDIATOR_INSTANCE;
    }

    /**
     * CacheRelay accepts one observer at a time, so a second listener added while the first is
     * still active receives nothing. The caller must dispose the returned Disposable to free the
     * slot.
     */
    public Disposable addRoomChangeListener(Consumer<Room> onNext) {
        return roomChangeRelay
            .observeOn(AndroidSchedulers.mainThread()).subscribe(onNext);
    }

    public void publishRoomChange(Room room) {
        roomChangeRelay.accept(room);
    }

    public Disposable addExternalLinkListener(Consumer<String> onNext) {
        return externalLinkRelay
            .observeOn(AndroidSchedulers.mainThread()).subscribe(onNext);
    }

    public void publishExternalLink(String contentId) {
        externalLinkRelay.accept(contentId);
    }

    public Disposable subscribeToPageChanges(Consumer<Integer> onNext) {
        return pageChangeRelay
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(onNext);
    }

    public void publishPageChangeEvent(Integer page) {
        pageChangeRelay.accept(page);
    }

    /**
     * Returns the raw relay, so subscribers get no main-thread hop unless they add one themselves.
     */
    public Relay<NavigationObject> getWindowDeepLinkRelay() {
        return windowDeepLinkRelay;
    }

    public void publishWindowDeepLink(NavigationObject navObject) {
        windowDeepLinkRelay.accept(navObject);
    }

    public Relay<NavigationObject> getRoomDeepLinkRelay() {
        return roomDeepLinkRelay;
    }

    public void publishRoomDeepLink(NavigationObject navObject) {
        roomDeepLinkRelay.accept(navObject);
    }

    /**
     * Overwrites the replayed deep links with empty objects whose ids are null. Later subscribers
     * then receive an empty link rather than no event, so they must handle null ids.
     */
    public void clearDeepLinkEvent() {
        windowDeepLinkRelay.accept(new NavigationObject());
        roomDeepLinkRelay.accept(new NavigationObject());
    }

    /**
     * delay moves events onto RxJava's computation scheduler before they return to the main
     * thread. A new subscriber also gets the replayed latest event after about 500 ms.
     */
    public Disposable subscribeToWindowEvents(Consumer<NavigationEvent> onNext) {
        return windowChangeEventRelay
            .delay(DELAY_INTERVAL, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(onNext);
    }

    public void publishWindowChangeEvent(NavigationEvent event) {
        windowChangeEventRelay.accept(event);
    }

    /**
     * The replayed event becomes one with a null room, window index -1 and a null content id.
     */
    public void clearWindowChangeEvent() {
        NavigationEvent event = new NavigationEvent();
        windowChangeEventRelay.accept(event);
    }

    /**
     * Subscribing here may trigger RoomRelay's seeding step, which can emit a computed section
     * list to all current observers.
     */
    public Disposable subscribeToWindowSectionChange(Consumer<List<WindowSection>> onNext) {
        return windowSectionChangeRelay
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(onNext);
    }

    /**
     * Replaces the cached sections with an empty list, so the next subscription with invalid
     * timestamps recomputes them.
     */
    public void resetWindowSectionChangeRelay() {
        windowSectionChangeRelay.clearWindowSections();
    }

    public void publishWindowSectionChange(List<WindowSection> windowSections) {
        windowSectionChangeRelay.accept(windowSections);
    }

    public Disposable subscribeToWindowGroupChange(Consumer<WindowGroup> onNext) {
        return windowGroupChangeRelay
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(onNext);
    }

    public void publishWindowGroupChange(WindowGroup windowGroup) {
        windowGroupChangeRelay.accept(windowGroup);
    }

    /**
     * Forwards published section lists to an inner PublishRelay and caches the list it computes
     * itself in sections.
     */
    private static final class RoomRelay extends Relay<List<WindowSection>> {
        private final PublishRelay<List<WindowSection>> relay = PublishRelay.create();
        private List<WindowSection> sections;

        public static RoomRelay create() {
            return new RoomRelay();
        }

        private RoomRelay() {
        }

        @Override
        public void accept(List<WindowSection> windowSection) {
            relay.accept(windowSection);
        }

        @Override
        protected void subscribeActual(Observer<? super List<WindowSection>> o) {
            // The observer is attached before the seeding step, so the accept below reaches it.
            // That accept also goes to every other observer already attached.
            relay.subscribeActual(o);
            PopUpMainEventTimestamps popUpTimestamps = ComponentFacade.getPopUpTimestamps();
            // When the timestamps are invalid, getCurrentWindowSection returns
            // ComponentFacade.getWindowMenu() unchanged. When the timestamps are valid, nothing is
            // emitted on subscribe and subscribers wait for publishWindowSectionChange.
            if (AppUtils.isEmpty(sections) && !popUpTimestamps.areTimestampsValid()) {
                sections = WindowGroupStateMachine.getCurrentWindowSection();
                relay.accept(sections);
            }
        }

        @Override
        public boolean hasObservers() {
            return relay.hasObservers();
        }

        /** Clears window sections to be able to be re-fetched */
        private void clearWindowSections() {
            // An empty list rather than null, so the isEmpty check in subscribeActual sees it as
            // needing a refetch.
            sections = new ArrayList<>();
        }
    }

    /** Implementation of Relay that caches the event until a subscriber is added */
    private static final class CacheRelay<T> extends Relay<T> {
        private final PublishRelay<T> relay = PublishRelay.create();
        private T event;

        public static <T> CacheRelay<T> create() {
            return new CacheRelay<>();
        }

        private CacheRelay() {
        }

        /**
         * With no observer, the new value overwrites any stored one. For example, publishing A
         * then B before anyone subscribes delivers only B.
         */
        @Override
        public void accept(T value) {
            if (hasObservers()) {
                relay.accept(value);
            } else {
                event = value;
            }
        }

        @Override
        public boolean hasObservers() {
            return relay.hasObservers();
        }

        /**
         * An observer arriving while another is attached is never passed to the inner relay, so it
         * gets no events.
         */
        @Override
        protected void subscribeActual(Observer<? super T> o) {
            // Only allow one subscriber
            if (!hasObservers()) {
                relay.subscribeActual(o);
                // The cached event goes to the new observer once and is then cleared, so a later
                // subscriber does not receive it again.
                if (event != null) {
                    relay.accept(event);
                    event = null;
                }
            }
        }
    }
}
