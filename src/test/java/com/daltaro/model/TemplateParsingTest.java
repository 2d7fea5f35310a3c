/*
 * Parses the bundled template.json resource through TemplateDataLoadingHelper.parseInitData and
 * checks the InitData the screens read from it: app name, colours, fonts, the scaffold's handlers
 * and rooms, and the login screens. Two tests first edit the template as a Jackson tree and then
 * serialise it back. One removes a network resource so that ModelValidator rejects the template.
 * The other gives the background an unknown name, which then reads as null. readTemplate supplies
 * the raw text for all three.
 */
package com.daltaro.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.daltaro.model.registration.Landing;
import com.daltaro.model.registration.Loading;
import com.daltaro.model.registration.LoginAndRegistration;
import com.daltaro.model.room.ChatRoom;
import com.daltaro.model.room.ContentRoom;
import com.daltaro.registration.landing.LandingFragment;
import com.daltaro.room.chat.ChatRoomFragment;
import com.daltaro.room.content.ContentRoomFragment;
import com.daltaro.verticalswipe.VerticalSwipeActivity;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.daltaro.AppTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Reads a template the way the app reads its cached one (TemplateDataLoadingHelper.parseInitData,
 * through Parsers' Jackson set-up) and checks what the screens take from it.
 */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class TemplateParsingTest {

    @Test
    public void templateGivesTheScreensTheirRoomsFontsAndColours() throws Exception {
        // The raw JSON text goes through the same entry point the app uses for its cached copy.
        InitData initData = TemplateDataLoadingHelper.parseInitData(readTemplate());

        assertEquals("Unicorn Island", initData.getAppName());
        assertEquals(0xFF112233, initData.getColorText());
        assertEquals(0xFF0080FF, initData.getColorLink());
        assertEquals("Roboto-Bold", initData.getFontHeading1().getFontName());
        assertEquals(24, initData.getFontHeading1().getFontSize());

        // The scaffold, its window and the window's room each carry the handler that shows them.
        Scaffold.WindowScaffold scaffold = (Scaffold.WindowScaffold) initData.getScaffold();
        assertSame(VerticalSwipeActivity.class, scaffold.getHandler());
        // Follows the first menu entry's first group to its active window, whose destination is
        // the chat room checked below.
        Window window = scaffold.getWindowMenu().get(0).getWindowGroups().get(0).getActiveWindow();
        assertEquals(0xFFFFFFFF, window.getTitleColor());
        ChatRoom room = (ChatRoom) window.getDestination();
        assertSame(ChatRoomFragment.class, room.getHandler());
        assertEquals("https://api.example/api/feed/room-lobby", room.getStreamURL());
        assertEquals(0x80FF0000, room.getTitleColorInt());
        assertEquals("Roboto-Bold", room.getTitleFont().getFontName());
        assertEquals(16, room.getTitleFont().getFontSize());

        // Kotlin room and screens.
        ContentRoom top = (ContentRoom) scaffold.getTopNavigation();
        assertSame(ContentRoomFragment.class, top.getHandler());
        // The %%INDEX%% placeholder stays in the URL as parsed and is not filled in at this stage.
        assertEquals("https://api.example/api/feed/top/%%INDEX%%", top.getIndexedStreamURL());
        assertTrue(top.isDescriptionsEnabled());
        LoginAndRegistration login = scaffold.getLoginAndRegistration();
        assertEquals(Arrays.asList("email", "facebook"), login.getSignInOptions());
        Landing landing = login.getLanding();
        assertSame(LandingFragment.class, landing.getHandler());
        assertEquals(Arrays.asList("Welcome", "Chat with the creator"), landing.getPrompts());
        assertEquals(0xFF0A141E, landing.getColorText().getColor());
        assertEquals(28, landing.getFontHeading2().getFontSize());
        Loading loading = login.getLoading();
        assertEquals("Getting things ready", loading.getPrompt());
        assertEquals("Roboto-Light", loading.getFontHeading1().getFontName());

        // The app accepts a template only when the model validator does.
        assertSame(initData, new ModelValidator().validateInvariants(initData));
    }

    @Test
    public void validatorRefusesATemplateMissingANestedInvariant() throws Exception {
        // Working on a tree lets one key change while the rest of the template stays exactly as in
        // the resource.
        ObjectMapper json = new ObjectMapper();
        ObjectNode template = (ObjectNode) json.readTree(readTemplate());
        ((ObjectNode) template.get("payload").get("networkResources")).remove("account.login.URL");
        InitData initData = TemplateDataLoadingHelper.parseInitData(json.writeValueAsString(template));

        try {
            new ModelValidator().validateInvariants(initData);
            // Reached only when validation throws nothing.
            fail("a template without account.login.URL was accepted");
        } catch (IllegalStateException e) {
            // The message names the model's field, accountLoginUrl, rather than the JSON key.
            assertEquals("NetworkResources.accountLoginUrl is an invariant and cannot be null", e.getMessage());
        }
    }

    @Test
    public void aBackgroundOfAnUnknownKindReadsAsNone() throws Exception {
        ObjectMapper json = new ObjectMapper();
        ObjectNode template = (ObjectNode) json.readTree(readTemplate());
        ((ObjectNode) template.get("payload")).putObject("background").put("name", "sparkle.background");
        InitData initData = TemplateDataLoadingHelper.parseInitData(json.writeValueAsString(template));

        // The app name still parsing shows that the unknown background did not make the whole
        // template fail.
        assertEquals("Unicorn Island", initData.getAppName());
        assertNull(initData.getBackground());
    }

    private static String readTemplate() throws Exception {
        // Resolved relative to this class's package on the classpath; try-with-resources closes
        // the stream.
        try (InputStream in = TemplateParsingTest.class.getResourceAsStream("template.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read blocks until at least one byte arrives or the stream ends, so with this
            // non-empty buffer the loop stops only at the end, when read returns -1.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // The bytes are decoded only once all of them are read, so a multi-byte UTF-8
            // character split across two reads still decodes correctly.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
