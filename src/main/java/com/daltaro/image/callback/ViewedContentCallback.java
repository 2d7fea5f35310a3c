/*
 * Delivers loaded viewed content to a ViewedContentLoader. The base class runs these hooks only
 * while the loader is still reachable.
 */
package com.daltaro.image.callback;

import com.daltaro.api.ApiException;
import com.daltaro.api.callback.WeakCallerCallback;
import com.daltaro.model.festival.ViewedContent;
import com.daltaro.utils.ViewedContentLoader;

public class ViewedContentCallback extends WeakCallerCallback<ViewedContent, ViewedContentLoader> {

	public ViewedContentCallback(ViewedContentLoader callerType) {
		super(callerType);
	}

	@Override
	public void onSuccessCalled(ViewedContent content, ViewedContentLoader caller) {
		saveContent(content, caller);
	}

	@Override
	protected void onFailureCalled(ApiException apiException, ViewedContentLoader caller) {
		reportFailure(apiException, caller);
	}

	public void saveContent(ViewedContent viewedContent, ViewedContentLoader caller) {
		// Content without an inner content object is dropped, so the loader is never notified with
		// it.
		if (viewedContent != null && viewedContent.getContent() != null) {
			caller.notifyListener(viewedContent);
		}
	}

	protected void reportFailure(ApiException apiException, ViewedContentLoader caller) {
		// Runs the base error handling first and then also prints the stack trace.
		super.onFailureCalled(apiException, caller);

		apiException.printStackTrace();
	}

}
