/*
 * Wraps a forum message in two directions: one ForumPayload bound from "to_server" and one bound
 * from "to_client". It also carries a ForumVUID and a type string. The TO_SERVER and TO_CLIENT
 * constants are the values this type string is expected to take.
 */
package com.daltaro.model.festival;

import com.daltaro.model.Entity;
import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ForumContent extends Entity {

    /**
     * These name the two payload directions. Nothing in this class checks that the type is one of
     * them.
     */
    public static final String TO_SERVER = "TO_SERVER";
    public static final String TO_CLIENT = "TO_CLIENT";

    @Retention(RetentionPolicy.SOURCE)
    public @interface PayloadDataType {}

    private static final long serialVersionUID = -3644153784372141602L;

    @SerializedName("to_server")
    private ForumPayload toServer;

    /**
     * Has a getter but no setter, unlike toServer, so it can only be filled by deserialization.
     */
    @SerializedName("to_client")
    private ForumPayload toClient;

    private ForumVUID vuid;

    /**
     * Package-private and not annotated, so Gson binds it from the key "type".
     */
    String type;

    public ForumPayload getToServer() {
        return toServer;
    }

    public ForumPayload getToClient() {
        return toClient;
    }

    public ForumVUID getVuid() { return vuid; }

    public void setVuid(ForumVUID vuid) {
        this.vuid = vuid;
    }

    public String getType() { return type; }

    public void setType(String type) {
        this.type = type;
    }

    public void setToServer(ForumPayload toServer) {
        this.toServer = toServer;
    }

    @Override
    public String toString() {
        return "ForumContent{" +
                "type='" + type + '\'' +
                ", toServer=" + toServer +
                ", toClient=" + toClient +
                ", vuid=" + vuid +
                '}';
    }

}
