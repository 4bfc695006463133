// Stands in for a TeamSpeak 3 server's ServerQuery interface: a TCP server on localhost answering the query commands teamspeak3-api sends, with channels, groups and clients in memory.
package cz.lorvivex.blibs.standin.teamspeak;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/**
 * One virtual server (id 1) with channel 1 "Default Channel" and server group 8 "Guest", which new
 * clients get. A test adds channels and groups, lets clients join, move, send the query clients a
 * private text and leave, and reads what the clients were sent and which groups they hold.
 */
public class TeamSpeakServer implements Closeable {

    private static final String RAW = "\\/ |\b\f\n\r\t\007\013", ESCAPED = "\\/spbfnrtav";

    private final ServerSocket socket;
    private final String login, password;
    private final Map<Integer, String> channels = new TreeMap<>(), groups = new TreeMap<>();
    private final Map<String, DbClient> database = new HashMap<>();
    private final Map<Integer, Client> clients = new TreeMap<>();
    private final List<Session> sessions = new CopyOnWriteArrayList<>();
    private int nextClientId = 1;

    private record DbClient(int id, String uid, String nickname, Set<Integer> groups) { }

    private static final class Client {
        final int id;
        final DbClient db;
        final Session session;
        String nickname;
        int channel;
        final List<String> received = new CopyOnWriteArrayList<>();

        Client(int id, DbClient db, Session session, String nickname, int channel) {
            this.id = id;
            this.db = db;
            this.session = session;
            this.nickname = nickname;
            this.channel = channel;
        }
    }

    private static final class Failure extends Exception {
        Failure(int id, String message) {
            super("error id=" + id + " msg=" + encode(message));
        }
    }

    /**
     * Listens on localhost at the port (0 picks a free one) for query logins with this name and password.
     */
    public TeamSpeakServer(int port, String login, String password) throws IOException {
        this.socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        this.login = login;
        this.password = password;
        channels.put(1, "Default Channel");
        groups.put(8, "Guest");
        Thread accept = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    Session session = new Session(socket.accept());
                    sessions.add(session);
                    Thread thread = new Thread(session, "TeamSpeak query " + session.socket.getPort());
                    thread.setDaemon(true);
                    thread.start();
                } catch (IOException ignored) {
                }
            }
        }, "TeamSpeak server");
        accept.setDaemon(true);
        accept.start();
    }

    public int port() {
        return socket.getLocalPort();
    }

    public synchronized TeamSpeakServer channel(int id, String name) {
        channels.put(id, name);
        return this;
    }

    public synchronized TeamSpeakServer group(int id, String name) {
        groups.put(id, name);
        return this;
    }

    /**
     * A client connects and enters the channel. A client seen for the first time gets Guest.
     * Returns its client id.
     */
    public synchronized int join(String uid, String nickname, int channel) {
        DbClient db = database.computeIfAbsent(uid, u -> new DbClient(database.size() + 2, u, nickname, new TreeSet<>(Set.of(8))));
        Client client = new Client(nextClientId++, db, null, nickname, channel);
        clients.put(client.id, client);
        notify("notifycliententerview", "cfid=0 ctid=" + channel + " reasonid=0 clid=" + client.id + " " + properties(client));
        return client.id;
    }

    public synchronized void move(int clientId, int channel) {
        clients.get(clientId).channel = channel;
        notify("notifyclientmoved", "ctid=" + channel + " reasonid=0 clid=" + clientId);
    }

    /**
     * The client sends a private text message to each query client that listens for them.
     */
    public synchronized void message(int clientId, String text) {
        Client from = clients.get(clientId);
        for (Client to : clients.values()) {
            if (to.session != null && to.session.events.contains("textprivate"))
                sendPrivate(from, to, text);
        }
    }

    private static void sendPrivate(Client from, Client to, String text) {
        to.session.write("notifytextmessage targetmode=1 msg=" + encode(text) + " target=" + to.id + " invokerid=" + from.id
                + " invokername=" + encode(from.nickname) + " invokeruid=" + encode(from.db.uid));
    }

    public synchronized void leave(int clientId) {
        Client client = clients.remove(clientId);
        notify("notifyclientleftview", "cfid=" + client.channel + " ctid=0 reasonid=8 reasonmsg=leaving clid=" + clientId);
    }

    /**
     * The private text messages the client was sent.
     */
    public synchronized List<String> received(int clientId) {
        return List.copyOf(clients.get(clientId).received);
    }

    /**
     * The server groups of the client with this unique id.
     */
    public synchronized Set<Integer> groups(String uid) {
        return Set.copyOf(database.get(uid).groups);
    }

    @Override
    public void close() throws IOException {
        socket.close();
        for (Session session : sessions)
            session.socket.close();
    }

    private void notify(String event, String body) {
        for (Client query : clients.values()) {
            if (query.session != null && (query.session.events.contains("server") || query.session.events.contains("channel")))
                query.session.write(event + " " + body);
        }
    }

    private String properties(Client client) {
        return "client_unique_identifier=" + encode(client.db.uid) + " client_nickname=" + encode(client.nickname)
                + " client_database_id=" + client.db.id + " client_type=" + (client.session == null ? 0 : 1)
                + " client_servergroups=" + client.db.groups.stream().map(String::valueOf).collect(Collectors.joining(","));
    }

    private synchronized String handle(Session session, String command, Map<String, String> p) throws Failure {
        Client self = session.client;
        if (!Set.of("login", "logout", "quit", "use", "whoami").contains(command)) {
            if (!session.loggedIn)
                throw new Failure(518, "not logged in");
            if (self == null)
                throw new Failure(1024, "invalid serverID");
        }
        switch (command) {
            case "login" -> {
                if (!login.equals(p.getOrDefault("client_login_name", p.get("0"))) || !password.equals(p.getOrDefault("client_login_password", p.get("1"))))
                    throw new Failure(520, "invalid loginname or password");
                session.loggedIn = true;
            }
            case "logout" -> session.loggedIn = false;
            case "quit" -> { }
            case "use" -> {
                // Only virtual server 1, chosen by its id, is accepted here, while TeamSpeak can
                // also select a virtual server with port=.
                if (!"1".equals(p.getOrDefault("sid", p.get("0"))))
                    throw new Failure(1024, "invalid serverID");
                if (self == null) {
                    DbClient db = database.computeIfAbsent(login, u -> new DbClient(1, u, u, new TreeSet<>(Set.of(8))));
                    session.client = new Client(nextClientId++, db, session, p.getOrDefault("client_nickname", login), channels.keySet().iterator().next());
                    clients.put(session.client.id, session.client);
                }
            }
            case "whoami" -> {
                return "virtualserver_status=" + (self == null ? "unknown virtualserver_id=0 client_id=0 client_channel_id=0"
                        : "online virtualserver_id=1 client_id=" + self.id + " client_channel_id=" + self.channel + " " + properties(self));
            }
            case "clientupdate" -> {
                if (p.containsKey("client_nickname"))
                    self.nickname = p.get("client_nickname");
            }
            case "clientmove" -> {
                int channel = number(p, "cid");
                if (!channels.containsKey(channel))
                    throw new Failure(768, "invalid channelID");
                // Moving a client into the channel it is already in succeeds here, while TeamSpeak
                // rejects that with an already-member-of-channel error.
                Client client = number(p, "clid") == 0 ? self : client(p);
                client.channel = channel;
                notify("notifyclientmoved", "ctid=" + channel + " reasonid=1 invokerid=" + self.id + " invokername=" + encode(self.nickname)
                        + " invokeruid=" + encode(self.db.uid) + " clid=" + client.id);
            }
            // The id argument is ignored, so a query registered for channel events is told about
            // every channel, while TeamSpeak limits event=channel to the channel named by id.
            case "servernotifyregister" -> session.events.add(p.get("event"));
            case "clientlist" -> {
                // Each entry always carries the unique id and server groups here, while
                // TeamSpeak's clientlist adds them only with the -uid and -groups options.
                return clients.values().stream().map(c -> "clid=" + c.id + " cid=" + c.channel + " " + properties(c)).collect(Collectors.joining("|"));
            }
            case "clientinfo" -> {
                Client client = client(p);
                return "cid=" + client.channel + " " + properties(client);
            }
            case "clientgetids" -> {
                String found = clients.values().stream().filter(c -> c.db.uid.equals(p.get("cluid")))
                        .map(c -> "cluid=" + encode(c.db.uid) + " clid=" + c.id + " name=" + encode(c.nickname)).collect(Collectors.joining("|"));
                if (found.isEmpty())
                    throw new Failure(1281, "database empty result set");
                return found;
            }
            case "clientdbfind" -> {
                // Only the -uid form is served, so any other lookup fails here, while TeamSpeak
                // without -uid matches the pattern against nicknames.
                DbClient db = p.containsKey("-uid") ? database.get(p.get("pattern")) : null;
                if (db == null)
                    throw new Failure(1281, "database empty result set");
                return "cldbid=" + db.id;
            }
            case "clientdbinfo" -> {
                DbClient db = dbClient(p);
                return "client_unique_identifier=" + encode(db.uid) + " client_nickname=" + encode(db.nickname) + " client_database_id=" + db.id;
            }
            case "servergrouplist" -> {
                return groups.entrySet().stream().map(g -> "sgid=" + g.getKey() + " name=" + encode(g.getValue()) + " type=1").collect(Collectors.joining("|"));
            }
            case "servergroupsbyclientid" -> {
                DbClient db = dbClient(p);
                return db.groups.stream().map(g -> "name=" + encode(groups.get(g)) + " sgid=" + g + " cldbid=" + db.id).collect(Collectors.joining("|"));
            }
            case "servergroupaddclient", "servergroupdelclient" -> {
                if (!groups.containsKey(number(p, "sgid")))
                    throw new Failure(2560, "invalid group ID");
                DbClient db = dbClient(p);
                // Adding a group the client already holds succeeds silently here, while TeamSpeak
                // answers that with a duplicate-entry error.
                if (command.equals("servergroupaddclient"))
                    db.groups.add(number(p, "sgid"));
                else
                    db.groups.remove(number(p, "sgid"));
            }
            case "sendtextmessage" -> {
                // Only targetmode 1, a private message to one client, is accepted here, while
                // TeamSpeak also takes 2 for the query's current channel and 3 for the whole
                // virtual server.
                if (number(p, "targetmode") != 1)
                    throw new Failure(1538, "invalid parameter");
                Client to = clients.get(number(p, "target"));
                if (to == null)
                    throw new Failure(512, "invalid clientID");
                to.received.add(p.get("msg"));
                if (to.session == null)
                    System.out.println("[TeamSpeak] to " + to.nickname + ": " + p.get("msg"));
                else if (to.session.events.contains("textprivate"))
                    sendPrivate(self, to, p.get("msg"));
            }
            default -> throw new Failure(256, "command not found");
        }
        return null;
    }

    private Client client(Map<String, String> p) throws Failure {
        Client client = clients.get(number(p, "clid"));
        if (client == null)
            throw new Failure(512, "invalid clientID");
        return client;
    }

    private DbClient dbClient(Map<String, String> p) throws Failure {
        int id = number(p, "cldbid");
        return database.values().stream().filter(d -> d.id == id).findFirst().orElseThrow(() -> new Failure(1281, "database empty result set"));
    }

    private static int number(Map<String, String> p, String key) throws Failure {
        try {
            return Integer.parseInt(p.get(key));
        } catch (NumberFormatException e) {
            throw new Failure(1538, "invalid parameter");
        }
    }

    static String encode(String text) {
        StringBuilder out = new StringBuilder();
        for (char c : text.toCharArray()) {
            int i = RAW.indexOf(c);
            out.append(i < 0 ? String.valueOf(c) : "\\" + ESCAPED.charAt(i));
        }
        return out.toString();
    }

    static String decode(String text) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            int e = c == '\\' && i + 1 < text.length() ? ESCAPED.indexOf(text.charAt(i + 1)) : -1;
            out.append(e < 0 ? c : RAW.charAt(e));
            i += e < 0 ? 0 : 1;
        }
        return out.toString();
    }

    /**
     * One query connection. Lines it is sent end in "\n\r", as the library reads them.
     */
    private final class Session implements Runnable {
        final Socket socket;
        final PrintStream out;
        final Set<String> events = new HashSet<>();
        volatile boolean loggedIn;
        Client client;

        Session(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new PrintStream(socket.getOutputStream(), true, StandardCharsets.UTF_8);
        }

        synchronized void write(String lines) {
            out.print(lines + "\n\r");
            out.flush();
        }

        @Override
        public void run() {
            write("TS3\n\rWelcome to the TeamSpeak 3 ServerQuery interface stand-in.");
            try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    if (line.isBlank())
                        continue;
                    String[] words = line.trim().split(" ");
                    Map<String, String> p = new HashMap<>();
                    for (int i = 1; i < words.length; i++) {
                        int eq = words[i].indexOf('=');
                        if (words[i].startsWith("-"))
                            p.put(words[i], "");
                        else if (eq < 0)
                            p.put(String.valueOf(p.size()), decode(words[i]));
                        else
                            p.put(words[i].substring(0, eq), decode(words[i].substring(eq + 1)));
                    }
                    try {
                        String body = handle(this, words[0], p);
                        write((body == null ? "" : body + "\n\r") + "error id=0 msg=ok");
                    } catch (Failure f) {
                        write(f.getMessage());
                    }
                    if (words[0].equals("quit"))
                        break;
                }
            } catch (IOException ignored) {
            } finally {
                sessions.remove(this);
                if (client != null)
                    leave(client.id);
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Runs the server for host runs: args are port, login and password; stdin takes "join uid nickname
     * channel", "move clid channel", "say clid text", "leave clid", "channel id name" and "group id name".
     */
    public static void main(String[] args) throws IOException {
        TeamSpeakServer server = new TeamSpeakServer(Integer.parseInt(args[0]), args[1], args[2]);
        System.out.println("[TeamSpeak] ServerQuery on localhost:" + server.port());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] w = line.trim().split(" ", 3);
            try {
                switch (w[0]) {
                    case "join" -> System.out.println("[TeamSpeak] clid " + server.join(w[1], w[2].split(" ")[0], w[2].contains(" ") ? Integer.parseInt(w[2].split(" ")[1]) : 1));
                    case "move" -> server.move(Integer.parseInt(w[1]), Integer.parseInt(w[2]));
                    case "say" -> server.message(Integer.parseInt(w[1]), w[2]);
                    case "leave" -> server.leave(Integer.parseInt(w[1]));
                    case "channel" -> server.channel(Integer.parseInt(w[1]), w[2]);
                    case "group" -> server.group(Integer.parseInt(w[1]), w[2]);
                    default -> System.out.println("[TeamSpeak] join, move, say, leave, channel, group");
                }
            } catch (RuntimeException e) {
                System.out.println("[TeamSpeak] " + e);
            }
        }
    }
}
