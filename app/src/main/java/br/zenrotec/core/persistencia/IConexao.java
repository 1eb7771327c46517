package br.zenrotec.core.persistencia;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Fornece a conexão principal com o banco de dados.
 */
public interface IConexao {

    Connection getConexaoPrincipal() throws SQLException;
}
