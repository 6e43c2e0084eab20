/*
 * Declares the app's C2D_MESSAGE permission name as a constant string.
 */
package trimmer.story.com.storytrimmer;

public final class Manifest {
    public static final class permission {

        public static final String C2D_MESSAGE = "trimmer.story.com.storytrimmer.permission.C2D_MESSAGE";

    }
}
