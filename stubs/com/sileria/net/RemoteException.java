// Stand-in for com.sileria.net.RemoteException (Sileria utilities, not served): the I/O failure of a remote read.
package com.sileria.net;

import java.io.IOException;

public class RemoteException extends IOException {

    public RemoteException(String message) {
        super(message);
    }

    public RemoteException(Throwable cause) {
        super(cause);
    }
}
