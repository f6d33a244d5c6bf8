/*
 * Queries the bank for an account's current balance in one currency and returns a single balance
 * record. pack sends the account number and bank currency under interface code 00003020101A0008,
 * matching getBizCode. recv passes the raw reply through Parser.parseRecvMsg. parse checks the
 * return code and reads bookBal and avaliableBal from the body's dto element. The record is
 * stamped with the local time at parsing, not with a time from the reply.
 */
package kd.ebg.aqap.banks.bcs.cmp.services.balance;

import com.google.common.collect.Lists;

import java.io.InputStream;
import java.math.BigDecimal;
import java.time.LocalDateTime;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.bcs.cmp.utils.Constant;
import kd.ebg.aqap.banks.bcs.cmp.utils.Packer;
import kd.ebg.aqap.banks.bcs.cmp.utils.Parser;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 实时余额、日间余额
 */

public class TodayBalanceImpl extends AbstractBalanceImpl implements IBalance {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(TodayBalanceImpl.class);

    /**
     * 接收报文，解析返回报文
     */
    @Override
    public String recv(InputStream inputStream) {
        // Runs the raw reply read by the base class through Parser.parseRecvMsg before parse
        // handles it.
        return Parser.parseRecvMsg(super.recv(inputStream));
    }

    /**
     * 打包，返回请求报文
     */
    @Override
    public String pack(BankBalanceRequest rqst) {

        String accNo = rqst.getAcnt().getAccNo();//获取当前账号
        Element root = Packer.buildHead("00003020101A0008", Sequence.genSequence());
        Element body = JDomUtils.getChildElement(root, "body");
        JDomUtils.addChild(body, "acctNo", accNo);
        JDomUtils.addChild(body, "currency", rqst.getBankCurrency());
        String xmlStr = JDomUtils.root2StringWithoutXMLDeclaration(root, RequestContextUtils.getCharset());
        return Packer.buildCommonMsg(xmlStr);
    }

    /**
     * 解析返回报文
     */
    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest rqst, String response) {
        Element root = JDomUtils.string2Root(response, RequestContextUtils.getCharset());
        BankResponse bankResponse = Parser.parser(root);
        // A non-success return code is logged and thrown as a service exception with the bank's
        // code and message.
        if (!Constant.SUCCESS_CODE.equals(bankResponse.getResponseCode())) {
            String resMsg = String.format(ResManager.loadKDString("本次余额查询异常，异常返回码：%1$s，异常信息：%2$s。", "TodayBalanceImpl_0", "ebg-aqap-banks-bcs-cmp", new Object[0]), bankResponse.getResponseCode(), bankResponse.getResponseMessage());
            logger.error(resMsg);
            throw EBExceiptionUtil.serviceException(resMsg);
        }

        // Only the first dto child of body is read, giving exactly one record per call.
        Element dto = JDomUtils.getChildElement(root, "body").getChild("dto");
        String balance = dto.getChildTextTrim("bookBal");//当前余额
        String use_balance = dto.getChildTextTrim("avaliableBal");//可用余额

        // The account and currency are copied from the request, not read from the reply.
        BalanceInfo balanceInfo = new BalanceInfo();
        balanceInfo.setBankAcnt(rqst.getAcnt());
        // 银行币别
        balanceInfo.setBankCurrency(rqst.getBankCurrency());
        //余额时间
        balanceInfo.setBalanceDateTime(LocalDateTime.now());

        // An empty or missing bookBal leaves current balance unset rather than zero; the same rule
        // holds for avaliableBal below.
        if (!StringUtils.isEmpty(balance)) {//实际余额
            balanceInfo.setCurrentBalance(new BigDecimal(balance));
        }

        if (!StringUtils.isEmpty(use_balance)) {//可用余额
            balanceInfo.setAvailableBalance(new BigDecimal(use_balance));
        }
        // Wrapped in a one-element list because the response type holds a list.
        return new EBBankBalanceResponse(Lists.newArrayList(balanceInfo));
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    /**
     * 填写银企联接口代码
     */
    @Override
    public String getBizCode() {
        return "00003020101A0008";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("当日余额", "TodayBalanceImpl_1", "ebg-aqap-banks-bcs-cmp", new Object[0]);
    }

}
