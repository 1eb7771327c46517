package br.zenrotec.orcamento.client.util;

import br.zenrotec.core.util.Configuracoes;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Consulta de CEP no serviço web da configuração cep.url (o CEP entra no lugar de %s).
 */
public class BuscaCEP {

    /**
     * O JSON devolvido pelo serviço para o CEP.
     */
    public static String sendRequest(String cep) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(String.format(Configuracoes.get("cep.url"), cep)).openConnection();
        con.setConnectTimeout(5000);
        con.setReadTimeout(5000);
        try (InputStream in = con.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            con.disconnect();
        }
    }
}
