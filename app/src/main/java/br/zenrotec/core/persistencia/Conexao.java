package br.zenrotec.core.persistencia;

import br.zenrotec.core.util.Configuracoes;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Conexão JDBC com o banco das configurações (db.url, db.usuario, db.senha). A conexão principal é
 * aberta na primeira chamada e reaberta quando fechada.
 */
public class Conexao implements IConexao {

    private Connection conexaoPrincipal;

    @Override
    public synchronized Connection getConexaoPrincipal() throws SQLException {
        if (conexaoPrincipal == null || conexaoPrincipal.isClosed()) {
            conexaoPrincipal = DriverManager.getConnection(Configuracoes.get("db.url"),
                    Configuracoes.get("db.usuario"), Configuracoes.get("db.senha"));
        }
        return conexaoPrincipal;
    }
}
