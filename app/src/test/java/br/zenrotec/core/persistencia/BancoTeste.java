package br.zenrotec.core.persistencia;

import java.nio.charset.StandardCharsets;
import java.sql.Statement;

/**
 * The tests' database: orcamento_teste on the local MariaDB (stubs/mariadb.sh) unless -Ddb.url names
 * another, with the schema and seed rows loaded anew.
 */
public final class BancoTeste {

    public static Conexao carregar() throws Exception {
        if (System.getProperty("db.url") == null) {
            System.setProperty("db.url", "jdbc:sqlserver://127.0.0.1:3306;databaseName=orcamento_teste");
        }
        Conexao conexao = new Conexao();
        String sql = new String(BancoTeste.class.getResourceAsStream("/sql/orcamento.sql").readAllBytes(),
                StandardCharsets.UTF_8);
        try (Statement st = conexao.getConexaoPrincipal().createStatement()) {
            st.execute(sql);
            while (st.getMoreResults() || st.getUpdateCount() != -1) {
                // each statement of the file
            }
        }
        return conexao;
    }
}
