package standin;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import standin.StandInServer.Part;

/**
 * STAND-IN SERVER (test support): the services of the stand-in, with their state in memory.
 * Every reply is computed from the request and the state. Users come from the config lines
 * {@code user DOMAIN USER PASSWORD} and {@code token TOKEN DOMAIN USER} ({@code reply dime} makes HTTP
 * replies DIME records); without a config the
 * single user system:manager with password change_me exists. Other parts add services with
 * {@link #register}.
 */
public final class Services {

    /** A service's work: reads c.args / c.inputs, appends its result XML to c.result. */
    public interface Handler {
        void run(Call c) throws Exception;
    }

    /** A failure answered as an error reply with the given code. */
    public static final class Fail extends Exception {
        public final String code;

        public Fail(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    public static final String SESSION_INVALID = "arc.mf.server.Session$ExSessionInvalid";
    public static final String AUTH_FAILURE = "arc.mf.authentication.Authentication$ExFailure";
    public static final String SERVICE_ERROR = "arc.mf.server.Services$ExServiceError";

    static final class Def {
        String name, description, definition;
        int inMin, inMax, outMin, outMax;
        boolean noSession;
        Handler handler;
    }

    static final class Session {
        final long id;
        final String sid, domain, user;
        final Map<Long, Task> tasks = new HashMap<>();

        Session(long id, String sid, String domain, String user) {
            this.id = id;
            this.sid = sid;
            this.domain = domain;
            this.user = user;
        }
    }

    static final class Task {
        final long seq;
        final String service;
        final long start = System.currentTimeMillis();
        volatile String state = "executing";
        volatile long end = -1;

        Task(long seq, String service) {
            this.seq = seq;
            this.service = service;
        }
    }

    static final class Asset {
        long id;
        int version = 1;
        String namespace, name, type, ext, reference;
        String meta = "";
        byte[] content;
        final long ctime = System.currentTimeMillis();
    }

    /** One service call. */
    public final class Call {
        public final String service;
        public final Element args;
        public final List<Part> inputs;
        public final List<Part> outputs = new ArrayList<>();
        public final int outMax;
        public final StringBuilder result = new StringBuilder();
        final Session session;
        final long seq;
        /** The call came over the TLS port. */
        boolean tls;

        Call(String service, Element args, List<Part> inputs, int outMax, Session session, long seq) {
            this.service = service;
            this.args = args;
            this.inputs = inputs;
            this.outMax = outMax;
            this.session = session;
            this.seq = seq;
        }

        /** Text of the first argument element with the name, or null. */
        public String arg(String name) {
            Element e = child(args, name);
            return e == null ? null : e.getTextContent().trim();
        }

        public String arg(String name, String dflt) {
            String v = arg(name);
            return v == null || v.isEmpty() ? dflt : v;
        }

        public List<Element> all(String name) {
            return children(args, name);
        }

        public String user() {
            return session == null ? null : session.domain + ":" + session.user;
        }

        public Services services() {
            return Services.this;
        }
    }

    private final Map<String, Def> defs = new TreeMap<>();
    final Map<String, String> passwords = new HashMap<>();
    /** domain:user whose password has expired (config lines {@code expired DOMAIN USER PASSWORD}). */
    final TreeSet<String> expired = new TreeSet<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final TreeSet<String> namespaces = new TreeSet<>();
    private final TreeMap<Long, Asset> assets = new TreeMap<>();
    private final Map<String, String> settings = new HashMap<>();
    private final Map<Long, Map<String, Object>> namedTasks = new LinkedHashMap<>();
    private long nextSession = 1, nextAsset = 1, nextTask = 1;
    private boolean dime = false;

    /** True when the config says "reply dime": HTTP replies are then DIME records. */
    boolean dimeReplies() {
        return dime;
    }

    Services(List<String> config) {
        if (config == null) {
            config = List.of("user system manager change_me");
        }
        for (String line : config) {
            String[] w = line.trim().split("\\s+");
            if (w.length >= 4 && w[0].equals("user")) {
                passwords.put(w[1] + ":" + w[2], w[3]);
            } else if (w.length >= 4 && w[0].equals("expired")) {
                passwords.put(w[1] + ":" + w[2], w[3]);
                expired.add(w[1] + ":" + w[2]);
            } else if (w.length >= 4 && w[0].equals("token")) {
                tokens.put(w[1], w[2] + ":" + w[3]);
            } else if (w.length >= 2 && w[0].equals("reply") && w[1].equals("dime")) {
                dime = true;
            }
        }
        namespaces.add("/");
        registerDefaults();
    }

    /** Adds (or replaces) a service. definition is the XML of its arguments, or null. */
    public synchronized void register(String name, String description, int inMin, int inMax, int outMin, int outMax,
            String definition, Handler handler) {
        Def d = new Def();
        d.name = name;
        d.description = description;
        d.inMin = inMin;
        d.inMax = inMax;
        d.outMin = outMin;
        d.outMax = outMax;
        d.definition = definition;
        d.handler = handler;
        defs.put(name, d);
    }

    // ---- dispatch ------------------------------------------------------------------------------

    List<Part> handle(List<Part> request, boolean tls) {
        String xml;
        List<Part> outputs = new ArrayList<>();
        try {
            Element root = parse(request.get(0).data);
            Element svc = child(root, "service");
            if (svc == null) {
                throw new Fail(SERVICE_ERROR, "request has no service element");
            }
            String name = svc.getAttribute("name");
            Session session = sessionOf(svc);
            long seq = svc.hasAttribute("seq") ? Long.parseLong(svc.getAttribute("seq")) : 0;
            int outMax = svc.hasAttribute("data-out-max") ? Integer.parseInt(svc.getAttribute("data-out-max")) : 0;
            Element args = child(svc, "args");
            Call c = execute(name, args, request.subList(1, request.size()), outMax, session, seq, false, tls);
            StringBuilder r = new StringBuilder("<response><reply type=\"result\"><result>").append(c.result).append("</result>");
            for (Part p : c.outputs) {
                r.append("<attachment><type>").append(esc(p.name)).append("</type><size>").append(p.data.length)
                        .append("</size></attachment>");
            }
            xml = r.append("</reply></response>").toString();
            outputs = c.outputs;
        } catch (Fail f) {
            xml = error(f.code, f.getMessage());
        } catch (Throwable t) {
            xml = error(SERVICE_ERROR, String.valueOf(t));
        }
        List<Part> reply = new ArrayList<>();
        reply.add(new Part("text/xml", xml.getBytes(StandardCharsets.UTF_8)));
        reply.addAll(outputs);
        return reply;
    }

    private static String error(String code, String message) {
        return "<response><reply type=\"error\" error=\"" + esc(code) + "\" message=\"" + esc(message) + "\"><error>"
                + esc(code) + "</error><message>" + esc(message) + "</message><stack>" + esc(code + ": " + message)
                + "</stack></reply></response>";
    }

    private synchronized Session sessionOf(Element svc) {
        Session s = sessions.get(svc.getAttribute("session"));
        if (s == null) {
            // A delegate token may travel in the token or the app attribute.
            for (String a : new String[] { "token", "app" }) {
                String who = tokens.get(svc.getAttribute(a));
                if (who != null) {
                    String[] du = who.split(":", 2);
                    s = new Session(0, null, du[0], du[1]);
                }
            }
        }
        return s;
    }

    private Call execute(String name, Element args, List<Part> inputs, int outMax, Session session, long seq,
            boolean ignoreMissing, boolean tls) throws Exception {
        Def d;
        synchronized (this) {
            d = defs.get(name);
        }
        if (d == null) {
            if (ignoreMissing) {
                Call c = new Call(name, args, inputs, outMax, session, seq);
                c.tls = tls;
                return c;
            }
            throw new Fail("arc.mf.server.Services$ExServiceNotFound", "no such service: " + name);
        }
        if (session == null && !d.noSession) {
            throw new Fail(SESSION_INVALID, "session is not valid");
        }
        if (inputs.size() < d.inMin || inputs.size() > d.inMax) {
            throw new Fail(SERVICE_ERROR, name + " takes " + d.inMin + " to " + d.inMax + " input(s), got " + inputs.size());
        }
        Call c = new Call(name, args, inputs, outMax, session, seq);
        c.tls = tls;
        Task task = null;
        if (session != null && seq > 0) {
            task = new Task(seq, name);
            synchronized (session.tasks) {
                session.tasks.put(seq, task);
            }
        }
        try {
            d.handler.run(c);
            if (task != null && !task.state.equals("aborted")) {
                task.state = "complete";
            }
        } catch (Exception e) {
            if (task != null) {
                task.state = "failed";
            }
            throw e;
        } finally {
            if (task != null) {
                task.end = System.currentTimeMillis();
            }
        }
        return c;
    }

    // ---- services ------------------------------------------------------------------------------

    private void registerDefaults() {
        register("system.logon", "Logs on and starts a session.", 0, 0, 0, 0,
                el("domain", "string", "Authentication domain.") + el("user", "string", "User name.")
                        + el("password", "password", "Password.") + el("token", "string", "Secure identity token."),
                this::logon);
        noSession("system.logon");
        register("system.logoff", "Ends the session.", 0, 0, 0, 0, "", c -> {
            synchronized (this) {
                sessions.remove(c.session.sid);
            }
        });
        register("server.ping", "Checks the server answers; any input data is read and its size returned.", 0, 1, 0, 0,
                "", c -> {
                    long n = c.inputs.isEmpty() ? 0 : c.inputs.get(0).data.length;
                    c.result.append("<size bytes=\"").append(n).append("\">").append(n).append("</size>");
                });
        register("system.service.describe", "Describes the services.", 0, 0, 0, 0,
                el("service", "string", "Name of a service; all when absent.") + el("reload", "boolean", "Reload."),
                this::describe);
        register("system.service.list", "Lists the service names.", 0, 0, 0, 0, "", c -> {
            for (String n : names()) {
                c.result.append("<service>").append(esc(n)).append("</service>");
            }
        });
        register("service.execute", "Executes a nested service.", 0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE,
                el("service", "document", "The service to execute, with its arguments."), this::serviceExecute);
        register("server.io.write", "Uploads one input and returns the ticket that names it in a later service.execute.", 1, 1, 0, 0,
                el("type", "string", "MIME type.") + el("complete", "boolean", "The upload is complete."), this::ioWrite);
        register("system.session.task.describe", "Describes a task of this session.", 0, 0, 0, 0,
                el("id", "long", "Sequence number of the call."), this::taskDescribe);
        register("system.session.task.abort", "Aborts a task of this session.", 0, 0, 0, 0,
                el("id", "long", "Sequence number of the call."), c -> {
                    Task t = task(c);
                    if (t != null && t.state.equals("executing")) {
                        t.state = "aborted";
                    }
                });
        registerNamespaces();
        registerAssets();
        register("user.self.settings.get", "Gets the caller's settings of an application.", 0, 0, 0, 0,
                el("app", "string", "Application."), c -> {
                    String v;
                    synchronized (this) {
                        v = settings.get(c.user() + ":" + c.arg("app"));
                    }
                    c.result.append("<settings app=\"").append(esc(c.arg("app"))).append("\">").append(v == null ? "" : v)
                            .append("</settings>");
                });
        register("user.self.settings.set", "Sets the caller's settings of an application.", 0, 0, 0, 0,
                el("app", "string", "Application.") + el("settings", "document", "Settings."), c -> {
                    Element s = child(c.args, "settings");
                    synchronized (this) {
                        settings.put(c.user() + ":" + c.arg("app"), s == null ? "" : inner(s));
                    }
                });
        registerNamedTasks();
        ExportServices.register(this);
        GuiServices.register(this);
        TlsStandIn.register(this);
    }

    synchronized boolean isExpired(String who) {
        return expired.contains(who);
    }

    /** Services callable before logon. */
    synchronized void noSession(String name) {
        defs.get(name).noSession = true;
    }

    private void logon(Call c) throws Exception {
        String who;
        String token = c.arg("token");
        if (token != null) {
            who = tokens.get(token);
        } else {
            String key = c.arg("domain") + ":" + c.arg("user");
            String pw = passwords.get(key);
            who = pw != null && pw.equals(c.arg("password")) ? key : null;
        }
        if (who == null) {
            throw new Fail(AUTH_FAILURE, "authentication failure");
        }
        if (isExpired(who)) {
            throw new Fail(GuiServices.PASSWORD_EXPIRED, "password expired");
        }
        String[] du = who.split(":", 2);
        Session s;
        synchronized (this) {
            s = sessions.get(c.arg("sid"));
            if (s == null || !(s.domain + ":" + s.user).equals(who)) {
                s = new Session(nextSession++, UUID.randomUUID().toString().replace("-", ""), du[0], du[1]);
                sessions.put(s.sid, s);
            }
        }
        c.result.append("<session id=\"").append(s.id).append("\" timeout=\"600\">").append(s.sid).append("</session>");
    }

    private synchronized List<String> names() {
        return new ArrayList<>(defs.keySet());
    }

    private void describe(Call c) {
        List<Element> asked = c.all("service");
        List<String> wanted = new ArrayList<>();
        if (asked.isEmpty()) {
            wanted.addAll(names());
        } else {
            for (Element e : asked) {
                wanted.add(e.getTextContent().trim());
            }
        }
        for (String n : wanted) {
            Def d;
            synchronized (this) {
                d = defs.get(n);
            }
            if (d == null) {
                continue;
            }
            c.result.append("<service name=\"").append(esc(d.name)).append("\"><description>").append(esc(d.description))
                    .append("</description><access>")
                    .append(d.name.matches(".*\\.(create|set|destroy|write|abort|begin|complete|end|logoff)") ? "MODIFY" : "ACCESS")
                    .append("</access>");
            if (d.inMax > 0 || d.outMax > 0) {
                c.result.append("<data><in-min>").append(d.inMin).append("</in-min><in-max>").append(d.inMax)
                        .append("</in-max><out-min>").append(d.outMin).append("</out-min><out-max>").append(d.outMax)
                        .append("</out-max></data>");
            }
            c.result.append("<definition>").append(d.definition == null ? "" : d.definition).append("</definition>")
                    .append("<execute>local</execute><can-abort>false</can-abort></service>");
        }
    }

    private void serviceExecute(Call c) throws Exception {
        Element inner = child(c.args, "service");
        if (inner == null) {
            throw new Fail(SERVICE_ERROR, "service.execute needs a service element");
        }
        boolean ignore = "ignore".equals(inner.getAttribute("if-not-exists"));
        // The nested arguments are the children of the service element (or its text, when the
        // arguments were sent as escaped XML).
        Element args = inner.getOwnerDocument().createElement("args");
        if (children(inner, null).isEmpty() && inner.getTextContent().trim().startsWith("<")) {
            Element parsed = parse(("<args>" + inner.getTextContent() + "</args>").getBytes(StandardCharsets.UTF_8));
            args = (Element) inner.getOwnerDocument().importNode(parsed, true);
        } else {
            while (inner.getFirstChild() != null) {
                args.appendChild(inner.getFirstChild());
            }
        }
        // Inputs uploaded earlier with server.io.write are named by their tickets.
        List<Part> inputs = new ArrayList<>();
        for (Element t : children(c.args, "input-ticket")) {
            Part p;
            synchronized (this) {
                p = uploads.remove(Long.parseLong(t.getTextContent().trim()));
            }
            if (p == null) {
                throw new Fail(SERVICE_ERROR, "no such input ticket: " + t.getTextContent().trim());
            }
            inputs.add(p);
        }
        inputs.addAll(c.inputs);
        Call r = execute(inner.getAttribute("name"), args, inputs, c.outMax, c.session, 0, ignore, c.tls);
        if (defsHas(inner.getAttribute("name"))) {
            c.result.append("<reply service=\"").append(esc(r.service)).append("\"><response>").append(r.result)
                    .append("</response></reply>");
        }
        c.outputs.addAll(r.outputs);
    }

    private final Map<Long, Part> uploads = new HashMap<>();
    private long nextUpload = 1;

    private void ioWrite(Call c) {
        Part in = c.inputs.get(0);
        long ticket;
        synchronized (this) {
            ticket = nextUpload++;
            uploads.put(ticket, new Part(c.arg("type", in.name), in.data));
        }
        c.result.append("<ticket>").append(ticket).append("</ticket>");
    }

    private synchronized boolean defsHas(String name) {
        return defs.containsKey(name);
    }

    private Task task(Call c) {
        String id = c.arg("id");
        synchronized (c.session.tasks) {
            return id == null ? null : c.session.tasks.get(Long.parseLong(id));
        }
    }

    private void taskDescribe(Call c) {
        Task t = task(c);
        if (t == null) {
            return;
        }
        long end = t.end == -1 ? System.currentTimeMillis() : t.end;
        c.result.append("<task id=\"").append(t.seq).append("\" type=\"service\"><name>").append(esc(t.service))
                .append("</name><start-time>").append(date(t.start)).append("</start-time><state>").append(t.state)
                .append("</state><exec-time>").append((end - t.start) / 1000.0).append("</exec-time></task>");
    }

    private void registerNamespaces() {
        register("asset.namespace.create", "Creates a namespace; with all=true its missing parents too.", 0, 0, 0, 0,
                el("namespace", "string", "Path of the namespace; attribute all=true creates parents."), c -> {
                    Element e = child(c.args, "namespace");
                    String p = norm(e == null ? null : e.getTextContent());
                    boolean all = e != null && "true".equals(e.getAttribute("all"));
                    synchronized (this) {
                        if (namespaces.contains(p)) {
                            throw new Fail(SERVICE_ERROR, "namespace '" + p + "' already exists");
                        }
                        if (!all && !namespaces.contains(parent(p))) {
                            throw new Fail(SERVICE_ERROR, "parent namespace of '" + p + "' does not exist");
                        }
                        for (String q = p; !q.equals("/"); q = parent(q)) {
                            namespaces.add(q);
                        }
                    }
                });
        register("asset.namespace.exists", "Tells whether a namespace exists.", 0, 0, 0, 0,
                el("namespace", "string", "Path of the namespace."), c -> {
                    String p = norm(c.arg("namespace"));
                    boolean b;
                    synchronized (this) {
                        b = namespaces.contains(p);
                    }
                    c.result.append("<exists namespace=\"").append(esc(p)).append("\">").append(b).append("</exists>");
                });
        register("asset.namespace.list", "Lists the child namespaces of a namespace.", 0, 0, 0, 0,
                el("namespace", "string", "Path of the namespace; / when absent."), c -> {
                    String p = norm(c.arg("namespace", "/"));
                    synchronized (this) {
                        if (!namespaces.contains(p)) {
                            throw new Fail(SERVICE_ERROR, "namespace '" + p + "' does not exist");
                        }
                        c.result.append("<namespace path=\"").append(esc(p)).append("\">");
                        for (String q : namespaces) {
                            if (!q.equals("/") && parent(q).equals(p)) {
                                c.result.append("<namespace>").append(esc(q.substring(q.lastIndexOf('/') + 1))).append("</namespace>");
                            }
                        }
                        c.result.append("</namespace>");
                    }
                });
    }

    private void registerAssets() {
        String assetArgs = el("namespace", "string", "Namespace (attribute create=true makes it).")
                + el("name", "string", "Name, unique in the namespace.") + el("type", "string", "MIME type of the content.")
                + el("meta", "document", "Metadata documents.") + el("reference", "string", "URL of content kept outside the server.");
        register("asset.create", "Creates an asset, with metadata and optional content.", 0, 1, 0, 0, assetArgs, c -> {
            Element ns = child(c.args, "namespace");
            String p = norm(ns == null ? "/" : ns.getTextContent());
            synchronized (this) {
                if (!namespaces.contains(p)) {
                    if (ns == null || !"true".equals(ns.getAttribute("create"))) {
                        throw new Fail(SERVICE_ERROR, "namespace '" + p + "' does not exist");
                    }
                    for (String q = p; !q.equals("/"); q = parent(q)) {
                        namespaces.add(q);
                    }
                }
                String name = c.arg("name");
                if (name != null && find(p, name) != null) {
                    throw new Fail(SERVICE_ERROR, "an asset named '" + name + "' exists in " + p);
                }
                Asset a = new Asset();
                a.id = nextAsset++;
                a.namespace = p;
                a.name = name;
                update(a, c);
                assets.put(a.id, a);
                c.result.append("<id version=\"1\">").append(a.id).append("</id>");
            }
        });
        register("asset.set", "Changes an asset's name, metadata or content; a new version results.", 0, 1, 0, 0,
                el("id", "string", "Asset id, or path=NAMESPACE/NAME.") + assetArgs, c -> {
                    synchronized (this) {
                        Asset a = asset(c.arg("id"));
                        if (c.arg("name") != null) {
                            a.name = c.arg("name");
                        }
                        update(a, c);
                        a.version++;
                        c.result.append("<version id=\"").append(a.id).append("\" changed-or-created=\"true\">")
                                .append(a.version).append("</version>");
                    }
                });
        register("asset.get", "Describes an asset; with an output, sends its content.", 0, 0, 0, 1,
                el("id", "string", "Asset id, or path=NAMESPACE/NAME.") + el("transform", "document", "profile: an XSLT profile applied to the asset XML."), c -> {
                    synchronized (this) {
                        Asset a = asset(c.arg("id"));
                        int start = c.result.length();
                        describe(a, c.result);
                        ExportServices.transform(c, start);
                        if (c.outMax > 0 && a.content != null) {
                            c.outputs.add(new Part(a.type == null ? "content/unknown" : a.type, a.content));
                        }
                    }
                });
        register("asset.exists", "Tells whether an asset exists.", 0, 0, 0, 0,
                el("id", "string", "Asset id, or path=NAMESPACE/NAME."), c -> {
                    boolean b;
                    synchronized (this) {
                        b = lookup(c.arg("id")) != null;
                    }
                    c.result.append("<exists id=\"").append(esc(c.arg("id"))).append("\">").append(b).append("</exists>");
                });
        register("asset.destroy", "Destroys an asset.", 0, 0, 0, 0, el("id", "string", "Asset id, or path=NAMESPACE/NAME."),
                c -> {
                    synchronized (this) {
                        assets.remove(asset(c.arg("id")).id);
                    }
                });
        register("asset.query", "Selects assets: where is a conjunction (and) of namespace='N', namespace>='N' "
                + "(recursive), name='N', type='T', id=N; action get-id (default), get-meta, count, sum (of content/size) "
                + "or pipe (to the nested service); idx (from 1) and size page the result.", 0, 0, 0, 0,
                el("where", "string", "Selection.") + el("action", "enumeration", "get-id|get-meta|count|sum|pipe")
                        + el("idx", "long", "First result, from 1.") + el("size", "integer", "Page size, default 100.")
                        + el("service", "document", "Service to pipe to."),
                this::query);
    }

    private void update(Asset a, Call c) {
        if (c.arg("type") != null) {
            a.type = c.arg("type");
        }
        if (c.arg("reference") != null) {
            a.reference = c.arg("reference");
        }
        Element meta = child(c.args, "meta");
        if (meta != null) {
            // Each document given replaces the stored document of the same name.
            Map<String, String> docs = new LinkedHashMap<>();
            try {
                for (Element e : children(parse(("<meta>" + a.meta + "</meta>").getBytes(StandardCharsets.UTF_8)), null)) {
                    docs.put(e.getTagName(), outer(e));
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            for (Element e : children(meta, null)) {
                docs.put(e.getTagName(), outer(e));
            }
            a.meta = String.join("", docs.values());
        }
        if (!c.inputs.isEmpty()) {
            Part in = c.inputs.get(0);
            a.content = in.data;
            if (c.arg("type") == null && in.name != null) {
                a.type = in.name;
            }
        }
    }

    private static void describe(Asset a, StringBuilder r) {
        r.append("<asset id=\"").append(a.id).append("\" version=\"").append(a.version).append("\"><namespace>")
                .append(esc(a.namespace)).append("</namespace>");
        if (a.name != null) {
            r.append("<name>").append(esc(a.name)).append("</name>");
        }
        if (a.type != null) {
            r.append("<type>").append(esc(a.type)).append("</type>");
        }
        r.append("<ctime>").append(date(a.ctime)).append("</ctime><meta>").append(a.meta).append("</meta>");
        if (a.content != null) {
            String ext = a.ext;
            if (ext == null && a.name != null && a.name.lastIndexOf('.') > 0) {
                ext = a.name.substring(a.name.lastIndexOf('.') + 1);
            }
            r.append("<content><type").append(ext == null ? "" : " ext=\"" + esc(ext) + "\"").append(">")
                    .append(esc(a.type == null ? "content/unknown" : a.type)).append("</type><size>").append(a.content.length)
                    .append("</size></content>");
        }
        if (a.reference != null) {
            r.append("<reference>").append(esc(a.reference)).append("</reference>");
        }
        r.append("</asset>");
    }

    private Asset find(String namespace, String name) {
        for (Asset a : assets.values()) {
            if (a.namespace.equals(namespace) && name.equals(a.name)) {
                return a;
            }
        }
        return null;
    }

    private Asset lookup(String id) {
        if (id == null) {
            return null;
        }
        if (id.startsWith("path=")) {
            String p = norm(id.substring(5));
            return p.equals("/") ? null : find(parent(p), p.substring(p.lastIndexOf('/') + 1));
        }
        try {
            return assets.get(Long.parseLong(id.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private Asset asset(String id) throws Fail {
        Asset a = lookup(id);
        if (a == null) {
            throw new Fail(SERVICE_ERROR, "asset '" + id + "' does not exist");
        }
        return a;
    }

    private static final Pattern TERM = Pattern.compile("\\s*(namespace|name|type|id)\\s*(>=|=)\\s*('((?:[^'\\\\]|\\\\.)*)'|\\S+)\\s*");

    private void query(Call c) throws Exception {
        List<Asset> hits = new ArrayList<>();
        String where = c.arg("where");
        List<String[]> terms = new ArrayList<>();
        if (where != null && !where.isEmpty()) {
            for (String t : where.split("(?i)\\s+and\\s+")) {
                Matcher m = TERM.matcher(t);
                if (!m.matches()) {
                    throw new Fail(SERVICE_ERROR, "cannot parse where clause: " + t);
                }
                String v = m.group(4) != null ? m.group(4).replaceAll("\\\\(.)", "$1") : m.group(3);
                terms.add(new String[] { m.group(1), m.group(2), v });
            }
        }
        synchronized (this) {
            for (Asset a : assets.values()) {
                boolean ok = true;
                for (String[] t : terms) {
                    String v = t[0].equals("namespace") ? a.namespace : t[0].equals("name") ? a.name
                            : t[0].equals("type") ? a.type : String.valueOf(a.id);
                    String want = t[0].equals("namespace") ? norm(t[2]) : t[2];
                    ok &= t[1].equals(">=") && t[0].equals("namespace")
                            ? v.equals(want) || v.startsWith(want.equals("/") ? "/" : want + "/")
                            : want.equals(v);
                }
                if (ok) {
                    hits.add(a);
                }
            }
        }
        String action = c.arg("action", "get-id");
        if (action.equals("count")) {
            c.result.append("<value>").append(hits.size()).append("</value>");
            return;
        }
        if (action.equals("sum")) {
            long sum = 0;
            for (Asset a : hits) {
                sum += a.content == null ? 0 : a.content.length;
            }
            c.result.append("<value>").append(sum).append("</value>");
            return;
        }
        if (action.equals("pipe")) {
            Element svc = child(c.args, "service");
            for (Asset a : hits) {
                Element args = svc.getOwnerDocument().createElement("args");
                Element id = svc.getOwnerDocument().createElement("id");
                id.setTextContent(String.valueOf(a.id));
                args.appendChild(id);
                execute(svc.getAttribute("name"), args, List.of(), 0, c.session, 0, false, c.tls);
            }
            return;
        }
        long idx = Long.parseLong(c.arg("idx", "1"));
        int size = Integer.parseInt(c.arg("size", "100"));
        int from = (int) Math.min(Math.max(idx, 1) - 1, hits.size());
        int to = Math.min(from + size, hits.size());
        for (Asset a : hits.subList(from, to)) {
            if (action.equals("get-meta")) {
                describe(a, c.result);
            } else {
                c.result.append("<id version=\"").append(a.version).append("\">").append(a.id).append("</id>");
            }
        }
        c.result.append("<cursor><count>").append(to - from).append("</count><from>").append(from + 1).append("</from><to>")
                .append(to).append("</to><total>").append(hits.size()).append("</total>");
        if (to < hits.size()) {
            c.result.append("<next>").append(to + 1).append("</next>");
        }
        c.result.append("</cursor>");
    }

    private void registerNamedTasks() {
        register("server.task.named.begin", "Starts a named progress task.", 0, 0, 0, 0,
                el("name", "string", "Task name.") + el("nb", "long", "Total units."), c -> {
                    Map<String, Object> t = new HashMap<>();
                    t.put("name", c.arg("name"));
                    t.put("total", c.arg("nb", "-1"));
                    t.put("done", 0L);
                    long id;
                    synchronized (this) {
                        id = nextTask++;
                        namedTasks.put(id, t);
                    }
                    c.result.append("<task>").append(id).append("</task>");
                });
        Handler progress = c -> {
            Map<String, Object> t;
            synchronized (this) {
                t = namedTasks.get(Long.parseLong(c.arg("id", "0")));
            }
            if (t == null) {
                throw new Fail(SERVICE_ERROR, "no such task: " + c.arg("id"));
            }
            synchronized (t) {
                t.put("done", (Long) t.get("done") + Long.parseLong(c.arg("nb", "0")));
                if (c.service.endsWith(".end")) {
                    t.put("ended", Boolean.TRUE);
                }
            }
        };
        register("server.task.named.complete", "Reports completed units of a named task.", 0, 0, 0, 0,
                el("id", "long", "Task.") + el("nb", "long", "Units completed."), progress);
        register("server.task.named.end", "Ends a named task.", 0, 0, 0, 0, el("id", "long", "Task."), progress);
    }

    // ---- XML helpers ---------------------------------------------------------------------------

    static String el(String name, String type, String description) {
        return "<element name=\"" + name + "\" type=\"" + type + "\" min-occurs=\"0\"><description>" + esc(description)
                + "</description></element>";
    }

    public static String esc(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String date(long t) {
        return new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH).format(new Date(t));
    }

    static String norm(String p) {
        if (p == null) {
            return "/";
        }
        p = p.trim().replaceAll("/+", "/");
        if (!p.startsWith("/")) {
            p = "/" + p;
        }
        if (p.length() > 1 && p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p;
    }

    static String parent(String p) {
        int i = p.lastIndexOf('/');
        return i <= 0 ? "/" : p.substring(0, i);
    }

    static Element parse(byte[] xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setExpandEntityReferences(false);
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml)).getDocumentElement();
    }

    static Element child(Element parent, String name) {
        List<Element> l = children(parent, name);
        return l.isEmpty() ? null : l.get(0);
    }

    /** Child elements with the name, or all when name is null. */
    static List<Element> children(Element parent, String name) {
        List<Element> l = new ArrayList<>();
        if (parent == null) {
            return l;
        }
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (name == null || ((Element) n).getTagName().equals(name))) {
                l.add((Element) n);
            }
        }
        return l;
    }

    static String outer(Node n) {
        try {
            Transformer t = TransformerFactory.newDefaultInstance().newTransformer();
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter w = new StringWriter();
            t.transform(new DOMSource(n), new StreamResult(w));
            return w.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String inner(Element e) {
        StringBuilder sb = new StringBuilder();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            sb.append(n instanceof Element ? outer(n) : esc(n.getTextContent()));
        }
        return sb.toString();
    }
}
