package com.daltaro.api.callback;

import com.daltaro.AppUtils;
import com.daltaro.api.ApiException;

import java.lang.ref.WeakReference;

/**
 * Holds the caller weakly so a pending request does not keep it alive. Results that arrive after
 * the caller is collected are dropped.
 */
public abstract class WeakCallerCallback<ResultType, CallerType> implements ApiCallback<ResultType> {

	private WeakReference<CallerType> callerRef;

	public WeakCallerCallback(CallerType callerType) {
		callerRef = new WeakReference<>(callerType);
	}

	public final void onSuccess(ResultType content) {
		CallerType caller = callerRef.get();

		// Drops the result silently if the caller is gone, so neither hook runs.
		if (caller != null) {
			onSuccessCalled(content, caller);
		}
	}

	public final void onFailure(ApiException apiException) {
		CallerType caller = callerRef.get();

		if (caller != null) {
			onFailureCalled(apiException, caller);
		}
	}

	/**
	 * Implement on the derived callback to provide your own implementation
	 *
	 * @param content {@link ResultType}
	 * @param caller  {@link CallerType}
	 */
	protected abstract void onSuccessCalled(ResultType content, CallerType caller);

	/**
	 * Override on the derived callback and call super method to use default behaviour
	 *
	 * @param apiException {@link com.daltaro.api.ApiException}
	 * @param caller       {@link CallerType}
	 */
	protected void onFailureCalled(ApiException apiException, CallerType caller) {
		AppUtils.handleError(apiException);
	}
}
