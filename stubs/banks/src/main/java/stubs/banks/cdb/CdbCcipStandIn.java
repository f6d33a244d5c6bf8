// Stand-in for the China Development Bank cash-management front machine (bank version CDB_CCIP):
// sign-in, balances, statement, ordinary and treasury-account payments with their status
// queries. Not a bank's software.
package stubs.banks.cdb;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.List;

import org.jdom2.Element;

import stubs.banks.cexim.Ledger;
import stubs.banks.cexim.TransactionFront;

public class CdbCcipStandIn extends TransactionFront {

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");

    @Override
    public List<String> bankVersions() {
        return Collections.singletonList("CDB_CCIP");
    }

    @Override
    protected Element business(String code, Element head, Element req, Element rsp) {
        switch (code) {
            case "P1CMSERA6":
                return hisBalance(head, req, rsp);
            case "P1G015011":
                return treasuryPay(head, req, rsp);
            case "P1G015005":
                return treasuryQuery(head, req, rsp);
            default:
                return super.business(code, head, req, rsp);
        }
    }

    /** One LIST1 (Txn_Dt, Bal) per day from StDt to EdDt. */
    private Element hisBalance(Element head, Element req, Element rsp) {
        String acc = text(req, "AccNo");
        LocalDate start = LocalDate.parse(text(req, "StDt"), DAY);
        LocalDate end = LocalDate.parse(text(req, "EdDt"), DAY);
        add(rsp, "AccNo", acc);
        add(rsp, "CcyCd", text(req, "CcyCd"));
        for (LocalDate d = start; !d.isAfter(end); d = d.plusDays(1)) {
            Element l = add(rsp, "LIST1", null);
            add(l, "Txn_Dt", d.format(DAY));
            add(l, "Bal", Ledger.closing(acc, d).toPlainString());
        }
        return answer(head, "00", OK, "success", rsp, null);
    }

    /** Treasury-account payment: accepted as Bsn_St_CD 3 (in process). */
    private Element treasuryPay(Element head, Element req, Element rsp) {
        Element g = req.getChild("BsnInf_Grp");
        Ledger.Payment p = new Ledger.Payment(text(g, "CstPty_TxnSrlNo"), text(g, "Pyr_Cst_AccNo"), text(g, "Pyr_AccNm"),
                text(g, "RcvPrt_Cst_AccNo"), text(g, "RcvPtAc_Nm"), amount(text(g, "Rqs_Amt")), text(g, "Use_Nm"));
        String refusal = refusal(p);
        if (refusal == null && text(g, "PdAr_ID").isEmpty()) {
            refusal = "product contract number missing";
        }
        if (refusal == null && !ledger.accept(p)) {
            refusal = "duplicate serial number " + p.serial;
        }
        if (refusal != null) {
            return answer(head, "01", REFUSED, refusal, null, null);
        }
        add(rsp, "CstPty_TxnSrlNo", p.serial);
        add(rsp, "Bsn_St_CD", "3");
        return answer(head, "00", OK, "accepted", rsp, "PROCESSING");
    }

    /** Bsn_St_CD 1 paid or 2 failed; an unknown serial is refused with NO_SUCH_SERIAL. */
    private Element treasuryQuery(Element head, Element req, Element rsp) {
        String serial = text(req, "CstPty_TxnSrlNo");
        Ledger.Payment p = ledger.find(serial);
        if (p == null) {
            return answer(head, "01", NO_SUCH_SERIAL, "no payment with serial " + serial, null, null);
        }
        add(rsp, "CstPty_TxnSrlNo", serial);
        add(rsp, "Bsn_St_CD", resultOf(p));
        return answer(head, "00", OK, "success", rsp, null);
    }
}
