package com.daltaro.cinema;

/**
 * The row listener of the YouTube row; the same requests as every other row.
 */
public interface CinemaViewHolderListener extends CinemaRequestHandler {
}
