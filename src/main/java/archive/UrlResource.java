package archive;

import java.io.InputStream;
import java.net.URL;

/**
 * The content of a URL whose length is not known, read as it arrives.
 */
public final class UrlResource extends ContentWrapper {

	public UrlResource(InputStream in, URL url) {
		super(in);
		this.name = url.toString();
	}
}
