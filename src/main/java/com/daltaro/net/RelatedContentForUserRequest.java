/*
 * Fetches related content for a user. The constructor fills the URL template from ComponentFacade
 * with the profile screen's context and the config's user id and time range. The resulting
 * absolute URL serves as both the request URI and the final URL.
 */
package com.daltaro.net;

import com.daltaro.model.ComponentFacade;
import com.daltaro.model.festival.ContentReferences;

public class RelatedContentForUserRequest extends GetRequest<ContentReferences> {
    public RelatedContentForUserRequest(RelatedContentRequestConfig config) {
        super(ContentReferences.class, true);
        setRequestUri(
                new UriParser(ComponentFacade.getRelatedContentForUserUrl())
                        .context(ComponentFacade.getProfileScreen().getRelatedContentContext())
                        .userId(config.getUserId())
                        .fromTime(config.getFromTime())
                        .toTime(config.getToTime())
                        .parse()
        );
    }

    @Override
    public String prepareUrlString() {
        return getRequestUri();
    }
}
