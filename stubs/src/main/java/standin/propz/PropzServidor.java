package standin.propz;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Propz loyalty web service, on 127.0.0.1 (JDK HttpServer). It answers
 * GET .../promotions/showcase?customer=..&channel=..&maxItems=.. from a data file (vitrine.txt: per line a
 * customer, the channels, the product and its prices and discount): the customer's promotions of that
 * channel, in file order, at most maxItems of them (0 = all), as [{"promotion": {...}}]; 404 for a customer
 * the file does not hold. Start: java standin.propz.PropzServidor [port, default 8091] [data file, default
 * the classpath's /standin/propz/vitrine.txt].
 */
public class PropzServidor {

    private static final ObjectMapper JSON = new ObjectMapper();
    private static final String[] CAMPOS = {"name", "originalPrice", "finalPrice", "mechanic", "discountAmount",
        "discountPercent"};

    public static void main(String[] args) throws IOException {
        HttpServer servidor = iniciar(args.length > 0 ? Integer.parseInt(args[0]) : 8091, args.length > 1 ? args[1] : null);
        System.out.println("Propz (stand-in): http://127.0.0.1:" + servidor.getAddress().getPort() + "/v2");
    }

    /** Port 0 takes a free port; a null file is the classpath's vitrine.txt. Stop with servidor.stop(0). */
    public static HttpServer iniciar(int porta, String arquivo) throws IOException {
        String dados;
        if (arquivo != null) {
            dados = Files.readString(Paths.get(arquivo));
        } else {
            try (InputStream in = PropzServidor.class.getResourceAsStream("/standin/propz/vitrine.txt")) {
                dados = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        Map<String, List<String[]>> vitrines = new HashMap<>();
        for (String linha : dados.split("\\R")) {
            if (!linha.isBlank() && !linha.startsWith("#")) {
                String[] campos = linha.split(";", -1);
                List<String[]> promocoes = vitrines.computeIfAbsent(campos[0].trim(), k -> new ArrayList<>());
                if (campos.length > 1) {
                    promocoes.add(campos);
                }
            }
        }
        HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
        servidor.createContext("/", troca -> responder(troca, vitrines));
        servidor.start();
        return servidor;
    }

    private static void responder(HttpExchange troca, Map<String, List<String[]>> vitrines) throws IOException {
        Map<String, String> parametros = new HashMap<>();
        String consulta = troca.getRequestURI().getRawQuery();
        for (String par : consulta == null ? new String[0] : consulta.split("&")) {
            String[] chaveValor = par.split("=", 2);
            parametros.put(chaveValor[0], chaveValor.length > 1 ? URLDecoder.decode(chaveValor[1], StandardCharsets.UTF_8) : "");
        }
        List<String[]> promocoes = vitrines.get(parametros.getOrDefault("customer", ""));
        if (!troca.getRequestURI().getPath().endsWith("/promotions/showcase") || promocoes == null) {
            troca.sendResponseHeaders(404, -1);
            troca.close();
            return;
        }
        int limite = Integer.parseInt(parametros.getOrDefault("maxItems", "0"));
        ArrayNode vitrine = JSON.createArrayNode();
        for (String[] campos : promocoes) {
            if (List.of(campos[1].split(",")).contains(parametros.get("channel")) && (limite <= 0 || vitrine.size() < limite)) {
                ObjectNode promocao = vitrine.addObject().putObject("promotion");
                for (int i = 0; i < CAMPOS.length; i++) {
                    String valor = campos[i + 2].trim();
                    if (i == 0 || i == 3) {
                        promocao.put(CAMPOS[i], valor);
                    } else if (!valor.isEmpty()) {
                        promocao.put(CAMPOS[i], Double.parseDouble(valor));
                    }
                }
            }
        }
        byte[] corpo = JSON.writeValueAsBytes(vitrine);
        troca.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        troca.sendResponseHeaders(200, corpo.length);
        try (OutputStream out = troca.getResponseBody()) {
            out.write(corpo);
        }
    }
}
