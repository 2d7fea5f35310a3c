package com.daltaro.net;

import static org.junit.Assert.assertEquals;

import com.daltaro.model.Model;
import com.daltaro.model.festival.UserLogin;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.daltaro.AppTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;

/**
 * The signature every request carries, which the backend checks before it answers a signed-in
 * user: "BASIC <url-encoded user id>:" + lower-case hex SHA-1 of Date + path + User-Agent + token +
 * method.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RequestSignatureTest {

    @After
    public void signOut() {
        Model.getInstance().setUserLogin(null);
    }

    @Test
    public void aSignedInRequestIsSignedWithTheLowerCaseSha1OfDatePathAgentTokenAndMethod() throws Exception {
        UserLogin user = new UserLogin();
        user.setId("fan 7");
        user.setToken("t0ken");
        Model.getInstance().setUserLogin(user);

        Map<String, String> headers = new TemplateRequest().getHeaders();

        String signed = headers.get("Date") + "/api/template" + headers.get("User-Agent") + "t0ken" + "GET";
        assertEquals("BASIC fan+7:" + sha1LowerHex(signed), headers.get("Authorization"));
    }

    @Test
    public void aNextPageUrlKeepsItsQueryAndPortWhileTheSignatureCoversThePathAlone() throws Exception {
        UserLogin user = new UserLogin();
        user.setId("7");
        user.setToken("t0ken");
        Model.getInstance().setUserLogin(user);

        NotificationsListRequest request = new NotificationsListRequest("https://api.example:8443/api/notification/list?cursor=a%26b&size=20");
        Map<String, String> headers = request.getHeaders();

        assertEquals("https://api.example:8443/api/notification/list?cursor=a%26b&size=20", request.prepareUrlString());
        String signed = headers.get("Date") + "/api/notification/list" + headers.get("User-Agent") + "t0ken" + "GET";
        assertEquals("BASIC 7:" + sha1LowerHex(signed), headers.get("Authorization"));
    }

    private static String sha1LowerHex(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
