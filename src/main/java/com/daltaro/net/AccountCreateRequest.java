/*
 * Builds a multipart POST that creates an account from a User. The absolute uri is split into a
 * path and a scheme-plus-host endpoint. The user's email, name, location, tagline and password
 * become form fields. A local profile image that exists on disk is attached as a file part. After
 * a successful parse, the returned UserLogin is filled with credentials from the same User, so the
 * caller gets a login that already holds the submitted email, username and password.
 */
package com.daltaro.net;

import android.net.Uri;

import com.android.volley.ParseError;
import com.daltaro.AppUtils;
import com.daltaro.DisplayUtils;
import com.daltaro.model.festival.Asset;
import com.daltaro.model.festival.FestivalComponentFacade;
import com.daltaro.model.festival.User;
import com.daltaro.model.festival.UserLogin;

import java.io.File;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/**
 * Create file upload post request for Client facing create account.
 */
class AccountCreateRequest extends MultipartPost<UserLogin> {
    private static final String UPLOAD_EMAIL = "email";
    private static final String UPLOAD_NAME = "name";
    private static final String UPLOAD_PASSWORD = "password";
    private static final String UPLOAD_TAGLINE = "profile_tagline";
    private static final String UPLOAD_LOCATION = "profile_location";
    private static final String UPLOAD_IMAGE = "profile_image";

    private final User user;

    public static AccountCreateRequest newCreateRequest(User user, String uri) {
        return new AccountCreateRequest(user, uri);
    }

    private AccountCreateRequest(User user, String uri) {
        super(UserLogin.class);

        this.user = user;
        setRequestUri(Uri.parse(uri).getPath());
        setEndPoint(Uri.parse(uri).getScheme() + "://" + Uri.parse(uri).getHost());

        MultipartSerializer multipartSerializer = new MultipartSerializer();
        multipartSerializer.setPostData(convertUserToUpdateParams());
        setMultipartSerializer(multipartSerializer);

        // set a profile image if provided
        String imageUrl = null;
        // Only the 640-width asset is considered. A remote URL, an empty URL or a file that no
        // longer exists means only the form fields are sent.
        Asset image = DisplayUtils.getAssetForWidth640(FestivalComponentFacade.getAssets(user));
        if (image != null) {
            imageUrl = image.getImageUrl();
        }

        if (!AppUtils.isEmpty(imageUrl) && AppUtils.isLocalFilePath(imageUrl)) {
            File imageFile = new File(URI.create(imageUrl));
            if (imageFile.exists()) {
                Map<String, String> uploadFiles = new HashMap<String, String>();
                uploadFiles.put(UPLOAD_IMAGE, imageFile.getAbsolutePath());
                multipartSerializer.setUploadFiles(uploadFiles);
            }
        }
    }

    private Map<String, String> convertUserToUpdateParams() {
        return buildCreateAccountPostParams();
    }

    /**
     * Every field is put even when its getter returns null, because HashMap accepts null values.
     */
    private Map<String, String> buildCreateAccountPostParams() {
        Map<String, String> params = new HashMap<>();
        params.put(UPLOAD_EMAIL, user.getEmail());
        params.put(UPLOAD_NAME, user.getName());
        params.put(UPLOAD_LOCATION, user.getProfileLocation());
        params.put(UPLOAD_TAGLINE, user.getProfileTagline());
        params.put(UPLOAD_PASSWORD, user.getPassword());
        return params;
    }

    @Override
    protected UserLogin processData(String data) throws ParseError {
        final UserLogin userLogin = super.processData(data);
        // A non-empty new password takes precedence over the password for the credentials stored
        // in the returned login.
        final String password = !AppUtils.isEmpty(user.getNewPassword()) ?
                user.getNewPassword() :
                user.getPassword();
        userLogin.setPassword(password);
        userLogin.setEmail(user.getEmail());
        userLogin.setUsername(user.getUsername());
        return userLogin;
    }
}
