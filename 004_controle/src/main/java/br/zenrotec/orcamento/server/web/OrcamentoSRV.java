package br.zenrotec.orcamento.server.web;

import br.zenrotec.core.exececao.AplicacaoException;
import br.zenrotec.core.exececao.PersistenciaException;
import br.zenrotec.core.persistencia.Conexao;
import br.zenrotec.core.persistencia.IConexao;
import br.zenrotec.orcamento.entidade.Cliente;
import br.zenrotec.orcamento.entidade.ParAplicacao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Serviço do servidor: lê do banco das configurações os parâmetros da filial e os clientes.
 */
public class OrcamentoSRV {

    private final IConexao conexao;

    public OrcamentoSRV() {
        this.conexao = new Conexao();
    }

    /** Os parâmetros da filial, ou null quando a filial não tem parâmetros. */
    public ParAplicacao getParAplicacao(int cdEmp, int cdFilial) throws AplicacaoException {
        String sql = "SELECT CD_CLI_PADRAO, CRM_POR_PRODUTO, EXIGIR_IMAGEM_RECEITA_CONTROLADO, PROPZ_NOME_PROGRAMA,"
                + " PROPZ_URL_V1, PROPZ_URL_V2, PROPZ_USUARIO, PROPZ_SENHA, PROPZ_SMS_SENDER_PROFILE,"
                + " PROPZ_SMS_CAMPAIGN_UUID, PROPZ_SMS_TEMPLATE_UUID, PROPZ_LIMITE_ITENS_FILIPETA"
                + " FROM PAR_APLICACAO WHERE CD_EMP = ? AND CD_FILIAL = ?";
        try (Connection connection = conexao.getConexaoPrincipal();
                PreparedStatement pstmt = connection.prepareStatement(sql)) {
            pstmt.setInt(1, cdEmp);
            pstmt.setInt(2, cdFilial);
            try (ResultSet rs = pstmt.executeQuery()) {
                if (!rs.next()) {
                    return null;
                }
                ParAplicacao par = new ParAplicacao();
                par.setCdCliPadrao(rs.getInt("CD_CLI_PADRAO"));
                par.setCrmPorProduto(rs.getBoolean("CRM_POR_PRODUTO"));
                par.setExigirImagemReceitaControlado(rs.getBoolean("EXIGIR_IMAGEM_RECEITA_CONTROLADO"));
                par.setPropzNomePrograma(rs.getString("PROPZ_NOME_PROGRAMA"));
                par.setPropzUrlV1(rs.getString("PROPZ_URL_V1"));
                par.setPropzUrlV2(rs.getString("PROPZ_URL_V2"));
                par.setPropzUsuario(rs.getString("PROPZ_USUARIO"));
                par.setPropzSenha(rs.getString("PROPZ_SENHA"));
                par.setPropzSmsSenderProfile(rs.getString("PROPZ_SMS_SENDER_PROFILE"));
                par.setPropzSmsCampaignUuid(rs.getString("PROPZ_SMS_CAMPAIGN_UUID"));
                par.setPropzSmsTemplateUuid(rs.getString("PROPZ_SMS_TEMPLATE_UUID"));
                par.setPropzLimiteItensFilipeta(rs.getInt("PROPZ_LIMITE_ITENS_FILIPETA"));
                return par;
            }
        } catch (SQLException ex) {
            throw new PersistenciaException(ex, "ler os parâmetros da filial", "Erro de comando SQL", sql);
        }
    }

    /** O cliente do CPF, ou null quando não há cliente com esse CPF. */
    public Cliente getClienteByCpf(String cpf) throws AplicacaoException {
        String sql = "SELECT RZ_CLI FROM CLIENTE WHERE CPF = ?";
        try (Connection connection = conexao.getConexaoPrincipal();
                PreparedStatement pstmt = connection.prepareStatement(sql)) {
            pstmt.setString(1, cpf);
            try (ResultSet rs = pstmt.executeQuery()) {
                if (!rs.next()) {
                    return null;
                }
                Cliente cliente = new Cliente();
                cliente.setRzCli(rs.getString("RZ_CLI"));
                return cliente;
            }
        } catch (SQLException ex) {
            throw new PersistenciaException(ex, "ler o cliente pelo CPF", "Erro de comando SQL", sql);
        }
    }
}
