package com.ralrodor.sixyardline;

public final class Manifest {
    /**
     * The name follows the C2DM pattern of package name plus .permission.C2D_MESSAGE.
     */
    public static final class permission {
        /**
         * Permission to receive remote C2DM messages
         */
        public static final String C2D_MESSAGE="com.ralrodor.sixyardline.permission.C2D_MESSAGE";
    }
}
