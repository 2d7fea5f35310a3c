/*
 * Keeps a stored server timestamp moving and fires timed events at the boundaries of pop-up
 * windows. Each start command requests a status; its callback stores the returned server time and
 * calls refreshWindows. That method schedules one-shot timers for the main event start and end and
 * for every window group boundary that is still ahead. When a timer fires, its observer publishes
 * the current section or the group through WindowNavigationMediator on the main thread. A
 * 10-second interval adds 10000 ms to the stored timestamp on each tick, and both the timers and
 * the tick are disposed in onDestroy and stopService.
 */
package com.daltaro.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.daltaro.AppConfig;
import com.daltaro.AppUtils;
import com.daltaro.UserPreferences;
import com.daltaro.api.ApiException;
import com.daltaro.api.callback.ApiCallback;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.DormantStatement;
import com.daltaro.model.WindowGroup;
import com.daltaro.model.WindowSection;
import com.daltaro.model.room.PopUpMainEventTimestamps;
import com.daltaro.model.room.WindowGroupStateMachine;
import com.daltaro.model.room.WindowNavigationMediator;
import com.daltaro.net.Requests;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

public class PopUpStateMachineService extends Service {
	/**
	 * Collects the one-shot timers. After dispose, RxJava's CompositeDisposable immediately
	 * disposes anything added to it later.
	 */
	io.reactivex.disposables.CompositeDisposable subscriptions = new io.reactivex.disposables.CompositeDisposable();
	/**
	 * Assigned during field initialisation, so the tick runs from the moment the service object is
	 * constructed, before onStartCommand.
	 */
	private io.reactivex.disposables.Disposable tickSubscription = subscribeTick();

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Every start command requests the status again, and the reply is handled by
		// DormantStatusCallback.
		Requests.getDormantStatement(
				new DormantStatusCallback(this),
				"https://vapi-%%SERVER_ENV%%.service.example/v1/init/app/%%APP_ID%%/status",
				AppConfig.buildType.toLowerCase(),
				UserPreferences.getInstance().getAppId());
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Disposing an RxJava disposable twice has no further effect, so running both onDestroy
		// and stopService is harmless.
		tickSubscription.dispose();
		disposeSubscriptions();
	}

	@Override
	public boolean stopService(Intent name) {
		tickSubscription.dispose();
		disposeSubscriptions();
		return super.stopService(name);
	}

	private io.reactivex.disposables.Disposable subscribeTick() {
		TickObserver tickObserver = new TickObserver(this);
		return Observable.interval(10, TimeUnit.SECONDS)
				.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe(tickObserver);
	}

	/**
	 * The 10000 ms step matches the 10-second tick. For example, a stored 1,000,000 becomes
	 * 1,010,000 after one tick.
	 */
	void advanceServerTime() {
		UserPreferences prefs = UserPreferences.getInstance();
		prefs.setServerTimestamp(prefs.getServerTimestamp() + 10000);
	}

	void refreshWindows() {
		PopUpMainEventTimestamps popUpTimestamps = ComponentFacade.getPopUpTimestamps();
		// When the timestamps are not valid, nothing is scheduled and no section is published.
		if (popUpTimestamps.areTimestampsValid()) {
			// Long.parseLong throws NumberFormatException if the stored value is not numeric.
			long mainStart = Long.parseLong(popUpTimestamps.getMainEventStart());
			long mainEnd = Long.parseLong(popUpTimestamps.getMainEventEnd());
			scheduleSection(mainStart);
			scheduleSection(mainEnd);

			for (WindowSection windowSection : WindowGroupStateMachine.getPreSaleOrMainEventSections(true)) {
				for (WindowGroup windowGroup : windowSection.getWindowGroups()) {
					scheduleGroup(windowGroup);
				}
			}

			// The current section is published right away, so listeners do not wait for the first
			// timer.
			WindowNavigationMediator.getInstance()
					.publishWindowSectionChange(WindowGroupStateMachine.getCurrentWindowSection());
		}
	}

	void disposeSubscriptions() {
		subscriptions.dispose();
	}

	/**
	 * Delays are measured from now. With now 1000, start 5000 and end 9000, timers fire after 4000
	 * and 8000 ms. A group that has already ended gets no timer, and one already started gets only
	 * its end timer.
	 */
	void scheduleGroup(WindowGroup windowGroup) {
		long now = AppUtils.getSessionValue();
		long start = Long.parseLong(windowGroup.getStartTime());
		long end = Long.parseLong(windowGroup.getEndTime());
		if (end >= now) {
			GroupChangeObserver endSub = new GroupChangeObserver(this, windowGroup);
			io.reactivex.disposables.Disposable endSubscription = Observable.timer(end - now, TimeUnit.MILLISECONDS)
					.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
					.subscribe(endSub);
			subscriptions.add(endSubscription);

			if (start >= now) {
				GroupChangeObserver startSub = new GroupChangeObserver(this, windowGroup);
				io.reactivex.disposables.Disposable startSubscription = Observable.timer(start - now, TimeUnit.MILLISECONDS)
						.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
						.subscribe(startSub);
				subscriptions.add(startSubscription);
			}
		}
	}

	void scheduleSection(long time) {
		long now = AppUtils.getSessionValue();
		// A time equal to now is still scheduled, with a zero delay.
		if (time >= now) {
			SectionChangeObserver sectionChangeObserver = new SectionChangeObserver(this);
			io.reactivex.disposables.Disposable subscription = Observable.timer(time - now, TimeUnit.MILLISECONDS)
					.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
					.subscribe(sectionChangeObserver);
			subscriptions.add(subscription);
		}
	}

	/**
	 * Every observer holds the service through a WeakReference, so a pending timer does not keep
	 * the service reachable, and a collected service turns the callback into a no-op.
	 */
	static class TickObserver implements Consumer {
		private WeakReference<PopUpStateMachineService> serviceRef;

		TickObserver(PopUpStateMachineService service) {
			serviceRef = new WeakReference<>(service);
		}

		@Override
		public void accept(Object o) throws Exception {
			onTick((Long) o);
		}

		/**
		 * The emitted value is the interval's tick count and is not used.
		 */
		public void onTick(Long aLong) throws Exception {
			PopUpStateMachineService service = serviceRef.get();
			if (service != null) {
				service.advanceServerTime();
			}
		}
	}

	static class SectionChangeObserver implements Consumer {
		private WeakReference<PopUpStateMachineService> serviceRef;

		SectionChangeObserver(PopUpStateMachineService service) {
			serviceRef = new WeakReference<>(service);
		}

		@Override
		public void accept(Object o) throws Exception {
			publishSection((Long) o);
		}

		/**
		 * Publishes whichever section is current when the timer fires; the scheduled time itself
		 * is not passed on.
		 */
		public void publishSection(Long aLong) throws Exception {
			PopUpStateMachineService service = serviceRef.get();
			if (service != null) {
				WindowNavigationMediator.getInstance()
						.publishWindowSectionChange(WindowGroupStateMachine
								.getCurrentWindowSection());
			}
		}
	}

	static class GroupChangeObserver implements Consumer {
		private WeakReference<PopUpStateMachineService> serviceRef;
		private WindowGroup windowGroup;

		GroupChangeObserver(PopUpStateMachineService service, WindowGroup windowGroup) {
			serviceRef = new WeakReference<>(service);
			this.windowGroup = windowGroup;
		}

		@Override
		public void accept(Object o) throws Exception {
			publishGroup((Long) o);
		}

		public void publishGroup(Long aLong) throws Exception {
			PopUpStateMachineService service = serviceRef.get();
			if (service != null) {
				WindowNavigationMediator.getInstance().publishWindowGroupChange(windowGroup);
			}
		}
	}

	static class DormantStatusCallback implements ApiCallback {
		private WeakReference<PopUpStateMachineService> serviceRef;

		@Override
		public void onSuccess(Object responseObject) {
			handleStatus((DormantStatement) responseObject);
		}

		@Override
		public void onFailure(Throwable e) {
			// Failures end in the blank overload below, so server time stays unchanged and nothing
			// is scheduled.
			onFailure((ApiException) e);
		}

		DormantStatusCallback(PopUpStateMachineService service) {
			serviceRef = new WeakReference<>(service);
		}

		public void handleStatus(DormantStatement dormantStatement) {
			PopUpStateMachineService service = serviceRef.get();
			if (service != null) {
				// The server time is stored before refreshWindows runs, so the scheduling that
				// follows happens after the update.
				UserPreferences.getInstance().setServerTimestamp(dormantStatement.getServerTime());
				service.refreshWindows();
			}
		}

		@Override
		public void onFailure(ApiException apiException) {
			/* Purposely blank */
		}
	}
}
