/*
 * Builds an authenticated GET for an app status record. The factory fills a server environment and
 * app id into a URL template such as DORMANT_STATE_REQUEST_URL. The constructor then splits the
 * result into a path and a scheme-plus-host endpoint.
 */
package com.daltaro.net;

import android.net.Uri;

import com.daltaro.model.DormantStatement;

public class DormantStatementRequest extends GetRequest<DormantStatement>{

    /**
     * Template with %%SERVER_ENV%% and %%APP_ID%% macros that getDormantStatementRequest fills
     * through UriParser.
     */
    public static final String DORMANT_STATE_REQUEST_URL = "https://vapi-%%SERVER_ENV%%.api-platform.example/v1/init/app/%%APP_ID%%/status";

    private DormantStatementRequest(String requestUri){
        super(DormantStatement.class, true);
        setRequestUri(Uri.parse(requestUri).getPath());
        setEndPoint(Uri.parse(requestUri).getScheme() + "://" + Uri.parse(requestUri).getHost());
    }

    public static DormantStatementRequest getDormantStatementRequest(String url, String serverEnv, String appId){
        String requestUri = new UriParser(url).serverEnv(serverEnv).appId(appId).parse();
        return new DormantStatementRequest(requestUri);
    }

}
