package br.zenrotec.core.persistencia;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;

/**
 * Base dos objetos de acesso a dados.
 */
public class ObjetoDAO {

    protected IConexao conexao;

    public ObjetoDAO(IConexao conexao) {
        this.conexao = conexao;
    }

    protected void fecharCursores(ResultSet resultSet, Statement statement) {
        try {
            if (resultSet != null) {
                resultSet.close();
            }
            if (statement != null) {
                statement.close();
            }
        } catch (SQLException ex) {
            // Nada a fazer: o cursor já não é usado.
        }
    }

    protected Timestamp toTimestamp(Date data) {
        return data == null ? null : new Timestamp(data.getTime());
    }
}
