/*
 * Checks that CadastraPdvImportacao.incluirVendaConvenio turns each agreement sale into parcel
 * rows of RC_VD_CONV, numbers them per company after the highest CD_CTR already there, and
 * recomputes CLIENTE.SALDO_CONV. Each test gets a freshly loaded database plus two seeded rows,
 * and linhas reads query results back as space-joined strings so they can be compared with literal
 * expectations.
 */
package br.zenrotec.gestao.persistencia.pdv.importacao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.zenrotec.core.exececao.AplicacaoException;
import br.zenrotec.core.persistencia.BancoTeste;
import br.zenrotec.core.persistencia.Conexao;
import br.zenrotec.orcamento.entidade.pdv.importacao.RcVdConv;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** O11: an agreement sale from the point of sale into RC_VD_CONV, then the balance procedure. */
class CadastraPdvImportacaoTest {

    private Conexao conexao;

    @BeforeEach
    void banco() throws Exception {
        // The schema and seed rows are reloaded before every test, so rows written by one test
        // never reach the next.
        conexao = BancoTeste.carregar();
        try (Statement st = conexao.getConexaoPrincipal().createStatement()) {
            // Company 1 gets CD_CTR 7 with 20.00 for client 3, and company 2 gets CD_CTR 50 with
            // 15.00 for client 2; these are where numbering starts and what the balance checks add
            // to.
            st.execute("INSERT INTO RC_VD_CONV VALUES (1, 7, 1, 1, 1, 3, '2023-12-01', '2023-12-01', 20.00, 0, 1, NULL,"
                    + " NULL, 1, 'X', 1, 4, 0, 1, 0), (2, 50, 1, 1, 1, 2, '2023-12-01', '2023-12-01', 15.00, 0, 1,"
                    + " NULL, NULL, 1, 'Y', 1, 4, 0, 1, 0)");
        }
    }

    /**
     * Builds a company 1 sale for client 3 with five extension days and authorization AUT1; dtVd
     * is dd/MM/yyyy text and BigDecimal keeps the scale written, so "100.00" stays two decimals.
     */
    private static RcVdConv venda(String dtVd, String valor, int parc) {
        RcVdConv v = new RcVdConv();
        v.setCdEmp(1);
        v.setCdFilial(1);
        v.setCdCx(2);
        v.setNrEcf(3);
        v.setCdCli(3);
        v.setDtVd(dtVd);
        v.setVlrConv(new BigDecimal(valor));
        v.setParc(parc);
        v.setQtProrrog(5);
        v.setCdUsu(9);
        v.setTpLanc(1);
        v.setNrAutorizacao("AUT1");
        v.setCdConv(4);
        return v;
    }

    /**
     * Columns are read with getString and joined by single spaces, so a NULL column shows as
     * "null".
     */
    private List<String> linhas(String sql) throws SQLException {
        List<String> linhas = new ArrayList<>();
        try (Statement st = conexao.getConexaoPrincipal().createStatement(); ResultSet rs = st.executeQuery(sql)) {
            while (rs.next()) {
                StringBuilder linha = new StringBuilder();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    linha.append(i > 1 ? " " : "").append(rs.getString(i));
                }
                linhas.add(linha.toString());
            }
        }
        return linhas;
    }

    @Test
    void parcelasEmLoteNumeradasPorEmpresaESaldoRecalculado() throws Exception {
        // The second sale, dated in 2000, shows up in neither query below: it adds no company 1
        // row above CD_CTR 7 and no balance.
        List<RcVdConv> lista = new ArrayList<>(List.of(venda("31/01/2024", "100.00", 3), venda("01/01/2000", "1", 1)));
        assertTrue(new CadastraPdvImportacao(conexao).incluirVendaConvenio(lista));

        // 100.00 in three parcels gives 33.33, 33.33 and 33.34, so the last parcel takes the
        // leftover cent; CD_CTR goes on from 7 to 8, 9 and 10, and the closing dates fall five
        // days after the sale, one month later per parcel (31/01 gives 05/02, 05/03, 05/04).
        assertEquals(List.of(
                "8 1 2024-01-31 2024-02-05 33.33 3 5 1 AUT1",
                "9 2 2024-01-31 2024-03-05 33.33 3 5 1 AUT1",
                "10 3 2024-01-31 2024-04-05 33.34 3 5 1 AUT1"),
                linhas("SELECT CD_CTR, PARC, DATE(DT_VD), DATE(DT_FECHA), VLR_CONV, CD_CLI, QTD_DIAS_PRORROG, ORIG_CONS,"
                        + " NR_AUTORIZACAO FROM RC_VD_CONV WHERE CD_EMP = 1 AND CD_CTR > 7 ORDER BY CD_CTR"));
        // Client 3 has 20.00 seeded plus 100.00 new, which makes 120.00; client 2 keeps 15.00, and
        // client 1 has no rows and shows 0.00.
        assertEquals(List.of("1 0.00", "2 15.00", "3 120.00"), linhas("SELECT CD_CLI, SALDO_CONV FROM CLIENTE ORDER BY CD_CLI"));
    }

    @Test
    void parcelaUnicaNaPrimeiraVendaDaEmpresa() throws Exception {
        // Company 3 has no rows, so numbering starts at 1; 15/03/2024 plus five days closes on
        // 2024-03-20, and client 3 ends at 20.00 + 0.05 = 20.05.
        RcVdConv venda = venda("15/03/2024", "0.05", 1);
        venda.setCdEmp(3);
        new CadastraPdvImportacao(conexao).incluirVendaConvenio(List.of(venda));

        assertEquals(List.of("1 1 2024-03-20 0.05"),
                linhas("SELECT CD_CTR, PARC, DATE(DT_FECHA), VLR_CONV FROM RC_VD_CONV WHERE CD_EMP = 3"));
        assertEquals(List.of("20.05"), linhas("SELECT SALDO_CONV FROM CLIENTE WHERE CD_CLI = 3"));
    }

    @Test
    void dataDeVendaInvalidaNaoGravaNada() throws Exception {
        // "2024-01-31" is not in the dd/MM/yyyy form the other tests use, so the call throws
        // AplicacaoException.
        AplicacaoException erro = assertThrows(AplicacaoException.class,
                () -> new CadastraPdvImportacao(conexao).incluirVendaConvenio(List.of(venda("2024-01-31", "10", 2))));
        assertTrue(erro.getMessage().startsWith("Data de venda invalida."));
        // Only the two seeded rows remain, so the rejected batch wrote no parcel.
        assertEquals(List.of("2"), linhas("SELECT COUNT(*) FROM RC_VD_CONV"));
    }
}
