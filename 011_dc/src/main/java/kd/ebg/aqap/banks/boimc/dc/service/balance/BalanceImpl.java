/*
 * Queries the current-day balance of one account. pack builds a GBK XML request for transaction
 * B2EActBalQry. parse receives the reply text with the same request, validates the reply, and
 * turns the first List entry into a single BalanceInfo. Every failure ends in a service exception
 * rather than a partial result: a non-success head code via ResponseChecker, an empty list, an
 * account mismatch, or a non-success entry code.
 */
package kd.ebg.aqap.banks.boimc.dc.service.balance;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.boimc.dc.service.ResponseChecker;
import kd.ebg.aqap.banks.boimc.dc.service.utils.BigDecimalHelper;
import kd.ebg.aqap.banks.boimc.dc.service.utils.DateFormatter;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.ITodayBatchBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class BalanceImpl extends AbstractBalanceImpl implements ITodayBatchBalance {

    EBGLogger logger = EBGLogger.getInstance().getLogger(BalanceImpl.class);


    public String getDeveloper() {
        return null;
    }

    /**
     * 当日余额查询，交易码 B2EActBalQry
     */
    @Override
    public String getBizCode() {
        return "B2EActBalQry";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("当日余额查询", "BalanceImpl_14", "ebg-aqap-banks-boimc-dc", new Object[0]);
    }



    /**
     * Produces Message/Head(TrsCode, ERPTrsTimestamp)/Body/List/Map(AcNo) serialized in GBK; for
     * account 123 the single Map holds AcNo 123. A null request, or an account without a number,
     * throws instead of returning a request with no account.
     */
    @Override
    public String pack(BankBalanceRequest bankBalanceRequest) {
        if (bankBalanceRequest == null) throw EBExceiptionUtil.serviceException(ResManager.loadKDString("查询余额的账号信息为空。", "BalanceImpl_0", "ebg-aqap-banks-boimc-dc", new Object[0]));
        BankAcnt bankAcnt = bankBalanceRequest.getAcnt();

        Element message = new Element("Message");

        Element head = new Element("Head");
        JDomUtils.addChild(message, head);
        JDomUtils.addChild(head, "TrsCode", getBizCode()); // 交易码
        // The timestamp comes from the current clock, so packing the same request twice gives
        // different text.
        JDomUtils.addChild(head, "ERPTrsTimestamp", DateFormatter.format2DateTime(new Date())); // 交易时间戳

        Element body = new Element("Body");
        JDomUtils.addChild(message, body);

        Element list = new Element("List");
        JDomUtils.addChild(body, list);

        if (bankAcnt != null && bankAcnt.getAccNo() != null) {
            logger.info("账号：" + bankAcnt.getAccNo());
            Element map = new Element("Map");
            JDomUtils.addChild(list, map);
            JDomUtils.addChild(map, "AcNo", bankAcnt.getAccNo());
            String reqMsg = JDomUtils.root2String(message, "GBK");
            logger.info("封装报文如下:" + reqMsg);
            return reqMsg;
        } else {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("查询余额业务缺少账号信息。", "BalanceImpl_1", "ebg-aqap-banks-boimc-dc", new Object[0]));
        }
    }

    /**
     * Unlike pack, this assumes the request and its account are non-null.
     */
    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest bankBalanceRequest, String rspStr) {
        BankAcnt bankAcnt = bankBalanceRequest.getAcnt();
        String accNo = bankAcnt.getAccNo();
        BalanceInfo balanceInfo = new BalanceInfo();

        Element root = JDomUtils.string2Root(rspStr, "GBK");

        // The head check runs first, so a rejected call throws here with the journal number and
        // code before Body is required.
        ResponseChecker.checkResponse(root, ResManager.loadKDString("余额查询业务", "BalanceImpl_2", "ebg-aqap-banks-boimc-dc", new Object[0]));

        Element body = JDomUtils.getChildElementNotNull(root, "Body");

        Element list = JDomUtils.getChildElementNotNull(body, "List");

        List childList = list.getChildren();
        // An empty List is treated as an error, not as a zero balance.
        if (childList == null || childList.size() == 0) {
            logger.error("查询余额返回结果数为空");
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行返回的结果数为空。", "BalanceImpl_3", "ebg-aqap-banks-boimc-dc", new Object[0]));
        }

        // Only the first entry is read, matching the single Map that pack sends; any further
        // entries are ignored.
        Element element = (Element) childList.get(0);

        String acNo = JDomUtils.getChildTextNotNull(element, "AcNo");
        // Rejects a reply for a different account. The comparison is exact string equality, so any
        // formatting difference also fails.
        if (!acNo.equals(accNo)) {
            logger.error("银行返回的账号:" + acNo + "与请求的不相符:" + accNo);
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("返回的帐号%1$s不等于查询的帐号%2$s。", "BalanceImpl_15", "ebg-aqap-banks-boimc-dc", new Object[0]), acNo, accNo));
        }

        // Each entry carries its own ReturnCode, separate from the head's IBSReturnCode, and both
        // must be "000000" for a balance to be returned.
        String returnCode = JDomUtils.getChildTextNotNull(element, "ReturnCode", ResManager.loadKDString("响应码", "BalanceImpl_6", "ebg-aqap-banks-boimc-dc", new Object[0]));
        String returnMsg = JDomUtils.getChildTextNotNull(element, "ReturnMsg", ResManager.loadKDString("响应消息", "BalanceImpl_7", "ebg-aqap-banks-boimc-dc", new Object[0]));

        if ("000000".equals(returnCode)) {
            // 币种
            String decodeCur = JDomUtils.getChildTextNotNull(element, "Currency", ResManager.loadKDString("币种", "BalanceImpl_8", "ebg-aqap-banks-boimc-dc", new Object[0]));
            // 账面余额
            String balance = JDomUtils.getChildTextNotNull(element, "Balance", ResManager.loadKDString("账面余额", "BalanceImpl_9", "ebg-aqap-banks-boimc-dc", new Object[0]));
            // 可用余额
            String availBal = JDomUtils.getChildTextNotNull(element, "AvailBal", ResManager.loadKDString("可用余额", "BalanceImpl_10", "ebg-aqap-banks-boimc-dc", new Object[0]));
            // 账户属性
            String acType = JDomUtils.getChildTextNotNull(element, "BankAcType", ResManager.loadKDString("账户属性", "BalanceImpl_11", "ebg-aqap-banks-boimc-dc", new Object[0]));

            logger.info("账号: " + acNo
                    + ", 账面余额：" + balance
                    + ", 可用余额：" + availBal
                    + ", 币种：" + decodeCur
                    + ", 账户属性：" + acType
            );

            balanceInfo.setBankAcnt(bankAcnt);
            // The balance time is the local clock when the reply is parsed, not a time sent by the
            // bank.
            balanceInfo.setBalanceDateTime(LocalDateTime.now());
            // Book and available balances are converted separately, each with its own localized
            // field label.
            balanceInfo.setCurrentBalance(BigDecimalHelper.convert(balance, ResManager.loadKDString("账面余额", "BalanceImpl_9", "ebg-aqap-banks-boimc-dc", new Object[0])));
            balanceInfo.setAvailableBalance(BigDecimalHelper.convert(availBal, ResManager.loadKDString("可用余额", "BalanceImpl_10", "ebg-aqap-banks-boimc-dc", new Object[0])));
            // Currency text is stored as the bank returned it, with no code mapping.
            balanceInfo.setBankCurrency(decodeCur);
            List<BalanceInfo> balances = new ArrayList<>(1);
            balances.add(balanceInfo);
            return new EBBankBalanceResponse(balances);
        } else {
            // A failed entry code throws with both the code and the message, so no BalanceInfo is
            // returned.
            logger.error("账号" + acNo + "失败, 交易状态码：" + returnCode + ", 返回信息：" + returnMsg);
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("本次查询反回了非正常码；%1$s返回码描述：%2$s。", "BalanceImpl_16", "ebg-aqap-banks-boimc-dc", new Object[0]), returnCode, returnMsg));
        }
    }

}
