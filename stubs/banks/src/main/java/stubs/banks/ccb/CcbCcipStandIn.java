// Stand-in for the CCB cash-management front machine (bank version CCB_CCIP): "Transaction" bank
// messages inside the front-proxy envelope, on bank3's stubs.banks.cexim.TransactionFront (sign-in,
// P1CMSER43, P1CMSER65, P1CMSET35/36, file upload), plus CCB's own codes. Not a bank's software.
package stubs.banks.ccb;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.jdom2.Element;

import stubs.banks.cexim.Ledger;
import stubs.banks.cexim.TransactionFront;

public class CcbCcipStandIn extends TransactionFront {

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");

    /** One salary line of an uploaded batch file. */
    record SalaryItem(String acc, String name, BigDecimal amount, String use) {
    }

    /**
     * One current/fixed business: its journal number, kind, account, amount, term (Dep_Trm_Cd), day,
     * state, booklet and value date (a withdrawal takes the term and value date of its booklet's deposit).
     */
    record Deposit(String jrnlNo, String kind, String acc, String fixedAcc, String amount, String term, LocalDate date, String state,
                   String bkltNo, LocalDate valDt) {
    }

    /** Yearly rates in percent by deposit term; a withdrawal without a known deposit gets the demand rate. */
    private static final Map<String, String> RATES = Map.of("D01", "0.10", "D07", "0.45", "M03", "1.05", "M06", "1.25",
            "Y01", "1.35", "Y02", "1.45", "Y03", "1.75", "Y05", "1.80", "0201", "0.10", "0202", "0.45");
    private static final String DEMAND_RATE = "0.05";

    private final Map<String, List<SalaryItem>> salaryBatches = new ConcurrentHashMap<>();
    private final Map<String, Deposit> deposits = new ConcurrentHashMap<>();
    private final AtomicLong jrnl = new AtomicLong(900000);

    @Override
    public List<String> bankVersions() {
        return List.of("CCB_CCIP");
    }

    @Override
    protected Element business(String code, Element head, Element req, Element rsp) {
        switch (code) {
            case "P1CMSER18":
                return batchBalance(head, req, rsp);
            case "P1CMSERA6":
            case "P1CMSERC4":
                return hisBalance(code, head, req, rsp);
            case "P1CMSERB4":
                return detail(head, req, rsp);
            case "P1CMSETB0":
                return pay(head, req, rsp);
            case "P1CLP1051":
                return salary(head, req, rsp);
            case "P1CLP1055":
                return salaryResult(head, req, rsp);
            case "P1CMSDP13":
            case "P1CMSDP17":
            case "P1CMSDP18":
            case "P1CMSDP19":
            case "P1CMSDP20":
                return deposit(code, head, req, rsp);
            case "P1CMSDP09":
                return depositQuery(head, req, rsp);
            default:
                return super.business(code, head, req, rsp);
        }
    }

    private Element batchBalance(Element head, Element req, Element rsp) {
        List<Element> rows = req.getChildren("LIST1");
        add(rsp, "Rvl_Rcrd_Num", String.valueOf(rows.size()));
        for (Element row : rows) {
            String acc = text(row, "Cash_Cst_AccNo");
            Element l = add(rsp, "LIST1", null);
            add(l, "Cash_Cst_AccNo", acc);
            add(l, "CcyCd", text(row, "CcyCd"));
            add(l, "Acc_Avl_Bal", ledger.balance(acc).toPlainString());
            add(l, "InfRpt_AcBa", ledger.balance(acc).toPlainString());
            add(l, "YstdBl", Ledger.closing(acc, LocalDate.now().minusDays(1)).toPlainString());
        }
        return answer(head, "00", OK, "success", rsp, null);
    }

    private Element hisBalance(String code, Element head, Element req, Element rsp) {
        boolean caizi = "P1CMSERC4".equals(code);
        String acc = caizi ? text(req.getChild("LIST1"), "AccNo") : text(req, "AccNo");
        LocalDate start = LocalDate.parse(text(req, caizi ? "Enqr_StDt" : "StDt"), DAY);
        LocalDate end = LocalDate.parse(text(req, caizi ? "Enqr_CODt" : "EdDt"), DAY);
        if (acc.isEmpty() || end.isBefore(start)) {
            return answer(head, "01", REFUSED, "account missing or end date before start date", null, null);
        }
        add(rsp, "AccNo", acc);
        add(rsp, "CcyCd", text(req, "CcyCd"));
        int n = 0;
        for (LocalDate d = start; !d.isAfter(end); d = d.plusDays(1), n++) {
            Element l = add(rsp, "LIST1", null);
            add(l, "Txn_Dt", d.format(DAY));
            add(l, "AccNo", acc);
            String bal = Ledger.closing(acc, d).toPlainString();
            add(l, caizi ? "CshPl_Bal" : "Bal", bal);
            if (caizi) {
                add(l, "Avl_Bal", bal);
            }
        }
        add(rsp, "TOTAL_REC", String.valueOf(n));
        return answer(head, "00", OK, "success", rsp, null);
    }

    private Element salary(Element head, Element req, Element rsp) {
        String sn = text(req, "Txn_SN");
        String content = files.get(text(req, "File_Nm"));
        if (sn.isEmpty() || content == null || salaryBatches.containsKey(sn)) {
            return answer(head, "01", REFUSED, content == null ? "no uploaded file " + text(req, "File_Nm") : "bad or duplicate Txn_SN " + sn, null, null);
        }
        if (text(req, "Entrst_Prj_ID").isEmpty()) {
            return answer(head, "01", REFUSED, "Entrst_Prj_ID missing", null, null);
        }
        List<SalaryItem> items = new ArrayList<>();
        List<String> lines = lines(content);
        for (int i = 1; i < lines.size(); i++) {
            String[] f = lines.get(i).split("\\|", -1);
            if (f.length >= 8) {
                items.add(new SalaryItem(f[1], f[2], amount(f[3]), f[7]));
            }
        }
        if (items.size() != parseInt(text(req, "TDP_Cnt"), -1)) {
            return answer(head, "01", REFUSED, "TDP_Cnt differs from the file", null, null);
        }
        salaryBatches.put(sn, items);
        add(rsp, "Txn_SN", sn);
        return answer(head, "00", OK, "accepted", rsp, null);
    }

    private Element salaryResult(Element head, Element req, Element rsp) {
        String sn = text(req, "Txn_SN");
        List<SalaryItem> items = salaryBatches.get(sn);
        if (items == null) {
            return answer(head, "01", NO_SUCH_SERIAL, "no batch with Txn_SN " + sn, null, null);
        }
        add(rsp, "Vchr_St", "700");
        for (SalaryItem item : items) {
            boolean ok = item.amount != null && item.amount.signum() > 0 && !item.name.isEmpty();
            Element g = add(rsp, "INST_GRP", null);
            add(g, "TrdPCt_AccNo", item.acc);
            add(g, "TrdPCt_Nm", item.name);
            add(g, "SRP_TxnAmt", item.amount == null ? "0.00" : item.amount.setScale(2).toPlainString());
            add(g, "SCSP_Smy_Dsc", item.use);
            add(g, "SCSP_Txn_StCd", ok ? "2" : "3");
            add(g, "Err_Rsn", ok ? "" : "payee name missing or amount not positive");
        }
        Element answer = answer(head, "00", OK, "success", rsp, null);
        add(answer.getChild("Transaction_Header"), "TOTAL_PAGE", "1");
        return answer;
    }

    private Element deposit(String code, Element head, Element req, Element rsp) {
        String current = text(req, "Cash_Cst_Crn_AccNo");
        String amount = firstNonEmpty(text(req, "FxDmTfr_Dep_Amt"), text(req, "Drw_Amt"), text(req, "Ntc_Drw_Amt"));
        if (current.isEmpty() || (amount.isEmpty() && !"P1CMSDP19".equals(code))) {
            return answer(head, "01", REFUSED, "current account or amount missing", null, null);
        }
        BigDecimal amt = amount.isEmpty() ? BigDecimal.ONE : amount(amount);
        boolean ok = amt != null && amt.signum() > 0;
        if (("P1CMSDP13".equals(code) || "P1CMSDP17".equals(code)) && "nil".equalsIgnoreCase(text(req, "Dep_Trm_Cd"))) {
            ok = false;
        }
        String jrnlNo = "BJ" + jrnl.incrementAndGet();
        String bkltNo = firstNonEmpty(text(req, "BkltNo"), "BK" + jrnlNo);
        Deposit of = deposits.values().stream().filter(d -> bkltNo.equals(d.bkltNo) && !d.term.isEmpty()).findFirst().orElse(null);
        LocalDate valDt = text(req, "ValDt").isEmpty() ? LocalDate.now() : LocalDate.parse(text(req, "ValDt"), DAY);
        deposits.put(jrnlNo, new Deposit(jrnlNo, text(req, "FxDmTfr_Txn_TpCd"), current, text(req, "Cash_Cst_Trm_AccNo"), amount,
                of == null ? text(req, "Dep_Trm_Cd") : of.term, LocalDate.now(), ok ? "01" : "03", bkltNo, of == null ? valDt : of.valDt));
        add(rsp, "Txn_St_IndCd", ok ? "01" : "03");
        add(rsp, "Bsn_Jrnl_No", jrnlNo);
        add(rsp, "BkltNo", bkltNo);
        add(rsp, "Dep_DepSeqNo", firstNonEmpty(text(req, "Dep_DepSeqNo"), "1"));
        add(rsp, "AdvDep_Set_ID", "N" + jrnlNo);
        add(rsp, "ACM_INT_TAMT", "0.00");
        return answer(head, "00", OK, ok ? "success" : "refused", rsp, null);
    }

    private Element depositQuery(Element head, Element req, Element rsp) {
        String acc = text(req, "Cash_Cst_AccNo");
        String state = text(req, "Txn_St_IndCd");
        String from = text(req, "Enqr_StDt");
        String to = text(req, "Enqr_CODt");
        List<Deposit> found = new ArrayList<>();
        for (Deposit d : deposits.values()) {
            String day = d.date.format(DAY);
            boolean inRange = (from.isEmpty() || day.compareTo(from) >= 0) && (to.isEmpty() || day.compareTo(to) <= 0);
            if ((acc.isEmpty() || acc.equals(d.acc) || acc.equals(d.fixedAcc)) && inRange && (state.isEmpty() || state.equals(d.state))) {
                found.add(d);
            }
        }
        add(rsp, "Rvl_Rcrd_Num", String.valueOf(found.size()));
        for (Deposit d : found) {
            Element l = add(rsp, "LIST1", null);
            add(l, "Bsn_Jrnl_No", d.jrnlNo);
            add(l, "Txn_St_IndCd", d.state);
            // Interest rates come from a fixed table keyed by the deposit term, and unknown terms
            // get the demand rate. A real bank quotes its current published rates, which change
            // over time.
            add(l, "IntRt", RATES.getOrDefault(d.term, DEMAND_RATE));
            add(l, "ValDt", d.valDt.format(DAY));
            add(l, "Trm_ExDat", expiry(d.term, d.valDt));
        }
        return answer(head, "00", OK, "success", rsp, null);
    }

    /** Value date plus the term: Dnn days, Mnn months, Ynn years, 0201/0202 one or seven days' notice; none without a term. */
    private static String expiry(String term, LocalDate start) {
        if (term.matches("[DMY]\\d\\d")) {
            int n = Integer.parseInt(term.substring(1));
            LocalDate end = term.startsWith("D") ? start.plusDays(n) : term.startsWith("M") ? start.plusMonths(n) : start.plusYears(n);
            return end.format(DAY);
        }
        return term.matches("020[12]") ? start.plusDays("0201".equals(term) ? 1 : 7).format(DAY) : "";
    }

    private static String firstNonEmpty(String... values) {
        for (String v : values) {
            if (v != null && !v.isEmpty()) {
                return v;
            }
        }
        return "";
    }
}
