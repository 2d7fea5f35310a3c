/*
 * Builds a multipart POST that updates an account from a UserLogin. The absolute uri is split into
 * a path and a scheme-plus-host endpoint. Only present profile fields and non-empty passwords
 * become form fields. A local profile image that exists on disk is attached as a file part. The
 * response is parsed as a plain Object with no post-processing here.
 */
package com.daltaro.net;

import android.net.Uri;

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
 * Update file upload post request
 */
public class AccountUpdateRequest extends MultipartPost<Object> {
    private static final String UPLOAD_EMAIL = "email";
    private static final String UPLOAD_NAME = "name";
    private static final String UPLOAD_USERNAME = "username";
    private static final String UPLOAD_PASSWORD = "password";
    private static final String UPLOAD_NEW_PASSWORD = "new_password";
    private static final String UPLOAD_TAGLINE = "profile_tagline";
    private static final String UPLOAD_LOCATION = "profile_location";
    private static final String UPLOAD_IMAGE = "profile_image";

    private final User user;

    /**
     * The UserLogin is kept in a User field, so only User getters feed the form.
     */
    public static AccountUpdateRequest newUpdateRequest(UserLogin user, String uri) {
        return new AccountUpdateRequest(user, uri);
    }

    private AccountUpdateRequest(UserLogin user, String uri) {
        super(Object.class);

        this.user = user;
        setRequestUri(Uri.parse(uri).getPath());
        setEndPoint(Uri.parse(uri).getScheme() + "://" + Uri.parse(uri).getHost());

        MultipartSerializer multipartSerializer = new MultipartSerializer();
        multipartSerializer.setPostData(convertUserToUpdateParams());
        setMultipartSerializer(multipartSerializer);

        // set a profile image if provided
        String imageUrl = null;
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
        return buildUpdateAccountPostParams();
    }

    /**
     * Null fields are left out of the form instead of being sent as null.
     */
    private Map<String, String> buildUpdateAccountPostParams() {
        Map<String, String> params = new HashMap<>();

        if (user.getEmail() != null) {
            params.put(UPLOAD_EMAIL, user.getEmail());
        }

        // name is always put. When it is null the username stands in, so name null and username
        // sam sends both name=sam and username=sam. If both are null, name is put as null.
        if (user.getName() != null) {
            params.put(UPLOAD_NAME, user.getName());
        } else {
            params.put(UPLOAD_NAME, user.getUsername());
        }


        if (user.getUsername() != null) {
            params.put(UPLOAD_USERNAME, user.getUsername());
        }


        if (user.getProfileLocation() != null) {
            params.put(UPLOAD_LOCATION, user.getProfileLocation());
        }

        if (user.getProfileTagline() != null) {
            params.put(UPLOAD_TAGLINE, user.getProfileTagline());
        }

        // Passwords use an emptiness check rather than a null check, so an empty string is also
        // omitted.
        final String password = user.getPassword();
        if (!AppUtils.isEmpty(password)) {
            params.put(UPLOAD_PASSWORD, password);
        }

        final String newPassword = user.getNewPassword();
        if (!AppUtils.isEmpty(newPassword)) {
            params.put(UPLOAD_NEW_PASSWORD, newPassword);
        }

        return params;
    }
}
