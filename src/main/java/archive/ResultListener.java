package archive;

import java.io.IOException;
import java.util.List;

/**
 * Receives the results produced for each file or asset processed during the
 * import task.
 */
interface ResultListener {

    /**
     * Called after an entry's request runs, or when no request is needed.
     */
    void onResults(List results) throws IOException;
}
