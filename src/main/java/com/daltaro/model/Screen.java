/*
 * Describes the app's screens as objects read from JSON with Jackson. Jackson reads each object's
 * 'name' property to pick one of the nested subclasses, or a plain Screen when the name is not
 * listed, and fills the other properties: colors, fonts, texts, images, tracking and nested
 * screens. Each constructor here goes through Screen's constructor. That constructor settles the
 * id, generating a random UUID when none is given, and hands the instance to the shared Model, so
 * nested screens such as a forum's composer and chat feed are each registered as they are built.
 * Two screens count as equal when they have the same concrete class and the same id.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.daltaro.activities.BumpedPostsActivity;
import com.daltaro.activities.ChangePasswordActivity;
import com.daltaro.activities.EditProfileActivity;
import com.daltaro.activities.NotificationListActivity;
import com.daltaro.activities.PushNotificationActivity;
import com.daltaro.mvp.view.TaglineProfileView;
import com.daltaro.mvp.view.BumpsProfileView;
import com.daltaro.cinema.CinemaActivity;
import com.daltaro.model.festival.Actions;
import com.daltaro.model.festival.Button;
import com.daltaro.model.festival.ButtonColor;
import com.daltaro.model.festival.CallToActionBar;
import com.daltaro.model.festival.ComposerItem;
import com.daltaro.model.festival.EndVipButton;
import com.daltaro.model.festival.ErrorState;
import com.daltaro.model.festival.IdTrackingPair;
import com.daltaro.model.festival.ImageOnImageButton;
import com.daltaro.model.festival.MultipleSkuDialog;
import com.daltaro.model.festival.NetworkResources;
import com.daltaro.model.festival.PushNotificationError;
import com.daltaro.model.festival.PushNotificationSection;
import com.daltaro.model.festival.TwoButtonAnimatedPollComposerButton;
import com.daltaro.model.festival.screens.AttributionBarScreen;
import com.daltaro.model.festival.screens.CaptionBarScreen;
import com.daltaro.model.festival.screens.NewItemButton;
import com.daltaro.model.festival.screens.StayTunedImageScreen;
import com.daltaro.model.festival.screens.VipLiveEvent;
import com.daltaro.model.registration.Landing;
import com.daltaro.model.registration.Loading;
import com.daltaro.model.registration.login.LoginEmailAndPassword;
import com.daltaro.model.registration.registration.ProfilePicture;
import com.daltaro.model.registration.registration.RegisterEmailAndPassword;
import com.daltaro.model.registration.registration.RegistrationName;
import com.daltaro.model.registration.reset.ResetPassword;
import com.daltaro.model.registration.reset.ResetToken;
import com.sileria.util.Utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Jackson reads the 'name' property of each screen object as a type tag and looks it up in this
 * table. An unmatched tag, or no tag at all, gives a plain Screen, because defaultImpl is
 * Screen.class. With visible=true the tag is not consumed: it is also offered to the chosen class
 * as an ordinary 'name' property, so a subclass with a name field can receive the tag itself, for
 * example 'forum.screen'. Fields typed as Screen, such as accessoryScreens or the members of
 * SettingsScreen, are resolved the same way.
 */
@JsonSubTypes({
        // Each entry binds one exact tag string to one class, and several tags may share a class,
        // as the three that map to ChatFeedScreen do. A subclass with no entry here cannot be
        // chosen by its tag, so an object carrying an unlisted tag is read as a plain Screen
        // instead. A new screen type therefore needs an entry in this table.
        @JsonSubTypes.Type(name = "addProfilePicture.screen", value = ProfilePicture.class),
        @JsonSubTypes.Type(name = "editProfile.screen", value = Screen.EditProfileScreen.class),
        @JsonSubTypes.Type(name = "modernEnterNameScreen.screen", value = RegistrationName.class),
        @JsonSubTypes.Type(name = "modernLoginEmailAndPassword.screen", value = LoginEmailAndPassword.class),
        @JsonSubTypes.Type(name = "modernRegisterEmailAndPassword.screen", value = RegisterEmailAndPassword.class),
        @JsonSubTypes.Type(name = "modernResetPassword.screen", value = ResetPassword.class),
        @JsonSubTypes.Type(name = "modernResetToken.screen", value = ResetToken.class),
        @JsonSubTypes.Type(name = "notifications.screen", value = Screen.NotificationsScreen.class),
        @JsonSubTypes.Type(name = "modernLoading.screen", value = Loading.class),
        @JsonSubTypes.Type(name = "standard.createSheet", value = Screen.CreateSheetScreen.class),
        @JsonSubTypes.Type(name = "settings.screen", value = Screen.SettingsScreen.class),
        @JsonSubTypes.Type(name = "vipPaygate.screen", value = Screen.VipPayGateScreen.class),
        @JsonSubTypes.Type(name = "forum.screen", value = Screen.ForumScreen.class),
        @JsonSubTypes.Type(name = "composer.subscreen", value = Screen.ComposerScreen.class),
        @JsonSubTypes.Type(name = "chatFeed.subscreen", value = Screen.ChatFeedScreen.class),
        @JsonSubTypes.Type(name = "mainFeed.subscreen", value = Screen.ChatFeedScreen.class),
        @JsonSubTypes.Type(name = "stage.subscreen", value = Screen.StageScreen.class),
        @JsonSubTypes.Type(name = "imageCamera.screen", value = Screen.ImageCameraScreen.class),
        @JsonSubTypes.Type(name = "image.creationFlow", value = Screen.ImageCreateFlowScreen.class),
        @JsonSubTypes.Type(name = "imageVideoGallery.screen", value = Screen.ImageVideoLibraryScreen.class),
        @JsonSubTypes.Type(name = "library.creationFlow", value = Screen.LibraryCreateFlow.class),
        @JsonSubTypes.Type(name = "nativeCamera.creationFlow", value = Screen.NativeCameraCreateFlowScreen.class),
        @JsonSubTypes.Type(name = "gif.creationFlow", value = Screen.GifCreateFlowScreen.class),
        @JsonSubTypes.Type(name = "video.creationFlow", value = Screen.VideoCreateFlowScreen.class),
        @JsonSubTypes.Type(name = "videoCamera.screen", value = Screen.VideoCameraScreen.class),
        @JsonSubTypes.Type(name = "publish.screen", value = Screen.PublishScreen.class),

        @JsonSubTypes.Type(name = "forumProfile.screen", value = Screen.ForumProfileScreen.class),
        @JsonSubTypes.Type(name = "push.notifications.screen", value = Screen.PushNotificationScreen.class),
        @JsonSubTypes.Type(name = "change.password.screen", value = Screen.ChangePasswordScreen.class),
        @JsonSubTypes.Type(name = "upvoted.posts.screen", value = Screen.UpvotedPostsScreen.class),
        @JsonSubTypes.Type(name = "cinema.screen", value = Screen.CinemaScreen.class),
        @JsonSubTypes.Type(name = "chat.feed.subscreen", value = Screen.ChatFeedScreen.class),
        @JsonSubTypes.Type(name = "limited.web.view", value = Screen.LimitedWebViewScreen.class),
        @JsonSubTypes.Type(name = "content.room", value = Screen.ContentRoomViewScreen.class),
        @JsonSubTypes.Type(name = "modernLanding.screen", value = Landing.class)})
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "name", defaultImpl = Screen.class, visible = true)
public class Screen extends Component
{
  // Java serialization compares this value when it reads a stored Screen back, so changing it
  // makes instances written earlier unreadable. Each nested subclass declares its own value, so
  // this rule applies to each class separately.
  private static final long serialVersionUID = 254105962383636080L;
  // Nested screens go through the same tag lookup, so each element may be any listed subclass.
  // Each element is constructed, and so registered with the Model in its own right. No default
  // list is assigned, so the getter returns null when nothing filled this field.
  private List<Screen> accessoryScreens;
  // Subclasses that carry their own styling declare a private field with this same name. Their
  // overriding getBackground returns that field instead of this one.
  private Background background;
  // Non-null once construction finishes, because the constructor falls back to a generated UUID.
  // equals, hashCode and the Model registration all key on this value.
  private String id;
  // Bound to the JSON key 'referenceID', with a capital ID, rather than to a key derived from the
  // field name.
  @JsonProperty("referenceID")
  private String referenceId;
  private String title;
  private TemplateImage titleImage;
  private Menu.MenuItem actionButtonItem;
  private List<TemplateImage> imageSet;


  // Source-only marker with no members, so nothing of it remains in the compiled class. It checks
  // nothing at runtime and takes no part in deserialization. The two string constants below are
  // the values grouped under it.
  @Retention(RetentionPolicy.SOURCE)
  public @interface StreamType
  {
  }

  // Stream type values grouped by StreamType, for callers to compare a stream type string against
  // with equals().
  public static final String STREAM_WITH_MARQUEE = "stream-with-marquee";
  public static final String FEED = "feed";


  /**
   * Falls back to a generated id when none is given and registers this screen with the model.
   */
  @JsonCreator
  public Screen(@JsonProperty("id") final String id)
  {
    // The id is settled in a local variable first so that the value stored in the field and the
    // value registered with the Model are the same string.
    String screenId = id;
    // Jackson passes null when the JSON object has no 'id', and that value goes through this same
    // check. When Utils.isEmpty accepts the value as empty, the screen gets a generated id
    // instead.
    if (Utils.isEmpty(screenId))
    {
      // Screen's id field has no initializer, so it is still null here. getId() therefore creates
      // a random UUID string of 36 characters, in the 8-4-4-4-12 hex form, stores it through setId
      // and returns it. The assignment below then writes the same value again.
      screenId = getId();
    }

    this.id = screenId;
    // Registration happens inside the constructor. That is before any subclass field initializer
    // runs and before Jackson sets the remaining properties. The Model therefore receives the very
    // instance that is filled in afterwards, and anything that reads it from the Model during
    // deserialization sees mostly unset fields.
    Model.getInstance().addScreen(screenId, this);
  }


  // Creates the id lazily. The first call on a screen whose id is null generates a random UUID,
  // stores it and returns it, and every later call returns that same string. The constructor calls
  // this method, so a fully built screen already has an id.
  public String getId()
  {
    if (this.id == null)
    {
      setId(UUID.randomUUID().toString());
    }
    return id;
  }


  // Also bound to the JSON 'id' key. This method only assigns the field and does not tell the
  // Model, which received the screen under the id it had at construction. equals and hashCode use
  // the id, so changing it while the screen is in a HashSet, or is a HashMap key, makes it
  // unfindable there. Setting null makes equals and hashCode throw NullPointerException.
  @JsonProperty("id")
  public void setId(final String id)
  {
    this.id = id;
  }


  public String getReferenceId()
  {
    return referenceId;
  }


  /**
   * Gets the background of this screen.
   */
  public Background getBackground()
  {
    // Returns the base-class field. Subclasses such as ForumScreen, CinemaScreen and
    // ComposerScreen override this method to return their own field of the same name.
    return background;
  }


  /**
   * Gets the title text of this screen, this is an optional parameter.
   */
  public String getTitle()
  {
    return title;
  }


  /**
   * Gets the title image of this screen, this is an optional parameter.
   */
  public TemplateImage getTitleImage()
  {
    return titleImage;
  }


  /**
   * Gets the accessory screens associated with this screen.
   */
  public List<Screen> getAccessoryScreens()
  {
    // Returns the list itself, not a copy, so callers share it and see each other's changes; it
    // may be null.
    return accessoryScreens;
  }


  /**
   * Gets the action button item associated with this screen.
   */
  public Menu.MenuItem getActionButtonItem()
  {
    return actionButtonItem;
  }


  // Two screens are equal only when they have exactly the same runtime class and equal ids.
  // Content such as title, background or nested screens is ignored.
  @Override
  public boolean equals(final Object o)
  {

    if (this == o)
    {
      return true;
    }
    // Uses getClass() rather than instanceof. A ChatFeedScreen and a StageScreen that both have
    // the id 'x' are not equal, and neither equals a plain Screen with id 'x'. This keeps the
    // relation symmetric across subclasses.
    if (o == null || getClass() != o.getClass())
    {
      return false;
    }

    final Screen screen = (Screen) o;

    // Relies on id being non-null, which the constructor ensures unless setId(null) is called
    // later.
    return id.equals(screen.id);

  }


  @Override
  public int hashCode()
  {
    // Hashes the id alone, so two screens that are equal always share a hash. Screens of different
    // classes with the same id land in the same bucket but still compare unequal.
    return id.hashCode();
  }


  @Override
  public String toString()
  {
    // Prints only the base fields, and prints accessoryScreens through each element's own
    // toString, so a deep tree of screens yields one long string.
    return "Screen{" +
        "accessoryScreens=" + accessoryScreens +
        ", background=" + background +
        ", id='" + id + '\'' +
        ", referenceId='" + referenceId + '\'' +
        ", title='" + title + '\'' +
        ", titleImage=" + titleImage +
        '}';
  }


  // Holds a nested chat feed, a URL and navigation bar styling for the upvoted-posts list.
  // ComponentHandlerMapping pairs this screen type with BumpedPostsActivity.
  @ComponentHandlerMapping(BumpedPostsActivity.class)
  public static class UpvotedPostsScreen extends Screen
  {
    private static final long serialVersionUID = 4665964287955037668L;
    /**
     * A nested object under 'chat.feed'. It goes through a constructor like every screen, so it is
     * registered with the Model under its own id too.
     */
    @JsonProperty("chat.feed")
    private ChatFeedScreen chatFeedScreen;
    @JsonProperty("upvoted.posts.URL")
    private String upvotedPostsUrl;
    @JsonProperty("navigation.bar.appearance")
    private Scaffold.NavigationBarAppearance navigationBarAppearance;
    /**
     * Separate from Screen's private background field; the overriding getBackground below returns
     * this one.
     */
    private Background background;


    public UpvotedPostsScreen(@JsonProperty("id") final String id)
    {
      super(id);
    }


    public ChatFeedScreen getChatFeed()
    {
      return chatFeedScreen;
    }


    public String getUpvotedPostsUrl()
    {
      return upvotedPostsUrl;
    }


    public Scaffold.NavigationBarAppearance getNavigationBarAppearance()
    {
      return navigationBarAppearance;
    }


    @Override
    public Background getBackground()
    {
      return background;
    }


    @Override
    public String toString()
    {
      return "UpvotedPostsScreen{" +
          "chatFeedScreen=" + chatFeedScreen +
          ", upvotedPostsUrl='" + upvotedPostsUrl + '\'' +
          ", navigationBarAppearance=" + navigationBarAppearance +
          ", background=" + background +
          '}';
    }
  }


  // Holds placeholder texts for a current, a new and a confirm field, together with field text,
  // container and separator colors, fonts and the save button colors. ComponentHandlerMapping
  // pairs it with ChangePasswordActivity.
  @ComponentHandlerMapping(ChangePasswordActivity.class)
  static public class ChangePasswordScreen extends Screen
  {
    @JsonProperty(value = "color.text.placeholder")
    private Color textFieldHintColor;
    @JsonProperty(value = "font.text.placeholder")
    private Font textFieldHintFont;
    @JsonProperty(value = "text.placeholder.current")
    private String currentHintText;
    @JsonProperty(value = "text.placeholder.new")
    private String newHintText;
    @JsonProperty(value = "text.placeholder.confirm")
    private String confirmHintText;
    /**
     * The ButtonColor under 'save.button' is returned as the object itself. The plain color
     * fields, by contrast, are reduced to ints by their getters.
     */
    @JsonProperty(value = "save.button")
    private ButtonColor saveButtonColor;
    @JsonProperty(value = "color.text")
    private Color textFieldColor;
    @JsonProperty(value = "color.text.container")
    private Color textFieldContainer;
    @JsonProperty(value = "color.separator")
    private Color textFieldSeparator;
    @JsonProperty(value = "font.text")
    private Font textFieldFont;
    /**
     * Shares its key with the type tag, which stays visible as an ordinary property, so this field
     * can hold the tag itself, for example 'change.password.screen'.
     */
    private String name;
    private Background background;
    private static final long serialVersionUID = 4885043390509838853L;


    public ChangePasswordScreen(@JsonProperty("id") final String id)
    {
      super(id);
    }


    public String getName()
    {
      return name;
    }


    /**
     * Unwraps the Color to an int through getColor(). The field is null when the JSON had no
     * 'color.text', and then this call throws NullPointerException. The same holds for every int
     * color getter in this class.
     */
    public int getTextFieldColor()
    {
      return textFieldColor.getColor();
    }


    public Font getTextFieldFont()
    {
      return textFieldFont;
    }


    public String getCurrentHintText()
    {
      return currentHintText;
    }


    public String getNewHintText()
    {
      return newHintText;
    }


    public String getConfirmHintText()
    {
      return confirmHintText;
    }


    public Font getTextFieldHintFont()
    {
      return textFieldHintFont;
    }


    public int getTextFieldHintColor()
    {
      return textFieldHintColor.getColor();
    }


    public ButtonColor getSaveButtonColor()
    {
      return saveButtonColor;
    }


    public int getTextFieldSeparator()
    {
      return textFieldSeparator.getColor();
    }


    public int getTextFieldContainer()
    {
      return textFieldContainer.getColor();
    }


    @Override
    public Background getBackground()
    {
      return background;
    }


    @Override
    public String toString()
    {
      return "ChangePasswordScreen{" +
          "name='" + name + '\'' +
          ", textFieldColor=" + textFieldColor +
          ", textFieldFont=" + textFieldFont +
          ", currentHintText='" + currentHintText + '\'' +
          ", newHintText='" + newHintText + '\''
          + ", confirmHintText='" + confirmHintText + '\'' +
          ", textFieldHintFont=" + textFieldHintFont +
          ", textFieldHintColor=" + textFieldHintColor +
          ", saveButtonColor=" + saveButtonColor +
          ", textFieldSeparator=" + textFieldSeparator +
          ", textFieldContainer=" + textFieldContainer +
          ", background=" + background +
          '}';
    }
  }


  // Profile editor styling, paired with EditProfileActivity. It holds the save button's enabled
  // and disabled background and text colors, camera icon colors for the selected and unselected
  // states, field colors, the add-image colors, and a nested image creation flow.
  @ComponentHandlerMapping(EditProfileActivity.class)
  static public class EditProfileScreen extends Screen
  {

    private static final long serialVersionUID = -6967632909052317447L;
    @JsonProperty(value = "text.save")
    private String saveButtonText;
    @JsonProperty(value = "color.camera.icon.unselected")
    private Color cameraIconUnselectedColor;
    @JsonProperty(value = "color.camera.icon.selected")
    private Color cameraIconSelectedColor;
    @JsonProperty(value = "color.text")
    private Color fieldEnteredTextColor;
    /**
     * The JSON key 'color.accent' feeds the field background color here. Key names and field names
     * differ throughout this class, so when changing the JSON, match on the annotation and not on
     * the field name.
     */
    @JsonProperty(value = "color.accent")
    private Color fieldBackgroundColor;
    @JsonProperty(value = "color.save.background.disabled")
    private Color saveDisabledButtonColor;
    @JsonProperty(value = "color.save.text.disabled")
    private Color saveDisabledTextColor;
    @JsonProperty(value = "font.label4")
    private Font saveButtonFont;
    @JsonProperty(value = "color.save.background.enabled")
    private Color saveButtonEnabledBackgroundColor;
    @JsonProperty(value = "color.save.text.enabled")
    private Color saveButtonEnabledTextColor;
    @JsonProperty(value = "color.text.placeholder")
    private Color textPlaceholderColor;
    @JsonProperty(value = "font.paragraph")
    private Font textFont;
    @JsonProperty(value = "color.link.secondary")
    private Color addImageBackgroundColor;
    @JsonProperty(value = "color.overlay")
    private Color addImageOverlayColor;
    @JsonProperty(value = "color.link")
    private Color addImageStrokeColor;
    /**
     * Declared as Screen, so the nested object's own tag decides its class. The tag
     * 'image.creationFlow' makes it an ImageCreateFlowScreen, and an unlisted tag makes it a plain
     * Screen.
     */
    private Screen imageCreateFlow;
    private Background background;


    public EditProfileScreen(@JsonProperty("id") final String id)
    {
      super(id);
    }


    /**
     * Each int color getter in this class unwraps through getColor() and throws
     * NullPointerException when its key was absent from the JSON.
     */
    public int getAddImageBackgroundColor()
    {
      return addImageBackgroundColor.getColor();
    }


    public int getAddImageOverlayColor()
    {
      return addImageOverlayColor.getColor();
    }


    public int getAddImageStrokeColor()
    {
      return addImageStrokeColor.getColor();
    }


    public Background getBackground()
    {
      return background;
    }


    public int getCameraIconSelectedColor()
    {
      return cameraIconSelectedColor.getColor();
    }


    public int getCameraIconUnselectedColor()
    {
      return cameraIconUnselectedColor.getColor();
    }


    public int getFieldBackgroundColor()
    {
      return fieldBackgroundColor.getColor();
    }


    public int getFieldEnteredTextColor()
    {
      return fieldEnteredTextColor.getColor();
    }


    public Screen getImageCreateFlow()
    {
      return imageCreateFlow;
    }


    public int getSaveButtonEnabledBackgroundColor()
    {
      return saveButtonEnabledBackgroundColor.getColor();
    }


    public int getSaveButtonEnabledTextColor()
    {
      return saveButtonEnabledTextColor.getColor();
    }


    public Font getSaveButtonFont()
    {
      return saveButtonFont;
    }


    public String getSaveButtonText()
    {
      return saveButtonText;
    }


    public int getSaveDisabledButtonColor()
    {
      return saveDisabledButtonColor.getColor();
    }


    public int getSaveDisabledTextColor()
    {
      return saveDisabledTextColor.getColor();
    }


    public Font getTextFont()
    {
      return textFont;
    }


    public int getTextPlaceholderColor()
    {
      return textPlaceholderColor.getColor();
    }


    @Override
    public String toString()
    {
      return "EditProfileScreen{" +
          "addImageBackgroundColor=" + addImageBackgroundColor +
          ", addImageOverlayColor=" + addImageOverlayColor +
          ", addImageStrokeColor=" + addImageStrokeColor +
          ", background=" + background +
          ", cameraIconSelectedColor=" + cameraIconSelectedColor +
          ", cameraIconUnselectedColor=" + cameraIconUnselectedColor +
          ", fieldBackgroundColor=" + fieldBackgroundColor +
          ", fieldEnteredTextColor=" + fieldEnteredTextColor +
          ", imageCreateFlow=" + imageCreateFlow +
          ", saveButtonEnabledBackgroundColor=" + saveButtonEnabledBackgroundColor +
          ", saveButtonEnabledTextColor=" + saveButtonEnabledTextColor +
          ", saveButtonFont=" + saveButtonFont +
          ", saveButtonText='" + saveButtonText + '\'' +
          ", saveDisabledButtonColor=" + saveDisabledButtonColor +
          ", saveDisabledTextColor=" + saveDisabledTextColor +
          ", textFont=" + textFont +
          ", textPlaceholderColor=" + textPlaceholderColor +
          '}';
    }
  }


  // Push notification settings, paired with PushNotificationActivity. It holds section title and
  // navigation item styling, a list of sections and an error state. Unlike most screens here, its
  // color getters return the Color objects, so callers do the conversion and the null handling
  // themselves.
  @ComponentHandlerMapping(PushNotificationActivity.class)
  public static class PushNotificationScreen extends Screen
  {
    private static final long serialVersionUID = -3810406885713413143L;
    @JsonProperty(value = "color.text.section.title")
    private Color titleTextColor;
    @JsonProperty(value = "font.text.section.title")
    private Font titleTextFont;
    @JsonProperty(value = "color.text.navigation.items")
    private Color navItemsTextColor;
    @JsonProperty(value = "font.text.navigation.items")
    private Font navItemsTextFont;
    @JsonProperty(value = "color.background.navigation.items")
    private Color navItemsBgColor;
    @JsonProperty(value = "color.separator.navigation.items")
    private Color navItemsSeparatorColor;
    private String name;
    private Background background;
    @JsonProperty(value = "error.state")
    private PushNotificationError error;
    /**
     * The JSON key is 'items', but the field and its getter call them sections. No default is
     * assigned, so the list is null when the key is absent, and it is returned as stored.
     */
    @JsonProperty(value = "items")
    private List<PushNotificationSection> sections;


    public PushNotificationScreen(@JsonProperty("id") final String id)
    {
      super(id);
    }


    public String getName()
    {
      return name;
    }


    public Color getTitleTextColor()
    {
      return titleTextColor;
    }


    public Font getTitleTextFont()
    {
      return titleTextFont;
    }


    public Color getNavItemsTextColor()
    {
      return navItemsTextColor;
    }


    public Font getNavItemsTextFont()
    {
      return navItemsTextFont;
    }


    public Color getNavItemsBgColor()
    {
      return navItemsBgColor;
    }


    public Color getNavItemsSeparatorColor()
    {
      return navItemsSeparatorColor;
    }


    @Override
    public Background getBackground()
    {
      return background;
    }


    public List<PushNotificationSection> getSections()
    {
      return sections;
    }


    public PushNotificationError getError()
    {
      return error;
    }


    @Override
    public String toString()
    {
      return "PushNotificationScreen{" +
          "name='" + name + '\'' +
          ", titleTextColor=" + titleTextColor +
          ", titleTextFont=" + titleTextFont +
          ", navItemsTextColor=" + navItemsTextColor +
          ", navItemsTextFont=" + navItemsTextFont +
          ", navItemsBgColor=" + navItemsBgColor +
          ", navItemsSeparatorColor=" + navItemsSeparatorColor +
          ", background=" + background +
          ", sections=" + sections +
          ", error=" + error +
          '}';
    }
  }


  // Profile screen for forum users and creators. It has no ComponentHandlerMapping on the class.
  // Instead, each of its two appearance fields carries its own: user styling is paired with
  // BumpsProfileView and creator styling with TaglineProfileView.
  public static class ForumProfileScreen extends Screen
  {
    private static final long serialVersionUID = 1458605503335338171L;

    private Background background;
    @JsonProperty(value = "related.content.context")
    private String relatedContentContext;
    /**
     * The key is 'streamURL' with a capital URL; CinemaScreen reads its stream URL from the same
     * key.
     */
    @JsonProperty(value = "streamURL")
    private String streamUrl;
    @ComponentHandlerMapping(BumpsProfileView.class)
    private UserAppearance userAppearance;
    @ComponentHandlerMapping(TaglineProfileView.class)
    private CreatorAppearance creatorAppearance;
    /**
     * Three menu item lists read from separate keys and returned as stored; each is null when its
     * key is absent.
     */
    @JsonProperty(value = "accessories.user.own")
    private List<Menu.MenuItem> accessoriesUserOwn;
    @JsonProperty(value = "accessories.creator.own")
    private List<Menu.MenuItem> accessoriesCreatorOwn;
    @JsonProperty(value = "accessories.user.creator")
    private List<Menu.MenuItem> accessoriesUserCreator;
    @JsonProperty(value = "upvoted.text")
    private String upvotedText;
    @JsonProperty(value = "upvotes.text")
    private String upvotesText;
    /**
     * These two keys use underscores, 'upvote_icon_unselected' and 'upvote_icon_selected', unlike
     * the dotted keys around them. The unselected icon is stored as unUpvoteIcon and the selected
     * icon as upvoteIcon.
     */
    @JsonProperty(value = "upvote_icon_unselected")
    private TemplateImage unUpvoteIcon;
    @JsonProperty(value = "upvote_icon_selected")
    private TemplateImage upvoteIcon;
    @JsonProperty(value = "status.text")
    private String statusText;
    private Tracking tracking;


    public ForumProfileScreen(@JsonProperty("id") final String id)
    {
      super(id);
    }


    public Background getBackground()
    {
      return background;
    }


    public String getRelatedContentContext()
    {
      return relatedContentContext;
    }


    public String getStreamUrl()
    {
      return streamUrl;
    }


    public UserAppearance getUserAppearance()
    {
      return userAppearance;
    }


    public CreatorAppearance getCreatorAppearance()
    {
      return creatorAppearance;
    }


    public List<Menu.MenuItem> getAccessoriesUserOwn()
    {
      return accessoriesUserOwn;
    }


    public List<Menu.MenuItem> getAccessoriesCreatorOwn()
    {
      return accessoriesCreatorOwn;
    }


    public List<Menu.MenuItem> getAccessoriesUserCreator()
    {
      return accessoriesUserCreator;
    }


    public String getUpvotedText()
    {
      return upvotedText;
    }


    public String getUpvotesText()
    {
      return upvotesText;
    }


    public TemplateImage getUnUpvoteIcon()
    {
      return unUpvoteIcon;
    }


    public TemplateImage getUpvoteIcon()
    {
      return upvoteIcon;
    }


    public String getStatusText()
    {
      return statusText;
    }


    public Tracking getTracking()
    {
      return tracking;
    }


    @Override
    public String toString()
    {
      return "ForumProfileScreen{" +
          "background=" + background +
          ", relatedContentContext='" + relatedContentContext + '\'' +
          ", streamUrl='" + streamUrl + '\'' +
          ", userAppearance=" + userAppearance +
          ", creatorAppearance=" + creatorAppearance +
          ", accessoriesUserOwn=" + accessoriesUserOwn +
          ", accessoriesCreatorOwn=" + accessoriesCreatorOwn +
          ", accessoriesUserCreator=" + accessoriesUserCreator +
          ", upvotedText='" + upvotedText + '\'' +
          ", upvotesText='" + upvotesText + '\'' +
          ", unUpvoteIcon=" + unUpvoteIcon +
          ", upvoteIcon=" + upvoteIcon +
          ", statusText='" + statusText + '\'' +
          ", tracking=" + tracking +
          '}';
    }

    /**
     * Extends Component rather than Screen, so it never passes through Screen's constructor. It
     * gets no generated id from there and is not registered with the Model by it. It holds header,
     * content, secondary and paragraph colors and four fonts.
     */
    public static class UserAppearance extends Component
    {
      private static final long serialVersionUID = 5104062949786730428L;
      @JsonProperty(value = "color.text.header")
      private Color textHeader;
      @JsonProperty(value = "color.text.content")
      private Color textContent;
      @JsonProperty(value = "color.text.secondary")
      private Color textSecondary;
      @JsonProperty(value = "color.text.paragraph")
      private Color textParagraph;
      @JsonProperty(value = "font.header")
      private Font header;
      @JsonProperty(value = "font.heading2")
      private Font heading2;
      @JsonProperty(value = "font.label2")
      private Font label2;
      @JsonProperty(value = "font.paragraph")
      private Font paragraph;


      /**
       * These getters unwrap to ints through getColor() and throw NullPointerException when their
       * key was absent.
       */
      public int getTextHeader()
      {
        return textHeader.getColor();
      }


      public int getTextContent()
      {
        return textContent.getColor();
      }


      public int getTextSecondary()
      {
        return textSecondary.getColor();
      }


      public int getTextParagraph()
      {
        return textParagraph.getColor();
      }


      public Font getHeader()
      {
        return header;
      }


      public Font getHeading2()
      {
        return heading2;
      }


      public Font getLabel2()
      {
        return label2;
      }


      public Font getParagraph()
      {
        return paragraph;
      }


      @Override
      public String toString()
      {
        return "UserAppearance{" +
            "textHeader=" + textHeader +
            ", textContent=" + textContent +
            ", textSecondary=" + textSecondary +
            ", textParagraph=" + textParagraph +
            ", header=" + header +
            ", heading2=" + heading2 +
            ", label2=" + label2 +
            ", paragraph=" + paragraph +
            '}';
      }
    }

    /**
     * Creator counterpart of UserAppearance, likewise a Component and not a Screen. It holds
     * header, heading1 and paragraph colors and fonts.
     */
    public static class CreatorAppearance extends Component
    {
      private static final long serialVersionUID = 3054058715557733379L;
      @JsonProperty(value = "color.text.header")
      private Color textHeader;
      @JsonProperty(value = "color.text.heading1")
      private Color textHeading1;
      @JsonProperty(value = "color.text.paragraph")
      private Color textParagraph;
      @JsonProperty(value = "font.header")
      private Font header;
      @JsonProperty(value = "font.heading1")
      private Font heading1;
      /**
       * Read from 'font.paragraph' into paragraphFont; toString still labels the value
       * 'paragraph'.
       */
      @JsonProperty(value = "font.paragraph")
      private Font paragraphFont;


      public int getTextHeader()
      {
        return textHeader.getColor();
      }


      public int getTextHeading1()
      {
        return textHeading1.getColor();
      }


      public int getTextParagraph()
      {
        return textParagraph.getColor();
      }


      public Font getHeader()
      {
        return header;
      }


      public Font getHeading1()
      {
        return heading1;
      }


      public Font getParagraphFont()
      {
        return paragraphFont;
      }


      @Override
      public String toString()
      {
        return "CreatorAppearance{" +
            "textHeader=" + textHeader +
            ", textHeading1=" + textHeading1 +
            ", textParagraph=" + textParagraph +
            ", header=" + header +
            ", heading1=" + heading1 +
            ", paragraph=" + paragraphFont +
            '}';
      }
    }
  }


  // VIP pay gate content. It holds header, description, terms-of-service and privacy texts with
  // their colors and fonts, explore, product and tour buttons, a multiple-SKU dialog, a native
  // store dialog entry, a success icon, a close button and navigation bar styling.
  static public class VipPayGateScreen extends Screen
  {
    private static final long serialVersionUID = 6046613172216297753L;
    private String name;
    /**
     * Public, unlike the other fields, so code can read or replace it directly as well as through
     * getTracking(). Jackson also sets public fields by default.
     */
    public Tracking tracking;
    @JsonProperty(value = "multiple.sku.dialog")
    private MultipleSkuDialog multipleSkuDialog;
    private Background background;
    @JsonProperty(value = "color.header")
    private Color colorHeader;
    @JsonProperty(value = "text.header")
    private String textHeader;
    @JsonProperty(value = "font.header")
    private Font fontHeader;
    @JsonProperty(value = "color.description")
    private Color colorDescription;
    @JsonProperty(value = "text.description")
    private String textDescription;
    @JsonProperty(value = "font.description")
    private Font fontDescription;
    @JsonProperty(value = "color.tos")
    private Color colorTermsOfService;
    @JsonProperty(value = "text.tos")
    private String textTermsOfService;
    @JsonProperty(value = "font.tos")
    private Font fontTermsOfService;
    @JsonProperty(value = "color.privacy")
    private Color colorPrivacy;
    @JsonProperty(value = "text.privacy")
    private String textPrivacy;
    @JsonProperty(value = "font.privacy")
    private Font fontPrivacy;
    @JsonProperty(value = "navigation.bar.appearance")
    private Scaffold.NavigationBarAppearance navigationBarAppearance;
    @JsonProperty(value = "button.explore.first")
    private Button buttonExploreFirst;
    /**
     * Despite their plural names, buttonsProduct and buttonsProductBasic each hold one Button,
     * read from 'button.product' and 'button.product.plain'.
     */
    @JsonProperty(value = "button.product")
    private Button buttonsProduct;
    @JsonProperty(value = "button.product.plain")
    private Button buttonsProductBasic;
    @JsonProperty(value = "button.take.tour.again")
    private Button buttonTakeTourAgain;
    @JsonProperty(value = "subscribe.success.icon")
    private TemplateImage subscribeSuccessIcon;
    @JsonProperty(value = "close.button")
    private ImageOnImageButton closeButton;
    @JsonProperty(value = "native.store.dialog")
    private IdTrackingPair nativeStoreDialog;


    public VipPayGateScreen(@JsonProperty("id") final String id)
    {
      super(id);
    }


    public Tracking getTracking()
    {
      return tracking;
    }


    public String getName()
    {
      return name;
    }


    public MultipleSkuDialog getMultipleSkuDialog()
    {
      return multipleSkuDialog;
    }


    public Background getBackground()
    {
      return background;
    }


    /**
     * The int color getters of this class unwrap through getColor() and need their keys present in
     * the JSON.
     */
    public int getColorHeader()
    {
      return colorHeader.getColor();
    }


    public String getTextHeader()
    {
      return textHeader;
    }


    public Font getFontHeader()
    {
      return fontHeader;
    }


    public int getColorDescription()
    {
      return colorDescription.getColor();
    }


    public String getTextDescription()
    {
      return textDescription;
    }


    public Font getFontDescription()
    {
      return fontDescription;
    }


    public int getColorTermsOfService()
    {
      return colorTermsOfService.getColor();
    }


    public String getTextTermsOfService()
    {
      return textTermsOfService;
    }


    public Font getFontTermsOfService()
    {
      return fontTermsOfService;
    }


    public int getColorPrivacy()
    {
      return colorPrivacy.getColor();
    }


    public String getTextPrivacy()
    {
      return textPrivacy;
    }


    public Font getFontPrivacy()
    {
      return fontPrivacy;
    }


    public Scaffold.NavigationBarAppearance getNavigationBarAppearance()
    {
      return navigationBarAppearance;
    }


    public Button getButtonExploreFirst()
    {
      return buttonExploreFirst;
    }


    public Button getButtonsProduct()
    {
      return buttonsProduct;
    }


    public Button getButtonsProductBasic()
    {
      return buttonsProductBasic;
    }


    public Button getButtonTakeTourAgain()
    {
      return buttonTakeTourAgain;
    }


    public TemplateImage getSubscribeSuccessIcon()
    {
      return subscribeSuccessIcon;
    }


    public ImageOnImageButton getCloseButton()
    {
      return closeButton;
    }


    public IdTrackingPair getNativeStoreDialog()
    {
      return nativeStoreDialog;
    }


    @Override
    public String toString()
    {
      return "VipPayGateScreen{" +
          "tracking=" + tracking +
          ", name='" + name + '\'' +
          ", multipleSkuDialog=" + multipleSkuDialog +
          ", background=" + background +
          ", colorHeader=" + colorHeader +
          ", textHeader='" + textHeader + '\'' +
          ", fontHeader=" + fontHeader +
          ", colorDescription=" + colorDescription +
          ", textDescription='" + textDescription + '\'' +
          ", fontDescription=" + fontDescription +
          ", colorTermsOfService=" + colorTermsOfService +
          ", textTermsOfService='" + textTermsOfService + '\'' +
          ", fontTermsOfService=" + fontTermsOfService +
          ", colorPrivacy=" + colorPrivacy +
          ", textPrivacy='" + textPrivacy + '\'' +
          ", fontPrivacy=" + fontPrivacy +
          ", navigationBarAppearance=" + navigationBarAppearance +
          ", buttonExploreFirst=" + buttonExploreFirst +
          ", buttonsProduct=" + buttonsProduct +
          ", buttonsProductBasic=" + buttonsProductBasic +
          ", buttonTakeTourAgain=" + buttonTakeTourAgain +
          ", subscribeSuccessIcon=" + subscribeSuccessIcon +
          ", closeButton=" + closeButton +
          ", nativeStoreDialog=" + nativeStoreDialog +
          '}';
    }
  }


  // Publish screen styling: share menu items, texts, a keyboard style, flags, colors and fonts. No
  // getters are declared besides toString, so the class itself exposes these values only through
  // that string.
  public static class PublishScreen extends Screen
  {
    private static final long serialVersionUID = -1982394231552290578L;

    private Background background;

    private String name;
    /**
     * A boxed Boolean, so an absent value stays null rather than false; the same holds for
     * autoEnableMediaSave.
     */
    private Boolean showUserTagging;
    /**
     * Starts as an empty list, so it is non-null unless the JSON sets it to null. The initializer
     * runs after super(id) returns, that is, after the screen was already registered with the
     * Model.
     */
    private List<ShareMenuItem> shareMenuItems = new ArrayList<>();
    private Boolean autoEnableMediaSave;

    private String keyboardStyle;
    private String shareText;
    private String saveText;
    private String placeholderText;
    private String backButtonText;

    @JsonProperty("color.accent")
    private Color colorAccent;
    @JsonProperty("color.accent.secondary")
    private Color colorAccentSecondary;
    @JsonProperty("color.captionContainer")
    private Color colorCaptionContainer;
    @JsonProperty("color.link")
    private Color colorLink;
    @JsonProperty("color.link.secondary")
    private Color colorLinkSecondary;
    @JsonProperty("color.optionsContainer")
    private Color colorOptionsContainer;
    @JsonProperty("color.shareContainer")
    private Color colorShareContainer;
    @JsonProperty("color.text.content")
    private Color colorTextContent;
    @JsonProperty("color.text")
    private Color colorText;
    @JsonProperty("color.text.placeholder")
    private Color colorTextPlaceholder;
    @JsonProperty("color.text.secondary")
    private Color colorTextSecondary;

    @JsonProperty("font.button1")
    private Font fontButton1;
    @JsonProperty("font.button2")
    private Font fontButton2;
    @JsonProperty("font.label1")
    private Font fontLabel1;
    @JsonProperty("font.heading1")
    private Font fontHeading1;
    @JsonProperty("font.heading2")
    private Font fontHeading2;
    @JsonProperty("font.paragraph")
    private Font fontParagraph;


    public PublishScreen(@JsonProperty("id") final String id)
    {
      super(id);
    }


    @Override
    public String toString()
    {
      return "PublishScreen{" +
          "name='" + name + '\'' +
          ", showUserTagging=" + showUserTagging +
          ", shareMenuItems=" + shareMenuItems +
          ", autoEnableMediaSave=" + autoEnableMediaSave +
          ", keyboardStyle='" + keyboardStyle + '\'' +
          ", shareText='" + shareText + '\'' +
          ", saveText='" + saveText + '\'' +
          ", placeholderText='" + placeholderText + '\'' +
          ", backButtonText='" + backButtonText + '\'' +
          ", background=" + background +
          ", colorAccent=" + colorAccent +
          ", colorAccentSecondary=" + colorAccentSecondary +
          ", colorCaptionContainer=" + colorCaptionContainer +
          ", colorLink=" + colorLink +
          ", colorLinkSecondary=" + colorLinkSecondary +
          ", colorOptionsContainer=" + colorOptionsContainer +
          ", colorShareContainer=" + colorShareContainer +
          ", colorTextContent=" + colorTextContent +
          ", colorText=" + colorText +
          ", colorTextPlaceholder=" + colorTextPlaceholder +
          ", colorTextSecondary=" + colorTextSecondary +
          ", fontButton1=" + fontButton1 +
          ", fontButton2=" + fontButton2 +
          ", fontLabel1=" + fontLabel1 +
          ", fontHeading1=" + fontHeading1 +
          ", fontHeading2=" + fontHeading2 +
          ", fontParagraph=" + fontParagraph +
          '}';
    }
  }


  // Holds a name, a title and a list of video tools. No entry in the subtype table names this
  // class, so the tag lookup never produces it.
  public static class VideoWorkspaceScreen extends Screen
  {
    private static final long serialVersionUID = -8521881067090859816L;

    private String name;
    /**
     * Defaults to an empty list, assigned only after the constructor has already registered the
     * screen.
     */
    private List<VideoTool> tools = new ArrayList<>();
    private String title;


    public VideoWorkspaceScreen(@JsonProperty("id") final String id)
    {
      super(id);
    }


    @Override
    public String toString()
    {
      return "VideoWorkspaceScreen{" +
          "name='" + name + '\'' +
          ", tools=" + tools +
          ", title='" + title + '\'' +
          '}';
    }
  }


  // Groups the screens of a video creation flow. Each nested field is typed Screen, so its own tag
  // decides its class, for example an ImageVideoLibraryScreen or a PublishScreen. Each one is
  // registered with the Model when it is constructed.
  public static class VideoCreateFlowScreen extends Screen
  {
    private static final long serialVersionUID = 7575740512300773921L;

    private String name;
    private Screen imageVideoLibrary;
    private Screen videoWorkspace;
    private Screen publishScreen;
    private Screen videoCameraScreen;

    private Color barTintColor;
    private Color navBarBackground;


    public VideoCreateFlowScreen(@JsonProperty("id") final String id)
    {
      super(id);
    }


    @Override
    public String toString()
    {
      return "VideoCreateFlowScreen{" +
          "barTintColor=" + barTintColor +
          ", imageVideoLibrary=" + imageVideoLibrary +
          ", name='" + name + '\'' +
          ", navBarBackground=" + navBarBackground +
          ", videoWorkspace=" + videoWorkspace +
          ", publishScreen=" + publishScreen +
          ", videoCameraScreen=" + videoCameraScreen +
          '}';
    }
  }


  // Video camera texts and icons: a next label, a reverse-camera icon and a close icon. Only
  // toString is declared besides the constructor.
  public static class VideoCameraScreen extends Screen
  {
    private static final long serialVersionUID = 4172551918063836484L;
    private String nextText;
    private Icon reverseCameraIcon;
    private String name;
    private Icon closeIcon;


    public VideoCameraScreen(@JsonProperty("id") final String id)
    {
      super(id);
    }


    @Override
    public String toString()
    {
      return "VideoCameraScreen{" +
          "name='" + name + '\'' +
          ", reverseCameraIcon=" + reverseCameraIcon +
          ", nextText='" + nextText + '\'' +
          ", closeIcon=" + closeIcon +
          '}';
    }
  }


  // Gif creation flow: a gif workspace, library and camera screens, bar colors and tracking. Of
  // these, only tracking has a getter.
  public static class GifCreateFlowScreen extends Screen
  {
    private static final long serialVersionUID = -5744386209063124976L;
    private Color navBarBackground;
    private GifWorkspaceScreen gifWorkspace;
    private String name;
    private Color barTintColor;
    private Screen imageVideoLibrary;
    private Screen videoCameraScreen;
    private Tracking tracking;


    public GifCreateFlowScreen(@JsonProperty("id") final String id)
    {
      super(id);
    }


    public Tracking getTracking()
    {
      return tracking;
    }


    @Override
    public String toString()
    {
      return "GifCreateFlowScreen{" +
          "navBarBackground=" + navBarBackground +
          ", gifWorkspace=" + gifWorkspace +
          ", name='" + name + '\'' +
          ", barTintColor=" + barTintColor +
          ", imageVideoLibrary=" + imageVideoLibrary +
          ", videoCameraScreen=" + videoCameraScreen +
          ", tracking=" + tracking +
          '}';
    }
  }


  // Name, title and tool list of the gif workspace. Like VideoWorkspaceScreen, it keeps the tools
  // in a default empty list and has no entry in the subtype table.
  public static class GifWorkspaceScreen extends Screen
  {
    private static final long serialVersionUID = 6712267442311857086L;
    private String name;
    private List<VideoTool> tools = new ArrayList<>();
    private String title;


    public GifWorkspaceScreen(@JsonProperty("id") final String id)
    {
      super(id);
    }


    @Override
    public String toString()
    {
      return "GifWorkspaceScreen{" +
          "tools=" + tools +
          ", title='" + title + '\'' +
          ", name='" + name + '\'' +
          '}';
    }
  }


  // Carries only tracking data and is selected by 'nativeCamera.creationFlow'. ForumScreen holds
  // one as nativeCameraCreateFlow.
  public static class NativeCameraCreateFlowScreen extends Screen
  {
    private static final long serialVersionUID = -2817436698882715168L;
    private Tracking tracking;


    public NativeCameraCreateFlowScreen(@JsonProperty("id") final String id)
    {
      super(id);
    }


    public Tracking getTracking()
    {
      return tracking;
    }


    @Override
    public String toString()
    {
      return "NativeCameraCreateFlowScreen{" +
          "tracking=" + tracking +
          '}';
    }
  }


  // Same shape as NativeCameraCreateFlowScreen and selected by 'library.creationFlow'. ForumScreen
  // holds one as libraryCreateFlow.
  public static class LibraryCreateFlow extends Screen
  {
    private static final long serialVersionUID = -8001142534285304710L;
    private Tracking tracking;


    public LibraryCreateFlow(@JsonProperty("id") final String id)
    {
      super(id);
    }


    public Tracking getTracking()
    {
      return tracking;
    }


    @Override
    public String toString()
    {
      return "LibraryCreateFlow{" +
          "tracking=" + tracking +
          '}';
    }
  }


  // Texts, colors and fonts for the image and video gallery, including prompts and a call to
  // action for the undetermined and denied access states. It has no getters besides toString.
  public static class ImageVideoLibraryScreen extends Screen
  {
    private static final long serialVersionUID = 6988881126737710214L;
    private String accessDeniedPrompt;
    private String imageTitle;
    private String videoTitle;
    private Font notAuthorizedCallToActionFont;
    private String accessUndeterminedCallToAction;
    private Color notAuthorizedTextColor;
    private Font notAuthorizedPromptFont;
    private String name;
    private String accessUndeterminedPrompt;


    public ImageVideoLibraryScreen(@JsonProperty("id") final String id)
    {
      super(id);
    }


    @Override
    public String toString()
    {
      return "ImageVideoLibraryScreen{" +
          "accessDeniedPrompt='" + accessDeniedPrompt + '\'' +
          ", imageTitle='" + imageTitle + '\'' +
          ", videoTitle='" + videoTitle + '\'' +
          ", notAuthorizedCallToActionFont=" + notAuthorizedCallToActionFont +
          ", accessUndeterminedCallToAction='" + accessUndeterminedCallToAction + '\'' +
          ", notAuthorizedTextColor=" + notAuthorizedTextColor +
          ", notAuthorizedPromptFont=" + notAuthorizedPromptFont +
          ", name='" + name + '\'' +
          ", accessUndeterminedPrompt='" + accessUndeterminedPrompt + '\'' +
          '}';
    }
  }


  // Image workspace: a name, a title and image tools read from the 'tools' key, which defaults to
  // an empty list. No subtype entry names this class.
  public static class ImageWorkspaceScreen extends Screen
  {
    private static final long serialVersionUID = 6952080194668788583L;
    private String name;
    @JsonProperty(value = "tools")
    private List<ImageTool> imageTools = new ArrayList<>();
    private String title;


    public ImageWorkspaceScreen(@JsonProperty("id") final String id)
    {
      super(id);
    }


    @Override
    public String toString()
    {
      return "ImageWorkspaceScreen{" +
          "name='" + name + '\'' +
          ", imageTools=" + imageTools +
          ", title='" + title + '\'' +
          '}';
    }
  }


  // Image creation flow: camera, workspace, publish and library screens plus bar colors. The
  // nested screens are typed Screen and resolved by their own tags. EditProfileScreen and
  // ForumScreen each refer to an image creation flow as well.
  public static class ImageCreateFlowScreen extends Screen
  {
    private static final long serialVersionUID = 6596258707099041713L;
    private String name;
    private Screen imageCameraScreen;
    private Screen imageWorkspace;
    private Screen publishScreen;
    private Color barTintColor;
    private Color navBarBackground;
    private Screen imageVideoLibrary;


    public ImageCreateFlowScreen(@JsonProperty("id") final String id)
    {
      super(id);
    }


    @Override
    public String toString()
    {
      return "ImageCreateFlowScreen{" +
          "name='" + name + '\'' +
          ", imageCameraScreen=" + imageCameraScreen +
          ", imageWorkspace=" + imageWorkspace +
          ", publishScreen=" + publishScreen +
          ", barTintColor=" + barTintColor +
          ", navBarBackground=" + navBarBackground +
          ", imageVideoLibrary=" + imageVideoLibrary +
          '}';
    }
  }


  // Image camera texts and icons: a next label, flash and disable-flash icons, and a
  // reverse-camera icon.
  public static class ImageCameraScreen extends Screen
  {
    private static final long serialVersionUID = 2305368825584030347L;
    private String nextText;
    private Icon flashIcon;
    private Icon reverseCameraIcon;
    private Icon disableFlashIcon;
    private String name;


    public ImageCameraScreen(@JsonProperty("id") final String id)
    {
      super(id);
    }


    @Override
    public String toString()
    {
      return "ImageCameraScreen{" +
          ", nextText='" + nextText + '\'' +
          ", flashIcon=" + flashIcon +
          ", reverseCameraIcon=" + reverseCameraIcon +
          ", disableFlashIcon=" + disableFlashIcon +
          ", name='" + name + '\'' +
          '}';
    }
  }


  // Styling paired with CinemaActivity. It holds username, caption and upvote count colors and
  // fonts, selected and unselected upvote images, backgrounds for unfocused content and for
  // captions, close and overflow buttons, a stream URL, actions and a VIP button.
  @ComponentHandlerMapping(CinemaActivity.class)
  public static class CinemaScreen extends Screen
  {
    private static final long serialVersionUID = 8645634954121528972L;

    private Background background;
    @JsonProperty("color.upvote.count")
    private Color colorUpvoteCount;
    @JsonProperty("color.username.text")
    private Color colorUsernameText;
    @JsonProperty("font.username.text")
    private Font fontUsernameText;
    @JsonProperty("color.caption.text")
    private Color colorCaptionText;
    @JsonProperty("color.caption.link")
    private Color colorCaptionLink;
    @JsonProperty("font.caption")
    private Font fontCaption;
    @JsonProperty(value = "image.upvote.selected")
    private TemplateImage imageUpvoteSelected;
    @JsonProperty(value = "image.upvote.unselected")
    private TemplateImage imageUpvoteUnselected;
    @JsonProperty(value = "background.unfocused.content")
    private Background unfocusedContentBackground;
    @JsonProperty(value = "background.caption")
    private Background captionBackground;
    @JsonProperty(value = "button.close")
    private ImageOnImageButton close;
    @JsonProperty(value = "button.overflow")
    private ImageOnImageButton overflow;
    @JsonProperty(value = "streamURL")
    private String streamUrl;
    private Actions actions;
    @JsonProperty(value = "button.vip")
    private ButtonColor vipButton;


    /**
     * A static accessor for the serialization version constant; it belongs to the class, not to
     * any screen instance.
     */
    public static long getSerialVersionUID()
    {
      return serialVersionUID;
    }


    public CinemaScreen(@JsonProperty("id") final String id)
    {
      super(id);
    }


    public String getStreamUrl()
    {
      return streamUrl;
    }


    @Override
    public Background getBackground()
    {
      return background;
    }


    public int getColorUsernameText()
    {
      return colorUsernameText.getColor();
    }


    public Font getFontUsernameText()
    {
      return fontUsernameText;
    }


    public int getColorCaptionText()
    {
      return colorCaptionText.getColor();
    }


    public int getColorCaptionLink()
    {
      return colorCaptionLink.getColor();
    }


    public Font getFontCaption()
    {
      return fontCaption;
    }


    public TemplateImage getImageUpvoteSelected()
    {
      return imageUpvoteSelected;
    }


    public TemplateImage getImageUpvoteUnselected()
    {
      return imageUpvoteUnselected;
    }


    public int getColorUpvoteCount()
    {
      return colorUpvoteCount.getColor();
    }


    public Background getUnfocusedContentBackground()
    {
      return unfocusedContentBackground;
    }


    public Background getCaptionBackground()
    {
      return captionBackground;
    }


    public ImageOnImageButton getClose()
    {
      return close;
    }


    public ImageOnImageButton getOverflow()
    {
      return overflow;
    }


    public Actions getActions()
    {
      return actions;
    }


    public ButtonColor getVipButton()
    {
      return vipButton;
    }


    @Override
    public String toString()
    {
      return "CinemaScreen{" +
          "actions=" + actions +
          ", background=" + background +
          ", captionBackground=" + captionBackground +
          ", close=" + close +
          ", colorCaptionLink=" + colorCaptionLink +
          ", colorCaptionText=" + colorCaptionText +
          ", colorUpvoteCount=" + colorUpvoteCount +
          ", colorUsernameText=" + colorUsernameText +
          ", fontCaption=" + fontCaption +
          ", fontUsernameText=" + fontUsernameText +
          ", imageUpvoteSelected=" + imageUpvoteSelected +
          ", imageUpvoteUnselected=" + imageUpvoteUnselected +
          ", overflow=" + overflow +
          ", streamUrl='" + streamUrl + '\'' +
          ", unfocusedContentBackground=" + unfocusedContentBackground +
          ", vipButton=" + vipButton +
          '}';
    }
  }


  // Stage part of a forum: attribution and caption bars, a stay-tuned image, a text post and a
  // nested CinemaScreen. ForumScreen exposes it through getStageScreen().
  public static class StageScreen extends Screen
  {
    private static final long serialVersionUID = -8323381486095043695L;
    private AttributionBarScreen attributionBar;
    private CaptionBarScreen captionBar;
    private CinemaScreen cinema;
    private String name;
    @JsonProperty("stay.tuned.image")
    private StayTunedImageScreen stayTunedImage;
    private TextPostScreen textPost;


    public StageScreen(@JsonProperty("id") final String id)
    {
      super(id);
    }


    public String getName()
    {
      return name;
    }


    public TextPostScreen getTextPost()
    {
      return textPost;
    }


    public AttributionBarScreen getAttributionBar()
    {
      return attributionBar;
    }


    public CaptionBarScreen getCaptionBar()
    {
      return captionBar;
    }


    public StayTunedImageScreen getStayTunedImage()
    {
      return stayTunedImage;
    }


    public CinemaScreen getCinema()
    {
      return cinema;
    }


    @Override
    public String toString()
    {
      return "StageScreen{" +
          "attributionBar=" + attributionBar +
          ", captionBar=" + captionBar +
          ", name='" + name + '\'' +
          ", stayTunedImage=" + stayTunedImage +
          ", textPost=" + textPost +
          ", cinema=" + cinema +
          '}';
    }
  }


  // Chat feed styling, selected by any of three tags: 'chatFeed.subscreen', 'mainFeed.subscreen'
  // and 'chat.feed.subscreen'. It holds message, username, timestamp and upvote count colors and
  // fonts, a new-item button, actions, reply tracking and an upvote type string. Its name field
  // can hold whichever of the three tags was used.
  static public class ChatFeedScreen extends Screen
  {
    private static final long serialVersionUID = 183977341695342625L;
    /**
     * A source-only marker like StreamType. It does not restrict the string at runtime, so
     * getUpvoteType() may return any value the JSON supplied, or null.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface UpvoteType
    {
    }

    /**
     * String values that callers can compare getUpvoteType() against with equals().
     */
    public static final String UPVOTE_TYPE_BASIC = "basic";
    public static final String UPVOTE_TYPE_OFF = "off";
    public static final String UPVOTE_TYPE_RIGHT_HAND_SIDE = "right_hand_side";


    private String context;
    private String name;
    private NewItemButton newItemButton;
    private Actions actions;
    @JsonProperty(value = "color.message.text")
    private Color colorMessageText;
    @JsonProperty(value = "color.message.link")
    private Color colorMessageLink;
    @JsonProperty(value = "color.message.bubble")
    private Color colorMessageBubble;
    @JsonProperty(value = "color.message.border")
    private Color colorMessageBorder;
    @JsonProperty(value = "color.username.text")
    private Color colorUsernameText;
    @JsonProperty(value = "color.upvote.count.text")
    private Color colorUpvoteCountText;
    @JsonProperty(value = "color.timestamp.text")
    private Color colorTimestampText;
    @JsonProperty(value = "font.message")
    private Font fontMessage;
    @JsonProperty(value = "font.username.text")
    private Font fontUsername;
    @JsonProperty(value = "font.timestamp.text")
    private Font fontTimeStamp;
    @JsonProperty(value = "reply.tracking")
    private Tracking replyTracking;
    /**
     * Read from 'upvote.type' as a free string; the marker annotation does not check it against
     * the three constants.
     */
    @JsonProperty(value = "upvote.type")
    @UpvoteType
    private String upvoteType;


    public ChatFeedScreen(@JsonProperty("id") final String id)
    {
      super(id);
    }


    public Actions getActions()
    {
      return actions;
    }


    /**
     * Each int color getter in this class unwraps through getColor() and throws
     * NullPointerException when its key was absent.
     */
    public int getColorMessageBorder()
    {
      return colorMessageBorder.getColor();
    }


    public int getColorMessageBubble()
    {
      return colorMessageBubble.getColor();
    }


    public int getColorMessageLink()
    {
      return colorMessageLink.getColor();
    }


    public int getColorMessageText()
    {
      return colorMessageText.getColor();
    }


    public int getColorTimestampText()
    {
      return colorTimestampText.getColor();
    }


    public int getColorUsernameText()
    {
      return colorUsernameText.getColor();
    }


    public int getColorUpvoteCountText()
    {
      return colorUpvoteCountText.getColor();
    }


    public Font getFontMessage()
    {
      return fontMessage;
    }


    public Font getFontTimeStamp()
    {
      return fontTimeStamp;
    }


    public Font getFontUsername()
    {
      return fontUsername;
    }


    public NewItemButton getNewItemButton()
    {
      return newItemButton;
    }


    public Tracking getReplyTracking()
    {
      return replyTracking;
    }


    @UpvoteType
    public String getUpvoteType()
    {
      return upvoteType;
    }


    @Override
    public String toString()
    {
      return "ChatFeedScreen{" +
          "actions=" + actions +
          ", context='" + context + '\'' +
          ", colorMessageBorder=" + colorMessageBorder +
          ", colorMessageBubble=" + colorMessageBubble +
          ", colorMessageLink=" + colorMessageLink +
          ", colorMessageText=" + colorMessageText +
          ", colorTimestampText=" + colorTimestampText +
          ", colorUpvoteCountText=" + colorUpvoteCountText +
          ", colorUsernameText=" + colorUsernameText +
          ", fontMessage=" + fontMessage +
          ", fontTimeStamp=" + fontTimeStamp +
          ", fontUsername=" + fontUsername +
          ", name='" + name + '\'' +
          ", newItemButton=" + newItemButton +
          ", replyTracking=" + replyTracking +
          ", upvoteType='" + upvoteType + '\'' +
          '}';
    }
  }


  // Message composer. It holds item lists for users and for creators, a text length limit and
  // prompt, a confirm key text, send button colors and font, hashtag colors, icon opacities, a
  // plus button, a call-to-action bar and a two-button animated poll.
  static public class ComposerScreen extends Screen
  {
    private static final long serialVersionUID = 1659788115064070470L;
    /**
     * Both lists start empty, so getUserItems and getCreatorItems return an empty list rather than
     * null when the JSON omits them. They are returned as stored, so callers share them.
     */
    private List<ComposerItem> userItems = new ArrayList<>();
    private List<ComposerItem> creatorItems = new ArrayList<>();
    private Background background;
    private Font hashtagBackground;
    /**
     * A boxed Integer that is null when absent, so unboxing it into an int without a check throws
     * NullPointerException.
     */
    private Integer maximumTextLength;
    private String inputTextPrompt;
    private String confirmKeyText;
    @JsonProperty(value = "plus.button")
    private ImageOnImageButton plusButton;
    @JsonProperty(value = "color.text")
    private Color colorText;
    @JsonProperty(value = "color.text.placeholder")
    private Color colorTextPlaceholder;
    @JsonProperty(value = "font.paragraph")
    private Font fontText;
    @JsonProperty(value = "font.label4")
    private Font fontSendButtonText;
    @JsonProperty(value = "color.accent.enabled")
    private Color colorSendButtonEnabled;
    @JsonProperty(value = "color.accent.disabled")
    private Color colorSendButtonDisabled;
    @JsonProperty(value = "color.accent.secondary")
    private Color colorInputTextArea;
    @JsonProperty(value = "color.link")
    private Color colorHashTagSeparator;
    @JsonProperty(value = "color.link.secondary")
    private Color colorHashTagBarSeparator;
    @JsonProperty(value = "color.link.enabled")
    private Color colorSendButtonTextEnabled;
    @JsonProperty(value = "color.link.disabled")
    private Color colorSendButtonTextDisabled;
    @JsonProperty(value = "color.suggestedHashtag.text")
    private Color colorSuggestedHashtagText;
    @JsonProperty(value = "font.suggestedHashtag.text")
    private Font fontSuggestedHashtagText;
    @JsonProperty(value = "color.icons.enabled")
    private Color colorIconsEnabled;
    @JsonProperty(value = "color.icons.disabled")
    private Color colorIconsDisabled;
    @JsonProperty(value = "call.to.action.bar")
    private CallToActionBar callToActionBar;
    @JsonProperty(value = "two.button.animated.poll")
    private TwoButtonAnimatedPollComposerButton twoButtonAnimatedPollComposerButton;


    public ComposerScreen(@JsonProperty("id") final String id)
    {
      super(id);
    }


    public Background getBackground()
    {
      return background;
    }


    public Integer getMaximumTextLength()
    {
      return maximumTextLength;
    }


    public String getInputTextPrompt()
    {
      return inputTextPrompt;
    }


    public int getColorText()
    {
      return colorText.getColor();
    }


    public int getColorTextPlaceholder()
    {
      return colorTextPlaceholder.getColor();
    }


    public Font getFontText()
    {
      return fontText;
    }


    public int getColorSendButtonEnabled()
    {
      return colorSendButtonEnabled.getColor();
    }


    public int getColorSendButtonDisabled()
    {
      return colorSendButtonDisabled.getColor();
    }


    public Font getFontSendButtonText()
    {
      return fontSendButtonText;
    }


    public int getColorSendButtonTextEnabled()
    {
      return colorSendButtonTextEnabled.getColor();
    }


    public int getColorSendButtonTextDisabled()
    {
      return colorSendButtonTextDisabled.getColor();
    }


    public int getColorInputTextArea()
    {
      return colorInputTextArea.getColor();
    }


    public int getColorSuggestedHashtagText()
    {
      return colorSuggestedHashtagText.getColor();
    }


    public Font getFontSuggestedHashtagText()
    {
      return fontSuggestedHashtagText;
    }


    /**
     * Reduces the enabled icon color to an opacity between 0 and 1 by dividing its alpha by 255 as
     * a float: alpha 255 gives 1.0, 0 gives 0.0 and 51 gives 0.2. The f suffix keeps the division
     * in floating point; integer division would give 0 for every alpha below 255. The RGB part of
     * the color is not used.
     */
    public float getAlphaIconsEnabled()
    {
      return colorIconsEnabled.getAlpha() / 255f;
    }


    /**
     * The same conversion for the disabled state: an alpha of 128 gives about 0.502.
     */
    public float getAlphaIconsDisabled()
    {
      return colorIconsDisabled.getAlpha() / 255f;
    }


    public List<ComposerItem> getUserItems()
    {
      return userItems;
    }


    public List<ComposerItem> getCreatorItems()
    {
      return creatorItems;
    }


    public String getConfirmKeyText()
    {
      return confirmKeyText;
    }


    public ImageOnImageButton getPlusButton()
    {
      return plusButton;
    }


    public CallToActionBar getCallToActionBar()
    {
      return callToActionBar;
    }


    public TwoButtonAnimatedPollComposerButton getTwoButtonAnimatedPollComposerButton()
    {
      return twoButtonAnimatedPollComposerButton;
    }


    @Override
    public String toString()
    {
      return "ComposerScreen{" +
          "userItems=" + userItems +
          ", creatorItems=" + creatorItems +
          ", background=" + background +
          ", hashtagBackground=" + hashtagBackground +
          ", maximumTextLength=" + maximumTextLength +
          ", inputTextPrompt='" + inputTextPrompt + '\'' +
          ", confirmKeyText='" + confirmKeyText + '\'' +
          ", plusButton=" + plusButton +
          ", colorText=" + colorText +
          ", colorTextPlaceholder=" + colorTextPlaceholder +
          ", fontText=" + fontText +
          ", fontSendButtonText=" + fontSendButtonText +
          ", colorSendButtonEnabled=" + colorSendButtonEnabled +
          ", colorSendButtonDisabled=" + colorSendButtonDisabled +
          ", colorInputTextArea=" + colorInputTextArea +
          ", colorHashTagSeparator=" + colorHashTagSeparator +
          ", colorHashTagBarSeparator=" + colorHashTagBarSeparator +
          ", colorSendButtonTextEnabled=" + colorSendButtonTextEnabled +
          ", colorSendButtonTextDisabled=" + colorSendButtonTextDisabled +
          ", colorSuggestedHashtagText=" + colorSuggestedHashtagText +
          ", fontSuggestedHashtagText=" + fontSuggestedHashtagText +
          ", colorIconsEnabled=" + colorIconsEnabled +
          ", colorIconsDisabled=" + colorIconsDisabled +
          ", callToActionBar=" + callToActionBar +
          ", twoButtonAnimatedPollComposerButton=" + twoButtonAnimatedPollComposerButton +
          '}';
    }
  }


  // Forum screen and hub of nested screens. It holds the stage, composer and chat feed, camera
  // screens, and the image, video, gif, native camera and library creation flows. It also holds
  // VIP title styling, user count texts, network settings, gif and sticker trays and tracking.
  // Building one constructs, and so registers, every nested screen in turn.
  static public class ForumScreen extends Screen
  {
    private static final long serialVersionUID = -500327757267080363L;
    private StageScreen stage;
    private VideoCameraScreen videoCameraScreen;
    private VideoCreateFlowScreen videoCreateFlow;
    @JsonProperty(value = "close.button")
    private CloseButton closeButton;
    @JsonProperty(value = "title.text")
    private String vipTitle;
    /**
     * The singular and plural user count texts are stored separately; this class returns both and
     * does not choose between them.
     */
    @JsonProperty(value = "numberOfUsers.singular.text")
    private String numberOfUsersSingularText;
    @JsonProperty(value = "numberOfUsers.plural.text")
    private String numberOfUsersPluralText;
    /**
     * Unlike UpvotedPostsScreen and VipPayGateScreen, this field has no key annotation, so its
     * JSON key is the field name 'navigationBarAppearance' rather than
     * 'navigation.bar.appearance'.
     */
    private Scaffold.NavigationBarAppearance navigationBarAppearance;
    @JsonProperty(value = "vip.live.event")
    private VipLiveEvent vipLiveEvent;
    private NativeCameraCreateFlowScreen nativeCameraCreateFlow;
    private LibraryCreateFlow libraryCreateFlow;
    @JsonProperty(value = "color.subtitle.vip")
    private Color colorSubtitleVip;
    @JsonProperty(value = "color.title.vip")
    private Color colorTitleVip;
    @JsonProperty(value = "font.subtitle.vip")
    private Font fontSubtitleVip;
    @JsonProperty(value = "font.title.vip")
    private Font fontTitleVip;
    private Background background;
    private ImageCreateFlowScreen imageCreateFlow;
    private ImageCameraScreen imageCameraScreen;
    private ImageVideoLibraryScreen imageVideoLibrary;
    private String name;
    /**
     * Separate from Screen's private titleImage and title fields of the same names. The inherited
     * getTitle() and getTitleImage() return the base fields, while getTitleImageSet reads this
     * one.
     */
    private TemplateImage titleImage;
    private ComposerScreen composer;
    private ChatFeedScreen chatFeed;
    @JsonProperty(value = "vip.live.indicator.icon")
    private TemplateImage vipLiveIndicatorIcon;
    private String title;
    private Tracking tracking;
    private NetworkResources networkResources;
    private NetworkLayerSource networkLayerSource;
    @JsonProperty(value = "end.button.vip")
    private EndVipButton endVipButton;
    private Screen.GifCreateFlowScreen gifCreateFlow;
    private GifTray gifTray;
    private StickerTray stickerTray;


    public ForumScreen(@JsonProperty("id") final String id)
    {
      super(id);
    }


    public NetworkLayerSource getNetworkLayerSource()
    {
      return networkLayerSource;
    }


    public ComposerScreen getComposer()
    {
      return composer;
    }


    public ChatFeedScreen getChatFeed()
    {
      return chatFeed;
    }


    public StageScreen getStageScreen()
    {
      return stage;
    }


    public TemplateImage getVipLiveIndicatorIcon()
    {
      return vipLiveIndicatorIcon;
    }


    @Override
    public Background getBackground()
    {
      return background;
    }


    public NetworkResources getNetworkResources()
    {
      return networkResources;
    }


    public String getVipTitle()
    {
      return vipTitle;
    }


    public Font getFontSubtitleVip()
    {
      return fontSubtitleVip;
    }


    public Font getFontTitleVip()
    {
      return fontTitleVip;
    }


    public int getColorSubtitleVip()
    {
      return colorSubtitleVip.getColor();
    }


    public int getColorTitleVip()
    {
      return colorTitleVip.getColor();
    }


    public CloseButton getCloseButton()
    {
      return closeButton;
    }


    /**
     * Delegates to this class's titleImage, so it throws NullPointerException when the JSON gave
     * this screen no titleImage.
     */
    public List<TemplateImage> getTitleImageSet()
    {
      return titleImage.getImageSet();
    }


    public Scaffold.NavigationBarAppearance getNavigationBarAppearance()
    {
      return navigationBarAppearance;
    }


    public String getNumberOfUsersSingularText()
    {
      return numberOfUsersSingularText;
    }


    public String getNumberOfUsersPluralText()
    {
      return numberOfUsersPluralText;
    }


    public Tracking getTracking()
    {
      return tracking;
    }


    public NativeCameraCreateFlowScreen getNativeCameraCreateFlow()
    {
      return nativeCameraCreateFlow;
    }


    public LibraryCreateFlow getLibraryCreateFlow()
    {
      return libraryCreateFlow;
    }


    public GifCreateFlowScreen getGifCreateFlow()
    {
      return gifCreateFlow;
    }


    public EndVipButton getEndVipButton()
    {
      return endVipButton;
    }


    public VipLiveEvent getVipLiveEvent()
    {
      return vipLiveEvent;
    }


    public GifTray getGifTray()
    {
      return gifTray;
    }


    public StickerTray getStickerTray()
    {
      return stickerTray;
    }


    @Override
    public String toString()
    {
      return "ForumScreen{" +
          "vipLiveEvent=" + vipLiveEvent +
          ", vipLiveIndicatorIcon=" + vipLiveIndicatorIcon +
          ", background=" + background +
          ", endVipButton=" + endVipButton +
          ", gifCreateFlow=" + gifCreateFlow +
          ", composer=" + composer +
          ", chatFeed=" + chatFeed +
          ", closeButton=" + closeButton +
          ", colorTitleVip=" + colorTitleVip +
          ", colorSubtitleVip=" + colorSubtitleVip +
          ", fontTitleVip=" + fontTitleVip +
          ", fontSubtitleVip=" + fontSubtitleVip +
          ", imageCameraScreen=" + imageCameraScreen +
          ", imageCreateFlow=" + imageCreateFlow +
          ", imageVideoLibrary=" + imageVideoLibrary +
          ", libraryCreateFlow=" + libraryCreateFlow +
          ", name='" + name + '\'' +
          ", nativeCameraCreateFlow=" + nativeCameraCreateFlow +
          ", networkResources=" + networkResources +
          ", navigationBarAppearance=" + navigationBarAppearance +
          ", networkLayerSource=" + networkLayerSource +
          ", numberOfUsersPluralText='" + numberOfUsersPluralText + '\'' +
          ", numberOfUsersSingularText='" + numberOfUsersSingularText + '\'' +
          ", vipTitle='" + vipTitle + '\'' +
          ", videoCreateFlow=" + videoCreateFlow +
          ", videoCameraScreen=" + videoCameraScreen +
          ", stage=" + stage +
          ", titleImage=" + titleImage +
          ", tracking=" + tracking +
          ", title='" + title + '\'' +
          ", gifTray=" + gifTray +
          ", stickerTray=" + stickerTray +
          '}';
    }
  }


  // Notification list styling, paired with NotificationListActivity: a solid cell background,
  // message and timestamp colors and fonts, and tracking.
  @ComponentHandlerMapping(NotificationListActivity.class)
  public static class NotificationsScreen extends Screen
  {
    static final long serialVersionUID = -6048307403256323728L;
    /**
     * Declared as the SolidColorBackground subtype; getCellBackground returns it widened to
     * Background.
     */
    @JsonProperty(value = "background.cell")
    private Background.SolidColorBackground cellBackground;
    @JsonProperty(value = "color.text")
    private Color messageColor;
    @JsonProperty(value = "color.text.secondary")
    private Color timeStampColor;
    @JsonProperty(value = "font.label1")
    private Font messageFont;
    @JsonProperty(value = "font.label2")
    private Font timeStampFont;
    private Tracking tracking;


    public NotificationsScreen(@JsonProperty("id") final String id)
    {
      super(id);
    }


    public Background getCellBackground()
    {
      return cellBackground;
    }


    public int getMessageColor()
    {
      return messageColor.getColor();
    }


    public int getTimeStampColor()
    {
      return timeStampColor.getColor();
    }


    public Font getMessageFont()
    {
      return messageFont;
    }


    public Font getTimeStampFont()
    {
      return timeStampFont;
    }


    public Tracking getTracking()
    {
      return tracking;
    }


    @Override
    public String toString()
    {
      return "NotificationsScreen{" +
          "cellBackground=" + cellBackground +
          ", messageColor=" + messageColor +
          ", timeStampColor=" + timeStampColor +
          ", messageFont=" + messageFont +
          ", timeStampFont=" + timeStampFont +
          ", tracking=" + tracking +
          '}';
    }
  }


  // Creation sheet: a menu item list, a background, a heading font, and link and text colors. The
  // color getters return Color objects.
  public static class CreateSheetScreen extends Screen
  {
    static final long serialVersionUID = -8938458455176474259L;

    /**
     * Package-private and unannotated, and read through getMenuItems(). It has no default list, so
     * it is null when nothing filled it.
     */
    List<Menu.MenuItem> items;
    private Background background;
    @JsonProperty(value = "font.heading1")
    private Font fontHeading1;
    @JsonProperty(value = "color.link")
    private Color colorLink;
    @JsonProperty(value = "color.text")
    private Color colorText;


    public CreateSheetScreen(@JsonProperty("id") final String id)
    {
      super(id);
    }


    public List<Menu.MenuItem> getMenuItems()
    {
      return items;
    }


    public Font getFontHeading1()
    {
      return fontHeading1;
    }


    public Color getColorLink()
    {
      return colorLink;
    }


    public Color getColorText()
    {
      return colorText;
    }


    @Override
    public Background getBackground()
    {
      return background;
    }


    @Override
    public String toString()
    {
      return "CreateSheet{" +
          "items=" + items +
          ", fontHeading1=" + fontHeading1 +
          ", colorLink=" + colorLink +
          ", colorText=" + colorText +
          ", background=" + background +
          '}';
    }
  }


  // Settings hub holding four nested screens under keys equal to their type tags. Each field is
  // typed Screen, so the nested object's own 'name' decides its class; for example, a nested
  // object tagged 'change.password.screen' becomes a ChangePasswordScreen.
  static public class SettingsScreen extends Screen
  {
    private static final long serialVersionUID = 3933501985922039186L;
    @JsonProperty(value = "change.password.screen")
    private Screen changePasswordScreen;
    @JsonProperty(value = "editProfile.screen")
    private Screen editProfileScreen;
    @JsonProperty(value = "push.notifications.screen")
    private Screen pushNotificationsScreen;
    @JsonProperty(value = "upvoted.posts.screen")
    private Screen upvotedPostsScreen;


    public SettingsScreen(@JsonProperty("id") final String id)
    {
      super(id);
    }


    public Screen getChangePasswordScreen()
    {
      return changePasswordScreen;
    }


    /**
     * Replaces only the reference. The new screen was registered when it was constructed, and this
     * method does not remove the old one from the Model; the other two setters behave the same
     * way.
     */
    public void setChangePasswordScreen(final Screen changePasswordScreen)
    {
      this.changePasswordScreen = changePasswordScreen;
    }


    public Screen getEditProfileScreen()
    {
      return editProfileScreen;
    }


    public Screen getPushNotificationsScreen()
    {
      return pushNotificationsScreen;
    }


    public void setPushNotificationsScreen(final Screen pushNotificationsScreen)
    {
      this.pushNotificationsScreen = pushNotificationsScreen;
    }


    public Screen getUpvotedPostsScreen()
    {
      return upvotedPostsScreen;
    }


    public void setUpvotedPostsScreen(final Screen upvotedPostsScreen)
    {
      this.upvotedPostsScreen = upvotedPostsScreen;
    }


    @Override
    public String toString()
    {
      return "SettingsScreen{" +
          "changePasswordScreen=" + changePasswordScreen +
          ", editProfileScreen=" + editProfileScreen +
          ", pushNotificationsScreen=" + pushNotificationsScreen +
          ", upvotedPostsScreen=" + upvotedPostsScreen +
          '}';
    }
  }


  // Limited web view: a background, a dismiss icon, an error state and a loading color, each
  // returned as stored.
  public static class LimitedWebViewScreen extends Screen
  {
    private static final long serialVersionUID = 9086641236537623013L;
    private Background background;
    private Image dismissIcon;
    private ErrorState errorState;
    private Color loadingColor;


    public LimitedWebViewScreen(@JsonProperty("id") final String id)
    {
      super(id);
    }


    public Background getBackground()
    {
      return background;
    }


    public Image getDismissIcon()
    {
      return dismissIcon;
    }


    public ErrorState getErrorState()
    {
      return errorState;
    }


    public Color getLoadingColor()
    {
      return loadingColor;
    }


    @Override
    public String toString()
    {
      return "LimitedWebViewScreen{" +
          "background=" + background +
          ", dismissIcon=" + dismissIcon +
          ", errorState=" + errorState +
          ", loadingColor=" + loadingColor +
          '}';
    }
  }


  // Has no fields of its own. Selected by 'content.room', it carries only what Screen provides,
  // such as the id, background and title data, and its registration with the Model.
  public static class ContentRoomViewScreen extends Screen
  {
    private static final long serialVersionUID = -9130028657020648989L;


    public ContentRoomViewScreen(@JsonProperty("id") final String id)
    {
      super(id);
    }
  }
}
