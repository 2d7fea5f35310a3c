/*
 * Click handler for an upgrade button: each click passes the stored tracking URLs to
 * Requests.sendTrackingPing, records "upgrade_button" as the pay gate trigger, then opens the pay
 * gate for type 2.
 */
package com.daltaro.paygate;

import android.content.Context;
import android.view.View;

import com.daltaro.net.Requests;
import com.daltaro.vip.VipManager;

import java.util.List;

public class UpgradeClickListener implements View.OnClickListener
{
	private Context context;
	private List<String> trackingUrls;

	public UpgradeClickListener(Context context, List<String> trackingUrls)
	{
		this.context = context;
		this.trackingUrls = trackingUrls;
	}

	@Override
	public void onClick(View v)
	{
		Requests.sendTrackingPing(trackingUrls);
		PayGateTracker.getInstance().setTrigger("upgrade_button");
		VipManager.openPaygateForType(context, 2);
	}
}
