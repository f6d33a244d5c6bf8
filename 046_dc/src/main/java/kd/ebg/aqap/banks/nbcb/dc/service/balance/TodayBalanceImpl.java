/*
 * Builds and reads the XML exchange that fetches the current balance of one account. pack puts the
 * account number in a single list row under ReqParam, next to SHMU set to 1, inside an
 * NBCBEBankData document whose header comes from NBCBEBankDataHelper and a query session from
 * LoginAndOut. parse scans the reply's rows and turns the first row for that account into a single
 * BalanceInfo. Both directions use the request context's charset, so they must run within the same
 * request context. A reply that lacks the account is treated as a failure.
 */
package kd.ebg.aqap.banks.nbcb.dc.service.balance;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.nbcb.dc.service.DomHelper;
import kd.ebg.aqap.banks.nbcb.dc.service.EBBizType;
import kd.ebg.aqap.banks.nbcb.dc.service.NBCBEBankDataHelper;
import kd.ebg.aqap.banks.nbcb.dc.service.ResponseCheck;
import kd.ebg.aqap.banks.nbcb.dc.service.loginout.LoginAndOut;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.aqap.common.utils.BigDecimalHelper;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.datetime.DateUtil;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Document;
import org.jdom2.Element;

public class TodayBalanceImpl extends AbstractBalanceImpl implements IBalance {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(TodayBalanceImpl.class);



    /**
     * The request uses the list-of-rows shape with exactly one row, so only the requested account
     * is asked for. The service code here matches getBizCode. Children are appended in call order,
     * which gives the header, then opReq, then signData.
     */
    @Override
    public String pack(BankBalanceRequest data) {
        Element NBCBEBankData = new Element("NBCBEBankData");
        NBCBEBankDataHelper.add(NBCBEBankData, LoginAndOut.getLoginAndOut().loginSessionId4Query(), "srv004_batchAccountInfoQuery", EBBizType.CUR_BALANCE);
        Element opReq = new Element("opReq");
        JDomUtils.addChild(NBCBEBankData, opReq);
        JDomUtils.addChild(opReq, "serialNo", RequestContextUtils.getRequestContext().getBankRequestSeq());
        JDomUtils.addChild(opReq, "reqTime", DateUtil.formatDateTime(new Date()));// 请求时间
        Element ReqParam = new Element("ReqParam");
        JDomUtils.addChild(opReq, ReqParam);
        JDomUtils.addChild(ReqParam, "SHMU", "1");
        Element list = new Element("list");
        Element row = new Element("row");
        JDomUtils.addChild(row, "ZHHA", data.getAcnt().getAccNo());
        JDomUtils.addChild(list, row);
        JDomUtils.addChild(ReqParam, list);
        // The literal text "null" is sent as signData; no signature is computed here.
        String signData = "null";
        JDomUtils.addChild(NBCBEBankData, "signData", signData);
        return DomHelper.doc2StringPlain(new Document(NBCBEBankData), RequestContextUtils.getCharset());
    }

    /**
     * After ResponseCheck.checkResponse passes and opRep and list are found, rows are scanned in
     * order, and rows for other accounts are logged and skipped. The first matching row ends the
     * method, so any later rows for the same account are ignored. If the list is empty or no row
     * matches, the loop falls through to a service exception that names the account number.
     */
    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest request, String str) {
        Element NBCBEBankData = JDomUtils.string2Root(str, RequestContextUtils.getCharset());
        ResponseCheck.checkResponse(NBCBEBankData, ResManager.loadKDString("批量余额查询业务", "TodayBalanceImpl_0", "ebg-aqap-banks-nbcb-dc"));
        Element opRep = DomHelper.getChildElementNotNull(NBCBEBankData, "opRep");
        Element list = DomHelper.getChildElementNotNull(opRep, "list");
        List rows = list.getChildren("row");
        for (int i = 0; i < rows.size(); i++) {
            Element row = (Element) rows.get(i);
            String ZHHA = DomHelper.getChildTextNotNull(row, "ZHHA");
            if (request.getAcnt().getAccNo().equals(ZHHA) == false) {
                logger.info("银行返回未知的账号:" + ZHHA);
                continue;
            }
            // All three fields are read through getChildTextNotNull with their labels before any
            // BalanceInfo is created, so a row missing one is dealt with there and not halfway
            // through building the balance.
            String YUER = DomHelper.getChildTextNotNull(row, "YUER", ResManager.loadKDString("账面余额", "TodayBalanceImpl_1", "ebg-aqap-banks-nbcb-dc"));
            String KYER = DomHelper.getChildTextNotNull(row, "KYER", ResManager.loadKDString("可用余额", "TodayBalanceImpl_2", "ebg-aqap-banks-nbcb-dc"));
            String BIZH = DomHelper.getChildTextNotNull(row, "BIZH", ResManager.loadKDString("币种", "TodayBalanceImpl_3", "ebg-aqap-banks-nbcb-dc"));

            BalanceInfo balance = new BalanceInfo();
            // A one-element list is built because EBBankBalanceResponse is constructed from a
            // list.
            List<BalanceInfo> balances = new ArrayList(1);
            balances.add(balance);
            balance.setBankAcnt(request.getAcnt());
            // No timestamp is read from the reply, so the balance is stamped with the local time
            // at which parsing runs.
            balance.setBalanceDateTime(LocalDateTime.now());
            balance.setAvailableBalance(convert(KYER, ResManager.loadKDString("可用余额","TodayBalanceImpl_2", "ebg-aqap-banks-nbcb-dc")));
            balance.setCurrentBalance(convert(YUER, ResManager.loadKDString("账面余额","TodayBalanceImpl_1", "ebg-aqap-banks-nbcb-dc")));
            // Unlike the history query, the currency comes from the reply's BIZH and not from the
            // request.
            balance.setBankCurrency(BIZH); // 设置币别
            // 返回第一条匹配账号的余额
            return new EBBankBalanceResponse(balances);
        }
        // Reached only when no row matched the requested account, including when the list has no
        // rows.
        throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询账户账号(%1$s)余额失败,银行未返回该账号的余额信息.", "TodayBalanceImpl_8", "ebg-aqap-banks-nbcb-dc"), request.getAcnt().getAccNo()));
    }


    /**
     * Wraps any conversion failure in a service exception that carries the field label and the
     * offending text. A bad KYER or YUER therefore stops parsing instead of yielding a partly
     * filled balance.
     */
    private BigDecimal convert(String amt, String tips) throws EBServiceException {
        try {
            // 通过与0.00相加把字符串转换为金额
            return BigDecimalHelper.add("0.00", amt);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("转换%1$s出错,待转换的值为:%2$s", "TodayBalanceImpl_9", "ebg-aqap-banks-nbcb-dc"), tips, amt), e);
        }
    }

    @Override
    public String getDeveloper() {
        return "dev_user";
    }

    /**
     * Must stay equal to the service code that pack writes into the header.
     */
    @Override
    public String getBizCode() {
        return "srv004_batchAccountInfoQuery";
    }

    @Override
    public String getBizDesc() {
        return EBBizType.CUR_BALANCE.getBizName();

    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        NBCBEBankDataHelper.configConnection(factory);
    }
}
