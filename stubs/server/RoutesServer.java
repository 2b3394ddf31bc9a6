/*
 * Stand-in for the app's routes server, which cannot be had here. It serves closest-node, paths,
 * autocomplete, wording, force-update and district from the small data file beside it
 * (istanbul.txt), computing each answer from the data and the request.
 *
 * Start: java stubs/server/RoutesServer.java [data file] [port]   (defaults: stubs/server/istanbul.txt, 80)
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalTime;
import java.util.*;

public class RoutesServer {

    static final double WALK_METRES_PER_MINUTE = 80, MAX_WALK_METRES = 700, WAIT_MINUTES = 4;
    static final Map<String, Double> KMH = Map.of("bus", 18.0, "metro", 35.0, "tram", 20.0, "ferry", 22.0,
            "ido", 30.0, "turyol", 20.0, "dentur", 15.0);
    static final String[] TYPES = {"walk", "turyol", "tram", "metro", "bus", "ferry", "ido", "dentur"};

    record Stop(int id, String code, String type, String name, double lat, double lng, String location) {}
    record Line(int id, String type, String name, List<Integer> stops) {}
    record Place(String name, double lat, double lng) {}
    // One leg of a found path: a ride on a line (line >= 0) or a walk (line == -1) between two stops.
    record Leg(int line, int from, int to, double minutes) {}

    static final List<Stop> stops = new ArrayList<>();
    static final List<Line> lines = new ArrayList<>();
    static final List<Place> districts = new ArrayList<>();
    static final List<String[]> wording = new ArrayList<>();
    static String co2 = "0";
    static String[] update;

    public static void main(String[] args) throws Exception {
        load(args.length > 0 ? args[0] : "stubs/server/istanbul.txt");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", args.length > 1 ? Integer.parseInt(args[1]) : 80), 0);
        server.createContext("/", RoutesServer::handle);
        server.start();
        System.out.println("routes server stand-in listening on 127.0.0.1:" + server.getAddress().getPort());
    }

    static void load(String file) throws Exception {
        Map<String, Integer> byCode = new HashMap<>();
        for (String row : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            if (row.isBlank() || row.startsWith("#"))
                continue;
            String[] f = row.split("\\|");
            switch (f[0]) {
                case "stop" -> {
                    byCode.put(f[1], stops.size());
                    stops.add(new Stop(stops.size(), f[1], f[2], f[3], Double.parseDouble(f[4]), Double.parseDouble(f[5]), f[6]));
                }
                case "line" -> {
                    List<Integer> ids = new ArrayList<>();
                    for (String code : f[3].split(" "))
                        ids.add(byCode.get(code));
                    lines.add(new Line(lines.size(), f[1], f[2], ids));
                }
                case "district" -> districts.add(new Place(f[1], Double.parseDouble(f[2]), Double.parseDouble(f[3])));
                case "wording" -> wording.add(new String[]{f[1], f[2], f[3]});
                case "co2" -> co2 = f[1];
                case "update" -> update = f;
                default -> throw new IllegalArgumentException("unknown row: " + row);
            }
        }
    }

    static void handle(HttpExchange exchange) {
        try (exchange) {
            Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
            String body;
            switch (exchange.getRequestURI().getPath()) {
                case "/closest-node" -> body = closest(Double.parseDouble(q.get("lat")), Double.parseDouble(q.get("lng")));
                case "/autocomplete" -> body = autocomplete(q.getOrDefault("q", ""));
                case "/paths" -> body = paths(q);
                case "/wording" -> body = wording();
                case "/force-update" -> body = forceUpdate(Integer.parseInt(q.get("version")));
                case "/district" -> body = "{\"district\":" + str(district(Double.parseDouble(q.get("lat")), Double.parseDouble(q.get("lng")))) + "}";
                default -> body = null;
            }
            byte[] bytes = (body == null ? "not found" : body).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (Exception e) {
            System.err.println("bad request " + exchange.getRequestURI() + ": " + e);
            try {
                exchange.sendResponseHeaders(400, -1);
            } catch (Exception ignored) {
            }
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null)
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        return q;
    }

    static String closest(double lat, double lng) {
        List<Stop> sorted = new ArrayList<>(stops);
        sorted.sort(Comparator.comparingDouble(s -> metres(lat, lng, s.lat(), s.lng())));
        StringJoiner out = new StringJoiner(",", "[", "]");
        for (Stop s : sorted.subList(0, Math.min(5, sorted.size())))
            out.add(stopJson(s, ",\"distance\":" + Math.round(metres(lat, lng, s.lat(), s.lng()))));
        return out.toString();
    }

    static String autocomplete(String text) {
        String wanted = fold(text.trim());
        StringJoiner out = new StringJoiner(",", "[", "]");
        for (Stop s : stops)
            if (!wanted.isEmpty() && (fold(s.name()).contains(wanted) || fold(s.location()).contains(wanted)))
                out.add(stopJson(s, ""));
        return out.toString();
    }

    /** Lower case in Turkish, then the Turkish letters as their plain Latin twins. */
    static String fold(String s) {
        String lower = s.toLowerCase(new Locale("tr"));
        StringBuilder out = new StringBuilder();
        for (char c : lower.toCharArray())
            out.append(switch (c) {
                case 'ç' -> 'c';
                case 'ğ' -> 'g';
                case 'ı' -> 'i';
                case 'ö' -> 'o';
                case 'ş' -> 's';
                case 'ü' -> 'u';
                default -> c;
            });
        return out.toString();
    }

    static String wording() {
        StringJoiner out = new StringJoiner(",", "[", "]");
        for (String[] w : wording)
            out.add("{\"code\":" + str(w[0]) + ",\"nodeTR\":" + str(w[1]) + ",\"nodeEng\":" + str(w[2]) + "}");
        out.add("{\"code\":\"co2\",\"nodeTR\":\"\",\"nodeEng\":\"\",\"co2\":" + str(co2) + "}");
        return out.toString();
    }

    static String forceUpdate(int version) {
        if (update == null || version >= Integer.parseInt(update[1]))
            return "{}";
        return "{\"priority\":" + str(update[2]) + ",\"url\":" + str(update[3]) + ",\"messageTR\":" + str(update[4])
                + ",\"messageENG\":" + str(update[5]) + "}";
    }

    /**
     * Up to three routes between two stops: the fastest, then the fastest without each line the
     * first one rides, as long as they ride other lines.
     */
    static String paths(Map<String, String> q) {
        Stop from = find(q.get("from-type"), q.get("from-code")), to = find(q.get("to-type"), q.get("to-code"));
        LocalTime start = LocalTime.now().withSecond(0).withNano(0);
        if (q.containsKey("hour")) {
            String[] hm = q.get("hour").split(":");
            start = LocalTime.of(Integer.parseInt(hm[0]), Integer.parseInt(hm[1]));
        }
        List<List<Leg>> found = new ArrayList<>();
        List<Set<Integer>> tries = new ArrayList<>(List.of(Set.of()));
        for (int t = 0; t < tries.size() && found.size() < 3 && from != null && to != null && from != to; t++) {
            List<Leg> legs = search(from.id(), to.id(), tries.get(t));
            if (legs == null || found.stream().anyMatch(f -> ridden(f).equals(ridden(legs))))
                continue;
            found.add(legs);
            if (t == 0)
                for (int line : ridden(legs))
                    tries.add(Set.of(line));
        }
        StringJoiner out = new StringJoiner(",", "[", "]");
        for (List<Leg> legs : found)
            out.add(routeJson(steps(legs), start));
        return out.toString();
    }

    static Stop find(String type, String code) {
        return stops.stream().filter(s -> s.type().equals(type) && s.code().equals(code)).findFirst().orElse(null);
    }

    static List<Integer> ridden(List<Leg> legs) {
        List<Integer> used = new ArrayList<>();
        for (Leg l : legs)
            if (l.line() >= 0 && !used.contains(l.line()))
                used.add(l.line());
        return used;
    }

    /**
     * Dijkstra over (stop, line ridden or -1 on foot): riding to the next stop, getting off, getting
     * on after a wait, or walking to a stop nearby.
     */
    static List<Leg> search(int from, int to, Set<Integer> without) {
        int n = stops.size(), m = lines.size() + 1;
        double[] best = new double[n * m];
        Arrays.fill(best, Double.MAX_VALUE);
        int[] prev = new int[n * m];
        Arrays.fill(prev, -1);
        PriorityQueue<double[]> queue = new PriorityQueue<>(Comparator.comparingDouble(e -> e[0]));
        best[from * m] = 0;
        queue.add(new double[]{0, from * m});
        while (!queue.isEmpty()) {
            double[] head = queue.poll();
            int state = (int) head[1], stop = state / m, line = state % m - 1;
            if (head[0] > best[state])
                continue;
            if (stop == to && line == -1)
                return legs(prev, state, m);
            List<double[]> next = new ArrayList<>();
            if (line >= 0) {
                next.add(new double[]{0, stop * m});
                List<Integer> on = lines.get(line).stops();
                int i = on.indexOf(stop);
                for (int j : new int[]{i - 1, i + 1})
                    if (j >= 0 && j < on.size())
                        next.add(new double[]{ride(line, stop, on.get(j)), on.get(j) * m + line + 1});
            } else {
                for (Line l : lines)
                    if (!without.contains(l.id()) && l.stops().contains(stop))
                        next.add(new double[]{WAIT_MINUTES, stop * m + l.id() + 1});
                for (Stop s : stops) {
                    double d = metres(stops.get(stop), s);
                    if (s.id() != stop && d <= MAX_WALK_METRES)
                        next.add(new double[]{d / WALK_METRES_PER_MINUTE, s.id() * m});
                }
            }
            for (double[] e : next) {
                int target = (int) e[1];
                if (head[0] + e[0] < best[target]) {
                    best[target] = head[0] + e[0];
                    prev[target] = state;
                    queue.add(new double[]{best[target], target});
                }
            }
        }
        return null;
    }

    static double ride(int line, int a, int b) {
        return metres(stops.get(a), stops.get(b)) / (KMH.get(lines.get(line).type()) * 1000 / 60) + 0.5;
    }

    /** The rides and walks that led to state, each wait folded into the ride after it. */
    static List<Leg> legs(int[] prev, int state, int m) {
        LinkedList<Integer> chain = new LinkedList<>();
        for (int s = state; s != -1; s = prev[s])
            chain.addFirst(s);
        List<Leg> legs = new ArrayList<>();
        double wait = 0;
        for (int i = 1; i < chain.size(); i++) {
            int a = chain.get(i - 1) / m, b = chain.get(i) / m, line = chain.get(i) % m - 1;
            if (a == b && line >= 0)
                wait += WAIT_MINUTES;
            else if (a != b && line >= 0) {
                legs.add(new Leg(line, a, b, ride(line, a, b) + wait));
                wait = 0;
            } else if (a != b)
                legs.add(new Leg(-1, a, b, metres(stops.get(a), stops.get(b)) / WALK_METRES_PER_MINUTE));
        }
        return legs;
    }

    /** Consecutive legs of the same line, or consecutive walks, make one step. */
    static List<List<Leg>> steps(List<Leg> legs) {
        List<List<Leg>> steps = new ArrayList<>();
        for (Leg l : legs) {
            if (steps.isEmpty() || steps.get(steps.size() - 1).get(0).line() != l.line())
                steps.add(new ArrayList<>());
            steps.get(steps.size() - 1).add(l);
        }
        return steps;
    }

    static String routeJson(List<List<Leg>> steps, LocalTime start) {
        Map<String, Integer> vehicles = new LinkedHashMap<>();
        for (String t : TYPES)
            vehicles.put(t, 0);
        StringJoiner path = new StringJoiner(",", "[", "]");
        LocalTime time = start;
        int total = 0;
        for (List<Leg> step : steps) {
            Line line = step.get(0).line() >= 0 ? lines.get(step.get(0).line()) : null;
            String type = line == null ? "walk" : line.type();
            int minutes = (int) Math.max(1, Math.round(step.stream().mapToDouble(Leg::minutes).sum()));
            vehicles.merge(type, 1, Integer::sum);
            path.add(pointJson(stops.get(step.get(0).from()), line == null ? "walk" : "board", time, minutes));
            StringJoiner nodes = new StringJoiner(",", "[", "]");
            nodes.add(node(stops.get(step.get(0).from())));
            double walked = 0;
            for (Leg l : step) {
                nodes.add(node(stops.get(l.to())));
                walked += metres(stops.get(l.from()), stops.get(l.to()));
            }
            path.add("{\"line\":" + str(line == null ? "" : line.name()) + ",\"type\":" + str(type) + ",\"duration\":" + minutes
                    + ",\"action\":" + str(line == null ? "walk" : "go") + (line == null ? ",\"distance\":" + Math.round(walked) : "")
                    + ",\"nodes\":" + nodes + "}");
            time = time.plusMinutes(minutes);
            total += minutes;
        }
        path.add(pointJson(stops.get(steps.get(steps.size() - 1).get(steps.get(steps.size() - 1).size() - 1).to()), "arrive", time, 0));
        StringJoiner v = new StringJoiner(",", "{", "}");
        vehicles.forEach((k, c) -> v.add(str(k) + ":" + c));
        return "{\"stats\":{\"hops\":" + steps.size() + ",\"duration\":" + total + "},\"vehicles\":" + v + ",\"path\":" + path + "}";
    }

    static String pointJson(Stop s, String action, LocalTime time, int minutes) {
        return "{\"action\":" + str(action) + ",\"time\":" + str(String.format("%02d:%02d", time.getHour(), time.getMinute()))
                + ",\"code\":" + str(s.code()) + ",\"name\":" + str(s.name()) + ",\"duration\":" + minutes + ",\"lat\":" + s.lat()
                + ",\"lng\":" + s.lng() + ",\"type\":" + str(s.type()) + "}";
    }

    static String stopJson(Stop s, String extra) {
        return "{\"name\":" + str(s.name()) + ",\"code\":" + str(s.code()) + ",\"type\":" + str(s.type()) + ",\"lat\":" + s.lat()
                + ",\"lng\":" + s.lng() + ",\"location\":" + str(s.location()) + extra + "}";
    }

    static String node(Stop s) {
        return "{\"lat\":" + s.lat() + ",\"lng\":" + s.lng() + "}";
    }

    /** The district whose centre is nearest, or "" for a point more than 15 km from all of them. */
    static String district(double lat, double lng) {
        Place near = districts.stream().min(Comparator.comparingDouble(p -> metres(lat, lng, p.lat(), p.lng()))).orElseThrow();
        return metres(lat, lng, near.lat(), near.lng()) > 15000 ? "" : near.name();
    }

    static double metres(Stop a, Stop b) {
        return metres(a.lat(), a.lng(), b.lat(), b.lng());
    }

    /** Great-circle distance in metres. */
    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    static String str(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
