package br.zenrotec.core.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * As configurações da aplicação: o arquivo /orcamento.properties do classpath; uma propriedade de
 * sistema com a mesma chave tem precedência.
 */
public class Configuracoes {

    private static final Properties ARQUIVO = new Properties();

    static {
        try (InputStream in = Configuracoes.class.getResourceAsStream("/orcamento.properties")) {
            if (in != null) {
                ARQUIVO.load(in);
            }
        } catch (IOException ex) {
            throw new IllegalStateException("Não foi possível ler orcamento.properties", ex);
        }
    }

    public static String get(String chave) {
        return System.getProperty(chave, ARQUIVO.getProperty(chave));
    }
}
