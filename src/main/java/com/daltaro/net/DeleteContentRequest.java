/*
 * Builds an authenticated POST that deletes one content item. The factory fills the content id
 * into the delete URL template from ComponentFacade. The constructor splits that URL into a path
 * and a scheme-plus-host endpoint, and getParams sends the same id again as sequence_id.
 */
package com.daltaro.net;

import android.net.Uri;
import android.support.v4.util.ArrayMap;

import com.daltaro.model.ComponentFacade;

import java.util.Map;

class DeleteContentRequest extends PostRequest<Object> {

    private String contentId;

    private DeleteContentRequest(String contentId, String deleteUrl) {
        super(Object.class, true);
        this.contentId = contentId;
        // Each part is read from the same parsed URL, so the request goes to the host named in the
        // expanded template rather than to a default endpoint.
        setRequestUri(Uri.parse(deleteUrl).getPath());
        setEndPoint(Uri.parse(deleteUrl).getScheme() + "://" + Uri.parse(deleteUrl).getHost());
    }

    public static DeleteContentRequest getDeleteContentRequest(String contentId) {
        String deleteUrl = new UriParser(ComponentFacade.getDeleteContentUrl())
                .contentId(contentId)
                .parse();

        return new DeleteContentRequest(contentId, deleteUrl);
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new ArrayMap<>();
        params.put("sequence_id", contentId);

        return params;
    }
}
