/*
 * Queries the current-day balance for a list of bank accounts, one account per bank request, using
 * the bank transaction code held in transCode. For each account, balance() puts that account in
 * the request header and calls the inherited doBiz, which reaches pack() and parse(). pack()
 * builds a one-record XML request from the header account and currency. parse() checks the reply
 * header and accepts exactly one record, whose amounts become a single BalanceInfo. A bank-side
 * service error for one account becomes an error entry for that account rather than ending the
 * whole query.
 */
package kd.ebg.aqap.banks.icbc.cmp.service.balance;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.icbc.cmp.service.ICBC_CMP_Packer;
import kd.ebg.aqap.banks.icbc.cmp.service.ICBC_CMP_Parser;
import kd.ebg.aqap.banks.icbc.cmp.service.utils.CommonUtils;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.aqap.common.framework.utils.ParserUtils;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StrUtil;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class TodayBalanceImpl extends AbstractBalanceImpl implements
        IBalance {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(TodayBalanceImpl.class);
    /**
     * Used as the transaction code of the XML root, as the code in the message head, and as the
     * value returned by getBizCode.
     */
    private static final String transCode = "QACCBAL";

    /**
     * 逐个账户查询当日余额，单个账户失败时记录错误信息
     */
    public EBBankBalanceResponse balance(BankBalanceRequest request) {
        // If the account list is empty, the loop does not run and the response carries an empty
        // balance list.
        List<BankAcnt> bankAcntList = request.getBankAcntList();
        EBBankBalanceResponse ebBankBalanceResponse = new EBBankBalanceResponse();
        List<BalanceInfo> balanceInfos = new ArrayList<BalanceInfo>(1);
        // Reassigned on every pass; only the balances of the last successful reply are read,
        // straight after the call.
        EBBankBalanceResponse response = null;
        for (BankAcnt bankAcnt : bankAcntList) {
            try {
                // Must come before doBiz, because pack reads the account from the header and not
                // from the account list; without it every request would go out for the same
                // account.
                request.getHeader().setAcnt(bankAcnt);
                // Only EBServiceException is caught below, so any other exception leaves this
                // method and the remaining accounts are not queried.
                response = this.doBiz(request);
                balanceInfos.addAll(response.getBalances());
            } catch (EBServiceException e) {
                BalanceInfo balanceInfo = new BalanceInfo();
                balanceInfo.setBankAcnt(bankAcnt);
                // The error entry takes its currency from request.getBankCurrency(), while pack
                // sends the header currency, so the two can differ.
                balanceInfo.setBankCurrency(request.getBankCurrency());
                balanceInfo.setError(String.format(ResManager.loadKDString("查询今日余额，银行返回错误：%s。", "TodayBalanceImpl_9", "ebg-aqap-banks-icbc-cmp", new Object[0]),e.getMessage()));
                // Failed accounts still get one entry each, so the result has one entry per
                // account whenever every failure is an EBServiceException.
                balanceInfos.add(balanceInfo);
            }
        }
        ebBankBalanceResponse.setBalances(balanceInfos);
        return ebBankBalanceResponse;
    }

    public String pack(BankBalanceRequest request) {
        BankAcnt acnt = request.getHeader().getAcnt();
        String accNo = acnt.getAccNo();
        String inputBankCurrency = request.getHeader().getBankCurrency();

        Element root = ICBC_CMP_Packer.createICBCCMPRoot(transCode);
        Element eb = root.getChild("eb");

        Element in = JDomUtils.addChild(eb, "in");
        // TotalNum is fixed at "1" and SynFlag at "0" because this request always carries exactly
        // one rd record.
        JDomUtils.addChild(in, "TotalNum", "1");
        JDomUtils.addChild(in, "BLFlag", "0");
        JDomUtils.addChild(in, "SynFlag", "0");
        Element rd = JDomUtils.addChild(in, "rd");
        EBContext context = EBContext.getContext();
        // The record sequence number is the current context's business sequence ID, not a newly
        // generated number as in the batch variant.
        String iSeqno = context.getBizSeqID();
        JDomUtils.addChild(rd, "iSeqno", iSeqno);
        JDomUtils.addChild(rd, "AccNo", accNo);
        JDomUtils.addChild(rd, "CurrType", inputBankCurrency);
        JDomUtils.addChild(rd, "ReqReserved3", "");
        JDomUtils.addChild(rd, "AcctSeq", "");
        // The context charset is used both to serialise the request here and to parse the reply in
        // parse, so the two stay consistent.
        String encoding = context.getCharsetName();
        String requestMessage = JDomUtils.root2String(root, encoding);
        return ICBC_CMP_Packer.createMessageWithHead(requestMessage, transCode, ICBC_CMP_Packer.DEFAULT_VERSION);

    }

    public EBBankBalanceResponse parse(BankBalanceRequest request,
                                       String responseStr) {
        // The decoded reply is parsed as XML with the same context charset that pack used.
        String retMsg = ICBC_CMP_Parser.decodeRsp(responseStr, true);
        EBContext context = EBContext.getContext();
        String encoding = context.getCharsetName();
        Element root = JDomUtils.string2Root(retMsg, encoding);
        Element eb = root.getChild("eb");
        Element pub = eb.getChild("pub");
        String fSeqno = pub.getChildText("fSeqno");
        BankResponse headRsp = ICBC_CMP_Parser.parseHeader(pub);
        // The check is case-insensitive against "0"; a null response code also fails it, because
        // equalsIgnoreCase(null) is false.
        if (!"0".equalsIgnoreCase(headRsp.getResponseCode())) {
            String errorMsg = String.format(ResManager.loadKDString("余额查询失败 :%s。", "TodayBalanceImpl_10", "ebg-aqap-banks-icbc-cmp", new Object[0]), StrUtil.join(" ", headRsp.getResponseCode(), headRsp.getResponseMessage()));
            throw EBExceiptionUtil.serviceException(errorMsg);
        }
        Element out = eb.getChild("out");
        List<Element> list = out.getChildren("rd");
        // Zero rd records and more than one rd record (the else branch) both raise a service
        // exception; only a single record is turned into a balance.
        if (list.size() == 0) {
            String errorMsg = ResManager.loadKDString("工行余额查询返回报文格式错误,不含rd元素", "TodayBalanceImpl_2", "ebg-aqap-banks-icbc-cmp", new Object[0]);
            throw EBExceiptionUtil.serviceException(errorMsg);
        }
        if (list.size() == 1) {
            Element rd = list.get(0);
            String accNo = rd.getChildTextTrim("AccNo");
            String balance = rd.getChildTextTrim("Balance");
            String acctProperty = rd.getChildTextTrim("AcctProperty");
            String usableBalance = rd.getChildTextTrim("UsableBalance");
            String CurrType = rd.getChildTextTrim("CurrType");
            String accBalance = rd.getChildTextTrim("AccBalance");
            String QueryTime = rd.getChildTextTrim("QueryTime");
            String iRetCode = rd.getChildTextTrim("iRetCode");
            String iRetMsg = rd.getChildTextTrim("iRetMsg");

            // Stays empty unless the record carries iRetMsg; it is then appended to whichever
            // empty-field error is raised below.
            String errorMsg = "";
            if (!StrUtil.isEmpty(iRetMsg)) {
                errorMsg = String.format(ResManager.loadKDString("  银行返回:%s。", "TodayBalanceImpl_11", "ebg-aqap-banks-icbc-cmp", new Object[0]), iRetMsg);
            }

            List<BalanceInfo> balances = new ArrayList<BalanceInfo>(1);
            BalanceInfo info = new BalanceInfo();
            balances.add(info);

            // The three amounts are checked in the order Balance, AccBalance, UsableBalance, and
            // the first empty one throws, so a reply missing all three reports only Balance.
            if (StrUtil.isEmpty(balance)) {
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("工行返回的当前余额为空%s。", "TodayBalanceImpl_12", "ebg-aqap-banks-icbc-cmp", new Object[0]), errorMsg));
            } else {
                logger.info("解析到工行返回的'当前余额'为" + balance + "分");
                // The log treats the value as cents (分); the string goes through
                // ParserUtils.convertCentStr2Yuan before it is stored.
                info.setCurrentBalance(ParserUtils.convertCentStr2Yuan(balance));
            }

            if (StrUtil.isEmpty(accBalance)) {
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("工行返回的上日余额为空%s。", "TodayBalanceImpl_13", "ebg-aqap-banks-icbc-cmp", new Object[0]), errorMsg));
            } else {
                logger.info("解析到工行返回的'上日余额'为" + accBalance + "分");
                // AccBalance, logged as the previous day's balance, is stored as the last-day
                // available balance.
                info.setLastDayAvlBalance(ParserUtils.convertCentStr2Yuan(accBalance));
            }

            if (StrUtil.isEmpty(usableBalance)) {
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("工行返回的可用余额为空%s。", "TodayBalanceImpl_14", "ebg-aqap-banks-icbc-cmp", new Object[0]), errorMsg));
            }
            logger.info("解析到工行返回的'可用余额'为" + usableBalance + "分");

            info.setAvailableBalance(ParserUtils.convertCentStr2Yuan(usableBalance));

            // For cash-pool accounts the extra query runs after the available balance from this
            // reply is already set on info.
            if (CommonUtils.isCashPoolAcnt(accNo)) {
                CashPoolBalanceUtil.queryAvailableBalance(info,accNo);
            }

            // The account object is new and carries only the account number from the reply, not
            // the request's account; the currency also comes from the reply.
            BankAcnt bankAcnt = new BankAcnt();
            info.setBankAcnt(bankAcnt);
            info.setBankCurrency(CurrType);
            // The balance time is the local time of parsing; the QueryTime value read above is not
            // used for it.
            info.setBalanceDateTime(LocalDateTime.now());
            bankAcnt.setAccNo(accNo);
            return new EBBankBalanceResponse(balances);
        } else {
            String errorMsg = ResManager.loadKDString("工行余额查询返回报文内容错误,金蝶的余额查询请求只支持单笔,却返回了多笔", "TodayBalanceImpl_7", "ebg-aqap-banks-icbc-cmp", new Object[0]);
            throw EBExceiptionUtil.serviceException(errorMsg);
        }
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        // Set after the base configuration, so this header is added on top of what
        // super.configFactory sets.
        factory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
    }

    @Override
    public String getDeveloper() {
        return "li ming";
    }

    @Override
    public String getBizCode() {
        return transCode;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("《多账户余额查询.xls》;交易码是'QACCBAL'", "TodayBalanceImpl_8", "ebg-aqap-banks-icbc-cmp", new Object[0]);
    }
}
