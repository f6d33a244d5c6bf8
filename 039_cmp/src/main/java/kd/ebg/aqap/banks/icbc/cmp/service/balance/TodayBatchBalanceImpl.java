/*
 * Queries current-day balances for several accounts in one bank request under the transaction code
 * QACCBAL, and is chosen only when the request's start date is today. pack() writes one rd record
 * per account, and parse() turns every returned rd record into a BalanceInfo. A missing amount or
 * a failing cash-pool lookup for one record is stored as that record's error, so the other
 * accounts still get their balances. Only a failed reply header or a reply with no rd records
 * fails the whole call.
 */
package kd.ebg.aqap.banks.icbc.cmp.service.balance;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.icbc.cmp.service.ICBC_CMP_Packer;
import kd.ebg.aqap.banks.icbc.cmp.service.ICBC_CMP_Parser;
import kd.ebg.aqap.banks.icbc.cmp.service.utils.CommonUtils;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.ITodayBatchBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.framework.utils.ParserUtils;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class TodayBatchBalanceImpl extends AbstractBalanceImpl implements
        ITodayBatchBalance {
    /**
     * Instance field holding the same literal that getBizCode returns; pack uses it for the root
     * and the message head.
     */
    String transCode = "QACCBAL";
    EBGLogger logger = EBGLogger.getInstance().getLogger(TodayBatchBalanceImpl.class);

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "QACCBAL";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("当日批量余额查询", "TodayBatchBalanceImpl_0", "ebg-aqap-banks-icbc-cmp", new Object[0]);
    }

    @Override
    public boolean match(BankBalanceRequest request) {
        // Compares today's local date with the request start date; a null start date never
        // matches, so such a request is not handled here.
        return LocalDate.now().equals(request.getStartDate());
    }

    @Override
    public String pack(BankBalanceRequest bankBalanceRequest) {
        List<BankAcnt> bankAccountList = bankBalanceRequest.getBankAcntList();
        String inputBankCurrency = bankBalanceRequest.getBankCurrency();

        Element root = ICBC_CMP_Packer.createICBCCMPRoot(transCode);
        Element eb = root.getChild("eb");

        Element in = JDomUtils.addChild(eb, "in");

        // For example, three accounts give TotalNum "3", SynFlag "1" and three rd records; one
        // account gives TotalNum "1" and SynFlag "0". An empty list gives TotalNum "0", SynFlag
        // "1" and no records.
        JDomUtils.addChild(in, "TotalNum", String.valueOf(bankAccountList.size()));
        JDomUtils.addChild(in, "BLFlag", "0");
        if (bankAccountList.size() == 1) {
            JDomUtils.addChild(in, "SynFlag", "0");
        } else {
            JDomUtils.addChild(in, "SynFlag", "1");
        }

        for (int i = 0; i < bankAccountList.size(); i++) {
            String accNo = bankAccountList.get(i).getAccNo();
            Element rd = JDomUtils.addChild(in, "rd");
            // Each record gets its own newly generated sequence number.
            JDomUtils.addChild(rd, "iSeqno", Sequence.gen18Sequence());
            JDomUtils.addChild(rd, "AccNo", accNo);
            // Every record uses the request-level currency, so all accounts in one batch are
            // queried in the same currency.
            JDomUtils.addChild(rd, "CurrType", inputBankCurrency);
            JDomUtils.addChild(rd, "ReqReserved3", "");
            JDomUtils.addChild(rd, "AcctSeq", "");
        }
        // The charset comes from RequestContextUtils here and in parse, so request and reply use
        // the same encoding.
        String encoding = RequestContextUtils.getCharset();
        String requestMessage = JDomUtils.root2String(root, encoding);
        return ICBC_CMP_Packer.createMessageWithHead(requestMessage, transCode, ICBC_CMP_Packer.DEFAULT_VERSION);
    }

    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest bankBalanceRequest,
                                       String rspStr) {

        String retMsg = ICBC_CMP_Parser.decodeRsp(rspStr, true);
        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(retMsg, encoding);

        Element eb = root.getChild("eb");
        Element pub = eb.getChild("pub");
        BankResponse headRsp = ICBC_CMP_Parser.parseHeader(pub);

        // Unlike the single-account variant, the comparison is case-sensitive; a null code also
        // fails it and throws.
        if (!"0".equals(headRsp.getResponseCode())) {
            String errorMsg = String.format(ResManager.loadKDString("余额查询失败 :%s。", "TodayBatchBalanceImpl_8", "ebg-aqap-banks-icbc-cmp", new Object[0])
                    , StringUtils.catWithSpace(new String[]{headRsp.getResponseCode(), headRsp.getResponseMessage()}));
            throw EBExceiptionUtil.serviceException(errorMsg);
        }

        Element out = eb.getChild("out");
        List<?> list = out.getChildren("rd");
        List<BalanceInfo> bList = new ArrayList<>(16);
        BalanceInfo info = null;
        BankAcnt bankAcnt = null;

        // Without rd records there is nothing to report per account, so the whole batch fails.
        if (list == null || list.size() == 0) {
            String errorMsg = ResManager.loadKDString("工行余额查询返回报文格式错误,不含rd元素", "TodayBatchBalanceImpl_2", "ebg-aqap-banks-icbc-cmp", new Object[0]);
            throw EBExceiptionUtil.serviceException(errorMsg);
        } else {
            for (int i = 0; i < list.size(); i++) {
                Element rd = (Element) list.get(i);
                // The entry is created and added to the result before its amounts are checked, so
                // an account whose record fails still appears with its number, currency and time.
                info = new BalanceInfo();
                String accNo = rd.getChildTextTrim("AccNo");
                String CurrType = rd.getChildTextTrim("CurrType");
                bankAcnt = new BankAcnt();
                bankAcnt.setAccNo(accNo);
                info.setBankAcnt(bankAcnt);
                info.setBankCurrency(CurrType);
                info.setBalanceDateTime(LocalDateTime.now());
                bList.add(info);

                String balance = rd.getChildTextTrim("Balance");
                String usableBalance = rd.getChildTextTrim("UsableBalance");
                String accBalance = rd.getChildTextTrim("AccBalance");

                String iRetMsg = rd.getChildTextTrim("iRetMsg");
                // Appended to the empty-field message when the bank supplied iRetMsg for this
                // record.
                String errorMsg = "";

                if (!StringUtils.isEmpty(iRetMsg)) {
                    errorMsg = ResManager.loadKDString("  银行返回:", "TodayBatchBalanceImpl_3", "ebg-aqap-banks-icbc-cmp", new Object[0]) + iRetMsg;
                }

                // 单个账户解析失败只记录到该账户，不影响其他账户
                try {

                    // Fields are checked in the order Balance, AccBalance, UsableBalance; for
                    // example, if Balance is present but AccBalance is empty, currentBalance stays
                    // set, the available balance stays unset, and the error is recorded.
                    if (StringUtils.isEmpty(balance)) {
                        throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("工行帐号%1$s返回的当前余额为空%2$s。", "TodayBatchBalanceImpl_9", "ebg-aqap-banks-icbc-cmp", new Object[0]), accNo, errorMsg));
                    } else {
                        logger.info("解析到工行帐号" + accNo + "返回的'当前余额'为" + balance + "分");
                        // The log treats the value as cents (分); the string goes through
                        // ParserUtils.convertCentStr2Yuan before it is stored.
                        info.setCurrentBalance(ParserUtils.convertCentStr2Yuan(balance));
                    }

                    if (StringUtils.isEmpty(accBalance)) {
                        throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("工行帐号%1$s返回的上日余额为空%2$s。", "TodayBatchBalanceImpl_10", "ebg-aqap-banks-icbc-cmp", new Object[0]), accNo, errorMsg));
                    } else {
                        logger.info("解析到工行帐号" + accNo + "返回的'上日余额'为" + accBalance + "分");
                        info.setLastDayAvlBalance(ParserUtils.convertCentStr2Yuan(accBalance));
                    }
                    if (StringUtils.isEmpty(usableBalance)) {
                        throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("工行帐号%1$s返回的可用余额为空%2$s。", "TodayBatchBalanceImpl_11", "ebg-aqap-banks-icbc-cmp", new Object[0]), accNo, errorMsg));
                    } else {
                        logger.info("解析到工行帐号" + accNo + "返回的'可用余额'为" + usableBalance + "分");
                        info.setAvailableBalance(ParserUtils.convertCentStr2Yuan(usableBalance));
                    }

                    if (CommonUtils.isCashPoolAcnt(accNo)) {
                        // A new query object is created for each cash-pool account; any exception
                        // it throws is caught below and stored on this account only.
                        QFACCTMEASImpl qfaccMeas = new QFACCTMEASImpl();
                        qfaccMeas.queryAvailableBalance(info, accNo);
                    }

                } catch (Exception e) {
                    // Catches every Exception, including runtime ones, so no single record can
                    // stop parsing of the remaining records.
                    logger.error("批量查询余额报错", e);
                    info.setError(e.getMessage());
                }
            }
            // Holds one entry per rd record in reply order, so its size follows the reply and not
            // the number of accounts requested.
            return new EBBankBalanceResponse(bList);
        }
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        // Set after the base configuration, so this content type is added on top of what
        // super.configFactory sets.
        factory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
    }

    @Override
    public int limit() {
        // Returns a fixed value of 10 through the ITodayBatchBalance contract.
        return 10;
    }

}
