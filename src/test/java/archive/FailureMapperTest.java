package archive;

import static org.junit.jupiter.api.Assertions.assertEquals;

import arc.exception.FailureInfo;
import arc.exception.WrappedException;
import arc.mf.client.ServerClient;

import java.net.ConnectException;

import org.junit.jupiter.api.Test;

/**
 * The login dialog's messages: the specific authentication failures are told apart from the plain
 * one they extend, and wrapped failures are mapped by their cause.
 */
class FailureMapperTest {

    final FailureMapper mapper = new FailureMapper(null);

    String summary(Throwable t) {
        return mapper.toFailureInfo(t).summary;
    }

    @Test
    void authenticationFailuresKeepTheirOwnMessages() {
        assertEquals("Authentication failure", summary(new ServerClient.ExAuthenticationFailure()));
        assertEquals("Authentication failure, 2 attempts remaining",
                summary(new ServerClient.ExAuthenticationFailureAttemptsRemain(2)));
        assertEquals("Account locked, contact administrator",
                summary(new WrappedException(new ServerClient.ExAuthenticationFailureLocked())));
    }

    @Test
    void otherFailuresAreFatalWithTheirCauses() {
        assertEquals("Service unavailable", summary(new ConnectException("refused")));
        FailureInfo f = mapper.toFailureInfo(new IllegalStateException("outer", new RuntimeException("inner")));
        assertEquals("outer\ninner", f.summary);
        assertEquals(FailureInfo.Severity.FATAL, f.severity);
    }
}
