/*
 * Queries ICBC CMP for an account's historical balances over a date range, using the QHISBAL
 * transaction. pack builds the XML request from the request header's account and currency and from
 * the start and end dates. parse turns each rd record in the reply into one BalanceInfo.
 * hisBalance walks the request's account list and sets each account into the shared request header
 * before calling the base class's doBiz, so pack reads whichever account was set last. An account
 * that fails becomes an error entry in the result instead of stopping the loop.
 */
package kd.ebg.aqap.banks.icbc.cmp.service.balance;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.icbc.cmp.service.ICBC_CMP_Packer;
import kd.ebg.aqap.banks.icbc.cmp.service.ICBC_CMP_Parser;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IHisBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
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

public class HistoryBalanceImpl extends AbstractBalanceImpl implements IHisBalance {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(HistoryBalanceImpl.class);

    /**
     * Serves both as the request's transaction code and as the value getBizCode returns.
     */
    private static final String transCode = "QHISBAL";


    @Override
    public String pack(BankBalanceRequest request) {
        BankAcnt acnt = request.getHeader().getAcnt();
        String accNo = acnt.getAccNo();
        String inputBankCurrency = request.getHeader().getBankCurrency();

        // The root from createICBCCMPRoot already holds an eb child, and the in element for the
        // query fields is added under it.
        Element root = ICBC_CMP_Packer.createICBCCMPRoot(transCode);
        Element eb = root.getChild("eb");
        Element in = JDomUtils.addChild(eb, "in");

        JDomUtils.addChild(in, "AccNo", accNo);
        JDomUtils.addChild(in, "CurrType", inputBankCurrency);
        // BASIC_ISO_DATE writes each date as eight digits with no separators (yyyyMMdd). A null
        // start or end date makes format throw.
        JDomUtils.addChild(in, "BeginDate", request.getStartDate().format(DateTimeFormatter.BASIC_ISO_DATE));
        JDomUtils.addChild(in, "EndDate", request.getEndDate().format(DateTimeFormatter.BASIC_ISO_DATE));
        // AcctSeq is sent as an empty element.
        JDomUtils.addChild(in, "AcctSeq", "");

        // The charset comes from the current EBContext, and parse reads the reply with the same
        // charset.
        String encoding = EBContext.getContext().getCharsetName();
        String requestMessage = JDomUtils.root2String(root, encoding);
        // The serialized XML is wrapped in a message head that carries the transaction code and
        // the default version.
        return ICBC_CMP_Packer.createMessageWithHead(requestMessage, transCode, ICBC_CMP_Packer.DEFAULT_VERSION);
    }

    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest request, String responseStr) {
        // The reply is decoded first and then parsed as XML, and the pub block carries the bank's
        // status.
        String retMsg = ICBC_CMP_Parser.decodeRsp(responseStr, true);
        String encoding = EBContext.getContext().getCharsetName();
        Element root = JDomUtils.string2Root(retMsg, encoding);
        Element eb = root.getChild("eb");
        Element pub = eb.getChild("pub");
        BankResponse headRsp = ICBC_CMP_Parser.parseHeader(pub);
        // Any code other than "0" aborts the whole parse with a service exception that holds the
        // code and the message joined by a space.
        if (!"0".equalsIgnoreCase(headRsp.getResponseCode())) {
            String errorMsg = String.format(ResManager.loadKDString("余额查询失败 :%s。", "HistoryBalanceImpl_8", "ebg-aqap-banks-icbc-cmp"), StrUtil.join(" ", headRsp.getResponseCode(), headRsp.getResponseMessage()));
            throw EBExceiptionUtil.serviceException(errorMsg);
        }
        Element out = eb.getChild("out");
        String accNo = JDomUtils.getChildText(out, "AccNo");
        String accName = JDomUtils.getChildText(out, "AccName");
        String CurrType = JDomUtils.getChildText(out, "CurrType");
        // Each rd child is one balance record. A reply with no rd children is treated as
        // malformed, not as an empty result.
        List list = out.getChildren("rd");
        List<BalanceInfo> balances = new ArrayList<>(list.size());
        if (list.isEmpty()) {
            String errorMsg = ResManager.loadKDString("工行余额查询返回报文格式错误,不含rd元素", "HistoryBalanceImpl_1", "ebg-aqap-banks-icbc-cmp");
            throw EBExceiptionUtil.serviceException(errorMsg);
        }
        for (int i = 0; i < list.size(); i++) {
            BalanceInfo info = new BalanceInfo();
            Element rd = (Element) list.get(i);
            String balance = rd.getChildTextTrim("Amount");
            String transDate = rd.getChildTextTrim("Date");
            String iRetMsg = rd.getChildTextTrim("iRetMsg");
            // errorMsg stays empty unless the record carries an iRetMsg, and it is only used in
            // the empty-amount error below.
            String errorMsg = "";
            if (!StrUtil.isEmpty(iRetMsg)) {
                errorMsg = String.format(ResManager.loadKDString("  银行返回:%s。", "HistoryBalanceImpl_9", "ebg-aqap-banks-icbc-cmp"), iRetMsg);
            }
            if (StrUtil.isEmpty(balance)) {
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("工行返回的当前余额为空%s。", "HistoryBalanceImpl_10", "ebg-aqap-banks-icbc-cmp"), errorMsg));
            }
            logger.info("解析到工行返回的'当前余额'为" + balance + "分");
            // The amount is logged as cents and then converted to yuan, and the same value fills
            // both the current and the available balance.
            BigDecimal bal = ParserUtils.convertCentStr2Yuan(balance);
            //可用余额setAvailableBalance
            info.setCurrentBalance(bal);
            info.setAvailableBalance(bal);
            try {
                // LocalDate.parse expects the hyphenated ISO form, so an eight-digit value or a
                // missing Date element makes it throw, and the error is rethrown as a service
                // exception naming the date text. The time part is the current clock time, not a
                // time supplied by the bank.
                LocalDate balanceDate = LocalDate.parse(transDate);
                info.setBalanceDateTime(LocalDateTime.of(balanceDate, LocalTime.now()));
            } catch (Exception e) {
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("解析余额日期%s发生异常。", "HistoryBalanceImpl_11", "ebg-aqap-banks-icbc-cmp"), transDate), e);
            }
            // A fresh BankAcnt is built for each record, but the account number, name and currency
            // come from the out block, so every record in one reply shares them.
            BankAcnt bankAcnt = new BankAcnt();
            info.setBankAcnt(bankAcnt);
            info.setBankCurrency(CurrType);
            bankAcnt.setAccNo(accNo);
            bankAcnt.setAccName(accName);
            balances.add(info);
        }
        return new EBBankBalanceResponse(balances);
    }

    @Override
    public EBBankBalanceResponse hisBalance(BankBalanceRequest request) {
        // Results from all accounts are gathered into one list, and the capacity of one only sets
        // its initial size.
        List<BankAcnt> bankAcntList = request.getBankAcntList();
        EBBankBalanceResponse ebBankBalanceResponse = new EBBankBalanceResponse();
        List<BalanceInfo> balanceInfos = new ArrayList<>(1);
        EBBankBalanceResponse response = null;
        for (BankAcnt bankAcnt : bankAcntList) {
            try {
                // The header's account is overwritten on each pass, so after the loop the request
                // still points at the last account.
                request.getHeader().setAcnt(bankAcnt);
                response = doBiz(request);
                balanceInfos.addAll(response.getBalances());
            } catch (EBServiceException e) {
                BalanceInfo balanceInfo = new BalanceInfo();
                balanceInfo.setBankAcnt(bankAcnt);
                balanceInfo.setBankCurrency(request.getBankCurrency());
                // The error text is built from the exception's own message.
                balanceInfo.setError(String.format(ResManager.loadKDString("查询历史余额，银行返回错误：%s。", "HistoryBalanceImpl_12", "ebg-aqap-banks-icbc-cmp"), e.getMessage()));
                balanceInfos.add(balanceInfo);
            }
        }
        ebBankBalanceResponse.setBalances(balanceInfos);
        return ebBankBalanceResponse;
    }

    @Override
    public boolean match(BankBalanceRequest request) {
        // This implementation is chosen only for accounts that BankPropertyConfig does not mark as
        // fixed.
        return !BankPropertyConfig.isFixedAcnt(request.getAcnt().getAccNo());
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        // Requests are sent form-urlencoded, on top of the base class's factory settings.
        factory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
    }

    @Override
    public LocalDate limitDate() {
        // Returns the first day of the Unix epoch as the date limit.
        return LocalDate.of(1970, 1, 1);
    }

    @Override
    public String getDeveloper() {
        return "sample developer";
    }

    @Override
    public String getBizCode() {
        return transCode;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("历史余额查询", "HistoryBalanceImpl_7", "ebg-aqap-banks-icbc-cmp");
    }
}
