// Stand-in for the Export-Import Bank of China direct-link front machine (bank version CEXIM_DC):
// sign-in, balances, statement, single and file-based batch payments with their status queries
// and result files. Not a bank's software.
package stubs.banks.cexim;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import org.jdom2.Element;

public class CeximDcStandIn extends TransactionFront {

    @Override
    public List<String> bankVersions() {
        return Collections.singletonList("CEXIM_DC");
    }

    @Override
    protected Element business(String code, Element head, Element req, Element rsp) {
        switch (code) {
            case "P1CMSER47":
                return hisBatchBalance(head, req, rsp);
            case "P1CMSET42":
                return batchPay(head, req, rsp);
            case "P1CMSET43":
                return queryBatch(head, req, rsp);
            case "P1CMSETB8":
                return batchResultFile(head, req, rsp);
            default:
                return super.business(code, head, req, rsp);
        }
    }

    /** One LIST1 per asked account: its balance at the end of EdDt. */
    private Element hisBatchBalance(Element head, Element req, Element rsp) {
        LocalDate end = LocalDate.parse(text(req, "EdDt"), DateTimeFormatter.ofPattern("yyyyMMdd"));
        List<Element> accounts = req.getChildren("LIST1");
        add(rsp, "Rvl_Rcrd_Num", String.valueOf(accounts.size()));
        for (Element a : accounts) {
            String acc = text(a, "AccNo");
            Element l = add(rsp, "LIST1", null);
            add(l, "AccNo", acc);
            add(l, "CcyCd", text(req, "CcyCd"));
            add(l, "Txn_Dt", text(req, "EdDt"));
            // AcBa and Acc_Avl_Bal both come from Ledger.closing, a figure made only from the
            // account number's digits and the day of EdDt, so no payment accepted here changes
            // them; the bank instead reports the balance its books hold for that day.
            add(l, "AcBa", Ledger.closing(acc, end).toPlainString());
            add(l, "Acc_Avl_Bal", Ledger.closing(acc, end).toPlainString());
        }
        return answer(head, "00", OK, "success", rsp, null);
    }

    /** Accepts the uploaded file named in FILE_INFO when its MD5, count and total agree. */
    private Element batchPay(Element head, Element req, Element rsp) {
        Element info = req.getChild("FILE_LIST_PACK") == null ? null : req.getChild("FILE_LIST_PACK").getChild("FILE_INFO");
        String fileName = text(info, "FILE_NAME");
        String serial = text(req, "CstPty_TxnSrlNo");
        String content = files.get(fileName);
        if (content == null) {
            return answer(head, "01", REFUSED, "file not uploaded: " + fileName, null, null);
        }
        if (!md5(content, java.nio.charset.Charset.forName("GBK")).equalsIgnoreCase(text(info, "Msg_Smy"))) {
            return answer(head, "01", REFUSED, "file digest does not match", null, null);
        }
        if (batches.containsKey(serial)) {
            return answer(head, "01", REFUSED, "duplicate serial number " + serial, null, null);
        }
        List<String> lines = lines(content);
        BigDecimal total = BigDecimal.ZERO;
        List<Ledger.Payment> payments = new ArrayList<>();
        for (String line : lines) {
            String[] f = line.split(Pattern.quote(SEPARATOR), -1);
            Ledger.Payment p = new Ledger.Payment(f[0], null, null, f[1], f[2], amount(f[10]), f.length > 52 ? f[52] : "");
            String refusal = refusal(p);
            if (refusal != null) {
                return answer(head, "01", REFUSED, "line " + f[0] + ": " + refusal, null, null);
            }
            total = total.add(p.amount);
            payments.add(p);
        }
        if (lines.size() != parseInt(text(req, "Btch_TDnum"), -1) || amount(text(req, "TAmt")) == null
                || total.compareTo(amount(text(req, "TAmt"))) != 0) {
            return answer(head, "01", REFUSED, "count or total does not match the file", null, null);
        }
        List<String> serials = new ArrayList<>();
        for (Ledger.Payment p : payments) {
            ledger.accept(p);
            serials.add(p.serial);
        }
        batches.put(serial, serials);
        add(rsp, "CstPty_TxnSrlNo", serial);
        return answer(head, "00", OK, "accepted", rsp, "PROCESSING");
    }

    /** 1 all paid, 2 all failed, 4 mixed: the lines' results are in the result file (P1CMSETB8). */
    private Element queryBatch(Element head, Element req, Element rsp) {
        String serial = text(req, "CstPty_Py_Jrnl_No");
        List<String> serials = batches.get(serial);
        if (serials == null) {
            return answer(head, "01", NO_SUCH_SERIAL, "no batch with serial " + serial, null, null);
        }
        int paid = 0;
        for (String s : serials) {
            // A batch line counts as paid unless its payee name is empty, because batch lines are
            // built with a null payAcc and the same-account test never applies; the bank's line
            // results come from its own processing, not from this rule.
            paid += "1".equals(resultOf(ledger.find(s))) ? 1 : 0;
        }
        String result = paid == serials.size() ? "1" : paid == 0 ? "2" : "4";
        add(rsp, "Rvl_Rcrd_Num", "1");
        Element l = add(rsp, "LIST1", null);
        add(l, "CstPty_Py_Jrnl_No", serial);
        add(l, "CshMgt_Txn_Rslt_Cd", result);
        add(l, "CshMgt_Err_Cd", "2".equals(result) ? REFUSED : OK);
        add(l, "Err_Inf", "1".equals(result) ? "success" : "see the result file");
        return answer(head, "00", OK, "success", rsp, null);
    }

    /** Writes the batch's result file (58 fields a line: 0 serial, 56 result code, 57 message). */
    private Element batchResultFile(Element head, Element req, Element rsp) {
        String serial = text(req, "CstPty_Py_Jrnl_No");
        List<String> serials = batches.get(serial);
        if (serials == null) {
            return answer(head, "01", NO_SUCH_SERIAL, "no batch with serial " + serial, null, null);
        }
        StringBuilder sb = new StringBuilder();
        for (String s : serials) {
            Ledger.Payment p = ledger.find(s);
            String result = resultOf(p);
            String[] f = new String[58];
            java.util.Arrays.fill(f, "");
            f[0] = p.serial;
            f[1] = p.oppAcc;
            f[2] = p.oppName;
            f[10] = p.amount.toPlainString();
            f[56] = result;
            f[57] = "1".equals(result) ? "success" : failureText(p);
            sb.append(String.join(SEPARATOR, f)).append(SEPARATOR).append('\n');
        }
        String fileName = "RESULT_" + serial + ".txt";
        files.put(fileName, sb.toString());
        add(rsp, "Rvl_Rcrd_Num", "1");
        Element pack = add(rsp, "FILE_LIST_PACK", null);
        add(pack, "FILE_NUM", "1");
        Element info = add(pack, "FILE_INFO", null);
        add(info, "FILE_NAME", fileName);
        add(info, "Msg_Smy", md5(sb.toString(), java.nio.charset.Charset.forName("GBK")));
        return answer(head, "00", OK, "success", rsp, null);
    }
}
