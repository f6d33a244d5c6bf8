/*
 * Builds the GetTransInfo request from a detail request and turns the bank's answer into
 * DetailInfo records, for both the today and the history detail classes. pack takes the branch and
 * account from the request's account and formats its start and end dates. parse checks the INFO
 * head first, then walks every NTQTSINFZ in order. For each record it sets the amount's direction
 * from the credit/debit flag and carries back a platform payment reference when the bank echoes
 * one. Nothing is kept between calls, and the shared DAY formatter is immutable.
 */
package kd.ebg.aqap.banks.cmb.dc.service.detail;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.dc.area.CMBStore;
import kd.ebg.aqap.banks.cmb.dc.service.CMB_DC_Packer;
import kd.ebg.aqap.banks.cmb.dc.service.CMB_DC_Parser;
import kd.ebg.aqap.banks.cmb.dc.service.payment.PaymentUtil;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.common.framework.match.MatchRule;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * The account statement query GetTransInfo shared by today's and the history detail: SDKTSINFX
 * (branch, account, BGNDAT..ENDDAT), answered with one NTQTSINFZ per transaction (ETYDAT, ETYTIM,
 * TRSAMT, AMTCDR C credit / D debit, TRSBLV balance, REFNBR, YURREF, NARTXT, NUSAGE, RPYACC,
 * RPYNAM, RPYBNK).
 */
public class TransInfoParser {

    /**
     * Dates travel as eight digits with no separators, both in BGNDAT/ENDDAT and in each record's
     * ETYDAT.
     */
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");

    public static String pack(BankDetailRequest request) {
        Element root = CMB_DC_Packer.packRoot("GetTransInfo");
        Element x = JDomUtils.addChild(root, "SDKTSINFX");
        JDomUtils.addChild(x, "BBKNBR", CMBStore.getInstance().getAreaCode(request.getAcnt()));
        JDomUtils.addChild(x, "ACCNBR", request.getAcnt().getAccNo());
        JDomUtils.addChild(x, "BGNDAT", request.getStartDate().format(DAY));
        JDomUtils.addChild(x, "ENDDAT", request.getEndDate().format(DAY));
        return JDomUtils.root2String(root, RequestContextUtils.getCharset());
    }

    public static List<DetailInfo> parse(BankDetailRequest request, String rspStr) {
        Element root = JDomUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        BankResponse head = CMB_DC_Parser.parseINFO(root);
        // Any code other than "0" fails the whole query with the bank's code and message, so no
        // partial list is returned.
        if (!"0".equals(head.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询交易明细失败 :%1$s %2$s。", "TransInfoParser_0", "ebg-aqap-banks-cmb-dc"),
                    head.getResponseCode(), head.getResponseMessage()));
        }
        List<DetailInfo> details = new ArrayList<>(16);
        // A successful reply with no NTQTSINFZ records yields an empty list.
        for (Element z : root.getChildren("NTQTSINFZ")) {
            DetailInfo info = new DetailInfo();
            info.setAccNo(request.getAcnt().getAccNo());
            info.setAccName(request.getAcnt().getAccName());
            info.setCurrency(request.getBankCurrency());
            String date = z.getChildTextTrim("ETYDAT");
            String time = z.getChildTextTrim("ETYTIM");
            info.setTransDate(LocalDate.parse(date, DAY));
            // A blank ETYTIM becomes 000000, so the record falls at the start of its day. A
            // non-blank time must be six digits HHmmss, or the parse throws.
            info.setTransTime(LocalDateTime.parse(date + (StringUtils.isEmpty(time) ? "000000" : time), DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
            // abs() drops any sign the bank sends, so direction comes only from AMTCDR. For
            // example, TRSAMT -12.50 with D gives debit 12.50 and credit 0.
            BigDecimal amount = new BigDecimal(z.getChildTextTrim("TRSAMT")).abs();
            // Only D counts as a debit, in either case. C, a blank or any other flag is booked as
            // a credit.
            if ("D".equalsIgnoreCase(z.getChildTextTrim("AMTCDR"))) {
                info.setDebitAmount(amount);
                info.setCreditAmount(BigDecimal.ZERO);
            } else {
                info.setCreditAmount(amount);
                info.setDebitAmount(BigDecimal.ZERO);
            }
            String balance = z.getChildTextTrim("TRSBLV");
            // When TRSBLV is blank, the balance is left unset rather than zero.
            if (!StringUtils.isEmpty(balance)) {
                info.setBalance(new BigDecimal(balance));
            }
            info.setOppAccNo(z.getChildTextTrim("RPYACC"));
            info.setOppAccName(z.getChildTextTrim("RPYNAM"));
            info.setOppBankName(z.getChildTextTrim("RPYBNK"));
            String usage = z.getChildTextTrim("NUSAGE");
            // NUSAGE is preferred as the explanation, and NARTXT fills in only when NUSAGE is
            // empty.
            info.setExplanation(StringUtils.isEmpty(usage) ? z.getChildTextTrim("NARTXT") : usage);
            info.setBankDetailNo(z.getChildTextTrim("REFNBR"));
            String yurref = z.getChildTextTrim("YURREF");
            // Only references containing KD_ carry a platform payment sequence. The sequence is
            // extracted and stored both as the KD flag and as the pay detail sequence id, which
            // links this transaction to the payment that produced it.
            if (!StringUtils.isEmpty(yurref) && yurref.contains("KD_")) {
                String seq = PaymentUtil.getSeqIdFromYurref(yurref);
                info.setKdFlag(seq);
                info.setPayBankDetailSeqID(seq);
            }
            // The whole record is also kept as structured JSON for the matching rules.
            info.setJsonMap(MatchRule.getInstance().getDetailJsonWithStructuredData(z));
            details.add(info);
        }
        return details;
    }
}
