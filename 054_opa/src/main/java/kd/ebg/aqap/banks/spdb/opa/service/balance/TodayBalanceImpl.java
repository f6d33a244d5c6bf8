/*
 * Builds the EYC2 today-balance request and reads its reply. pack takes the credit code from the
 * bank parameters and every account number in the request's account list, puts them in an XML
 * body, and hands that to Packer with the EYC2 transaction code. parse checks the response code,
 * validates the signed payload and walks each returned list entry. It keeps only entries whose
 * account number equals the request's single account and maps their balance and usable balance
 * into BalanceInfo objects. No state is kept between calls.
 */
package kd.ebg.aqap.banks.spdb.opa.service.balance;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.spdb.opa.constants.Constants;
import kd.ebg.aqap.banks.spdb.opa.service.Check;
import kd.ebg.aqap.banks.spdb.opa.service.Packer;
import kd.ebg.aqap.banks.spdb.opa.service.ParserRsp;
import kd.ebg.aqap.banks.spdb.opa.service.Signature;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.aqap.common.framework.utils.ParserUtils;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringLength;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class TodayBalanceImpl extends AbstractBalanceImpl implements IBalance {

    private static final EBGLogger log = EBGLogger.getInstance().getLogger(TodayBalanceImpl.class);

    @Override
    public String pack(BankBalanceRequest request) {
        return packNormalTodayBalance(request);
    }

    /**
     * The body holds one lists element named acctList with a single list child. Every account in
     * the request becomes a repeated acctNo inside that one list, each passed through
     * StringLength.fixed at width 20.
     */
    private String packNormalTodayBalance(BankBalanceRequest request) {
        List<BankAcnt> bankAcntList = request.getBankAcntList();
        Element body = new Element("body");
        JDomUtils.addChild(body, "unfSocCrdtNo", RequestContextUtils.getBankParameterValue("unfSocCrdtNo"));
        Element lists = JDomUtils.addChild(body, "lists");
        lists.setAttribute("name", "acctList");
        Element list = JDomUtils.addChild(lists, "list");

        bankAcntList.forEach(accNo -> JDomUtils.addChild(list, "acctNo",
                StringLength.fixed(accNo.getAccNo(), "", 20, false)));

        return Packer.packToReqMsg(Constants.TransCode.BALANCE_EYC2, body);
    }

    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest request, String responseStr) {
        return parserNormalTodayBalance(request, responseStr);
    }

    private EBBankBalanceResponse parserNormalTodayBalance(BankBalanceRequest rqst, String rspStr) {
        BankResponse rsp = ParserRsp.parseRsp(rspStr);
        // The response code is checked before signature validation. A failed reply therefore
        // raises a service exception carrying both the code and the message, and its payload is
        // never parsed as XML.
        if (!Constants.RETURN_CODE_SUCC.equals(rsp.getResponseCode())) {
            String errorMsg = String.format(ResManager.loadKDString("余额查询失败 :%s", "TodayBalanceImpl_4", "ebg-aqap-banks-spdb-opa", new Object[0]), StringUtils.catWithSpace(new String[]{rsp.getResponseCode(), rsp.getResponseMessage()}));
            throw EBExceiptionUtil.serviceException(errorMsg);
        }
        // validateSignedData returns the payload, which is parsed with the context charset. A body
        // without a lists element fails in Check.checkNoNullChildElement.
        String rspData = Signature.getInstance().validateSignedData(rspStr);
        String Charset = RequestContextUtils.getCharset();
        Element body = JDomUtils.string2Root(rspData, Charset);
        final Element lists = Check.checkNoNullChildElement(body, "lists");
        List listElements = lists.getChildren("list");//明细在list中
        int length = listElements.size();
        log.info("银行返回" + length + "个账户余额结果");
        List<BalanceInfo> balances = new ArrayList<>(length);
        BankAcnt acnt = rqst.getAcnt();
        for (int i = 0; i < length; i++) {
            Element element = (Element) listElements.get(i);
            //银行返回的结果里可能含有其它账号的余额信息，这里进行校验，剔除掉不一致的记录
            String acctNo = ParserUtils.getUnNullElementTextValue(
                    element,
                    "acctNo",
                    ResManager.loadKDString("账号", "TodayBalanceImpl_1", "ebg-aqap-banks-spdb-opa",new Object[0])
            );
            // Entries are matched only against rqst.getAcnt(), not against the whole account list
            // used by pack. An entry with any other account number is logged and skipped, so the
            // result can be empty even when the bank returns list entries.
            if (!acnt.getAccNo().equals(acctNo)) {
                log.info("银行返回账号" + acctNo + "和提交请求账号" + acnt.getAccNo() + "不一致,该条明细记录认为无效");
                continue;
            }
            String masterID = element.getChildTextTrim("masterID");//客户号
            // balance is required. The other amounts may be absent, and apart from canUseBalance
            // they are only logged.
            String balStr = ParserUtils.checkUnNullableElement(element, "balance");//账户余额
            String reserveBalance = element.getChildTextTrim("reserveBalance");//保留余额
            String freezeBalance = element.getChildTextTrim("freezeBalance");//冻结金额
            String cortrolBalance = element.getChildTextTrim("cortrolBalance");//控制余额
            String canUseBalance = element.getChildTextTrim("canUseBalance");//可用余额
            String overdraftBalance = element.getChildTextTrim("overdraftBalance");//透支金额
            log.info("帐号：" + acctNo);
            log.info("客户号：" + masterID);
            log.info("帐号余额：" + balStr);
            log.info("保留余额：" + reserveBalance);
            log.info("冻结余额：" + freezeBalance);
            log.info("控制余额：" + cortrolBalance);
            log.info("可用金额：" + canUseBalance);
            log.info("透支余额：" + overdraftBalance);
            BalanceInfo balance = new BalanceInfo();
            balance.setBankAcnt(acnt);
            // A missing or empty amount leaves the field unset rather than zero. Non-numeric text
            // throws NumberFormatException from the BigDecimal constructor.
            BigDecimal currBal = convert(balStr);
            if (null != currBal) {
                balance.setCurrentBalance(currBal);//当前余额
            }
            BigDecimal aviBal = convert(canUseBalance);
            if (null != aviBal) {
                balance.setAvailableBalance(aviBal);//可用余额
            }
            // The timestamp is the local clock at the moment the reply is parsed. The currency
            // comes from the request, not from the entry.
            balance.setBalanceDateTime(LocalDateTime.now());//余额时点
            balance.setBankCurrency(rqst.getBankCurrency());
            balances.add(balance);
        }
        return new EBBankBalanceResponse(balances);
    }

    /**
     * Returns null for null or empty text so callers can skip the setter. Otherwise the text must
     * be a plain decimal such as "1234.56".
     */
    private BigDecimal convert(String str) {
        if (!StringUtils.isEmpty(str)) {
            return new BigDecimal(str);
        }
        return null;
    }

    @Override
    public String getDeveloper() {
        return "dev_author";
    }

    @Override
    public String getBizCode() {
        return ResManager.loadKDString("帐户余额查询(EYC2)", "TodayBalanceImpl_2", "ebg-aqap-banks-spdb-opa", new Object[0]);
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("查询当日余额(EYC2)", "TodayBalanceImpl_3", "ebg-aqap-banks-spdb-opa", new Object[0]);
    }
}
