/*
 * Fetches a user profile. When it describes the same user as the cached login held by Model, local
 * data is merged into it and it is stored as the new cached login. The received object is returned
 * either way.
 */
package com.daltaro.net;

import android.net.Uri;

import com.android.volley.ParseError;
import com.daltaro.AppUtils;
import com.daltaro.model.Model;
import com.daltaro.model.festival.Asset;
import com.daltaro.model.festival.FestivalComponentFacade;
import com.daltaro.model.festival.Media;
import com.daltaro.model.festival.User;
import com.daltaro.model.festival.UserLogin;
import com.daltaro.model.festival.VipData;
import com.daltaro.utils.AvatarManager;

import java.util.List;

public class UserInfoRequest extends TemplateUrlGetRequest<UserLogin>
{
    public UserInfoRequest(String url)
    {
        super(UserLogin.class, true, url);
    }

    /**
     * Builds a request for the user profile
     *
     * @param userInfoUrl url to retrieve user profile
     * @param userId      user id
     */
    public static UserInfoRequest getUserDetails(String userInfoUrl, String userId)
    {
        // A null userId leaves %%USER_ID%% unset, so parse() strips it from the URL.
        String url = new UriParser(userInfoUrl)
                .userId(userId)
                .parse();
        return new UserInfoRequest(url);
    }

    @Override
    protected UserLogin processData(String json) throws ParseError
    {
        UserLogin receivedUser = super.processData(json);
        UserLogin cachedUser = Model.getInstance().getUserLogin();
        // Merging runs only when equals reports the received and cached logins as the same; any
        // other profile is returned untouched and the cache is left as it was.
        if (receivedUser != null && receivedUser.equals(cachedUser))
        {
            updateCachedUserLogin(receivedUser, cachedUser);
        }
        return receivedUser;
    }

    private void updateCachedUserLogin(UserLogin user, UserLogin cachedUser)
    {
        // The received object is changed in place: email, password, token and accounts always take
        // the cached values, replacing whatever the reply held.
        updateCachedAvatar(user, cachedUser);
        user.setEmail(cachedUser.getEmail());
        user.setPassword(cachedUser.getPassword());
        user.setToken(cachedUser.getToken());
        user.setAccounts(cachedUser.getAccounts());
        VipData vip = getVipData(user, cachedUser);
        if (vip != null)
        {
            user.setVip(vip);
        }
        // The merged received object replaces the cached one in Model.
        Model.getInstance().setUserLogin(user);
    }

    /**
     * An active received VIP wins, then an active cached one. For example, a received inactive VIP
     * and a cached active one yields the cached VipData. With neither active it returns null, and
     * the caller keeps the received VIP unchanged.
     */
    private VipData getVipData(UserLogin receivedUser, UserLogin cachedUser)
    {
        if (isVip(receivedUser))
        {
            return receivedUser.getVip();
        }
        else if (isVip(cachedUser))
        {
            return cachedUser.getVip();
        }
        return null;
    }

    private boolean isVip(UserLogin user)
    {
        return user.getVip() != null && user.getVip().isActive();
    }

    /**
     * Uses the stored avatar uri for the preview if there is one,
     * otherwise fills missing received assets with those of the cached user.
     *
     * @param user       received from request user
     * @param cachedUser exists user
     */
    private void updateCachedAvatar(UserLogin user, UserLogin cachedUser)
    {
        Uri avatar = AvatarManager.getAvatarUri();
        // A stored avatar uri always takes precedence over any received media.
        if (avatar != null)
        {
            user.setPreview(User.initializePreview(avatar.toString()));
        }
        else
        {
            Media receivedMedia = FestivalComponentFacade.getMedia(user);
            if (AppUtils.isEmpty(FestivalComponentFacade.getAssets(receivedMedia)))
            {
                Media cachedMedia = FestivalComponentFacade.getMedia(cachedUser);
                List<Asset> assets = FestivalComponentFacade.getAssets(cachedMedia);
                // Cached assets are copied only into received media that exists and has no assets;
                // if there is no received media, nothing is filled.
                if (receivedMedia != null)
                {
                    receivedMedia.setAssets(assets);
                }
            }
        }
    }
}
