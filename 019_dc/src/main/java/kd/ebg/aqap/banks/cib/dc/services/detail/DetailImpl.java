/*
 * Queries an account's transactions for a date range from CIB and turns them into DetailInfo
 * records. The framework calls pack and parse once per page. pack asks for the page after the
 * current one; parse advances the current page and clears the last-page flag when the bank marks
 * more to come. Before reading rows, parse checks sign-on, the status code and the echoed account
 * number. For each row, the sign of the amount or the transaction type decides debit or credit.
 */
package kd.ebg.aqap.banks.cib.dc.services.detail;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cib.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.cib.dc.services.CIB_DC_Packer;
import kd.ebg.aqap.banks.cib.dc.services.CIB_DC_Parser;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.common.framework.match.MatchRule;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 交易明细 (today and history): the statement request SCUSTSTMTTRNRQ with transactions
 * (INCTRAN/INCLUDE Y, DTSTART..DTEND), page by page (INCTRAN PAGE attribute, TRANLIST MORE="Y"
 * while more pages follow). A transaction's amount TRNAMT is negative for a debit.
 */
public class DetailImpl extends AbstractDetailImpl implements IDetail, IHisDetail {

    /**
     * DTSTART and DTEND carry only the date part of the request's dates.
     */
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    /**
     * DTACCT must match this pattern exactly; any other format makes LocalDateTime.parse throw and
     * fails the whole page.
     */
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri("/online/FOX4Securities");
    }

    @Override
    public boolean isSupportPage() {
        return true;
    }

    @Override
    public String pack(BankDetailRequest request) {
        // If the current page starts at 0, the first request asks for PAGE 1. After a page marked
        // MORE, parse raises the current page to 1, so the next pack asks for PAGE 2.
        String page = String.valueOf(Integer.parseInt(getCurrentPage()) + 1);
        // TRNUID here is the context's bank request sequence, not a payment's detail ID.
        Element trnrq = CIB_DC_Packer.buildTransaction("SCUSTSTMTTRNRQ", RequestContextUtils.getRequestContext().getBankRequestSeq());
        Element rq = JDomUtils.addChild(trnrq, "SCUSTSTMTRQ");
        Element from = JDomUtils.addChild(rq, "ACCTFROM");
        JDomUtils.addChild(from, "ACCTID", request.getAcnt().getAccNo());
        Element inctran = JDomUtils.addChild(rq, "INCTRAN");
        inctran.setAttribute("PAGE", page);
        JDomUtils.addChild(inctran, "DTSTART", request.getStartDate().format(DATE));
        JDomUtils.addChild(inctran, "DTEND", request.getEndDate().format(DATE));
        JDomUtils.addChild(inctran, "INCLUDE", "Y");
        // toMessage walks from the transaction element back up to the FOX root, so the whole frame
        // including sign-on is sent.
        return CIB_DC_Packer.toMessage(trnrq);
    }

    @Override
    public EBBankDetailResponse parse(BankDetailRequest request, String responseStr) {
        Element trnrs = CIB_DC_Parser.getTransaction(CIB_DC_Parser.parseString2Root(responseStr), "SCUSTSTMTTRNRS");
        BankResponse status = CIB_DC_Parser.getStatus(trnrs);
        // A missing STATUS or CODE yields null, which also fails this check and throws.
        if (!"0".equals(status.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回状态码：%1$s（期望值：0），状态信息：%2$s。", "DetailImpl_0", "ebg-aqap-banks-cib-dc", new Object[0]),
                    status.getResponseCode(), status.getResponseMessage()));
        }
        Element rs = trnrs.getChild("SCUSTSTMTRS");
        String accNo = rs == null || rs.getChild("ACCTFROM") == null ? null : rs.getChild("ACCTFROM").getChildTextTrim("ACCTID");
        // Rejects an answer for another account. A missing SCUSTSTMTRS or ACCTID gives null and
        // throws here too, so rs is non-null below.
        if (!request.getAcnt().getAccNo().equals(accNo)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回账号[%1$s]与请求账号[%2$s]不一致。", "DetailImpl_1", "ebg-aqap-banks-cib-dc", new Object[0]),
                    accNo, request.getAcnt().getAccNo()));
        }
        Element tranList = rs.getChild("TRANLIST");
        // MORE is compared ignoring case; an absent TRANLIST or any value other than Y ends
        // paging.
        if (tranList != null && "Y".equalsIgnoreCase(tranList.getAttributeValue("MORE"))) {
            setCurrentPage(Integer.parseInt(getCurrentPage()) + 1);
            setLastPage(false);
        } else {
            setLastPage(true);
        }
        // The account-level currency is the fallback for rows without their own CURRENCY.
        String currency = rs.getChildTextTrim("CURDEF");
        List<DetailInfo> details = new ArrayList<>(16);
        // No TRANLIST means an empty page, which is already flagged as the last one.
        if (tranList == null) {
            return new EBBankDetailResponse(details);
        }
        for (Element trn : tranList.getChildren("STMTTRN")) {
            DetailInfo info = new DetailInfo();
            info.setAccNo(request.getAcnt().getAccNo());
            info.setAccName(request.getAcnt().getAccName());
            info.setCurrency(StringUtils.isEmpty(trn.getChildTextTrim("CURRENCY")) ? currency : trn.getChildTextTrim("CURRENCY"));
            LocalDateTime time = LocalDateTime.parse(trn.getChildTextTrim("DTACCT"), TIME);
            info.setTransTime(time);
            info.setTransDate(time.toLocalDate());
            // For example, TRNAMT -150.00 gives debit 150.00 and credit 0. 150.00 with TRNTYPE
            // DEBIT is also a debit of 150.00. 150.00 of any other type is a credit. A missing
            // TRNAMT makes the BigDecimal constructor throw.
            BigDecimal amount = new BigDecimal(trn.getChildTextTrim("TRNAMT"));
            if ("DEBIT".equalsIgnoreCase(trn.getChildTextTrim("TRNTYPE")) || amount.signum() < 0) {
                info.setDebitAmount(amount.abs());
                info.setCreditAmount(BigDecimal.ZERO);
            } else {
                info.setCreditAmount(amount);
                info.setDebitAmount(BigDecimal.ZERO);
            }
            // The balance stays unset when BALAMT is blank.
            String balance = trn.getChildTextTrim("BALAMT");
            if (!StringUtils.isEmpty(balance)) {
                info.setBalance(new BigDecimal(balance));
            }
            info.setOppAccNo(trn.getChildTextTrim("CORRELATE_ACCTID"));
            info.setOppAccName(trn.getChildTextTrim("CORRELATE_NAME"));
            info.setOppBankName(trn.getChildTextTrim("CORRELATE_BANKNAME"));
            String purpose = trn.getChildTextTrim("PURPOSE");
            // PURPOSE wins; MEMO is used only when PURPOSE is empty.
            info.setExplanation(StringUtils.isEmpty(purpose) ? trn.getChildTextTrim("MEMO") : purpose);
            String srvrtid = trn.getChildTextTrim("SRVRTID");
            String attachInfo = trn.getChildTextTrim("ATTACHINFO");
            info.setBankDetailNo(attachInfo);
            // ATTACHINFO is always the bank detail number. The business reference is ATTACHINFO or
            // SRVRTID, depending on the isAttachInfo setting.
            info.setBizRefNo(BankBusinessConfig.isAttachInfo() ? attachInfo : srvrtid);
            String clientRef = trn.getChildTextTrim("CLIENTREF");
            // A non-empty CLIENTREF is copied into both the KD flag and the pay-side detail
            // sequence ID, tying the row to the payment sent with that reference.
            if (!StringUtils.isEmpty(clientRef)) {
                info.setKdFlag(clientRef);
                info.setPayBankDetailSeqID(clientRef);
            }
            // The raw STMTTRN element is handed to MatchRule to build the row's structured JSON.
            info.setJsonMap(MatchRule.getInstance().getDetailJsonWithStructuredData(trn));
            details.add(info);
        }
        return new EBBankDetailResponse(details);
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "SCUSTSTMTTRNRQ";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("兴业银行-交易明细查询", "DetailImpl_2", "ebg-aqap-banks-cib-dc", new Object[0]);
    }
}
