/*
 * A stand-in for a NiFi server, not NiFi itself: a small in-memory server for the part of NiFi's
 * REST API that NifiClient calls, under /nifi-api, for the tests and the README's commands. It
 * takes the username and password from application.properties (nifi.username, nifi.password).
 */
package nifistub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class NifiStub {
    private static final ObjectMapper JSON = new ObjectMapper();
    private final HttpServer server;
    private final Properties settings = new Properties();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    /** kind, as the first segment of its path (processors, process-groups, ...) -> id -> entity */
    private final Map<String, Map<String, ObjectNode>> store = new HashMap<>();
    private final String rootId;

    /** Starts on the given port, 0 for a free one. */
    public NifiStub(int port) throws IOException {
        settings.load(NifiStub.class.getResourceAsStream("/application.properties"));
        rootId = create("process-groups", null, JSON.createObjectNode().put("name", "NiFi Flow")).get("id").asText();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/nifi-api", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        new NifiStub(port);
        System.out.println("NiFi stand-in on http://127.0.0.1:" + port + "/nifi-api");
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Forgets every issued token, as a NiFi restart does. */
    public void forgetTokens() {
        tokens.clear();
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        String answer;
        try {
            String path = exchange.getRequestURI().getPath().substring("/nifi-api/".length());
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String auth = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
            if (path.equals("access/token")) {
                Map<String, String> form = params(body);
                if (!settings.getProperty("nifi.username").equals(form.get("username"))
                        || !settings.getProperty("nifi.password").equals(form.get("password"))) {
                    throw new Failure(401, "wrong username or password");
                }
                // The token is a random UUID, where NiFi issues a signed JWT.
                answer = UUID.randomUUID().toString();
                tokens.add(answer);
                code = 201;
            } else if (!auth.startsWith("Bearer ") || !tokens.contains(auth.substring(7))) {
                throw new Failure(401, "the token is not valid");
            } else {
                answer = route(exchange.getRequestMethod(), path.split("/"), JSON.readTree(body),
                        params(exchange.getRequestURI().getRawQuery())).toString();
            }
        } catch (RuntimeException e) {
            code = e instanceof Failure failure ? failure.code : 500;
            answer = String.valueOf(e.getMessage());
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private Object route(String method, String[] path, JsonNode body, Map<String, String> query) {
        if (path[0].equals("flow")) {
            if (path[1].equals("templates")) {
                ObjectNode answer = JSON.createObjectNode();
                ArrayNode templates = answer.putArray("templates");
                kind("templates").values().forEach(t -> templates.addObject().put("id", t.get("id").asText()).set("template", t));
                return answer;
            }
            // A PUT here answers with the group view and its processor counts, where NiFi answers
            // a schedule request with the id and state that were sent, not the group.
            return method.equals("PUT") ? schedule(path[2], body.path("state").asText()) : flow(path[2]);
        }
        if (path[0].equals("templates")) {
            return download(find("templates", path[1]));
        }
        if (path[0].equals("snippets")) {
            String id = UUID.randomUUID().toString();
            kind("snippets").put(id, ((ObjectNode) body.get("snippet")).put("id", id));
            return body;
        }
        if (method.equals("POST") && path[0].equals("parameter-contexts")) {
            if (path.length == 1) {
                return create("parameter-contexts", null, body.path("component"));
            }
            ObjectNode context = find("parameter-contexts", path[1]);
            merge((ObjectNode) context.get("component"), body.path("component"));
            return bump(context);
        }
        if (method.equals("POST")) {
            String groupId = find("process-groups", path[1]).get("id").asText();
            if (path[2].equals("snippet-instance")) {
                return instantiate(groupId, find("snippets", body.path("snippetId").asText()));
            }
            if (path[2].equals("templates")) {
                return template(groupId, body);
            }
            return view(path[2], create(path[2], groupId, body.path("component")));
        }
        ObjectNode entity = find(path[0], path[1]);
        String version = method.equals("DELETE") ? query.get("version") : body.path("revision").path("version").asText(null);
        long current = entity.path("revision").path("version").asLong();
        if (version != null && Long.parseLong(version) != current) {
            throw new Failure(409, "revision version " + version + " is not the current version " + current);
        }
        if (method.equals("DELETE")) {
            remove(path[0], entity.get("id").asText());
        } else if (method.equals("PUT")) {
            if (path.length > 2) {
                ((ObjectNode) entity.get("component")).put("state", body.path("state").asText());
            } else {
                merge((ObjectNode) entity.get("component"), body.path("component"));
            }
            bump(entity);
        }
        return view(path[0], entity);
    }

    private ObjectNode create(String kind, String groupId, JsonNode component) {
        String id = UUID.randomUUID().toString();
        ObjectNode entity = JSON.createObjectNode().put("id", id);
        entity.putObject("revision").put("version", 1);
        ObjectNode created = merge(entity.putObject("component"), component.deepCopy()).put("id", id);
        if (groupId != null) {
            created.put("parentGroupId", groupId);
        }
        String state = Map.of("processors", "STOPPED", "controller-services", "DISABLED").get(kind);
        if (state != null) {
            created.put("state", state);
        }
        kind(kind).put(id, entity);
        return entity;
    }

    /** Copies the fields of from that are not null into component. */
    private static ObjectNode merge(ObjectNode component, JsonNode from) {
        from.fields().forEachRemaining(field -> {
            if (!field.getValue().isNull()) {
                component.set(field.getKey(), field.getValue());
            }
        });
        return component;
    }

    private static ObjectNode bump(ObjectNode entity) {
        ObjectNode revision = (ObjectNode) entity.get("revision");
        revision.put("version", revision.get("version").asLong() + 1);
        return entity;
    }

    private Map<String, ObjectNode> kind(String kind) {
        return store.computeIfAbsent(kind, k -> new LinkedHashMap<>());
    }

    private ObjectNode find(String kind, String id) {
        ObjectNode entity = kind(kind).get(kind.equals("process-groups") && id.equals("root") ? rootId : id);
        if (entity == null) {
            throw new Failure(404, "Unable to find " + kind + " with id " + id);
        }
        return entity;
    }

    private List<ObjectNode> children(String kind, String groupId) {
        return kind(kind).values().stream()
                .filter(e -> groupId.equals(e.path("component").path("parentGroupId").asText())).toList();
    }

    /** The processors of the group and of its child groups. */
    private List<ObjectNode> processorsUnder(String groupId) {
        List<ObjectNode> processors = new ArrayList<>(children("processors", groupId));
        children("process-groups", groupId).forEach(g -> processors.addAll(processorsUnder(g.get("id").asText())));
        return processors;
    }

    private void remove(String kind, String id) {
        kind(kind).remove(id);
        if (kind.equals("process-groups")) {
            List.copyOf(store.keySet()).forEach(k -> children(k, id).forEach(e -> remove(k, e.get("id").asText())));
        }
    }

    /** A process group answers with its counts and status; other entities as they are. */
    private ObjectNode view(String kind, ObjectNode entity) {
        if (!kind.equals("process-groups")) {
            return entity;
        }
        List<ObjectNode> processors = processorsUnder(entity.get("id").asText());
        ObjectNode group = entity.deepCopy();
        for (String state : List.of("RUNNING", "STOPPED")) {
            group.put(state.toLowerCase() + "Count", processors.stream()
                    .filter(p -> p.path("component").path("state").asText().equals(state)).count());
        }
        // The aggregate snapshot holds only the id and name, where NiFi also fills in flow-file,
        // byte and thread figures.
        group.putObject("status").putObject("aggregateSnapshot").put("id", entity.get("id").asText())
                .put("name", entity.path("component").path("name").asText());
        return group;
    }

    private ObjectNode flow(String id) {
        ObjectNode group = find("process-groups", id);
        String groupId = group.get("id").asText();
        ObjectNode answer = JSON.createObjectNode();
        answer.putObject("permissions").put("canRead", true).put("canWrite", true);
        ObjectNode flow = answer.putObject("processGroupFlow").put("id", groupId)
                .put("parentGroupId", group.path("component").path("parentGroupId").asText(null)).putObject("flow");
        ArrayNode groups = flow.putArray("processGroups");
        children("process-groups", groupId).forEach(g -> groups.add(view("process-groups", g)));
        for (String kind : List.of("processors", "connections")) {
            // Processors and connections are listed as bare ids, where NiFi lists full processor
            // and connection entities with their revisions and components.
            ArrayNode ids = flow.putArray(kind);
            children(kind, groupId).forEach(e -> ids.add(e.get("id").asText()));
        }
        return answer;
    }

    private ObjectNode schedule(String id, String state) {
        ObjectNode group = find("process-groups", id);
        processorsUnder(group.get("id").asText()).forEach(p -> ((ObjectNode) bump(p).get("component")).put("state", state));
        return view("process-groups", group);
    }

    /** Copies the snippet into the group under new ids, its connections pointed at the copies. */
    private ObjectNode instantiate(String groupId, ObjectNode snippet) {
        Map<String, String> copies = new HashMap<>();
        ObjectNode answer = JSON.createObjectNode();
        ObjectNode flow = answer.putObject("flow");
        for (String field : List.of("processGroups", "processors", "connections")) {
            String kind = field.equals("processGroups") ? "process-groups" : field;
            ArrayNode list = flow.putArray(field);
            snippet.path(field).fieldNames().forEachRemaining(id -> {
                ObjectNode copy = create(kind, groupId, find(kind, id).get("component"));
                copies.put(id, copy.get("id").asText());
                for (String end : List.of("source", "destination")) {
                    JsonNode connectable = copy.get("component").get(end);
                    if (connectable != null && copies.containsKey(connectable.path("id").asText())) {
                        ((ObjectNode) connectable).put("id", copies.get(connectable.path("id").asText())).put("groupId", groupId);
                    }
                }
                list.add(view(kind, copy));
            });
        }
        return answer;
    }

    private ObjectNode template(String groupId, JsonNode body) {
        ObjectNode snippet = find("snippets", body.path("snippetId").asText());
        ObjectNode template = JSON.createObjectNode().put("id", UUID.randomUUID().toString())
                .put("name", body.path("name").asText()).put("description", body.path("description").asText())
                .put("groupId", groupId);
        ArrayNode processors = template.putArray("processors");
        snippet.path("processors").fieldNames().forEachRemaining(id -> processors.add(find("processors", id).get("component")));
        kind("templates").put(template.get("id").asText(), template);
        ObjectNode answer = JSON.createObjectNode();
        answer.set("template", template);
        return answer;
    }

    /**
     * The XML holds only the template's name, description and group and each processor's id, name
     * and type, far less than NiFi's template export, which also carries connections and full
     * processor configuration.
     */
    private static String download(ObjectNode template) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><template>");
        for (String field : List.of("name", "description", "groupId")) {
            xml.append(element(field, template.path(field).asText()));
        }
        xml.append("<snippet>");
        template.path("processors").forEach(p -> xml.append("<processors>").append(element("id", p.path("id").asText()))
                .append(element("name", p.path("name").asText())).append(element("type", p.path("type").asText()))
                .append("</processors>"));
        return xml.append("</snippet></template>").toString();
    }

    private static String element(String name, String text) {
        return "<" + name + ">" + text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</" + name + ">";
    }

    private static Map<String, String> params(String text) {
        Map<String, String> params = new HashMap<>();
        for (String pair : text == null || text.isEmpty() ? new String[0] : text.split("&")) {
            String[] nameValue = pair.split("=", 2);
            params.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                    nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }

    private static class Failure extends RuntimeException {
        private final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
