/*
 * Creates GET requests for viewed content from a URL template, either for one content item and a
 * given user or for the logged-in user alone. The private constructor leaves these factories as
 * the only way to build one.
 */
package com.daltaro.net;

import com.daltaro.model.Model;
import com.daltaro.model.festival.UserLogin;
import com.daltaro.model.festival.ViewedContent;

public class ViewedContentRequest extends TemplateUrlGetRequest<ViewedContent>
{
    private ViewedContentRequest(final String urlString)
    {
        super(ViewedContent.class, true, urlString);
    }

    public static ViewedContentRequest getContentFetchRequest(final String urlTemplate, final String userId, final
    String contentId)
    {
        String urlString = new UriParser(urlTemplate).contentId(contentId).userId(userId).parse();

        return new ViewedContentRequest(urlString);
    }

    public static ViewedContentRequest getContentFetchRequest(final String urlTemplate)
    {
        UserLogin userLogin = Model.getInstance().getUserLogin();
        // With no logged-in user, the id stays empty rather than null and the template is still
        // filled.
        String userId = "";
        if (userLogin != null)
        {
            userId = userLogin.getId();
        }
        String urlString = new UriParser(urlTemplate).userId(userId).parse();

        return new ViewedContentRequest(urlString);
    }

}
