package com.Connection.collaboration.Projection;

/**
 * Screen encoder events: start (or restart) the encoder, and the screen socket has closed.
 */
public interface EncoderEvents {
    void startEncoder();

    void connectionClosed();
}
