// Stand-in for the BOC enterprise front machine (bank versions BOC_NET and BOC_ECNY): bocb2e XML
// over HTTP at /B2EC/E2BServlet, with sign-on tokens. A plain replacement for tests and tries, not
// the bank's software.
package stubs.banks.boc;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

import stubs.banks.BankStandIn;

/**
 * Sign-on tokens and wallet payments are kept only in this object's memory, and balances and
 * statements come from formulas on account and date, unlike the bank's front machine, which
 * reports its real accounts.
 */
public class BocB2eStandIn extends BankStandIn {

    static final DateTimeFormatter D = DateTimeFormatter.BASIC_ISO_DATE;

    record WalletPay(String insid, String wallet, String object, String objectName, BigDecimal amount, String purpose,
                     LocalDate date, boolean ok) {
    }

    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final Map<String, WalletPay> pays = new ConcurrentHashMap<>();

    @Override
    public List<String> bankVersions() {
        return List.of("BOC_NET", "BOC_ECNY");
    }

    @Override
    protected int serve(int port) throws IOException {
        return http(port, this::handle);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String text = body(exchange, StandardCharsets.UTF_8);
        Element out = new Element("bocb2e");
        Element trans = new Element("trans");
        try {
            Element in = new SAXBuilder().build(new StringReader(text)).getRootElement();
            Element head = in.getChild("head");
            String trncod = head == null ? null : head.getChildText("trncod");
            Element rq = in.getChild("trans") == null || trncod == null ? null : in.getChild("trans").getChild("trn-" + trncod + "-rq");
            out.addContent(head == null ? new Element("head") : head.clone());
            if (rq == null || isEmpty(head.getChildText("custid"))) {
                trans.addContent(new Element("trn-b2eerror-rs").addContent(status("1012", "XML解析失败或缺少客户号")));
            } else {
                Element rs = new Element("trn-" + trncod + "-rs");
                trans.addContent(rs);
                if ("b2e0001".equals(trncod)) {
                    signOn(rq, rs);
                } else if (!tokens.contains(String.valueOf(head.getChildText("token")))) {
                    rs.addContent(status("B002", "token无效，请重新签到"));
                } else {
                    answer(trncod, rq, rs);
                }
            }
        } catch (Exception e) {
            trans.removeContent();
            trans.addContent(new Element("trn-b2eerror-rs").addContent(status("1012", "XML解析失败:" + e.getMessage())));
        }
        out.addContent(trans);
        StringWriter w = new StringWriter();
        new XMLOutputter(Format.getRawFormat().setEncoding("UTF-8")).output(new Document(out), w);
        reply(exchange, w.toString(), StandardCharsets.UTF_8);
    }

    private void signOn(Element rq, Element rs) {
        Element r = rq.getChild("b2e0001-rq");
        if (r == null || isEmpty(r.getChildText("oprpwd"))) {
            rs.addContent(status("B004", "操作员密码错误"));
            return;
        }
        // Any non-empty operator password gets a token here, where the bank checks the password
        // before signing the operator on.
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.add(token);
        rs.addContent(status("B001", "签到成功"));
        rs.addContent(new Element("token").setText(token));
    }

    private void answer(String trncod, Element rq, Element rs) {
        switch (trncod) {
            case "b2e0005":
                rs.addContent(status("B001", "ok"));
                for (Element r : rq.getChildren("b2e0005-rq")) {
                    String acc = r.getChild("account").getChildText("actacn");
                    Element one = new Element("b2e0005-rs");
                    one.addContent(isEmpty(acc) ? status("B003", "账号为空") : status("B001", "ok"));
                    one.addContent(account(acc));
                    BigDecimal bal = balanceOf(acc, LocalDate.now());
                    one.addContent(balance(bal, bal.subtract(new BigDecimal("5.00"))));
                    one.addContent(new Element("baldat").setText(LocalDate.now().format(D)));
                    rs.addContent(one);
                }
                break;
            case "b2e0012":
                rs.addContent(status("B001", "ok"));
                for (Element r : rq.getChildren("b2e0012-rq")) {
                    String acc = r.getChild("account").getChildText("actacn");
                    LocalDate from = LocalDate.parse(r.getChild("datescope").getChildText("from"), D);
                    LocalDate to = LocalDate.parse(r.getChild("datescope").getChildText("to"), D);
                    for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) {
                        Element one = new Element("b2e0012-rs");
                        one.addContent(d.isBefore(LocalDate.now()) ? status("B001", "ok") : status("B009", "日期须早于今日"));
                        one.addContent(account(acc));
                        one.addContent(balance(balanceOf(acc, d.minusDays(1)), balanceOf(acc, d)));
                        one.addContent(new Element("baldat").setText(d.format(D)));
                        rs.addContent(one);
                    }
                }
                break;
            case "b2e0130":
                rs.addContent(status("B001", "ok"));
                for (Element r : rq.getChildren("b2e0130-rq")) {
                    String acc = r.getChild("account").getChildText("actacn");
                    Element one = new Element("b2e0130-rs");
                    one.addContent(status("B001", "ok"));
                    one.addContent(new Element("actacn").setText(acc));
                    BigDecimal bal = balanceOf(acc, LocalDate.of(LocalDate.now().getYear(), 1, 1));
                    one.addContent(new Element("txnamt").setText(bal.toPlainString()));
                    one.addContent(new Element("useablequota").setText(bal.toPlainString()));
                    one.addContent(new Element("trncur").setText("CNY"));
                    rs.addContent(one);
                }
                break;
            case "b2e0711":
                walletDetail(rq.getChild("b2e0711-rq"), rs);
                break;
            case "b2e0712":
            case "b2e0713":
                walletPay(trncod, rq.getChild(trncod + "-rq"), rs);
                break;
            case "b2e0714":
                walletQuery(rq.getChild("b2e0714-rq"), rs);
                break;
            default:
                rs.addContent(status("B999", "不支持的交易 " + trncod));
        }
    }

    private void walletDetail(Element r, Element rs) {
        String wallet = r.getChildText("walletid");
        LocalDate from = LocalDate.parse(r.getChild("datescope").getChildText("from"), D);
        LocalDate to = LocalDate.parse(r.getChild("datescope").getChildText("to"), D);
        int begnum = Integer.parseInt(r.getChildText("begnum"));
        int recnum = Integer.parseInt(r.getChildText("recnum"));
        List<Element> all = new ArrayList<>();
        for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) {
            // Makes up one credit and one debit for each day in the range, where the bank lists
            // only the wallet's real transactions.
            for (int i = 1; i <= 2; i++) {
                BigDecimal amt = BigDecimal.valueOf(Math.abs((long) (wallet + d + i).hashCode()) % 50000 + 100, 2);
                all.add(record(d, String.format("%02d3000", 9 + i), "V" + d.format(D) + i, "0031000" + i, "Wallet " + i,
                        i == 1 ? "C" : "D", amt, balanceOf(wallet, d), "ecny"));
            }
        }
        for (WalletPay p : pays.values()) {
            if (p.ok && p.wallet.equals(wallet) && !p.date.isBefore(from) && !p.date.isAfter(to)) {
                all.add(record(p.date, "160000", "V" + p.insid, p.object, p.objectName, "D", p.amount, balanceOf(wallet, p.date), p.purpose));
            }
        }
        if (all.isEmpty() || begnum > all.size()) {
            rs.addContent(status("B008", "无交易记录"));
            return;
        }
        rs.addContent(status("B001", "ok"));
        all.subList(begnum - 1, Math.min(all.size(), begnum - 1 + recnum)).forEach(rs::addContent);
    }

    private static Element record(LocalDate d, String time, String vchnum, String object, String objectName, String dc,
                                  BigDecimal amount, BigDecimal balance, String remark) {
        Element e = new Element("b2e0711-rs");
        e.addContent(new Element("txndate").setText(d.format(D)));
        e.addContent(new Element("transtime").setText(time));
        e.addContent(new Element("vchnum").setText(vchnum));
        e.addContent(new Element("objectwalletn").setText(object));
        e.addContent(new Element("objectwalletname").setText(objectName));
        e.addContent(new Element("effdcflag").setText(dc));
        e.addContent(new Element("amount").setText(amount.toPlainString()));
        e.addContent(new Element("balance").setText(balance.toPlainString()));
        e.addContent(new Element("remark").setText(remark == null ? "" : remark));
        return e;
    }

    private void walletPay(String trncod, Element r, Element rs) {
        rs.addContent(status("B001", "ok"));
        Element one = new Element(trncod + "-rs");
        rs.addContent(one);
        String insid = r.getChildText("insid");
        if (isEmpty(insid) || pays.containsKey(insid)) {
            one.addContent(status("B020", isEmpty(insid) ? "指令号为空" : "指令号重复 " + insid));
            return;
        }
        BigDecimal amount = new BigDecimal(r.getChildText("amount"));
        String object = r.getChildText("objectwalletn");
        boolean ok = amount.signum() > 0 && !isEmpty(object) && !object.equals(r.getChildText("walletid"));
        pays.put(insid, new WalletPay(insid, r.getChildText("walletid"), object, r.getChildText("objectwalletname"), amount,
                r.getChildText("purpose"), LocalDate.now(), ok));
        one.addContent(status("B001", "已受理"));
        one.addContent(new Element("insid").setText(insid));
    }

    private void walletQuery(Element r, Element rs) {
        String insid = r.getChildText("insid");
        WalletPay p = pays.get(insid);
        rs.addContent(status("B001", "ok"));
        Element one = new Element("b2e0714-rs");
        rs.addContent(one);
        if (p == null) {
            one.addContent(status("B023", "指令不存在 " + insid));
            return;
        }
        one.addContent(status("B001", p.ok ? "交易成功" : "收款钱包或金额有误"));
        one.addContent(new Element("insid").setText(insid));
        one.addContent(new Element("txnsta").setText(p.ok ? "A" : "B"));
    }

    private static Element account(String acc) {
        Element a = new Element("account");
        a.addContent(new Element("ibknum").setText("40142"));
        a.addContent(new Element("actacn").setText(acc));
        a.addContent(new Element("actname").setText("Account " + acc));
        a.addContent(new Element("curcde").setText("CNY"));
        return a;
    }

    private static Element balance(BigDecimal bok, BigDecimal ava) {
        Element b = new Element("balance");
        b.addContent(new Element("bokbal").setText(bok.toPlainString()));
        b.addContent(new Element("avabal").setText(ava.toPlainString()));
        return b;
    }

    static BigDecimal balanceOf(String acc, LocalDate d) {
        // A formula stands in for the bank's booked balance: 8,000,000 cents plus the account hash
        // remainder (below 1,000,000) plus 91 cents per day of the year, at scale 2. Wallet
        // payments never lower it. Day 10 adds 910 cents, which is 9.10.
        return BigDecimal.valueOf(8_000_000L + Math.abs((long) String.valueOf(acc).hashCode()) % 1_000_000L + d.getDayOfYear() * 91L, 2);
    }

    private static Element status(String code, String msg) {
        Element s = new Element("status");
        s.addContent(new Element("rspcod").setText(code));
        s.addContent(new Element("rspmsg").setText(msg));
        return s;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
