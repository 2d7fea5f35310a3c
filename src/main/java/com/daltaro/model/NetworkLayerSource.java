/*
 * Holds a network layer's name read into an Entity; NETWORK_LAYER_SOCKET is one such name, and
 * NetworkLayer is a marker annotation with no members.
 */
package com.daltaro.model;

public class NetworkLayerSource extends Entity
{
    public static final String NETWORK_LAYER_SOCKET = "webSocket.networkLayer";

    private static final long serialVersionUID = 2929963708269633608L;

    private String name;

    public String getName()
    {
        return name;
    }

    @Override
    public String toString()
    {
        return "NetworkLayerSource{" +
                "name='" + name + '\'' +
                '}';
    }

    public @interface NetworkLayer {}
}
