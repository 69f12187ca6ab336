package standin;

/**
 * STAND-IN SERVER (test support): the services the terminal window and its login and
 * password-change dialogs call. A password is valid when it has at least 8 characters and holds
 * a digit; its strength score is 10 per character (at most 100).
 */
final class GuiServices {

    static final String PASSWORD_EXPIRED = "arc.mf.authentication.Authentication$ExPasswordExpired";

    private GuiServices() {
    }

    static void register(Services s) {
        // ssl: the call came over the TLS port; trusted: never, the stand-in's certificate is self-signed.
        s.register("network.self.describe", "Describes the caller's network connection.", 0, 0, 0, 0, "",
                c -> c.result.append("<service ssl=\"").append(c.tls).append("\" trusted=\"false\"/>"));
        s.register("authentication.login.method.describe", "Describes the login methods.", 0, 0, 0, 0, "", c -> {
        });
        s.noSession("authentication.login.method.describe");
        s.register("authentication.domain.provider.list", "Lists the identity providers of a domain.", 0, 0, 0, 0,
                Services.el("domain", "string", "Domain."), c -> {
                });
        s.noSession("authentication.domain.provider.list");
        s.register("authentication.domain.password.check", "Checks a new password against the domain's rules.",
                0, 0, 0, 0, Services.el("domain", "string", "Domain.") + Services.el("user", "string", "User.")
                        + Services.el("old-password", "password", "Current password.")
                        + Services.el("password", "password", "New password."),
                c -> {
                    String pw = c.arg("password", "");
                    boolean longEnough = pw.length() >= 8;
                    boolean digit = pw.chars().anyMatch(Character::isDigit);
                    c.result.append("<valid>").append(longEnough && digit).append("</valid>");
                    if (!longEnough) {
                        c.result.append("<reason>At least 8 characters are needed</reason>");
                    }
                    if (!digit) {
                        c.result.append("<reason>At least one digit is needed</reason>");
                    }
                    int score = Math.min(100, 10 * pw.length());
                    c.result.append("<strength score=\"").append(score).append("\">")
                            .append(score < 50 ? "weak" : score < 80 ? "medium" : "strong").append("</strength>");
                });
        s.noSession("authentication.domain.password.check");
        s.register("authentication.user.password.expired.set", "Replaces an expired password.", 0, 0, 0, 0,
                Services.el("domain", "string", "Domain.") + Services.el("user", "string", "User.")
                        + Services.el("old-password", "password", "Current password.")
                        + Services.el("password", "password", "New password."),
                c -> {
                    String who = c.arg("domain") + ":" + c.arg("user");
                    synchronized (s) {
                        String old = s.passwords.get(who);
                        if (old == null || !old.equals(c.arg("old-password")) || !s.expired.contains(who)) {
                            throw new Services.Fail(Services.AUTH_FAILURE, "authentication failure");
                        }
                        s.passwords.put(who, c.arg("password"));
                        s.expired.remove(who);
                    }
                });
        s.noSession("authentication.user.password.expired.set");
    }
}
