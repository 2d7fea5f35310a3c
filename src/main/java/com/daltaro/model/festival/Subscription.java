/*
 * Carries whether the VIP launch feature is on, together with constants for the user's VIP access
 * state and for the result and details of a fake purchase flow. The enabled flag is the only
 * instance state. The annotation types restrict int and String parameters to these constants, but
 * only at lint time.
 */
package com.daltaro.model.festival;

import android.support.annotation.IntDef;
import android.support.annotation.StringDef;

import com.daltaro.model.Component;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Subscription extends Component
{
    private static final long serialVersionUID = 980984196519381082L;

    public static final String FAILED_SKU = "failed";

    public static final String SUCCESS_SKU = "success";

    public static final String FAILED_DETAILS = "Launch failed screen";

    public static final String SUCCESS_DETAILS = "Launch successful screen";

    /**
     * Access states of the user and our app.
     *
     * @see UserLogin
     */
    public static final int NOT_VIP_APP = 0;
    public static final int VIP_ICON = 1;
    public static final int UPGRADE_ICON = 2;

    /**
     * Whether the VIP launch functionality of the app is enabled.
     */
    private boolean enabled;

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    @Override
    public String toString()
    {
        return "Subscription{" +
                "enabled=" + enabled +
                '}';
    }

    /**
     * Use with NOT_VIP_APP, VIP_ICON or UPGRADE_ICON, which are 0, 1 and 2.
     */
    @IntDef({ VIP_ICON, UPGRADE_ICON, NOT_VIP_APP })
    @Retention(RetentionPolicy.SOURCE)
    public @interface VipAccessState
    {

    }

    /**
     * Result values for the fake flow. Keeping them in a separate type from FakeFlowDetails lets
     * lint flag a details string passed where a result is expected.
     */
    @StringDef({ SUCCESS_SKU, FAILED_SKU })
    @Retention(RetentionPolicy.SOURCE)
    public @interface FakeFlowResult
    {

    }

    @StringDef({ SUCCESS_DETAILS, FAILED_DETAILS })
    @Retention(RetentionPolicy.SOURCE)
    public @interface FakeFlowDetails
    {

    }
}
