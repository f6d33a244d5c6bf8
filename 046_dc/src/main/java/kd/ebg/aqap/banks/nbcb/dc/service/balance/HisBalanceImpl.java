/*
 * Builds and reads the XML exchange that fetches an account's daily balances over a date range.
 * pack assembles an NBCBEBankData document: a header from NBCBEBankDataHelper tied to a query
 * session from LoginAndOut, then an opReq with the serial number, request time and the
 * ZHHA/KSSJ/JSSJ parameters. parse reads the reply back into one BalanceInfo per matching row.
 * Both directions use the request context's charset, so pack and parse must run inside the same
 * request context, and configFactory takes its connection settings from NBCBEBankDataHelper.
 */
package kd.ebg.aqap.banks.nbcb.dc.service.balance;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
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
import kd.ebg.aqap.business.balance.atomic.IHisBalance;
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

public class HisBalanceImpl extends AbstractBalanceImpl implements IHisBalance {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(HisBalanceImpl.class);


    /**
     * Children are appended in call order, so the header fields come before opReq and signData
     * comes last. The service code passed to the header matches getBizCode. KSSJ and JSSJ carry
     * the request's start and end dates as yyyy-MM-dd text, and ZHHA carries the account number.
     */
    @Override
    public String pack(BankBalanceRequest data) {
        Element NBCBEBankData = new Element("NBCBEBankData");
        NBCBEBankDataHelper.add(NBCBEBankData, LoginAndOut.getLoginAndOut().loginSessionId4Query(), "srv054_queryDayBalance", EBBizType.HIS_BALANCE);
        Element opReq = new Element("opReq");
        JDomUtils.addChild(NBCBEBankData, opReq);
        JDomUtils.addChild(opReq, "serialNo", RequestContextUtils.getRequestContext().getBankRequestSeq());
        JDomUtils.addChild(opReq, "reqTime", DateUtil.formatDateTime(new Date()));
        Element ReqParam = new Element("ReqParam");
        JDomUtils.addChild(opReq, ReqParam);
        JDomUtils.addChild(ReqParam, "ZHHA", data.getAcnt().getAccNo());
        JDomUtils.addChild(ReqParam, "KSSJ", data.getStartDate().format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
        JDomUtils.addChild(ReqParam, "JSSJ", data.getEndDate().format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
        // signData holds the literal text "null"; nothing is signed here.
        JDomUtils.addChild(NBCBEBankData, "signData", "null");
        return DomHelper.doc2StringPlain(new Document(NBCBEBankData), RequestContextUtils.getCharset());
    }

    /**
     * ResponseCheck.checkResponse runs before any row is read, and opRep and list are fetched
     * through getChildElementNotNull. Every row whose ZHHA equals the requested account number
     * becomes one balance, dated at midnight of the day parsed from JYRQ. An empty list, or one
     * with no matching rows, gives a response with no balances rather than an error.
     */
    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest request, String str) {
        Element NBCBEBankData = JDomUtils.string2Root(str, RequestContextUtils.getCharset());
        ResponseCheck.checkResponse(NBCBEBankData, ResManager.loadKDString("历史额查询业务", "", "ebg-aqap-banks-nbcb-dc"));
        Element opRep = DomHelper.getChildElementNotNull(NBCBEBankData, "opRep");
        Element list = DomHelper.getChildElementNotNull(opRep, "list");
        List rows = list.getChildren("row");
        List<BalanceInfo> balances = new ArrayList(8);
        for (int i = 0; i < rows.size(); i++) {
            Element row = (Element) rows.get(i);
            String ZHHA = DomHelper.getChildTextNotNull(row, "ZHHA");
            // Rows for any other account are logged and skipped, so one stray row does not fail
            // the whole reply.
            if (request.getAcnt().getAccNo().equals(ZHHA) == false) {//一个请求报文的流水只会是一个账号
                logger.info("银行返回未知的账号:" + ZHHA);
                continue;
            }
            String YUER = DomHelper.getChildTextNotNull(row, "YUER", ResManager.loadKDString("账面余额", "", "ebg-aqap-banks-nbcb-dc"));
            String JYRQ = DomHelper.getChildTextNotNull(row, "JYRQ", ResManager.loadKDString("交易日期", "", "ebg-aqap-banks-nbcb-dc"));
            BalanceInfo balance = new BalanceInfo();
            balance.setBankAcnt(request.getAcnt());
            // JYRQ must be in yyyy-MM-dd form; any other form makes LocalDate.parse throw before
            // the balance is added.
            balance.setBalanceDateTime(LocalDate.parse(JYRQ, DateTimeFormatter.ofPattern("yyyy-MM-dd")).atTime(0, 0));
            balance.setCurrentBalance(convert(YUER, ResManager.loadKDString("账面余额", "TodayBalanceImpl_1", "ebg-aqap-banks-nbcb-dc")));
            // Only YUER and JYRQ are read from each row, so the currency is copied from the
            // request.
            balance.setBankCurrency(request.getCurrency()); // 设置币别
            balances.add(balance);
        }
        return new EBBankBalanceResponse(balances);
    }


    /**
     * Any failure while turning the text into a BigDecimal is rethrown as a service exception that
     * names the field label and the raw value.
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
        return "srv054_queryDayBalance";
    }

    @Override
    public String getBizDesc() {
        return EBBizType.HIS_BALANCE.getBizName();

    }


    @Override
    public void configFactory(ConnectionFactory factory) {
        NBCBEBankDataHelper.configConnection(factory);
    }

    @Override
    public LocalDate limitDate() {
        return null;
    }
}
