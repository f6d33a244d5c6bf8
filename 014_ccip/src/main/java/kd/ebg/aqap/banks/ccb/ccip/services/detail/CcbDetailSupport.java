/*
 * Queries account transaction details one page per round trip. pack builds the request for the
 * next page and stores that page number. recv unwraps the front machine's reply and keeps only the
 * bank message. parse turns that message into DetailInfo records and uses TOTAL_PAGE to decide
 * whether paging is over. The page counter kept through getCurrentPage and setCurrentPage is the
 * state pack and parse share, so parse must follow the pack of the same page. HisDetailImpl and
 * TodayDetailImpl inherit all of this unchanged.
 */
package kd.ebg.aqap.banks.ccb.ccip.services.detail;

import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.ccb.ccip.BankBusinessConfig;
import kd.ebg.aqap.banks.ccb.ccip.services.CCBHCBankResponse;
import kd.ebg.aqap.banks.ccb.ccip.services.CommonPacker;
import kd.ebg.aqap.banks.ccb.ccip.services.CommonParser;
import kd.ebg.aqap.banks.ccb.ccip.services.LoginUtils;
import kd.ebg.aqap.banks.ccb.ccip.utils.JDomExtUtils;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.jdom2.Element;

/**
 * 账户交易明细查询 P1CMSER65 (P1CMSERB4 for treasury accounts when so configured), shared by the
 * today and history detail services: one page (PAGE_JUMP) per call until the header's TOTAL_PAGE.
 * Each record keeps the fields of the registration's unique rule (Txn_Dt, CCBS_TxnSrlNo, DHAmt,
 * Cr_HpnAm) in its JSON.
 */
abstract class CcbDetailSupport extends AbstractDetailImpl {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(CcbDetailSupport.class);
    /**
     * Day pattern shared by the request's StDt and EdDt and by the parsing of each record's
     * Txn_Dt, so both sides use the eight-digit yyyyMMdd form.
     */
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");

    /**
     * Returning true makes this a paged service: pack and parse keep the page number between them
     * and set the last-page flag.
     */
    @Override
    public boolean isSupportPage() {
        return true;
    }

    @Override
    public String pack(BankDetailRequest request) {
        // Runs on every page, not only the first, before any part of the message is built.
        LoginUtils.login(logger);
        // Pages count from 1; the current page holds the last page asked for (0 at first).
        int last = StringUtils.isEmpty(getCurrentPage()) ? 0 : Integer.parseInt(getCurrentPage());
        // Example: with no stored page, 0 + 1 gives "1"; after page 1 was asked, the next call
        // asks for "2". A stored page that is not a number throws NumberFormatException here.
        String page = String.valueOf(last + 1);
        setCurrentPage(page);
        String accNo = request.getAcnt().getAccNo();
        // The code is chosen per account on each call, but the subclasses' getBizCode still
        // reports P1CMSER65 when P1CMSERB4 is sent.
        String code = BankBusinessConfig.isCZDetailByB4(accNo) ? "P1CMSERB4" : "P1CMSER65";
        Element root = new Element("Transaction");
        // The page number goes into the common header together with a fresh sequence; the third
        // header argument is left empty.
        root.addContent(CommonPacker.packCommonHeader(code, Sequence.genSequence(), "", page));
        Element body = JDomExtUtils.addChild(root, "Transaction_Body");
        Element req = CommonPacker.packComEntity("00000886", Sequence.genSequence());
        JDomExtUtils.addChild(body, req);
        // One account is queried per message, so the record count is 1 and LIST1 holds that single
        // AccNo.
        JDomExtUtils.addChildCDData(req, "Rvl_Rcrd_Num", "1");
        Element list1 = JDomExtUtils.addChild(req, "LIST1");
        JDomExtUtils.addChildCDData(list1, "AccNo", accNo);
        JDomExtUtils.addChildCDData(req, "CcyCd", request.getBankCurrency());
        // Start and end dates are sent exactly as the request gives them, both in the DAY form.
        JDomExtUtils.addChildCDData(req, "StDt", request.getStartDate().format(DAY));
        JDomExtUtils.addChildCDData(req, "EdDt", request.getEndDate().format(DAY));
        return JDomExtUtils.root2String(root, RequestContextUtils.getCharset());
    }

    @Override
    public String recv(InputStream inputStream) {
        // The front machine's own status is checked before the bank message is touched. A failure
        // there throws with the front code and message, and nothing is returned.
        CCBHCBankResponse front = CommonParser.getFrontResponse(super.recv(inputStream));
        if (!front.isSuccess()) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("金蝶前置机返回异常。%1$s %2$s", "CcbDetailSupport_0",
                    "ebg-aqap-banks-ccb-ccip", new Object[0]), front.getResponseCode(), front.getResponseMessage()));
        }
        return front.getBankMsg();
    }

    @Override
    public EBBankDetailResponse parse(BankDetailRequest request, String rspStr) {
        CCBHCBankResponse bank = CommonParser.getBankPreResponse(rspStr);
        if (!bank.isSuccess()) {
            // The last-page flag is set before throwing, so after a bank refusal no further page
            // is left pending.
            setLastPage(true);
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询明细银行返回失败。%s。", "CcbDetailSupport_1",
                    "ebg-aqap-banks-ccb-ccip", new Object[0]), bank.getResponseCode() + bank.getResponseMessage()));
        }
        Element root = JDomExtUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        Element header = JDomExtUtils.getChildElement(root, "Transaction_Header");
        String totalPage = JDomExtUtils.getChildText(header, "TOTAL_PAGE");
        // Relies on pack having stored the page number; an empty current page here fails to parse.
        int asked = Integer.parseInt(getCurrentPage());
        // Example: TOTAL_PAGE "3" with page 2 asked leaves more pages to fetch. With page 3 or
        // beyond asked, or with no TOTAL_PAGE at all, this page is the last.
        setLastPage(StringUtils.isEmpty(totalPage) || asked >= Integer.parseInt(totalPage.trim()));
        Element response = JDomExtUtils.getChildElement(JDomExtUtils.getChildElement(root, "Transaction_Body"), "response");
        List<DetailInfo> details = new ArrayList<>(16);
        // A missing response element means a page without records: an empty list is returned, and
        // the last-page flag set above still stands.
        if (response == null) {
            return new EBBankDetailResponse(details);
        }
        BankAcnt acnt = request.getAcnt();
        // Each LIST1 row becomes one DetailInfo. Account name, bank name and currency come from
        // the request, not from the row.
        for (Element row : response.getChildren("LIST1")) {
            DetailInfo info = new DetailInfo();
            info.setAccNo(acnt.getAccNo());
            info.setAccName(acnt.getAccName());
            info.setBankName(acnt.getBankName());
            info.setCurrency(request.getBankCurrency());
            String date = JDomExtUtils.getChildText(row, "Txn_Dt");
            String time = JDomExtUtils.getChildText(row, "Txn_Tm");
            // Txn_Dt must be present in yyyyMMdd form; otherwise LocalDate.parse throws and the
            // whole page fails.
            info.setTransDate(LocalDate.parse(date, DAY));
            // Without Txn_Tm the time is midnight of the transaction day. With it, the time must
            // be six digits HHmmss; for example, Txn_Tm 093015 gives 09:30:15 on that day.
            info.setTransTime(StringUtils.isEmpty(time) ? LocalDate.parse(date, DAY).atStartOfDay()
                    : LocalDateTime.parse(date + time, DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
            String debit = JDomExtUtils.getChildText(row, "DHAmt");
            String credit = JDomExtUtils.getChildText(row, "Cr_HpnAm");
            // A missing amount counts as zero, so every record has a non-null debit and credit
            // even when the bank fills only one side.
            info.setDebitAmount(StringUtils.isEmpty(debit) ? BigDecimal.ZERO : new BigDecimal(debit));
            info.setCreditAmount(StringUtils.isEmpty(credit) ? BigDecimal.ZERO : new BigDecimal(credit));
            String balance = JDomExtUtils.getChildText(row, "AcBa");
            // The balance stays unset when AcBa is empty, rather than defaulting to zero.
            if (!StringUtils.isEmpty(balance)) {
                info.setBalance(new BigDecimal(balance));
            }
            info.setOppAccNo(JDomExtUtils.getChildText(row, "CntprtAcc"));
            info.setOppAccName(JDomExtUtils.getChildText(row, "Cntrprt_AccNm"));
            info.setExplanation(JDomExtUtils.getChildText(row, "Smy"));
            String payRef = JDomExtUtils.getChildText(row, "CstPty_Py_Jrnl_No");
            // The journal number is copied only when present; it uses the same field name the
            // transfer messages fill with the bank detail serial.
            if (!StringUtils.isEmpty(payRef)) {
                info.setPayBankDetailSeqID(payRef);
            }
            JSONObject json = new JSONObject();
            json.put("accNo", acnt.getAccNo());
            // Each child of the row is stored under its tag name with trimmed text, after the
            // accNo entry.
            for (Element field : row.getChildren()) {
                json.put(field.getName(), field.getTextTrim());
            }
            // The JSON keeps the bank's raw field names, so anything matching records on these
            // keys depends on the tag names in the response.
            info.setJsonMap(json.toJSONString());
            details.add(info);
        }
        return new EBBankDetailResponse(details);
    }

    @Override
    public String getDeveloper() {
        return "";
    }
}
