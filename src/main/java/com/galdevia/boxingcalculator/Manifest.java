package com.galdevia.boxingcalculator;

/**
 * Contains string constants used for IPC.
 */
public final class Manifest {
    /**
     * Permission necessary to receive C2DM.
     */
    public static final class permission {
        /**
         * The prefix must stay equal to the app's package name for the C2DM message permission to
         * match.
         */
        public static final String C2D_MESSAGE = "com.galdevia.boxingcalculator.permission.C2D_MESSAGE";
    }

}
