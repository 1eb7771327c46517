/*
 * Turns one convênio sale into monthly installments and stores each one as a row of RC_VD_CONV
 * through the main connection, then runs the P_ATUALIZA_SALDO_CONVENIADO procedure.
 * incluirVendaConvenio reads only the first element of the list it gets and clones it once per
 * installment with getParcela. It gives every installment an equal share of the value rounded to
 * cents and adds the rounding remainder to the last one. The resulting list goes to
 * incluirParcelasConvenio as a batch, or to incluirParcelaConvenio when there is a single
 * installment.
 */
package br.zenrotec.gestao.persistencia.pdv.importacao;

import br.zenrotec.core.exececao.AplicacaoException;
import br.zenrotec.core.exececao.PersistenciaException;
import br.zenrotec.core.persistencia.IConexao;
import br.zenrotec.core.persistencia.ObjetoDAO;
import br.zenrotec.core.util.Utils;
import br.zenrotec.orcamento.entidade.pdv.importacao.RcVdConv;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CadastraPdvImportacao extends ObjetoDAO {

    public CadastraPdvImportacao(IConexao conexao) {
        super(conexao);
    }

    /**
     * Returns true when the rows are inserted, and reports problems by throwing instead of
     * returning false. Elements after the first are ignored, and PARC on that first element must
     * be at least one, since the remainder step reads the installment at index PARC-1.
     */
    public boolean incluirVendaConvenio(List<RcVdConv> rcVdConvs) throws AplicacaoException {
        if (rcVdConvs.isEmpty()){
            throw  new AplicacaoException("Lista parcelas de convênio não informado.");
        }
        RcVdConv rcVdConv = rcVdConvs.get(0);

        List<RcVdConv> newRcVdConvs = new ArrayList<RcVdConv>();
        // Starts at the full value, and each installment's share is subtracted from it, so after
        // the loop it holds only the rounding remainder.
        BigDecimal saldo = rcVdConv.getVlrConv();
        BigDecimal vlrParc = BigDecimal.ZERO;


        try{
            // Installment numbers run from 1 to PARC. A fresh Calendar per pass keeps each due
            // date computed from the sale date rather than from the previous installment.
            for (int parcelas = 1; parcelas<= rcVdConv.getParc(); parcelas++ ){
                Calendar calendario = Calendar.getInstance();
                RcVdConv parcela = getParcela(rcVdConv);
                // Sale dates that do not match Utils.formatoDataSimples raise ParseException here,
                // which becomes an AplicacaoException carrying the parser message.
                Date dtVenda = Utils.formatoDataSimples.parse(parcela.getDtVd());
                // For example, a value of 100.00 over 3 installments gives 33.33 each, and the
                // saldo ends at 0.01.
                vlrParc = rcVdConv.getVlrConv().divide( new BigDecimal(rcVdConv.getParc()),2, RoundingMode.HALF_EVEN );
                parcela.setVlrConv(vlrParc );
                saldo =  saldo.subtract(vlrParc);
                calendario.setTime(dtVenda);
                // Due date is the sale date plus (installment number - 1) months, plus QtProrrog
                // extra days. The first installment therefore falls on the sale date shifted only
                // by those days.
                calendario.add(Calendar.MONTH, parcelas-1);
                calendario.add(Calendar.DAY_OF_MONTH, parcela.getQtProrrog());
                parcela.setDtFecha(calendario.getTime());
                parcela.setParc(parcelas);
                newRcVdConvs.add(parcela);
            }
        } catch (ParseException ex) {
            throw new AplicacaoException("Data de venda invalida."+ ex.getMessage());
        }

        RcVdConv ultimaparcela = newRcVdConvs.get(rcVdConv.getParc()-1);
        // Continuing the example, the third installment becomes 33.34, so the installments add up
        // to exactly the original 100.00.
        ultimaparcela.setVlrConv( ultimaparcela.getVlrConv().add(saldo) );

        rcVdConvs = newRcVdConvs;
        // More than one installment goes through the JDBC batch path. A single installment goes
        // through one plain execute.
        if ( rcVdConvs.size() > 1 ){
            incluirParcelasConvenio( rcVdConvs );
        }else{
            incluirParcelaConvenio( rcVdConvs.get(0) );
        }
        return true;
    }

    /**
     * Inserts one installment row and then calls the balance procedure once, on the same
     * connection.
     */
    private void incluirParcelaConvenio(RcVdConv rcVdConv) throws AplicacaoException {

        Connection connection = null;
        StringBuffer sql = null;
        PreparedStatement pstmt = null;
        PreparedStatement pstmtc = null;
        ResultSet resultSet = null;

        try {

            connection = conexao.getConexaoPrincipal();
            sql = new StringBuffer();
            sql.append("DECLARE @CD_CTR INT; ");
            // CD_CTR is taken as one above the highest value already stored for the company, or 1
            // when it has none. The same company code is therefore bound twice: first for this
            // lookup, then for the CD_EMP column.
            sql.append("SET @CD_CTR = (SELECT ISNULL(MAX(CD_CTR),0) + 1 FROM RC_VD_CONV WHERE CD_EMP=? ); ");
            sql.append("INSERT INTO RC_VD_CONV ");
            sql.append("            (CD_EMP, CD_CTR, CD_FILIAL, CD_CX, NR_ECF, CD_CLI, DT_VD, DT_FECHA, ");
            sql.append("             VLR_CONV, ST_FECHVD_CONV, CD_USU, DT_CAD, DT_ATUAL, TP_LANC, ");
            sql.append("             NR_AUTORIZACAO, PARC, CD_CONV, FLAG_CONV_AFASTADO, ORIG_CONS, QTD_DIAS_PRORROG) ");
            sql.append("VALUES      (?, @CD_CTR, ?, ?, ?, ?, ?, ?, ?, ?, ?, ");
            sql.append("             ?, ?, ?, ?, ?, ?, ?, ?, ? ) ;");

            pstmt = connection.prepareStatement(sql.toString());
            // Procedure takes no arguments and runs only after the insert has executed without
            // error.
            pstmtc = connection.prepareCall("{call P_ATUALIZA_SALDO_CONVENIADO()}");

            Date dtVenda;
            try {
                dtVenda = Utils.formatoDataSimples.parse(rcVdConv.getDtVd());
            } catch (ParseException ex) {
                // A parse failure is wrapped as SQLException so the catch below reports it as a
                // PersistenciaException with the SQL text attached.
                throw new SQLException(ex);
            }
            // Parameters are bound in exactly the order of the placeholders. Adding a column means
            // inserting a setter at the matching position, or every later value shifts.
            int index = 0;
            pstmt.setInt(++index, rcVdConv.getCdEmp());
            pstmt.setInt(++index, rcVdConv.getCdEmp());
            pstmt.setInt(++index, rcVdConv.getCdFilial());
            pstmt.setInt(++index, rcVdConv.getCdCx());
            pstmt.setInt(++index, rcVdConv.getNrEcf());
            pstmt.setInt(++index, rcVdConv.getCdCli());
            pstmt.setTimestamp(++index, toTimestamp(dtVenda));
            pstmt.setTimestamp(++index, toTimestamp(rcVdConv.getDtFecha()));
            pstmt.setBigDecimal(++index, rcVdConv.getVlrConv());
            pstmt.setInt(++index, rcVdConv.getStFechvdConv());
            pstmt.setInt(++index, rcVdConv.getCdUsu());
            pstmt.setTimestamp(++index, toTimestamp(rcVdConv.getDtCad()));
            pstmt.setTimestamp(++index, toTimestamp(rcVdConv.getDtAtual()));
            pstmt.setInt(++index, rcVdConv.getTpLanc());
            pstmt.setString(++index, rcVdConv.getNrAutorizacao());
            pstmt.setInt(++index, rcVdConv.getParc());
            pstmt.setInt(++index, rcVdConv.getCdConv());
            pstmt.setInt(++index, rcVdConv.getFlagConvAfastado());
            pstmt.setInt(++index, 1); // ORIG_CONS
            pstmt.setInt(++index, rcVdConv.getQtProrrog());
            pstmt.execute();
            pstmtc.execute();

        } catch (SQLException ex) {
            String acao = "cadastrar venda convênio";
            String causa = "Erro de comando SQL";
            String detalhes = sql != null ? sql.toString() : null;
            // Carries the failed action, a generic cause and the full SQL text, and the finally
            // block still runs.
            PersistenciaException excecao = new PersistenciaException(ex, acao, causa, detalhes);
            throw excecao;
        } finally {
            // Only the two statements are closed. resultSet is never assigned here, and the
            // connection is left as obtained.
            super.fecharCursores(resultSet, pstmt);
            super.fecharCursores(null, pstmtc);
        }
    }


    /**
     * Same insert as incluirParcelaConvenio, but all installments go into one batch and the
     * balance procedure runs once after the whole batch.
     */
    private void incluirParcelasConvenio(List<RcVdConv> rcVdConvs) throws AplicacaoException {

        Connection connection = null;
        StringBuffer sql = null;
        PreparedStatement pstmt = null;
        PreparedStatement pstmtc = null;
        ResultSet resultSet = null;

        try {

            connection = conexao.getConexaoPrincipal();
            sql = new StringBuffer();
            sql.append("DECLARE @CD_CTR INT; ");
            sql.append("SET @CD_CTR = (SELECT ISNULL(MAX(CD_CTR),0) + 1 FROM RC_VD_CONV WHERE CD_EMP=? ); ");
            sql.append("INSERT INTO RC_VD_CONV ");
            sql.append("            (CD_EMP, CD_CTR, CD_FILIAL, CD_CX, NR_ECF, CD_CLI, DT_VD, DT_FECHA, ");
            sql.append("             VLR_CONV, ST_FECHVD_CONV, CD_USU, DT_CAD, DT_ATUAL, TP_LANC, ");
            sql.append("             NR_AUTORIZACAO, PARC, CD_CONV, FLAG_CONV_AFASTADO, ORIG_CONS, QTD_DIAS_PRORROG) ");
            sql.append("VALUES      (?, @CD_CTR, ?, ?, ?, ?, ?, ?, ?, ?, ?, ");
            sql.append("             ?, ?, ?, ?, ?, ?, ?, ?, ? ) ;");

            pstmt = connection.prepareStatement(sql.toString());
            pstmtc = connection.prepareCall("{call P_ATUALIZA_SALDO_CONVENIADO()}");

            // Each batched row re-runs the MAX lookup when it executes, so each installment gets
            // its own CD_CTR, one above the highest present at that moment.
            for (RcVdConv rcVdConv : rcVdConvs) {
                Date dtVenda;
                try {
                    dtVenda = Utils.formatoDataSimples.parse(rcVdConv.getDtVd());
                } catch (ParseException ex) {
                    throw new SQLException(ex);
                }
                // Index restarts per row because each addBatch captures one complete set of
                // parameters.
                int index = 0;
                pstmt.setInt(++index, rcVdConv.getCdEmp());
                pstmt.setInt(++index, rcVdConv.getCdEmp());
                pstmt.setInt(++index, rcVdConv.getCdFilial());
                pstmt.setInt(++index, rcVdConv.getCdCx());
                pstmt.setInt(++index, rcVdConv.getNrEcf());
                pstmt.setInt(++index, rcVdConv.getCdCli());
                pstmt.setTimestamp(++index, toTimestamp(dtVenda));
                pstmt.setTimestamp(++index, toTimestamp(rcVdConv.getDtFecha()));
                pstmt.setBigDecimal(++index, rcVdConv.getVlrConv());
                pstmt.setInt(++index, rcVdConv.getStFechvdConv());
                pstmt.setInt(++index, rcVdConv.getCdUsu());
                pstmt.setTimestamp(++index, toTimestamp(rcVdConv.getDtCad()));
                pstmt.setTimestamp(++index, toTimestamp(rcVdConv.getDtAtual()));
                pstmt.setInt(++index, rcVdConv.getTpLanc());
                pstmt.setString(++index, rcVdConv.getNrAutorizacao());
                pstmt.setInt(++index, rcVdConv.getParc());
                pstmt.setInt(++index, rcVdConv.getCdConv());
                pstmt.setInt(++index, rcVdConv.getFlagConvAfastado());
                pstmt.setInt(++index, 1); // ORIG_CONS
                pstmt.setInt(++index, rcVdConv.getQtProrrog());
                pstmt.addBatch();
            }
            // Procedure call comes after executeBatch, so it sees every installment row. A failure
            // in either step goes to the same PersistenciaException handling.
            pstmt.executeBatch();
            pstmtc.execute();

        } catch (SQLException ex) {
            String acao = "cadastrar venda convênio";
            String causa = "Erro de comando SQL";
            String detalhes = sql != null ? sql.toString() : null;
            PersistenciaException excecao = new PersistenciaException(ex, acao, causa, detalhes);
            throw excecao;
        } finally {
            super.fecharCursores(resultSet, pstmt);
            super.fecharCursores(null, pstmtc);
        }
    }

    /**
     * Returns a new object with every field copied from the source, so the caller can overwrite
     * PARC, VLR_CONV and DT_FECHA per installment without changing the original. A field added to
     * RcVdConv must also be copied here, or installments will lack it.
     */
    private RcVdConv getParcela(RcVdConv rcVdConv){
        RcVdConv vdConv  =  new RcVdConv();
        vdConv.setCdCli(rcVdConv.getCdCli());
        vdConv.setCdConv(rcVdConv.getCdConv());
        vdConv.setCdCtr(rcVdConv.getCdCtr());
        vdConv.setCdCx(rcVdConv.getCdCx());
        vdConv.setCdEmp(rcVdConv.getCdEmp());
        vdConv.setCdFilial(rcVdConv.getCdFilial());
        vdConv.setCdUsu(rcVdConv.getCdUsu());
        vdConv.setDtAtual(rcVdConv.getDtAtual());
        vdConv.setDtCad(rcVdConv.getDtCad());
        vdConv.setDtFecha(rcVdConv.getDtFecha());
        vdConv.setDtVd(rcVdConv.getDtVd());
        vdConv.setFlagConvAfastado(rcVdConv.getFlagConvAfastado());
        vdConv.setNrAutorizacao(rcVdConv.getNrAutorizacao());
        vdConv.setNrEcf(rcVdConv.getNrEcf());
        vdConv.setParc(rcVdConv.getParc());
        vdConv.setStFechvdConv(rcVdConv.getStFechvdConv());
        vdConv.setTpLanc(rcVdConv.getTpLanc());
        vdConv.setVlrConv(rcVdConv.getVlrConv());
        vdConv.setQtProrrog(rcVdConv.getQtProrrog());

        return vdConv;
    }
}
