package archive;

import java.net.URL;

/** Looks up a resource when running on Mac OS X; the result of the lookup is not used. */

public class MacResourceLoader {

    public static
    void loadResource(String resourceName) {
        // The lookup runs only when os.name begins with "Mac OS X".
        if (System.getProperty("os.name").startsWith("Mac OS X"))
            if (null == MacResourceLoader.class.getResource(resourceName)) {};
    }
}
