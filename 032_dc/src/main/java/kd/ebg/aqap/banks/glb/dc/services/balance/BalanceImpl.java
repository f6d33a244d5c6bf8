/*
 * Queries one account's current and available balance with signed XML sent over HTTP. pack builds
 * an ebank tree with a head from GLBPacker for business code CBE010101 and a body holding the
 * account number. It then signs the plain head text followed by the body text and assembles the
 * request as a string. parse succeeds only when the return code is 000000 and the returned account
 * matches the requested one, and then gives a single BalanceInfo. Any other result is logged and
 * thrown as a service exception.
 */
package kd.ebg.aqap.banks.glb.dc.services.balance;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.glb.dc.services.utils.GLBPacker;
import kd.ebg.aqap.banks.glb.dc.services.utils.GLBStringUtils;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 户口信息及余额查询
 */
public class BalanceImpl extends AbstractBalanceImpl implements IBalance {

    private static EBGLogger ebgLogger = EBGLogger.getInstance().getLogger(BalanceImpl.class);


    /**
     * Sets the request path and declares a UTF-8 XML content type, which matches the encoding
     * written in the request header.
     */
    public void configFactory(ConnectionFactory factory) {
        factory.setUri("/corporbank/httpAccess");
        factory.setHttpHeader("Content-Type",
                "text/xml; charset=" + "UTF-8");
    }


    @Override
    public String pack(BankBalanceRequest bankBalanceRequest) {

        Element ebank_root = new Element("ebank");
        JDomUtils.addChild(ebank_root,
                GLBPacker.getHeadPackerData(getBizCode()));
        Element body = new Element("body");
        JDomUtils.addChild(body, "accountNo", bankBalanceRequest.getAcnt().getAccNo());
        JDomUtils.addChild(ebank_root, body);
        // Head and body are serialized separately in plain form, so the signature covers exactly
        // the text that is later joined into the request.
        String headtosign = JDomUtils.element2StringPlain(
                ebank_root.getChild("head"), RequestContextUtils.getCharset());

        String bodytosign = JDomUtils.element2StringPlain(
                ebank_root.getChild("body"), RequestContextUtils.getCharset());

        String reqstMsg = headtosign + bodytosign;
        String sign = GLBPacker.sign(reqstMsg);
        // The sign element is added to the tree only so it can be serialized as a sign element
        // string, which is then placed after the signed text.
        JDomUtils.addChild(ebank_root, "sign", sign);
        sign = JDomUtils.element2StringPlain(
                ebank_root.getChild("sign"), RequestContextUtils.getCharset());
        // The request is built by hand rather than from ebank_root, and both the signed text and
        // the sign element pass through GLBStringUtils.replaceBlank.
        String requestXml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
                + "<ebank>"
                + GLBStringUtils.replaceBlank(reqstMsg)
                + GLBStringUtils.replaceBlank(sign)
                + "</ebank>";

        return requestXml;
    }


    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest bankBalanceRequest, String s) {
        String encoding = RequestContextUtils.getCharset();
        Element ebenk = JDomUtils.string2Root(s, encoding);

        Element head = ebenk.getChild("head");
        String retcode = head.getChildText("retCode");
        // 000000 is the only return code treated as success, and every other code goes to the
        // error path below.
        if ("000000".equalsIgnoreCase(retcode)) {

            BalanceInfo balanceInfo = new BalanceInfo();
            Element body = ebenk.getChild("body");
            // Guards against a reply for a different account; the comparison ignores case and uses
            // the untrimmed text.
            if (!body.getChildText("accountNo").equalsIgnoreCase(bankBalanceRequest.getAcnt().getAccNo())) {
                String resMsg = String.format(ResManager.loadKDString(
                        "本次余额查询异常，请求查询的账户（%1$s）和返回结果的账户（%2$s）不一致。",
                        "BalanceImpl_7", "ebg-aqap-banks-glb-dc", new Object[0]),
                        bankBalanceRequest.getAcnt().getAccNo(),
                        body.getChildText("accountNo")
                );
                ebgLogger.error(resMsg);
                throw EBExceiptionUtil.serviceException(resMsg);
            }
            // 当前余额
            balanceInfo.setCurrentBalance(new BigDecimal(body.getChildText("balance")));
            // 可用余额
            balanceInfo.setAvailableBalance(new BigDecimal(body.getChildText("balanceAvailable")));
            // The currency comes from the request, not the reply, and the balance time is the
            // local time of parsing.
            balanceInfo.setBankCurrency(bankBalanceRequest.getBankCurrency());
            BankAcnt bankAcnt = new BankAcnt();
            balanceInfo.setBankAcnt(bankAcnt);
            balanceInfo.setBalanceDateTime(LocalDateTime.now());
            // 账户
            String accNo = body.getChildTextTrim("accountNo");
            bankAcnt.setAccNo(accNo);
            return new EBBankBalanceResponse(Lists.newArrayList(balanceInfo));
        }

        // Failure path: the bank's retCode and retMessage are formatted into the exception text.
        String retMessage = head.getChildText("retMessage");
        String resMsg = String.format(ResManager.loadKDString("本次余额查询异常，异常返回码：%1$s，异常信息：%2$s。",
                "BalanceImpl_9", "ebg-aqap-banks-glb-dc", new Object[0]), retcode, retMessage);
        ebgLogger.error(resMsg);
        throw EBExceiptionUtil.serviceException(resMsg);
    }


    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        // Also written into the request head by pack through getBizCode.
        return "CBE010101";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("CBE010101,查询余额交易", "BalanceImpl_6", "ebg-aqap-banks-glb-dc", new Object[0]);
    }
}
