package arc.http;

import static org.junit.jupiter.api.Assertions.assertEquals;

import archive.HttpContext;
import archive.RequestSource;

import org.junit.jupiter.api.Test;

class HttpRequestTest {

	@Test
	void theUrlGivesThePathAndItsParameters() throws Exception {
		HttpRequest request = new HttpRequest(0, 0, "/a/b?x=1&x=2", null,
				new HttpContext("GET /a/b?x=1&x=2 HTTP/1.1"), null, new RequestSource(null));
		assertEquals("/a/b [x=1, 2]", request.toString());
		request = new HttpRequest(0, 0, "http://localhost/a/b?x=1", null,
				new HttpContext("GET http://localhost/a/b?x=1 HTTP/1.1"), null, new RequestSource(null));
		assertEquals("/a/b [x=1]", request.toString());
	}
}
