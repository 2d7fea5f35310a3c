/*
 * Builds a GET request that checks a user name. It fills the URL template with the stored app id
 * and the name, and serves the filled URL whole from prepareUrlString.
 */
package com.daltaro.net;

import android.net.Uri;

import com.daltaro.UserPreferences;
import com.daltaro.model.festival.UsernameValidation;

public class ValidateUsernameRequest extends GetRequest<UsernameValidation>
{
    private String parsedUrl;

    public ValidateUsernameRequest(final String urlTemplate, final String userName)
    {
        super(UsernameValidation.class);

        final String appId = UserPreferences.getInstance().getAppId();

        parsedUrl = new UriParser(urlTemplate).appId(appId)
            .userName(userName)
            .parse();

        this.setRequestUri(parsedUrl);

        setEndPoint(Uri.parse(parsedUrl).getScheme() + "://" + Uri.parse(parsedUrl).getHost());
    }

    @Override
    protected String prepareUrlString()
    {
        return parsedUrl;
    }
}
