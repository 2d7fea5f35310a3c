package com.daltaro.video;

import android.os.Build;

import java.util.Locale;

/**
 * Checks whether the device board starts with one of the listed chipset names.
 */
public class HardwareCheck {
    // Board name prefixes that count as supported.
    private static final String[] SUPPORTED_BOARDS = {"apq8064", "msm8960", "msm8930"};
    /**
     * Computed once when the class loads; the board cannot change while the process runs, so
     * callers read the cached value.
     */
    private static boolean supported = false;

    static {
        supported = isSupportedBoard();
    }

    private static boolean isSupportedBoard() {
        // Locale.US keeps lowercasing independent of the device locale, so prefix matching behaves
        // the same everywhere.
        String board = Build.BOARD.toLowerCase(Locale.US);
        for (String prefix : SUPPORTED_BOARDS) {
            if (board.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSupported() {
        return supported;
    }
}
