/*
 * Builds and reads the bank's SDKNTCACHST message, which returns the daily balance history of a
 * virtual cash-pool account. pack looks up the account's agreement number and subsidiary sequence
 * in BankBusinessConfig and refuses to build a request if either is empty. Otherwise it writes the
 * requested date range into an NTAUBLSTY block. parse checks the reply head and turns each
 * NTAUBLSTZ row into one BalanceInfo. Both methods take the character set from the request
 * context, so the text they write and the text they read use the same encoding.
 */
package kd.ebg.aqap.banks.cmb.dc.service.balance;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.util.StringUtils;
import kd.ebg.aqap.banks.cmb.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.cmb.dc.service.CMB_DC_Packer;
import kd.ebg.aqap.banks.cmb.dc.service.CMB_DC_Parser;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IHisBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class CashPoolHisBalanceImpl extends AbstractBalanceImpl implements IHisBalance {
    /**
     * Instance logger; parse writes each row's date and amount to it.
     */
    EBGLogger log = EBGLogger.getInstance().getLogger(CashPoolHisBalanceImpl.class);

    @Override
    public String pack(BankBalanceRequest bankBalanceRequest) {

        BankAcnt acnt = bankBalanceRequest.getAcnt();
        String accNo = acnt.getAccNo();
        String crpseq = BankBusinessConfig.getCRPSEQ(accNo);
        String crscod = BankBusinessConfig.getCRSCOD(accNo);
        // Both values go into the request body, so a missing one stops the query before anything
        // is sent. The message lists the code first and the sequence second.
        if (StringUtils.isEmpty(crpseq) || StringUtils.isEmpty(crscod)) {
            String errorMsg = String.format(ResManager.loadKDString("查询虚拟现金池余额失败，出错原因：协议编号[%1$s]或子公司协议序号[%2$s]为空。", "CashPoolHisBalanceImpl_8", "ebg-aqap-banks-cmb-dc", new Object[0]), crscod, crpseq);
            throw EBExceiptionUtil.serviceException(errorMsg);
        }

        Element root = CMB_DC_Packer.packRoot("SDKNTCACHST");
        Element ntaublsty = JDomUtils.addChild(root, "NTAUBLSTY");
        // Start and end dates are written as yyyyMMdd (four-digit year, then two-digit month and
        // day), so month 3, day 5 ends in 0305.
        JDomUtils.addChild(ntaublsty, "BEGDAT", DateTimeFormatter.ofPattern("yyyyMMdd").format(bankBalanceRequest.getStartDate()));
        JDomUtils.addChild(ntaublsty, "ENDDAT", DateTimeFormatter.ofPattern("yyyyMMdd").format(bankBalanceRequest.getEndDate()));
        JDomUtils.addChild(ntaublsty, "CRPSEQ", crpseq);
        JDomUtils.addChild(ntaublsty, "CRSCOD", crscod);

        String encoding = RequestContextUtils.getCharset();
        return JDomUtils.root2String(root, encoding);
    }

    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest request, String responseStr) {

        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(responseStr, encoding);
        BankResponse headRsp = CMB_DC_Parser.parseINFO(root);
        // Any head response code other than "0" is a bank-side failure. It is raised with the
        // bank's code and message rather than returning an empty list.
        if (!"0".equalsIgnoreCase(headRsp.getResponseCode())) {
            String errorMsg = String.format(ResManager.loadKDString("虚拟现金池余额查询失败！招行响应码:%1$s;出错原因为:%2$s。", "CashPoolHisBalanceImpl_9", "ebg-aqap-banks-cmb-dc", new Object[0]), headRsp.getResponseCode(), headRsp.getResponseMessage());
            throw EBExceiptionUtil.serviceException(errorMsg);

        }

        List<Element> elements = root.getChildren("NTAUBLSTZ");
        // The capacity of one is only a sizing hint: the list grows to one entry per NTAUBLSTZ
        // row, and a reply with no rows gives an empty response.
        List<BalanceInfo> balances = new ArrayList<BalanceInfo>(1);

        for (int i = 0; i < elements.size(); i++) {
            BalanceInfo balanceInfo = new BalanceInfo();
            String lmtdat = elements.get(i).getChildText("LMTDAT");// 日期
            String lmtamt = elements.get(i).getChildText("LMTAMT");// 余额
            log.info(lmtdat + "余额是" + lmtamt);
            // Account and currency come from the request, not the reply, so every row is tagged
            // with the queried account.
            balanceInfo.setBankAcnt(request.getAcnt());

            balanceInfo.setBankCurrency(request.getBankCurrency());
            // LMTAMT must be a plain decimal string; a missing or blank value makes the BigDecimal
            // constructor throw, outside the try below.
            balanceInfo.setCurrentBalance(new BigDecimal(lmtamt));
            try {
                // "235959" is appended to the day so the balance is stamped at 23:59:59 of that
                // day. For example, a yyyyMMdd value D is read as D235959.
                LocalDateTime balanceDate = LocalDateTime.parse(lmtdat + "235959", DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
                balanceInfo.setBalanceDateTime(balanceDate);
            } catch (Exception e) {
                // A date that does not fit yyyyMMdd is reported with its raw text, with the parse
                // error kept as the cause.
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("解析银行返回余额日期错误：%s。", "CashPoolHisBalanceImpl_10", "ebg-aqap-banks-cmb-dc", new Object[0]), lmtdat), e);
            }
            balances.add(balanceInfo);
        }
        return new EBBankBalanceResponse(balances);

    }

    @Override
    public LocalDate limitDate() {
        // Returns 1970-01-01 as the limit date, the same value HisBalanceImpl uses.
        return LocalDate.of(1970, 1, 1);
    }

    @Override
    public String getDeveloper() {
        return ResManager.loadKDString("李明", "CashPoolHisBalanceImpl_6", "ebg-aqap-banks-cmb-dc", new Object[0]);
    }

    @Override
    public String getBizCode() {
        // Same name as the root element built in pack.
        return "SDKNTCACHST";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("现金池账户额度历史查询", "CashPoolHisBalanceImpl_7", "ebg-aqap-banks-cmb-dc", new Object[0]);
    }

}
