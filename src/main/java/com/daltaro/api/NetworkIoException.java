/*
 * IOException subtype with no added state, letting network I/O failures be caught apart from other
 * IOExceptions.
 */
package com.daltaro.api;

import java.io.IOException;

public class NetworkIoException extends IOException
{
    public NetworkIoException()
    {
        super();
    }

    public NetworkIoException(String message)
    {
        super(message);
    }
}
