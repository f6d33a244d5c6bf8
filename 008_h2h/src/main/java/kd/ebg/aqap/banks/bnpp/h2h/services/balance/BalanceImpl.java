/*
 * Sends a balance query for a single account and turns the XML reply into one BalanceInfo. pack
 * builds a simulator document: a head from TH2HPacker for the BALANCE service, then body/reqPara
 * with a count of 1, the balance date and one list entry. It serializes the document with the
 * request-context charset. parse decodes with the same charset and checks the header code first.
 * It then reads only the first list entry, checks that the account number matches the request and
 * checks that entry's own status before it converts the amounts. Both header and entry must report
 * BIZ_SUCCESS, or a service exception carrying the code and message is thrown.
 */
package kd.ebg.aqap.banks.bnpp.h2h.services.balance;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.bnpp.h2h.util.TH2HPacker;
import kd.ebg.aqap.banks.bnpp.h2h.util.TH2HParser;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 当日账户实时余额查询
 **/
public class BalanceImpl extends AbstractBalanceImpl implements IBalance {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(BalanceImpl.class);

    @Override
    public String pack(BankBalanceRequest bankBalanceRequest) {
        Element h2h = new Element("h2h");
        // The serialized document's root is "simulator", and all request parts are attached under
        // it.
        Element simulator = JDomUtils.createRoot("simulator");

        Element head = TH2HPacker.createHead("BALANCE");
        JDomUtils.addChild(simulator, head);

        Element body = JDomUtils.addChild(simulator, "body");
        Element reqPara = JDomUtils.addChild(body, "reqPara");

        // The count is fixed at 1 because exactly one list entry is written below.
        JDomUtils.addChild(reqPara, "reqCount", "1");

        LocalDate balDate = bankBalanceRequest.getStartDate();
        // A null start date falls back to the server's current local date.
        if (balDate == null) { //当天余额传空为当天余额
            balDate = LocalDate.now();
        }
        // The date is sent as eight digits (year, month, day) with no separators.
        JDomUtils.addChild(reqPara, "balDate", balDate.format(DateTimeFormatter.ofPattern("yyyyMMdd")));

        //list下次如果支持多笔这里得改
        Element list = JDomUtils.addChild(reqPara, "list");
        JDomUtils.addChild(list, "acntNo", bankBalanceRequest.getAcnt().getAccNo());
        // The account type is always sent empty.
        JDomUtils.addChild(list, "acntType", "");
        JDomUtils.addChild(list, "currency", bankBalanceRequest.getBankCurrency());
        // The account's country is passed through from the request account unchanged.
        JDomUtils.addChild(list, "acntCountry", bankBalanceRequest.getAcnt().getCountry());

        return JDomUtils.root2String(simulator, RequestContextUtils.getCharset());
    }

    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest bankBalanceRequest, String streamStr) {
        BankAcnt acnt = bankBalanceRequest.getAcnt();

        // The reply must be decoded with the same request-context charset that pack used to encode
        // the request.
        Element root = JDomUtils.string2Root(streamStr, RequestContextUtils.getCharset());
        // The header is checked before the body is read, so a failed header aborts with its code
        // and message even when a body is present.
        BankResponse rsp = TH2HParser.parseHeader(root);
        //处理失败
        if (!"BIZ_SUCCESS".equals(rsp.getResponseCode())) {
            throw EBExceiptionUtil.serviceException("balance query error ,"
                    + rsp.getResponseCode() + " "
                    + rsp.getResponseMessage());
        }
        Element body = JDomUtils.getChildElementNotNull(root, "body");
        Element rspPara = JDomUtils.getChildElementNotNull(body, "rspPara");
        // Only the first list element is used, and any further entries are ignored. A missing or
        // empty list throws.
        List lists = rspPara.getChildren("list");
        if (lists == null || lists.size() < 1) {
            throw EBExceiptionUtil.serviceException("balance query error ,list is empty");
        } else {
            Element list = (Element) lists.get(0);
            Element status = JDomUtils.getChildElementNotNull(list, "status");
            // The code and the fields below use the NotNull getters, which take a localized label
            // naming the field for the error message. Only msg may be absent.
            String returnCode = JDomUtils.getChildTextTrimNotNull(status, "code", ResManager.loadKDString("业务状态码", "BalanceImpl_0", "ebg-aqap-banks-bnpp-h2h", new Object[0]));
            String returnMsg = JDomUtils.getChildTextTrim(status, "msg");
            String accNo = JDomUtils.getChildTextTrimNotNull(list, "acntNo", ResManager.loadKDString("帐号", "BalanceImpl_1", "ebg-aqap-banks-bnpp-h2h", new Object[0]));
            String currency = JDomUtils.getChildTextTrimNotNull(list, "currency", ResManager.loadKDString("币种代码", "BalanceImpl_2", "ebg-aqap-banks-bnpp-h2h", new Object[0]));
            String bal = JDomUtils.getChildTextTrimNotNull(list, "balance", ResManager.loadKDString("帐户余额", "BalanceImpl_3", "ebg-aqap-banks-bnpp-h2h", new Object[0]));
            // The response tag is spelled aviBalance, and the lookup must match it exactly.
            String availBal = JDomUtils.getChildTextTrimNotNull(list, "aviBalance", ResManager.loadKDString("可用余额", "BalanceImpl_4", "ebg-aqap-banks-bnpp-h2h", new Object[0]));
            String lastDayBalance = JDomUtils.getChildTextTrimNotNull(list, "lastDayBalance", ResManager.loadKDString("上日余额", "BalanceImpl_5", "ebg-aqap-banks-bnpp-h2h", new Object[0]));


            // The account check runs before the entry's status check, so a mismatched account is
            // reported even if that entry also failed.
            if (!acnt.getAccNo().equals(accNo)) {
                throw EBExceiptionUtil.serviceException("balance query error ," +
                        "return accno:" + accNo + "," +
                        "request accno:" + acnt.getAccNo());
            }
            //处理失败
            if (!"BIZ_SUCCESS".equals(returnCode)) {
                throw EBExceiptionUtil.serviceException(
                        "balance query error,"
                                + returnCode + " "
                                + returnMsg);
            }

            //处理成功
            BalanceInfo balance = new BalanceInfo();
            // The currency is taken from the response, not from the currency sent in the request.
            balance.setBankCurrency(currency);
            balance.setBankAcnt(bankBalanceRequest.getAcnt());
            // new BigDecimal throws NumberFormatException on text it cannot parse. For example
            // "1000.50" parses, but "1,000.50" fails.
            balance.setCurrentBalance(new BigDecimal(bal));
            // An empty available or last-day balance leaves that field unset instead of being
            // parsed.
            if (!StringUtils.isEmpty(availBal)) {
                balance.setAvailableBalance(new BigDecimal(availBal));
            }
            if (!StringUtils.isEmpty(lastDayBalance)) {
                balance.setLastDayAvlBalance(new BigDecimal(lastDayBalance));
            }
            // The timestamp is the local time when parsing ran, not a time supplied by the bank.
            balance.setBalanceDateTime(LocalDateTime.now());
            return new EBBankBalanceResponse(Lists.newArrayList(balance));
        }
    }

    @Override
    public String getDeveloper() {
        return "jdoe";
    }

    @Override
    public String getBizCode() {
        // Returns an empty business code.
        return "";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("当日余额接口", "BalanceImpl_7", "ebg-aqap-banks-bnpp-h2h", new Object[0]);
    }

    /**
     * Returns false, so this service reports itself as not asynchronous.
     */
    public boolean async() {
        return false;
    }
}
