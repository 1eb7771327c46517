/*
 * Complemento is always empty, and the real service's further fields, such as ibge, ddd and siafi,
 * are left out.
 */
package standin.cep;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the CEP (postal code) web service: an HTTP server on 127.0.0.1 answering
 * GET /ws/{cep}/json/ from the data file /standin/cep/ceps.txt with the address as JSON (cep,
 * logradouro, complemento, bairro, localidade, uf), or {"erro": true} for a CEP not in the file;
 * anything but 8 digits gets 400.
 */
public class ServidorCep {

    public static HttpServer iniciar(int porta) throws IOException {
        Map<String, String[]> ceps = new HashMap<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                ServidorCep.class.getResourceAsStream("/standin/cep/ceps.txt"), StandardCharsets.UTF_8))) {
            for (String linha = in.readLine(); linha != null; linha = in.readLine()) {
                if (!linha.startsWith("#") && !linha.isBlank()) {
                    String[] campos = linha.split(";");
                    ceps.put(campos[0], campos);
                }
            }
        }
        HttpServer servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), porta), 0);
        servidor.createContext("/ws/", troca -> responde(troca, ceps));
        servidor.start();
        return servidor;
    }

    private static void responde(HttpExchange troca, Map<String, String[]> ceps) throws IOException {
        String[] partes = troca.getRequestURI().getPath().split("/");
        // The format segment is ignored, so /ws/{cep}/xml/ also gets JSON here, unlike the real
        // service, which answers in the format asked.
        String cep = partes.length > 2 ? partes[2] : "";
        int status = 200;
        String corpo;
        if (!cep.matches("\\d{8}")) {
            status = 400;
            corpo = "CEP deve ter 8 dígitos";
        } else if (!ceps.containsKey(cep)) {
            corpo = "{\n  \"erro\": true\n}";
        } else {
            String[] c = ceps.get(cep);
            Map<String, String> endereco = new LinkedHashMap<>();
            endereco.put("cep", cep.substring(0, 5) + "-" + cep.substring(5));
            endereco.put("logradouro", c[1]);
            endereco.put("complemento", "");
            endereco.put("bairro", c[2]);
            endereco.put("localidade", c[3]);
            endereco.put("uf", c[4]);
            corpo = new ObjectMapper().writerWithDefaultPrettyPrinter().writeValueAsString(endereco);
        }
        byte[] bytes = corpo.getBytes(StandardCharsets.UTF_8);
        troca.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        troca.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = troca.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Runs the server on the port given (default 8092) until the process ends.
     */
    public static void main(String[] args) throws IOException {
        int porta = args.length > 0 ? Integer.parseInt(args[0]) : 8092;
        iniciar(porta);
        System.out.println("CEP stand-in on http://127.0.0.1:" + porta + "/ws/{cep}/json/");
    }
}
