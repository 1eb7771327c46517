/*
 * Reads and writes budget data through the inherited conexao. Every statement is built by prepara,
 * which binds arguments by position, and a failing query is reported through erro with the action
 * and SQL text. Reads come in layers: getOrcamento builds the budget with its client, items and
 * documents. getOrcamentoMultiplasReceitas builds on that, linking each stored receita to those
 * same item and product objects. atualizaOrcamento goes the other way, replacing all receita,
 * item, lot and document rows of a budget inside one transaction, while the lookups for branch,
 * parameters, client, doctor, combo lists and the receita counter each run one or two statements.
 */
package br.zenrotec.orcamento.server.web;

import br.zenrotec.core.exececao.AplicacaoException;
import br.zenrotec.core.exececao.PersistenciaException;
import br.zenrotec.core.persistencia.Conexao;
import br.zenrotec.core.persistencia.ObjetoDAO;
import br.zenrotec.core.util.ListasEstaticas;
import br.zenrotec.orcamento.entidade.Cliente;
import br.zenrotec.orcamento.entidade.ClienteOrcamento;
import br.zenrotec.orcamento.entidade.ClienteReceitas;
import br.zenrotec.orcamento.entidade.ClienteSNGPC;
import br.zenrotec.orcamento.entidade.Documento;
import br.zenrotec.orcamento.entidade.Empresa;
import br.zenrotec.orcamento.entidade.Filial;
import br.zenrotec.orcamento.entidade.Lote;
import br.zenrotec.orcamento.entidade.Medico;
import br.zenrotec.orcamento.entidade.Orcamento;
import br.zenrotec.orcamento.entidade.OrcamentoItens;
import br.zenrotec.orcamento.entidade.OrcamentoItensControlados;
import br.zenrotec.orcamento.entidade.OrcamentoReceitaDocExp;
import br.zenrotec.orcamento.entidade.OrcamentoReceitaTpDoc;
import br.zenrotec.orcamento.entidade.ParAplicacao;
import br.zenrotec.orcamento.entidade.ParametrosConsulta;
import br.zenrotec.orcamento.entidade.Produto;
import br.zenrotec.orcamento.entidade.ReceitasControlados;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Serviço do orçamento: a filial, os orçamentos com as suas receitas, médicos e cadastros do
 * SNGPC, lidos e gravados no banco das configurações.
 */
public class OrcamentoSRV extends ObjetoDAO {

    /**
     * Key filter shared by the per-budget queries. Its three placeholders take company, branch and
     * budget in that order, and any condition appended after it numbers its parameters from 4.
     */
    private static final String WHERE_ORCAMENTO = " WHERE CD_EMP = ? AND CD_FILIAL = ? AND CD_ORC = ?";

    /**
     * Each service gets a new Conexao passed to ObjetoDAO; ImpressaoFilipeta creates a new service
     * on every flyer call.
     */
    public OrcamentoSRV() {
        super(new Conexao());
    }

    /**
     * Binds valores to placeholders 1, 2, … in order with setObject, so prepara(sql, 1, 12) sets
     * the first ? to 1 and the second to 12. The caller owns the returned statement and must close
     * it, which each caller here does with try-with-resources.
     */
    private PreparedStatement prepara(String sql, Object... valores) throws SQLException {
        PreparedStatement ps = conexao.getConexaoPrincipal().prepareStatement(sql);
        for (int i = 0; i < valores.length; i++) {
            ps.setObject(i + 1, valores[i]);
        }
        return ps;
    }

    /**
     * Returned rather than thrown, so callers write throw erro(...) and the compiler sees that the
     * branch ends. The message is fixed; acao and sql identify which step failed.
     */
    private PersistenciaException erro(SQLException ex, String acao, String sql) {
        return new PersistenciaException(ex, acao, "Erro no banco de dados", sql);
    }

    /**
     * Loads the company and the requested branch from one joined row. When either key is missing
     * there is no row, and the call ends in AplicacaoException naming both codes.
     */
    public Empresa getEmpresa(int cdEmp, int cdFilial) throws AplicacaoException {
        String sql = "SELECT E.FLAG_ETIQUETA_PADRAO, E.IMAGEM_B64, F.NOME_FANTASIA, F.RZ_FILIAL, F.CNPJ, F.END_FILIAL,"
                + " F.CIDADE_FILIAL, F.UF_FILIAL, F.CEP FROM EMPRESA E JOIN FILIAL F ON F.CD_EMP = E.CD_EMP"
                + " WHERE E.CD_EMP = ? AND F.CD_FILIAL = ?";
        try (PreparedStatement ps = prepara(sql, cdEmp, cdFilial); ResultSet rs = ps.executeQuery()) {
            if (!rs.next()) {
                throw new AplicacaoException("Filial " + cdFilial + " da empresa " + cdEmp + " não cadastrada.");
            }
            Empresa empresa = new Empresa();
            empresa.setCdEmp(cdEmp);
            // Only the value 1 turns the flag on; 0, 2 or a NULL read as 0 all give false.
            empresa.setFlagEtiquetaPadrao(rs.getInt("FLAG_ETIQUETA_PADRAO") == 1);
            empresa.setImagemB64(rs.getString("IMAGEM_B64"));
            Filial filial = new Filial(cdFilial);
            filial.setNomeFantasia(rs.getString("NOME_FANTASIA"));
            filial.setRzFilial(rs.getString("RZ_FILIAL"));
            filial.setCnpj(rs.getString("CNPJ"));
            filial.setEndFililal(rs.getString("END_FILIAL"));
            filial.setCidadeFilial(rs.getString("CIDADE_FILIAL"));
            filial.setUfFilial(rs.getString("UF_FILIAL"));
            filial.setCep(rs.getString("CEP"));
            // Links filial and empresa both ways, so each object reaches the other.
            filial.setEmpresa(empresa);
            empresa.setFilial(filial);
            return empresa;
        } catch (SQLException ex) {
            throw erro(ex, "ler a empresa", sql);
        }
    }

    /**
     * Returns one PAR_APLICACAO row. With no row the caller gets AplicacaoException instead of
     * null, so ImpressaoFilipeta stops before building the API client.
     */
    public ParAplicacao getParAplicacao(int cdEmp, int cdFilial) throws AplicacaoException {
        // SELECT * is read by column name below, so extra table columns are ignored and a missing
        // one fails as SQLException.
        String sql = "SELECT * FROM PAR_APLICACAO WHERE CD_EMP = ? AND CD_FILIAL = ?";
        try (PreparedStatement ps = prepara(sql, cdEmp, cdFilial); ResultSet rs = ps.executeQuery()) {
            if (!rs.next()) {
                throw new AplicacaoException("Parâmetros da filial " + cdFilial + " não cadastrados.");
            }
            ParAplicacao par = new ParAplicacao();
            par.setCdCliPadrao(rs.getInt("CD_CLI_PADRAO"));
            par.setCrmPorProduto(rs.getInt("CRM_POR_PRODUTO") == 1);
            par.setExigirImagemReceitaControlado(rs.getInt("EXIGIR_IMAGEM_RECEITA_CONTROLADO") == 1);
            par.setPropzNomePrograma(rs.getString("PROPZ_NOME_PROGRAMA"));
            par.setPropzUrlV1(rs.getString("PROPZ_URL_V1"));
            par.setPropzUrlV2(rs.getString("PROPZ_URL_V2"));
            par.setPropzUsuario(rs.getString("PROPZ_USUARIO"));
            par.setPropzSenha(rs.getString("PROPZ_SENHA"));
            par.setPropzSmsSenderProfile(rs.getString("PROPZ_SMS_SENDER_PROFILE"));
            par.setPropzSmsCampaignUuid(rs.getString("PROPZ_SMS_CAMPAIGN_UUID"));
            par.setPropzSmsTemplateUuid(rs.getString("PROPZ_SMS_TEMPLATE_UUID"));
            // A NULL limit is read as 0 and passed as such to the showcase request.
            par.setPropzLimiteItensFilipeta(rs.getInt("PROPZ_LIMITE_ITENS_FILIPETA"));
            return par;
        } catch (SQLException ex) {
            throw erro(ex, "ler os parâmetros da filial", sql);
        }
    }

    /** O cliente do CPF, ou null quando não há cliente com esse CPF. */
    public Cliente getClienteByCpf(String cpf) throws AplicacaoException {
        // Fills only RZ_CLI. If several clients share the CPF, the first row the database returns
        // wins.
        String sql = "SELECT RZ_CLI FROM CLIENTE WHERE CPF = ?";
        try (PreparedStatement ps = prepara(sql, cpf); ResultSet rs = ps.executeQuery()) {
            if (!rs.next()) {
                return null;
            }
            Cliente cliente = new Cliente();
            cliente.setRzCli(rs.getString("RZ_CLI"));
            return cliente;
        } catch (SQLException ex) {
            throw erro(ex, "ler o cliente pelo CPF", sql);
        }
    }

    /**
     * Takes the time from the database clock, not the JVM, converting the Timestamp to a Date
     * through its milliseconds.
     */
    public Date getDateDB() throws AplicacaoException {
        String sql = "SELECT CURRENT_TIMESTAMP";
        try (PreparedStatement ps = prepara(sql); ResultSet rs = ps.executeQuery()) {
            // CURRENT_TIMESTAMP yields one row, so the result of next is not checked.
            rs.next();
            return new Date(rs.getTimestamp(1).getTime());
        } catch (SQLException ex) {
            throw erro(ex, "ler a data do banco", sql);
        }
    }

    /**
     * O próximo número de receita branca (tipos 0 e 4).
     */
    public long getNextReceitaBranca() throws AplicacaoException {
        // The update runs before the read, so the caller gets the new value: a stored 41 becomes
        // 42, and 42 is returned.
        String sql = "UPDATE SEQ_RECEITA_BRANCA SET NR_RECEITA = NR_RECEITA + 1";
        try (PreparedStatement up = prepara(sql);
                PreparedStatement ps = prepara("SELECT NR_RECEITA FROM SEQ_RECEITA_BRANCA")) {
            up.executeUpdate();
            try (ResultSet rs = ps.executeQuery()) {
                // With no row in the table, next returns false and getLong fails, which reaches
                // the caller as PersistenciaException.
                rs.next();
                return rs.getLong(1);
            }
        } catch (SQLException ex) {
            throw erro(ex, "numerar a receita", sql);
        }
    }

    /**
     * Document types for the combo, in CD_TP_DOC order; an empty table gives an empty list, not
     * null.
     */
    public List<OrcamentoReceitaTpDoc> getComboTipoDoc() throws AplicacaoException {
        String sql = "SELECT CD_TP_DOC, DS_TP_DOCUMENTO FROM EST_SNGPC_TIPO_DOC ORDER BY CD_TP_DOC";
        List<OrcamentoReceitaTpDoc> lista = new ArrayList<>();
        try (PreparedStatement ps = prepara(sql); ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                OrcamentoReceitaTpDoc tp = new OrcamentoReceitaTpDoc();
                tp.setCdTpDoc(rs.getInt(1));
                tp.setDsTpDocumento(rs.getString(2));
                lista.add(tp);
            }
            return lista;
        } catch (SQLException ex) {
            throw erro(ex, "ler os tipos de documento", sql);
        }
    }

    public List<OrcamentoReceitaDocExp> getComboOrgExpedidor() throws AplicacaoException {
        String sql = "SELECT CD_ORG_EXP, DS_ORG_EXP FROM EST_SNGPC_ORG_EXP_DOC ORDER BY CD_ORG_EXP";
        List<OrcamentoReceitaDocExp> lista = new ArrayList<>();
        try (PreparedStatement ps = prepara(sql); ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                OrcamentoReceitaDocExp org = new OrcamentoReceitaDocExp();
                org.setCdOrgExp(rs.getInt(1));
                org.setDsOrcExp(rs.getString(2));
                lista.add(org);
            }
            return lista;
        } catch (SQLException ex) {
            throw erro(ex, "ler os órgãos expedidores", sql);
        }
    }

    /**
     * O médico ativo: tipo 1, pelo número no conselho, UF e conselho; tipo 2, pelo código (o
     * resultado da pesquisa por nome). Null quando não há.
     */
    public Medico getMedico(int cdEmp, int nrRegistro, int tipo, String uf, String conselho) throws AplicacaoException {
        // Tipo 2 filters by CD_CTR alone; any other tipo, not only 1, uses the register number, UF
        // and council.
        String sql = "SELECT CD_CTR, NR_DOC, UF_DOC, CD_TP_DOC, NM_MEDICO FROM MEDICO WHERE ATIVO = 1 AND CD_EMP = ? AND "
                + (tipo == 2 ? "CD_CTR = ?" : "NR_DOC = ? AND UF_DOC = ? AND CD_TP_DOC = ?");
        // The values must line up with the chosen SQL: two for CD_CTR, four for the triple.
        // nrRegistro goes as text to match NR_DOC. The council code is its position in
        // conselhosRegionais plus 1, so the first entry gives 1, and a name not in the list gives
        // indexOf -1 and so code 0.
        Object[] valores = tipo == 2 ? new Object[]{cdEmp, nrRegistro}
                : new Object[]{cdEmp, String.valueOf(nrRegistro), uf,
                    Arrays.asList(ListasEstaticas.conselhosRegionais()).indexOf(conselho) + 1};
        try (PreparedStatement ps = prepara(sql, valores); ResultSet rs = ps.executeQuery()) {
            // Only the first matching active doctor is used, and no row gives null. The column
            // names passed are this query's own UF_DOC and CD_TP_DOC.
            return rs.next() ? medico(rs, "UF_DOC", "CD_TP_DOC") : null;
        } catch (SQLException ex) {
            throw erro(ex, "procurar o médico", sql);
        }
    }

    /**
     * The four column names match the four selected columns in order, because consulta sizes each
     * row from this array and reads columns by position. The single ? is the LIKE pattern that
     * consulta binds.
     */
    public ParametrosConsulta getParametrosMedico() throws AplicacaoException {
        return new ParametrosConsulta("Pesquisa de médicos",
                "SELECT CD_CTR, NM_MEDICO, NR_DOC, UF_DOC FROM MEDICO WHERE ATIVO = 1 AND NM_MEDICO LIKE ? ORDER BY NM_MEDICO",
                "codigo", "nome", "registro", "uf");
    }

    /**
     * As linhas da consulta cujo texto contém o filtro.
     */
    public List<Object[]> consulta(ParametrosConsulta parametros, String filtro) throws AplicacaoException {
        // Each row has as many cells as getColunas has names, filled from columns 1..n. If the SQL
        // returns fewer columns, getObject fails and the whole call ends in PersistenciaException.
        List<Object[]> linhas = new ArrayList<>();
        // The filter is wrapped in %, so "ABC" becomes "%ABC%" and matches it anywhere. An empty
        // filter gives "%%", which matches every non-null value, and a null filter becomes the
        // text "%null%". The SQL must hold exactly one ? for this to bind.
        try (PreparedStatement ps = prepara(parametros.getSql(), "%" + filtro + "%"); ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                Object[] linha = new Object[parametros.getColunas().length];
                for (int i = 0; i < linha.length; i++) {
                    linha[i] = rs.getObject(i + 1);
                }
                linhas.add(linha);
            }
            return linhas;
        } catch (SQLException ex) {
            throw erro(ex, "consultar", parametros.getSql());
        }
    }

    /**
     * Collects every code first and closes the listing before loading each budget, so one listing
     * is open at a time; each budget then costs three more queries.
     */
    public List<Orcamento> getOrcamentos(int cdEmp, int cdFilial) throws AplicacaoException {
        String sql = "SELECT CD_ORC FROM ORCAMENTO WHERE CD_EMP = ? AND CD_FILIAL = ? ORDER BY CD_ORC";
        List<Integer> codigos = new ArrayList<>();
        try (PreparedStatement ps = prepara(sql, cdEmp, cdFilial); ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                codigos.add(rs.getInt(1));
            }
        } catch (SQLException ex) {
            throw erro(ex, "listar os orçamentos", sql);
        }
        List<Orcamento> orcamentos = new ArrayList<>();
        for (int cdOrc : codigos) {
            orcamentos.add(getOrcamento(cdEmp, cdFilial, cdOrc));
        }
        return orcamentos;
    }

    /**
     * Builds a budget in three reads on the same keys: header with client, items with products in
     * NR_ITEM order, and document images in CD_DOC order. The client comes from an inner join, so
     * a budget whose CD_CLI has no CLIENTE row is reported as not found.
     */
    private Orcamento getOrcamento(int cdEmp, int cdFilial, int cdOrc) throws AplicacaoException {
        String sql = "SELECT O.CD_ORC, O.CD_VEND_LIB, C.* FROM ORCAMENTO O JOIN CLIENTE C ON C.CD_CLI = O.CD_CLI"
                + " WHERE O.CD_EMP = ? AND O.CD_FILIAL = ? AND O.CD_ORC = ?";
        Orcamento orcamento = new Orcamento();
        try (PreparedStatement ps = prepara(sql, cdEmp, cdFilial, cdOrc); ResultSet rs = ps.executeQuery()) {
            if (!rs.next()) {
                throw new AplicacaoException("Orçamento " + cdOrc + " não encontrado.");
            }
            orcamento.setCdOrc(cdOrc);
            orcamento.setCdVendLib(rs.getString("CD_VEND_LIB"));
            ClienteOrcamento cliente = new ClienteOrcamento();
            // CD_CLI is read as text here, while clienteReceitas reads its CD_CLI with getInt.
            cliente.setCdCli(rs.getString("CD_CLI"));
            cliente.setRzCli(rs.getString("RZ_CLI"));
            cliente.setRg(rs.getString("RG"));
            cliente.setEndCli(rs.getString("END_CLI"));
            cliente.setComplemento(rs.getString("COMPLEMENTO"));
            cliente.setBairro(rs.getString("BAIRRO"));
            cliente.setDsCid(rs.getString("DS_CID"));
            cliente.setUf(rs.getString("UF"));
            cliente.setCep(rs.getString("CEP"));
            cliente.setTel(rs.getString("TEL"));
            orcamento.setCliente(cliente);
        } catch (SQLException ex) {
            throw erro(ex, "ler o orçamento", sql);
        }
        sql = "SELECT I.NR_ITEM, I.QT, P.* FROM ORCAMENTO_ITENS I JOIN PRODUTO P ON P.CD_PROD = I.CD_PROD"
                + " WHERE I.CD_EMP = ? AND I.CD_FILIAL = ? AND I.CD_ORC = ? ORDER BY I.NR_ITEM";
        try (PreparedStatement ps = prepara(sql, cdEmp, cdFilial, cdOrc); ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                Produto produto = new Produto();
                produto.setCdProd(rs.getInt("CD_PROD"));
                produto.setDsProd(rs.getString("DS_PROD"));
                produto.setFlagRequerReceit(rs.getInt("FLAG_REQUER_RECEIT"));
                produto.setControleSngpc(rs.getInt("CONTROLE_SNGPC"));
                produto.setProdutoControlado(rs.getInt("PRODUTO_CONTROLADO"));
                produto.setSngpc(rs.getString("SNGPC"));
                produto.setCdReceitaControlado(rs.getInt("CD_RECEITA_CONTROLADO"));
                // Each row makes its own Produto, so two items of the same product do not share an
                // object.
                OrcamentoItens item = new OrcamentoItens();
                item.setNrItem(rs.getInt("NR_ITEM"));
                item.setQt(rs.getInt("QT"));
                item.setProduto(produto);
                orcamento.getItens().add(item);
            }
        } catch (SQLException ex) {
            throw erro(ex, "ler os itens do orçamento", sql);
        }
        sql = "SELECT IMAGEM FROM ORCAMENTO_DOCUMENTO" + WHERE_ORCAMENTO + " ORDER BY CD_DOC";
        try (PreparedStatement ps = prepara(sql, cdEmp, cdFilial, cdOrc); ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                Documento documento = new Documento();
                // Only the image bytes are kept; CD_DOC orders the list and is assigned again on
                // save.
                documento.setImagem(rs.getBytes(1));
                orcamento.getDocumentosRelacionados().add(documento);
            }
        } catch (SQLException ex) {
            throw erro(ex, "ler os documentos do orçamento", sql);
        }
        return orcamento;
    }

    /**
     * [0] o orçamento; [1] as suas receitas, ligadas aos itens e produtos do orçamento, ou null
     * quando não há.
     */
    public ArrayList<Object> getOrcamentoMultiplasReceitas(int cdEmp, int cdFilial, int cdOrc) throws AplicacaoException {
        // Starts from a fresh getOrcamento so the receita rows can point at the very item and
        // product objects returned in slot 0.
        Orcamento orcamento = getOrcamento(cdEmp, cdFilial, cdOrc);
        ArrayList<ReceitasControlados> receitas = new ArrayList<>();
        // R.* brings the receita's own UF_DOC and CD_TP_DOC, so the doctor's columns are aliased
        // UF_MEDICO and TP_MEDICO to keep the two apart. CD_CTR comes from R and equals the
        // doctor's through the join.
        String sql = "SELECT R.*, M.NR_DOC, M.UF_DOC AS UF_MEDICO, M.CD_TP_DOC AS TP_MEDICO, M.NM_MEDICO"
                + " FROM ORCAMENTO_RECEITA R JOIN MEDICO M ON M.CD_EMP = R.CD_EMP AND M.CD_CTR = R.CD_CTR"
                + " WHERE R.CD_EMP = ? AND R.CD_FILIAL = ? AND R.CD_ORC = ? ORDER BY R.ID_RECEITA";
        try (PreparedStatement ps = prepara(sql, cdEmp, cdFilial, cdOrc); ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                ReceitasControlados receita = new ReceitasControlados();
                receita.setClienteReceitas(clienteReceitas(rs));
                receita.setMedicoReceita(medico(rs, "UF_MEDICO", "TP_MEDICO"));
                receitas.add(receita);
            }
        } catch (SQLException ex) {
            throw erro(ex, "ler as receitas do orçamento", sql);
        }
        // Appended after WHERE_ORCAMENTO, so ID_RECEITA is parameter 4 and, for lots, NR_ITEM is
        // parameter 5.
        sql = "SELECT NR_ITEM, QTDE_RECEITA FROM ORCAMENTO_RECEITA_ITENS" + WHERE_ORCAMENTO + " AND ID_RECEITA = ? ORDER BY NR_ITEM";
        String sqlLote = "SELECT NR_LOTE, QT FROM ORCAMENTO_RECEITA_LOTE" + WHERE_ORCAMENTO + " AND ID_RECEITA = ? AND NR_ITEM = ?";
        // Both statements are prepared once and rebound for every receita and item through linhas.
        try (PreparedStatement ps = prepara(sql); PreparedStatement psLote = prepara(sqlLote)) {
            for (ReceitasControlados receita : receitas) {
                // ID_RECEITA, copied into ClienteReceitas when read, is the key shared by the
                // receita, its items and its lots.
                int idReceita = receita.getClienteReceitas().getIdReceita();
                for (Object[] linha : linhas(ps, cdEmp, cdFilial, cdOrc, idReceita)) {
                    // Finds the budget item with the same NR_ITEM. If none exists, orElseThrow
                    // raises NoSuchElementException, which is not an SQLException and so passes
                    // the catch below unwrapped.
                    OrcamentoItens oi = orcamento.getItens().stream()
                            .filter(i -> i.getNrItem() == (Integer) linha[0]).findFirst().orElseThrow();
                    int qtde = (Integer) linha[1];
                    // Rows from the database start selected, and saldo starts equal to the stored
                    // quantity. The label joins code and description, so product 7 "ABC" shows as
                    // "7 - ABC".
                    OrcamentoItensControlados oic = new OrcamentoItensControlados(true,
                            oi.getProduto().getCdProd() + " - " + oi.getProduto().getDsProd(), qtde, qtde, oi);
                    for (Object[] l : linhas(psLote, cdEmp, cdFilial, cdOrc, idReceita, oi.getNrItem())) {
                        Lote lote = new Lote();
                        lote.setNrLote((String) l[0]);
                        lote.setQt((Integer) l[1]);
                        oic.getLotes().add(lote);
                        // The same Lote goes to both lists, so an item in two receitas ends up
                        // with the lots of both on oi.
                        oi.getLotes().add(lote);
                    }
                    receita.addOrcamentoItensControlados(oic);
                    // Links back from the product, so the Produto of each item lists every receita
                    // that includes it.
                    oi.getProduto().addReceitasControlados(receita);
                }
            }
        } catch (SQLException ex) {
            throw erro(ex, "ler os itens das receitas", sql);
        }
        // Slot 1 is null rather than an empty list when the budget has no receita, so callers must
        // test it before use.
        return new ArrayList<>(Arrays.asList(orcamento, receitas.isEmpty() ? null : receitas));
    }

    /**
     * Sets each placeholder on every call, so a reused statement carries no binding from the
     * previous call as long as valores fills every placeholder. Only the first two columns of each
     * row are kept.
     */
    private static List<Object[]> linhas(PreparedStatement ps, Object... valores) throws SQLException {
        for (int i = 0; i < valores.length; i++) {
            ps.setObject(i + 1, valores[i]);
        }
        List<Object[]> linhas = new ArrayList<>();
        try (ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                linhas.add(new Object[]{rs.getObject(1), rs.getObject(2)});
            }
        }
        return linhas;
    }

    /**
     * The UF and council column names are parameters because getMedico and the receita query
     * expose them under different names.
     */
    private static Medico medico(ResultSet rs, String colunaUf, String colunaConselho) throws SQLException {
        Medico medico = new Medico();
        medico.setCdCtr(rs.getInt("CD_CTR"));
        medico.setNrDoc(rs.getString("NR_DOC"));
        medico.setUfDoc(rs.getString(colunaUf));
        medico.setCdTpDoc(rs.getInt(colunaConselho));
        medico.setNmMedico(rs.getString("NM_MEDICO"));
        return medico;
    }

    private static ClienteReceitas clienteReceitas(ResultSet rs) throws SQLException {
        ClienteReceitas c = new ClienteReceitas();
        c.setCdEmp(rs.getInt("CD_EMP"));
        c.setCdFilial(rs.getInt("CD_FILIAL"));
        c.setIdReceita(rs.getInt("ID_RECEITA"));
        c.setCdReceita(rs.getInt("CD_RECEITA"));
        // A NULL DT_RECEITA stays null instead of failing in getTime.
        c.setDtReceita(rs.getTimestamp("DT_RECEITA") == null ? null : new Date(rs.getTimestamp("DT_RECEITA").getTime()));
        c.setCdTpReceita(rs.getInt("CD_TP_RECEITA"));
        c.setNrReceita(rs.getLong("NR_RECEITA"));
        c.setCdCtr(rs.getInt("CD_CTR"));
        c.setCdCli(rs.getInt("CD_CLI"));
        c.setNrDocCli(rs.getString("NR_DOC_CLI"));
        c.setCdTpDoc(rs.getInt("CD_TP_DOC"));
        c.setCdOrgExp(rs.getInt("CD_ORG_EXP"));
        c.setUfDoc(rs.getString("UF_DOC"));
        c.setNmPaciente(rs.getString("NM_PACIENTE"));
        c.setNmComprador(rs.getString("NM_COMPRADOR"));
        c.setDtUltAlt(rs.getTimestamp("DT_ULT_ALT"));
        c.setCdUsu(rs.getInt("CD_USU"));
        c.setIdade(rs.getInt("IDADE"));
        c.setUnidadeIdade(rs.getInt("UNIDADE_IDADE"));
        c.setSexo(rs.getInt("SEXO"));
        c.setCid(rs.getString("CID"));
        // Stored as the enum constant's name. NULL gives null, and text matching no constant makes
        // valueOf throw IllegalArgumentException, which the SQLException handlers do not catch.
        c.setClienteSNGPC(rs.getString("CLIENTE_SNGPC") == null ? null : ClienteSNGPC.valueOf(rs.getString("CLIENTE_SNGPC")));
        c.setEndComprador(rs.getString("END_COMPRADOR"));
        c.setNumeroComprador(rs.getString("NUMERO_COMPRADOR"));
        c.setCepComprador(rs.getString("CEP_COMPRADOR"));
        c.setTelComprador(rs.getString("TEL_COMPRADOR"));
        c.setBairroComprador(rs.getString("BAIRRO_COMPRADOR"));
        c.setCdCidComprador(rs.getString("CD_CID_COMPRADOR"));
        c.setUfComprador(rs.getString("UF_COMPRADOR"));
        c.setDescCidComprador(rs.getString("DESC_CID_COMPRADOR"));
        c.setComplementoComprador(rs.getString("COMPLEMENTO_COMPRADOR"));
        // Both checkboxes are true only for the value 1.
        c.setIsUsoContinuo(rs.getInt("USO_CONTINUO") == 1);
        c.setCheckboxTrocaMedicamento(rs.getInt("TROCA_MEDICAMENTO") == 1);
        return c;
    }

    /**
     * Grava as receitas do orçamento (numeradas 1, 2, … na ordem dada), os seus itens marcados e
     * lotes, e os documentos, no lugar dos que o orçamento tinha.
     */
    public void atualizaOrcamento(int cdEmp, int cdFilial, Orcamento orcamento, List<ReceitasControlados> receitas) throws AplicacaoException {
        int cdOrc = orcamento.getCdOrc();
        // sql is reassigned before each statement, so a failure reports the statement that was
        // running.
        String sql = "";
        Connection con = null;
        try {
            con = conexao.getConexaoPrincipal();
            // Turns off auto-commit so the steps below are committed together at the end or rolled
            // back on an SQLException; the finally block turns it back on.
            con.setAutoCommit(false);
            // Clears the old rows from the most dependent table up, lots and items before their
            // receitas, so no step leaves a child row whose receita is already gone.
            for (String tabela : new String[]{"ORCAMENTO_RECEITA_LOTE", "ORCAMENTO_RECEITA_ITENS", "ORCAMENTO_RECEITA", "ORCAMENTO_DOCUMENTO"}) {
                sql = "DELETE FROM " + tabela + WHERE_ORCAMENTO;
                try (PreparedStatement ps = prepara(sql, cdEmp, cdFilial, cdOrc)) {
                    ps.executeUpdate();
                }
            }
            // DT_ULT_ALT is set by the database, so the value held in ClienteReceitas is not
            // written. The remaining 33 placeholders take the arguments below in column order.
            sql = "INSERT INTO ORCAMENTO_RECEITA (CD_EMP, CD_FILIAL, CD_ORC, ID_RECEITA, CD_RECEITA, DT_RECEITA, CD_TP_RECEITA,"
                    + " NR_RECEITA, CD_CTR, CD_CLI, NR_DOC_CLI, CD_TP_DOC, CD_ORG_EXP, UF_DOC, NM_PACIENTE, NM_COMPRADOR,"
                    + " DT_ULT_ALT, CD_USU, IDADE, UNIDADE_IDADE, SEXO, CID, CLIENTE_SNGPC, END_COMPRADOR, NUMERO_COMPRADOR,"
                    + " CEP_COMPRADOR, TEL_COMPRADOR, BAIRRO_COMPRADOR, CD_CID_COMPRADOR, UF_COMPRADOR, DESC_CID_COMPRADOR,"
                    + " COMPLEMENTO_COMPRADOR, USO_CONTINUO, TROCA_MEDICAMENTO)"
                    + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, CURRENT_TIMESTAMP, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
            // Receitas are renumbered 1, 2, … in list order on every save, so two receitas get
            // ID_RECEITA 1 and 2 whatever ids they were read with.
            int idReceita = 0;
            for (ReceitasControlados receita : receitas) {
                ClienteReceitas c = receita.getClienteReceitas();
                idReceita++;
                // Booleans are written as 1 or 0, the values clienteReceitas reads back, and the
                // enum as its name.
                try (PreparedStatement ps = prepara(sql, cdEmp, cdFilial, cdOrc, idReceita, c.getCdReceita(),
                        toTimestamp(c.getDtReceita()), c.getCdTpReceita(), c.getNrReceita(), c.getCdCtr(), c.getCdCli(),
                        c.getNrDocCli(), c.getCdTpDoc(), c.getCdOrgExp(), c.getUfDoc(), c.getNmPaciente(), c.getNmComprador(),
                        c.getCdUsu(), c.getIdade(), c.getUnidadeIdade(), c.getSexo(), c.getCid(),
                        c.getClienteSNGPC() == null ? null : c.getClienteSNGPC().name(), c.getEndComprador(),
                        c.getNumeroComprador(), c.getCepComprador(), c.getTelComprador(), c.getBairroComprador(),
                        c.getCdCidComprador(), c.getUfComprador(), c.getDescCidComprador(), c.getComplementoComprador(),
                        c.isIsUsoContinuo() ? 1 : 0, c.isCheckboxTrocaMedicamento() ? 1 : 0)) {
                    ps.executeUpdate();
                }
                for (OrcamentoItensControlados oic : receita.getOrcamentoItensControlados()) {
                    // Skips a row that is unchecked, has quantity 0, or whose item is not in this
                    // budget by contains, so such rows and their lots are dropped from the
                    // database.
                    if (!oic.isSelected() || oic.getQtdeReceita() == 0 || !orcamento.getItens().contains(oic.getOi())) {
                        continue;
                    }
                    // No column list: the six values follow the table's column order.
                    sql = "INSERT INTO ORCAMENTO_RECEITA_ITENS VALUES (?, ?, ?, ?, ?, ?)";
                    try (PreparedStatement ps = prepara(sql, cdEmp, cdFilial, cdOrc, idReceita, oic.getOi().getNrItem(), oic.getQtdeReceita())) {
                        ps.executeUpdate();
                    }
                    sql = "INSERT INTO ORCAMENTO_RECEITA_LOTE VALUES (?, ?, ?, ?, ?, ?, ?)";
                    // Each lot of a kept row is written under the same receita and item number.
                    for (Lote lote : oic.getLotes()) {
                        try (PreparedStatement ps = prepara(sql, cdEmp, cdFilial, cdOrc, idReceita, oic.getOi().getNrItem(), lote.getNrLote(), lote.getQt())) {
                            ps.executeUpdate();
                        }
                    }
                }
            }
            sql = "INSERT INTO ORCAMENTO_DOCUMENTO VALUES (?, ?, ?, ?, ?)";
            int cdDoc = 0;
            for (Documento documento : orcamento.getDocumentosRelacionados()) {
                // ++cdDoc numbers the documents 1, 2, … in collection order.
                try (PreparedStatement ps = prepara(sql, cdEmp, cdFilial, cdOrc, ++cdDoc, documento.getImagem())) {
                    ps.executeUpdate();
                }
            }
            con.commit();
        } catch (SQLException ex) {
            try {
                if (con != null) {
                    // Undoes the deletes and inserts already run, so the budget keeps its previous
                    // receitas when a statement fails with SQLException.
                    con.rollback();
                }
            } catch (SQLException e) {
                // A conexão já falhou; o erro original é o que conta.
            }
            throw erro(ex, "gravar as receitas do orçamento", sql);
        } finally {
            try {
                if (con != null) {
                    // Puts the connection back in auto-commit mode after both success and failure,
                    // so later calls through it commit each statement again.
                    con.setAutoCommit(true);
                }
            } catch (SQLException e) {
                // Sem conexão, nada a restaurar.
            }
        }
    }
}
