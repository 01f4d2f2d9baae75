package se.pridatro.backend;

import java.nio.file.Paths;

/**
 * Starts the store backend stand-in (see BackendServer) from the command line:
 * {@code java -cp ... se.pridatro.backend.Main --port N [--bind ADDRESS] [--catalogue FILE]}.
 * Port 0 picks a free port; the address defaults to 127.0.0.1. Runs until killed.
 */
public class Main {
    public static void main(String[] args) throws Exception {
        int port = 8080;
        String bind = "127.0.0.1";
        String cataloguePath = null;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--port":
                    port = Integer.parseInt(args[++i]);
                    break;
                case "--bind":
                    bind = args[++i];
                    break;
                case "--catalogue":
                    cataloguePath = args[++i];
                    break;
                default:
                    System.err.println("Usage: Main --port N [--bind ADDRESS] [--catalogue FILE]");
                    System.exit(2);
            }
        }
        Catalogue catalogue = cataloguePath != null ? Catalogue.load(Paths.get(cataloguePath)) : Catalogue.load();
        BackendServer server = new BackendServer(catalogue).start(bind, port);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("Store backend stand-in listening on http://" + server.getHostAndPort());
        System.out.flush();
    }
}
