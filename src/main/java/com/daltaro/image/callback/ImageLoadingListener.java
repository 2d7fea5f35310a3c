/*
 * Puts a loaded bitmap into a presenter's stage view, holding the presenter only weakly so a
 * pending load does not keep it alive. Failed loads are ignored.
 */
package com.daltaro.image.callback;

import android.graphics.Bitmap;
import android.view.View;

import com.daltaro.api.BitmapLoadingListener;
import com.daltaro.presenters.MainStagePresenter;

import java.lang.ref.WeakReference;

public class ImageLoadingListener extends BitmapLoadingListener {

	private WeakReference<MainStagePresenter> targetRef;

	public ImageLoadingListener(MainStagePresenter target) {
		targetRef = new WeakReference<>(target);
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
	}

	@Override
	public void loadingComplete(String imageUri, View view, Bitmap loadedImage) {
		MainStagePresenter target = targetRef.get();

		// The presenter may be collected, or its view may be gone, before loading completes; in
		// either case the bitmap is dropped.
		if(target != null && target.stageView != null) {
			target.stageView.setImage(loadedImage);
		}
	}

}
