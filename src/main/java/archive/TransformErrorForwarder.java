/*
 * Serves as a javax.xml.transform ErrorListener that records each warning, error and fatal error
 * in a MessageLog instead of throwing, so a transformation goes on as far as the transformer
 * allows.
 */
package archive;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.TransformerException;

/**
 * Routes transformer errors to MessageLog at matching severity, passing the location string and
 * localized message.
 */
public final class TransformErrorForwarder implements ErrorListener
{
    private MessageLog target;

    public TransformErrorForwarder(MessageLog target)
    {
        this.target = target;
    }

    @Override
    public final void warning(TransformerException exception)
    {
        target.addWarning(exception.getLocationAsString(),
                    exception.getLocalizedMessage());
    }

    @Override
    public final void error(TransformerException exception)
    {
        target.addError(exception.getLocationAsString(),
                     exception.getLocalizedMessage());
    }

    @Override
    public final void fatalError(TransformerException exception)
    {
        // Only logs; whether processing stops after a fatal error is up to the transformer.
        target.addFatal(exception.getLocationAsString(),
                     exception.getLocalizedMessage());
    }
}
